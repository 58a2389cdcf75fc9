/*
 * Keeps the keyguard disabled and holds a proximity wake lock while the saved "state" flag is
 * true, and in the demo build stops itself after 600 seconds. ScreenReceiver, registered here,
 * turns each screen on or off broadcast into a start command. Screen-off takes the lock and clears
 * ticking, and screen-on sets ticking again. While the screen is on, orientation changes release
 * the lock in landscape and take it in portrait. The timer thread and the command path share the
 * volatile expired and ticking flags, so a timeout that falls while the screen is off waits for
 * the next screen-on before stopping.
 */
package com.pelrovik.pocketsensor_demo;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class PocketSensorService extends Service {
	private static final boolean DEMO = true;
	private static final int DEMO_LEN = 600;    // Set demo app duration to 10 minutes.
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    private KeyguardManager km;
    private KeyguardManager.KeyguardLock kl;
    private Timer timer;
    /**
     * Written by the timer thread and read on the main thread.
     */
    private volatile boolean expired = false;
    /**
     * True while the screen is on, as last reported through a start command; it starts as true.
     */
    private volatile boolean ticking = true;
    private SharedPreferences prefs;
	private SharedPreferences.Editor mEditor;
	private BroadcastReceiver mReceiver;
    
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        
    	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);
        
    	Toast toast = Toast.makeText(this, R.string.demo_on, Toast.LENGTH_SHORT);
        if (DEMO) toast.show();
    	//Load State
    	prefs = getSharedPreferences("Data", 0);
    	final boolean active_app = prefs.getBoolean("state", false);
    	// stopSelf only schedules the stop, so the setup below still runs and onDestroy undoes it.
    	if (active_app == false) stopSelf();
    	
       	km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("keyguard");
        kl.disableKeyguard();
  
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "PocketSensor");            
           
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) activate();
        
        if (DEMO) {
          timer = new Timer();
          // 600 seconds times 1000 gives 600000 ms, and tick runs once after that delay.
          int delay = (DEMO_LEN)*1000;
          timer.schedule(new TimerTask() {  
        	  public void run() { 
                  tick();
              }
          }, delay); 
        }
    }
    

    public int onStartCommand (Intent intent, int flags, int startId)
    {
    // A null intent arrives when the system restarts the sticky service. A start with no extra,
    // from the activity or at boot, reads false and takes the screen-on branch.
    if (intent != null) {
    	boolean screen_off = intent.getBooleanExtra("screen_state", false);
    	if (screen_off == true) { 
    		 ticking = false;
    		 // With the screen off, the lock is taken whatever the orientation.
    		 activate();
    		
    	} else {
    		ticking = true;
    		if (expired) stopSelf();
    	}
    }
      return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mReceiver);
    	//Save State
    	if (expired) {
    		Toast toast = Toast.makeText(this, R.string.demo_off, Toast.LENGTH_LONG);
            toast.show();
    		prefs = getSharedPreferences("Data", 0);
    		mEditor = prefs.edit();
    		mEditor.putBoolean("state", false);
    		mEditor.commit();
    	}
        deactivate();
        kl.reenableKeyguard();
        
        if (DEMO) timer.cancel();
    }
    
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);
        if (ticking) {
	        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	deactivate();
	        }
	        
	        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        	activate();
	        }
        }
    }  
    
    private void activate() {
    	// The isHeld checks keep acquire and release paired, because the lock is reference-counted
    	// by default and releasing an unheld lock throws.
    	if(!wl.isHeld()) {
            wl.acquire();
        }
    }
    
    private void deactivate() {
    	if(wl.isHeld()) {
            wl.release();
        }
    }
    
    private void tick() {
        expired = true;
        if (ticking) stopSelf();
    }
    
}
