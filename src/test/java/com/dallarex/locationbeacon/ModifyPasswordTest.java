/*
 * Reaches the password screen as a user does, from the lock on the iBeacon form, then checks each
 * rejected change against its toast and against the StandInBeacon's password, and checks that only
 * a lost connection sends the screen back to the list.
 */
package com.dallarex.locationbeacon;

import static com.dallarex.locationbeacon.Screens.field;
import static com.dallarex.locationbeacon.Screens.type;
import static com.dallarex.locationbeacon.Screens.open;
import static com.dallarex.locationbeacon.Screens.text;
import static com.dallarex.locationbeacon.Screens.toast;
import static com.dallarex.locationbeacon.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {

	private final StandInBeacon beacon = new StandInBeacon(StandInBeacon.IBEACON, "C4:BE:84:00:00:01", "Lobby", true);

	/** Opens the beacon's iBeacon screen from the list, then its password screen from the lock. */
	private ModifyPasswoedActivity passwordScreen() throws InterruptedException {
		beacon.identity = "FDA50693A4E24FB1AFCFC6EB07647825";
		ActivityController<ModifyiBeaconActivity> form = open(beacon, ModifyiBeaconActivity.class, R.id.scrollView);
		form.get().findViewById(R.id.setpassword).performClick();
		Intent intent = shadowOf(form.get()).getNextStartedActivity();
		assertEquals(ModifyPasswoedActivity.class.getName(), intent.getComponent().getClassName());
		// The form is paused before the password screen starts, as when one screen covers another.
		form.pause();
		// Built from the intent the form sent, so it gets the same extras.
		return Robolectric.buildActivity(ModifyPasswoedActivity.class, intent).setup().get();
	}

	@Test
	public void lockOpensPasswordScreenWhoseChangeTheBeaconTakes() throws InterruptedException {
		ModifyPasswoedActivity screen = passwordScreen();
		assertEquals("Lobby", field(screen, R.id.deviceName_text));

		// Old, new and confirmed password, then the name of the string the toast must show.
		String[][] cases = {
				{ "12345", "654321", "654321", "toast_password_error" },
				{ "123456", "6543", "6543", "toast_pass_lenght" },
				{ "123456", "654321", "654320", "toast_pass_confirm" },
				{ "111111", "654321", "654321", "toast_password_error" } };
		for (String[] c : cases) {
			type(screen, R.id.oldpassword, c[0]);
			type(screen, R.id.newpassword, c[1]);
			type(screen, R.id.Confirmpassword, c[2]);
			screen.findViewById(R.id.button_modify).performClick();
			String expected = text(c[3]);
			// Answers may come later, so the toast is polled rather than read once.
			waitUntil(() -> expected.equals(toast()));
		}
		// None of the rejected attempts changed the beacon.
		assertEquals("123456", beacon.password);

		// New and confirm still hold "654321" from the last case, so only the old password is
		// retyped.
		type(screen, R.id.oldpassword, "123456");
		screen.findViewById(R.id.button_modify).performClick();
		waitUntil(screen::isFinishing);
		assertEquals("654321", beacon.password);
		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(DeviceScanActivity.class.getName(), list.getComponent().getClassName());
		// CLEAR_TOP returns to the existing list instead of stacking a new one over the forms.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, list.getFlags());
	}

	@Test
	public void onlyALostConnectionToastsAndReturnsToList() throws InterruptedException {
		ModifyPasswoedActivity screen = passwordScreen();
		// Services discovered is no disconnect, so the screen must stay open.
		screen.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());

		// Dropping the link must toast the failure and reopen the list.
		beacon.disconnect();
		waitUntil(screen::isFinishing);
		assertEquals(text(R.string.toast_connect_fail), toast());
		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(DeviceScanActivity.class.getName(), list.getComponent().getClassName());
	}
}
