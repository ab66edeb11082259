/*
 * Drives the scan screen with advertising StandInBeacons and checks row order and contents, the
 * Bluetooth-off and no-Bluetooth exits, refresh, the two-press Back exit, and which configuration
 * screen a row opens. Helpers reach the ListView's DeviceListAdapter and bind rows directly.
 */
package com.dallarex.locationbeacon;

import static com.dallarex.locationbeacon.Screens.scanScreen;
import static com.dallarex.locationbeacon.Screens.tapRow;
import static com.dallarex.locationbeacon.Screens.text;
import static com.dallarex.locationbeacon.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallarex.beacon.BeaconDevice;
import com.dallarex.util.DeviceListAdapter;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import standin.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {

	private static StandInBeacon beacon(String type, String address, String name, boolean configurable, int rssi) {
		StandInBeacon beacon = new StandInBeacon(type, address, name, configurable);
		beacon.identity = "0102030405060708090A0B0C0D0E0F10";
		beacon.url = new byte[] { 2, 'a', 'b', 'c', 0 };
		beacon.rssi = rssi;
		return beacon;
	}

	private static DeviceListAdapter adapter(Activity scan) {
		return (DeviceListAdapter) ((ListView) scan.findViewById(R.id.listView)).getAdapter();
	}

	private static String rowText(Activity scan, int position, int id) {
		ListView list = scan.findViewById(R.id.listView);
		// A fresh row with no recycled view, so the bound text is read without laying out the
		// list.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsStrongestFirstOneRowPerAddress() {
		DeviceScanActivity scan = scanScreen();
		StandInBeacon far = beacon(StandInBeacon.IBEACON, "C4:BE:84:00:00:01", "Far", true, -80);
		StandInBeacon near = beacon(StandInBeacon.UID, "C4:BE:84:00:00:02", "Near", true, -50);
		StandInBeacon mid = beacon(StandInBeacon.URL, "C4:BE:84:00:00:03", "Mid", true, -60);
		far.advertise();
		near.advertise();
		mid.advertise();
		// RSSI -50, -60 and -80 give Near, Mid, Far whatever the advertise order.
		assertEquals(Arrays.asList("Near", "Mid", "Far"), Arrays.asList(rowText(scan, 0, R.id.device_name),
				rowText(scan, 1, R.id.device_name), rowText(scan, 2, R.id.device_name)));

		far.rssi = -41;
		far.advertise();
		// The same address again replaces its row instead of adding one.
		assertEquals(3, adapter(scan).getCount());
		assertEquals("Far", rowText(scan, 0, R.id.device_name));
		assertEquals("-41 dBm", rowText(scan, 0, R.id.device_rssi));
		// At RSSI -41 the row shows 1.00 m, so this beacon's 1 m power is also -41.
		assertEquals("1.00 m", rowText(scan, 0, R.id.device_distance));
		assertEquals("C4:BE:84:00:00:01", rowText(scan, 0, R.id.device_address));
		assertEquals("pBeacon_n_iBeacon", rowText(scan, 0, R.id.device_status));
		assertEquals("0102030405060708090A0B0C0D0E0F10", rowText(scan, 0, R.id.device_value));
		// With Far moved to the top the order is Far, Near, Mid, so row 2 is the URL beacon.
		assertEquals("http://abc.com/", rowText(scan, 2, R.id.device_value));
		assertFalse(rowText(scan, 0, R.id.device_time).isEmpty());
	}

	@Test
	public void bluetoothOffAsksToEnableAndClosesWhenDeclined() {
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		// With the adapter not enabled, setup() already leads to the enable request.
		Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(scan).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void noBluetoothToastsAndCloses() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// create() alone is enough, so the support check runs while the screen is created.
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).create().get();
		assertEquals(text(R.string.error_bluetooth_not_supported), toast());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void refreshClearsListAndScansAgain() {
		DeviceScanActivity scan = scanScreen();
		StandInBeacon beacon = beacon(StandInBeacon.IBEACON, "C4:BE:84:00:00:01", "Lobby", true, -60);
		beacon.advertise();
		scan.findViewById(R.id.refresh).performClick();
		// The click empties the list at once; the second advertise shows scanning restarted.
		assertEquals(0, adapter(scan).getCount());
		beacon.advertise();
		assertEquals(1, adapter(scan).getCount());
	}

	@Test
	public void backOnceToastsAndTwiceQuits() {
		DeviceScanActivity scan = scanScreen();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(scan.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(text(R.string.toast_quit), toast());
		assertFalse(scan.isFinishing());

		SecurityManager previous = System.getSecurityManager();
		// The second Back calls System.exit(0); this manager turns that into a SecurityException
		// carrying the status, so the test process lives on.
		System.setSecurityManager(new SecurityManager() {
			// Left empty so every other permission check passes while the manager is installed.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			scan.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the second Back should exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run without it.
			System.setSecurityManager(previous);
		}
		// The screen is finishing after the exception, so finish ran before the exit call.
		assertTrue(scan.isFinishing());
	}

	@Test
	public void rowOpensTheScreenOfItsType() {
		DeviceScanActivity scan = scanScreen();
		beacon(StandInBeacon.IBEACON, "C4:BE:84:00:00:01", "One", true, -50).advertise();
		beacon(StandInBeacon.UID, "C4:BE:84:00:00:02", "Two", true, -60).advertise();
		beacon(StandInBeacon.URL, "C4:BE:84:00:00:03", "Three", true, -70).advertise();
		beacon(StandInBeacon.IBEACON, "00:1A:7D:00:00:04", "Other", false, -80).advertise();
		// One complete-local-name structure, "Tag", and no beacon frame, so the row has a name but
		// no type.
		byte[] nameOnly = Arrays.copyOf(new byte[] { 4, 0x09, 'T', 'a', 'g' }, 62);
		// Delivered straight to the single LE scan callback the screen registered.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback()
				.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:05"), -90, nameOnly);

		// RSSI order puts One, Two, Three, Other and the name-only device at positions 0 to 4.
		Intent ibeacon = tapRow(scan, 0);
		assertEquals(ModifyiBeaconActivity.class.getName(), ibeacon.getComponent().getClassName());
		assertEquals("One", ibeacon.getStringExtra("DEVICE_NAME"));
		assertEquals("C4:BE:84:00:00:01", ibeacon.getStringExtra("DEVICE_ADDRESS"));
		assertEquals("0102030405060708090A0B0C0D0E0F10", ibeacon.getStringExtra("DEVICE_UUID"));
		assertEquals(ModifyUidActivity.class.getName(), tapRow(scan, 1).getComponent().getClassName());
		Intent url = tapRow(scan, 2);
		assertEquals(ModifyUrlActivity.class.getName(), url.getComponent().getClassName());
		assertEquals("http://abc.com/", url.getStringExtra("DEVICE_URL"));

		BeaconDevice typeless = adapter(scan).getDevice(4);
		assertNull(typeless.deviceType);
		// Neither the non-configurable iBeacon nor the typeless row opens a screen; each shows the
		// disconnect toast.
		for (int position = 3; position <= 4; position++) {
			assertNull(tapRow(scan, position));
			assertEquals(text(R.string.device_disconnect), toast());
		}
	}
}
