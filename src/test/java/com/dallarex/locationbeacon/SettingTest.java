/*
 * Tests that the setting screen's hidden-address button saves hiddenAddress to the "setting"
 * preferences and to MyApplication.hiddenAddress, and that the scan list's address column follows
 * it. The setting screen is opened from the intent that the scan screen's setting button starts.
 */
package com.dallarex.locationbeacon;

import static com.dallarex.locationbeacon.Screens.scanScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallarex.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Sends a touch at x and a fixed y of 5, with down time and event time both 0.
	 */
	private static void touch(View view, int action, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
	}

	@Test
	public void switchSavesHiddenAddressAndListFollows() {
		DeviceScanActivity scan = scanScreen();
		scan.findViewById(R.id.setting).performClick();
		Intent intent = shadowOf(scan).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		View button = setting.findViewById(R.id.hidden_button);
		SharedPreferences preferences = setting.getSharedPreferences("setting", 0);

		// A press and release at x = 5 with no movement turns hiding on.
		touch(button, MotionEvent.ACTION_DOWN, 5);
		touch(button, MotionEvent.ACTION_UP, 5);
		assertTrue(preferences.getBoolean("hiddenAddress", false));
		assertTrue(MyApplication.hiddenAddress);
		StandInBeacon beacon = new StandInBeacon(StandInBeacon.IBEACON, "C4:BE:84:00:00:01", "Lobby", true);
		beacon.identity = "FDA50693A4E24FB1AFCFC6EB07647825";
		beacon.advertise();
		ListView list = scan.findViewById(R.id.listView);
		// getView with a null convertView builds a new row, so it shows the setting as it is now.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("", ((TextView) row.findViewById(R.id.device_address)).getText().toString());

		// A press at x = 50 dragged to x = 10 and released turns hiding off again.
		touch(button, MotionEvent.ACTION_DOWN, 50);
		touch(button, MotionEvent.ACTION_MOVE, 10);
		touch(button, MotionEvent.ACTION_UP, 10);
		assertFalse(preferences.getBoolean("hiddenAddress", true));
		row = list.getAdapter().getView(0, null, list);
		assertEquals("C4:BE:84:00:00:01", ((TextView) row.findViewById(R.id.device_address)).getText().toString());
	}
}
