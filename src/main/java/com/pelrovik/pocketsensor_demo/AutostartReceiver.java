package com.pelrovik.pocketsensor_demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts PocketSensorService at boot; the service stops itself unless "state" was left true.
 */
public class AutostartReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		 Intent servIntent = new Intent(context, PocketSensorService.class);
		 context.startService(servIntent);
	};

}
