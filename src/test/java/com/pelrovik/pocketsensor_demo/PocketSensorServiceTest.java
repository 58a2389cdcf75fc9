/*
 * Robolectric tests that drive PocketSensorService through its start, screen, rotation and expiry
 * paths. Each test starts from a saved "state" of true. The service is built and started through a
 * ServiceController. Screen broadcasts go through the app's receiver, and the intent that receiver
 * starts is fed back to the same controller as a second start command. Rotation swaps the
 * configuration qualifiers. Expiry is forced by calling the private tick method through
 * reflection. The tests check when the wake lock is held and when the service stops itself.
 */
package com.pelrovik.pocketsensor_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PocketSensorServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<PocketSensorService> controller;

	@Before
	public void saveStateOn() {
		// Without a true flag the service stops itself at once, as the last test shows, so every
		// other test depends on this write.
		app.getSharedPreferences("Data", 0).edit().putBoolean("state", true).commit();
	}

	private PocketSensorService start() {
		// Start id 1 is used here, so the screen helper sends later commands with id 2 on the same
		// controller.
		controller = Robolectric.buildService(PocketSensorService.class).create().startCommand(0, 1);
		return controller.get();
	}

	private boolean held() {
		return ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	/** Sends the broadcast as the system would and hands the intent that ScreenReceiver starts to the service. */
	private void screen(String action, boolean screenOff) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// The default is the opposite of what is expected, so an intent missing the extra fails
		// instead of passing by chance.
		assertEquals(screenOff, started.getBooleanExtra("screen_state", !screenOff));
		controller.withIntent(started).startCommand(0, 2);
	}

	private void rotate(PocketSensorService service, String orientation) {
		// The leading "+" changes only the orientation on top of the current qualifiers rather
		// than replacing the whole configuration.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		service.onConfigurationChanged(app.getResources().getConfiguration());
	}

	private void tick(PocketSensorService service) throws Exception {
		// tick is private, so renaming or changing its parameters makes this lookup throw
		// NoSuchMethodException.
		Method tick = PocketSensorService.class.getDeclaredMethod("tick");
		tick.setAccessible(true);
		tick.invoke(service);
	}

	@Test
	public void screenOffHoldsLockAndIgnoresRotationUntilScreenOn() {
		// Landscape is set before start, so the service begins with the lock released, as the next
		// test confirms.
		RuntimeEnvironment.setQualifiers("+land");
		PocketSensorService service = start();
		screen(Intent.ACTION_SCREEN_OFF, true);
		assertTrue(held());
		rotate(service, "land");
		assertTrue(held());
		screen(Intent.ACTION_SCREEN_ON, false);
		rotate(service, "land");
		assertFalse(held());
	}

	@Test
	public void rotationReleasesAndRetakesLock() {
		RuntimeEnvironment.setQualifiers("+land");
		PocketSensorService service = start();
		assertFalse(held());
		rotate(service, "port");
		assertTrue(held());
		rotate(service, "land");
		assertFalse(held());
	}

	@Test
	public void expiryStopsServiceClearsStateAndUnticksScreen() throws Exception {
		// The activity is paused before the service expires, so the later resume must re-read the
		// cleared flag for the checkbox to show unticked.
		ActivityController<PocketSensor> screen = Robolectric.buildActivity(PocketSensor.class).setup().pause();
		PocketSensorService service = start();
		tick(service);
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The toast and the cleared flag are checked only after destroy, so they are expected from
		// the teardown.
		controller.destroy();
		assertEquals(app.getString(R.string.demo_off), ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSharedPreferences("Data", 0).getBoolean("state", true));
		CheckBox checkbox = screen.resume().get().findViewById(R.id.checkbox);
		assertFalse(checkbox.isChecked());
	}

	@Test
	public void expiryWhileScreenOffStopsAtNextScreenOn() throws Exception {
		PocketSensorService service = start();
		screen(Intent.ACTION_SCREEN_OFF, true);
		tick(service);
		// With the screen off, expiry is held back, and the stop happens only when the screen-on
		// command arrives.
		assertFalse(shadowOf(service).isStoppedBySelf());
		screen(Intent.ACTION_SCREEN_ON, false);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void serviceStartedWithStateOffStopsAtOnce() {
		app.getSharedPreferences("Data", 0).edit().putBoolean("state", false).commit();
		assertTrue(shadowOf(start()).isStoppedBySelf());
	}
}
