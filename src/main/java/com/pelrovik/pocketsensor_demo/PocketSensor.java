/*
 * Shows one checkbox bound to the "state" flag in the private "Data" preferences, the same flag
 * the service reads when it starts and clears when the demo time runs out. Checking the box saves
 * true and then starts the service, and unchecking it stops the service and then saves false. The
 * flag is read again on every resume, so the box follows changes the service made while the
 * activity was away.
 */
package com.pelrovik.pocketsensor_demo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/**
 * PocketSensor.java
 * 
 * PocketSensor toggles a service that disables the keyguard and holds a proximity wake lock.
 * This demo limits the time of operation to ten minutes.
 */

public class PocketSensor extends Activity {
	/**
	 * Mirrors the stored flag and is kept in the instance bundle under "active".
	 */
	private boolean active = false;
	private SharedPreferences prefs;
	private SharedPreferences.Editor mEditor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		prefs = getSharedPreferences("Data", MODE_PRIVATE);
		active = prefs.getBoolean("state", false);
		CheckBox checkbox = findViewById(R.id.checkbox);
		checkbox.setChecked(active);		
				
        checkbox.setOnClickListener(new CheckBox.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {  
	            if (((CheckBox) v).isChecked()) { // Check if checked
	            	active = true;
	            	prefs = getSharedPreferences("Data", MODE_PRIVATE);
	            	mEditor = prefs.edit();
		               
		            // Save current state - preferences.
		            mEditor.putBoolean("state", active);
	        		// The flag is committed before the service starts because the service's
	        		// onCreate stops itself when it reads false.
	        		mEditor.commit();
	        	    startService(new Intent(PocketSensor.this, PocketSensorService.class)); 
	            	
	            } else {
	    		   // The service stops first, so its onDestroy runs while the flag is still true,
	    		   // and the flag is then saved as false.
	    		   stopService(new Intent(PocketSensor.this, PocketSensorService.class));
	    		   active = false; 
	    		   prefs = getSharedPreferences("Data", MODE_PRIVATE);
	    		   mEditor = prefs.edit();
	    		   
	    		   // Save current state - preferences.
	               mEditor.putBoolean("state", active);
	        	   mEditor.commit();
	            }
	        }  
        });
		
	}
	  public void onRestoreInstanceState(Bundle savedInstanceState) {
		    super.onRestoreInstanceState(savedInstanceState);
		    
		    // This sets the box from the bundle, but onResume runs afterwards and overwrites it
		    // with the stored preference.
		    active = savedInstanceState.getBoolean("active");
		    
			CheckBox checkbox = findViewById(R.id.checkbox);
			checkbox.setChecked(active);
		  }

		  @Override
		  protected void onSaveInstanceState(Bundle outState) {
			  super.onSaveInstanceState(outState);

			  outState.putBoolean("active", active);		 
		  }
		  
	  @Override
	  protected void onResume() {
	    super.onResume();
	    //load state
	    prefs = getSharedPreferences("Data", MODE_PRIVATE);
	    // Reloading here catches the service clearing the flag after the ten-minute demo, which
	    // leaves the box unchecked.
	    active = prefs.getBoolean("state", false);
    	CheckBox checkbox = findViewById(R.id.checkbox);
		checkbox.setChecked(active);
	  }
	
}
