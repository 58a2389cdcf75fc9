package com.pelrovik.pocketsensor_demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver whose handler only builds an intent aimed at PocketSensorService.
 */
public class AutostartReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		 Intent servIntent = new Intent(context, PocketSensorService.class);
	};

}
