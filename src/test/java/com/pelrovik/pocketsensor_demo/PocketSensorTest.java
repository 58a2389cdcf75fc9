/*
 * Robolectric tests of the PocketSensor activity and the app's wiring. The launcher intent must
 * resolve to the activity, and its checkbox must mirror the saved "state" flag. Ticking the
 * checkbox saves the flag and starts the service, which shows a toast, turns the keyguard lock off
 * and holds a wake lock tagged "PocketSensor". Unticking requests a stop and clears the flag.
 * Destroying the service then releases the lock and re-enables the keyguard. A boot broadcast also
 * starts the service.
 */
package com.pelrovik.pocketsensor_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PocketSensorTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private CheckBox launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This checks the manifest, so the activity must stay the package's launcher entry.
		assertEquals(PocketSensor.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PocketSensor.class, intent).setup().get().findViewById(R.id.checkbox);
	}

	private boolean keyguardEnabled() {
		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// A new lock is made only to reach the shadow's enabled flag, which the assertions expect
		// the service to turn off on start and back on at destroy.
		return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(km.newKeyguardLock("test"))).isEnabled();
	}

	@Test
	public void launcherOpensPocketSensorWithSavedState() {
		// No preferences have been written yet, so the checkbox starts unticked.
		assertFalse(launch().isChecked());
		app.getSharedPreferences("Data", 0).edit().putBoolean("state", true).commit();
		assertTrue(launch().isChecked());
	}

	@Test
	public void tickingStartsServiceAndUntickingStopsIt() {
		CheckBox checkbox = launch();
		checkbox.performClick();
		assertTrue(app.getSharedPreferences("Data", 0).getBoolean("state", false));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PocketSensorService.class.getName(), started.getComponent().getClassName());
		// The service is built from the exact intent the activity sent.
		ServiceController<PocketSensorService> service =
				Robolectric.buildService(PocketSensorService.class, started).create().startCommand(0, 1);
		assertEquals(app.getString(R.string.demo_on), ShadowToast.getTextOfLatestToast());
		assertFalse(keyguardEnabled());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals("PocketSensor", shadowOf(lock).getTag());

		checkbox.performClick();
		// Unticking only records a stop request, so the service is destroyed by hand below before
		// the lock and keyguard are checked.
		assertEquals(PocketSensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(app.getSharedPreferences("Data", 0).getBoolean("state", true));
		service.destroy();
		assertFalse(lock.isHeld());
		assertTrue(keyguardEnabled());
	}

	@Test
	public void bootStartsService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to the receiver before the started service
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PocketSensorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
