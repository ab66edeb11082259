/*
 * Opens the UID form on a StandInBeacon and checks that it shows the beacon's split identity,
 * period and power index, rejects a short namespace, a short instance and an out-of-range period
 * in that order, leaves the beacon alone on a wrong password, and writes every change on the right
 * one.
 */
package com.dallarex.locationbeacon;

import static com.dallarex.locationbeacon.Screens.field;
import static com.dallarex.locationbeacon.Screens.type;
import static com.dallarex.locationbeacon.Screens.modify;
import static com.dallarex.locationbeacon.Screens.open;
import static com.dallarex.locationbeacon.Screens.text;
import static com.dallarex.locationbeacon.Screens.toast;
import static com.dallarex.locationbeacon.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class ModifyUidTest {

	@Test
	public void formShowsBeaconChecksIdsAndSaveChangesIt() throws InterruptedException {
		StandInBeacon beacon = new StandInBeacon(StandInBeacon.UID, "C4:BE:84:00:00:02", "Stairs", true);
		// The first 20 hex characters show as the namespace and the last 12 as the instance.
		beacon.identity = "EDD1EBEAC04E5DEFA017" + "0BDB87539B67";
		beacon.period = 2000;
		beacon.txIndex = 0;
		ModifyUidActivity screen = open(beacon, ModifyUidActivity.class, R.id.LinearLayout1).get();
		assertEquals("EDD1EBEAC04E5DEFA017", field(screen, R.id.namespaceID));
		assertEquals("0BDB87539B67", field(screen, R.id.instanceID));
		assertEquals("2000", field(screen, R.id.period));
		assertEquals(0, ((Spinner) screen.findViewById(R.id.spinner_txpower)).getSelectedItemPosition());

		// Only the namespace is wrong here; the instance still holds its valid 12 characters.
		type(screen, R.id.namespaceID, "0123456789");
		modify(screen, "123456");
		assertEquals(text(R.string.toast_input_namespace), toast());
		type(screen, R.id.namespaceID, "0123456789ABCDEF0123");
		type(screen, R.id.instanceID, "ABC");
		modify(screen, "123456");
		assertEquals(text(R.string.toast_input_instance), toast());

		type(screen, R.id.instanceID, "456789ABCDEF");
		// Eleven digits, far past the range the toast names.
		type(screen, R.id.period, "12345678901");
		modify(screen, "123456");
		assertEquals("9800>=Period>100", toast());
		type(screen, R.id.period, "800");
		((Spinner) screen.findViewById(R.id.spinner_txpower)).setSelection(2);
		type(screen, R.id.deviceName, "Exit");
		// Every other field is valid now, so only the password is left to fail.
		modify(screen, "654321");
		waitUntil(() -> text(R.string.toast_password_error).equals(toast()));
		assertEquals(2000, beacon.period);

		modify(screen, "123456");
		waitUntil(screen::isFinishing);
		// Saved as namespace then instance: "0123456789ABCDEF0123" + "456789ABCDEF".
		assertEquals("0123456789ABCDEF0123456789ABCDEF", beacon.identity);
		assertEquals(800, beacon.period);
		assertEquals(2, beacon.txIndex);
		assertEquals("Exit", beacon.name);
	}
}
