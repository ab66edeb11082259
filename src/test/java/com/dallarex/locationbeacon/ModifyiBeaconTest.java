/*
 * Tests the iBeacon edit screen against a StandInBeacon that the app reaches over Robolectric's
 * GATT. Before each test a fresh beacon with known UUID, major, minor, period and power index is
 * opened through the scan list. Each test reads or types form fields and taps Modify through the
 * Screens helpers, then checks the latest toast and the beacon's own fields. The beacon keeps
 * written frames only after a password frame matches and applies them only on a save frame, so a
 * rejected or wrong-password attempt leaves its fields as they were.
 */
package com.dallarex.locationbeacon;

import static com.dallarex.locationbeacon.Screens.field;
import static com.dallarex.locationbeacon.Screens.modify;
import static com.dallarex.locationbeacon.Screens.open;
import static com.dallarex.locationbeacon.Screens.text;
import static com.dallarex.locationbeacon.Screens.toast;
import static com.dallarex.locationbeacon.Screens.type;
import static com.dallarex.locationbeacon.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class ModifyiBeaconTest {

	private StandInBeacon beacon;
	private ModifyiBeaconActivity screen;

	/**
	 * Runs before every test, so each test gets its own beacon and its own screen.
	 */
	@Before
	public void openScreen() throws InterruptedException {
		beacon = new StandInBeacon(StandInBeacon.IBEACON, "C4:BE:84:00:00:01", "Lobby", true);
		beacon.identity = "FDA50693A4E24FB1AFCFC6EB07647825";
		beacon.major = 10;
		beacon.minor = 7;
		beacon.period = 1000;
		beacon.txIndex = 1;
		// open returns only once R.id.scrollView is shown, so the form is there before any test
		// reads it.
		screen = open(beacon, ModifyiBeaconActivity.class, R.id.scrollView).get();
	}

	/**
	 * Takes the first BluetoothGatt recorded for the address and returns the last bytes written
	 * through it; get(0) throws if the app never connected.
	 */
	static byte[] lastFrame(String address) {
		BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts().get(0);
		return shadowOf(gatt).getLatestWrittenBytes();
	}

	@Test
	public void formShowsBeaconAndSaveChangesIt() throws InterruptedException {
		assertEquals("FDA50693A4E24FB1AFCFC6EB07647825", field(screen, R.id.uuid_text));
		// number_text reads 32/32 for the 32-character UUID set above.
		assertEquals("32/32", field(screen, R.id.number_text));
		assertEquals("10", field(screen, R.id.major_text));
		assertEquals("7", field(screen, R.id.minor_text));
		assertEquals("1000", field(screen, R.id.period_text));
		assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner_txpower)).getSelectedItemPosition());

		type(screen, R.id.uuid_text, "00112233445566778899AABBCCDDEEFF");
		type(screen, R.id.major_text, "258");
		// 65535 is the largest value two bytes hold, which is how the beacon reads major and minor
		// back out of a frame.
		type(screen, R.id.minor_text, "65535");
		type(screen, R.id.period_text, "500");
		((Spinner) screen.findViewById(R.id.spinner_txpower)).setSelection(3);
		type(screen, R.id.deviceName, "Hall");
		// A wrong password makes the beacon answer 0x06 and drop every later frame, so major stays
		// 10.
		modify(screen, "000000");
		waitUntil(() -> text(R.string.toast_password_error).equals(toast()));
		assertEquals(10, beacon.major);

		// Once the password matches, the frames sent after it are applied when the save frame
		// arrives.
		modify(screen, "123456");
		waitUntil(screen::isFinishing);
		assertEquals(text(R.string.toast_modify_success), toast());
		assertEquals("00112233445566778899AABBCCDDEEFF", beacon.identity);
		assertEquals(258, beacon.major);
		assertEquals(65535, beacon.minor);
		assertEquals(500, beacon.period);
		assertEquals(3, beacon.txIndex);
		assertEquals("Hall", beacon.name);
	}

	@Test
	public void formChecksAnswerWithToastsAndSendNothing() {
		// Each row holds password, UUID, major, minor, period and the name of the expected toast;
		// null means the period-range message. For example, 65536 is one past 16 bits, and
		// 99999999999 does not fit an int yet still gets toast_major_less.
		String[][] cases = {
				{ "", "00112233445566778899AABBCCDDEEFF", "1", "1", "500", "toast_input_pass" },
				{ "123456", "0011", "1", "1", "500", "toast_input_uuid" },
				{ "123456", "00112233445566778899AABBCCDDEEFF", "", "1", "500", "toast_input_major" },
				{ "123456", "00112233445566778899AABBCCDDEEFF", "65536", "1", "500", "toast_major_less" },
				{ "123456", "00112233445566778899AABBCCDDEEFF", "1", "", "500", "toast_input_minor" },
				{ "123456", "00112233445566778899AABBCCDDEEFF", "1", "65536", "500", "toast_mainor_less" },
				{ "123456", "00112233445566778899AABBCCDDEEFF", "1", "1", "", "toast_input_period" },
				{ "123456", "00112233445566778899AABBCCDDEEFF", "99999999999", "1", "500", "toast_major_less" },
				{ "123456", "00112233445566778899AABBCCDDEEFF", "1", "1", "9801", null },
				{ "123456", "00112233445566778899AABBCCDDEEFF", "1", "1", "99999999999", null } };
		for (String[] c : cases) {
			type(screen, R.id.uuid_text, c[1]);
			type(screen, R.id.major_text, c[2]);
			type(screen, R.id.minor_text, c[3]);
			type(screen, R.id.period_text, c[4]);
			// The toast is read right after the click with no wait, so every rejection here shows
			// its toast at once.
			modify(screen, c[0]);
			String expected = c[5] == null ? "9800>=Period>100"
					: text(c[5]);
			assertEquals(expected, toast());
		}
		// The last write is still the one that turned notifications on.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, lastFrame(beacon.address));
	}

	@Test
	public void lostConnectionToastsAndCloses() throws InterruptedException {
		assertFalse(screen.isFinishing());
		// Drops the app's connection as if the beacon had left range.
		beacon.disconnect();
		waitUntil(screen::isFinishing);
		assertEquals(text(R.string.toast_connect_fail), toast());
		assertTrue(screen.isFinishing());
	}
}
