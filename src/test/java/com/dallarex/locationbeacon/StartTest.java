/*
 * Checks that the splash screen starts DeviceScanActivity and finishes once SPLASH_DELAY_MILLIS of
 * main-looper time has passed. It also checks that the application reads hiddenAddress back from
 * the "setting" preferences when onCreate runs.
 */
package com.dallarex.locationbeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dallarex.application.MyApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensScanScreenAndSettingIsRestored() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs each main-looper task that falls due within the splash delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY_MILLIS));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
				.putBoolean("hiddenAddress", true).commit();
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(MyApplication.hiddenAddress);
	}
}
