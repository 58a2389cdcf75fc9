/*
 * Forwards screen-off and screen-on broadcasts to PocketSensorService as start commands. The
 * "screen_state" extra is true for off and false for on, and other actions send nothing.
 */
package com.pelrovik.pocketsensor_demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {

	/**
	 * Only carries the value into the extra, and nothing reads it afterwards.
	 */
	private boolean screenOff;
	
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
            Intent i = new Intent(context, PocketSensorService.class);
            i.putExtra("screen_state", screenOff);
            context.startService(i);
        } 
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
            Intent i = new Intent(context, PocketSensorService.class);
            i.putExtra("screen_state", screenOff);
            context.startService(i);
        } 
    }
}
