/*
 * Feeds StandInBeacon records and hand-built records through BeaconParser.parse with a Robolectric
 * device of one fixed address, checking type and prefix, identity, name fallback, distance and
 * Eddystone-URL decoding.
 */
package com.dallarex.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dallarex.util.BleCommands;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class BeaconParserTest {

	private static final String ADDRESS = "C4:BE:84:00:00:01";

	private static BeaconDevice parse(byte[] record, int rssi) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		// Passes the trimmed record first and the full record second, the order parse takes them
		// in.
		return BeaconParser.parse(device, rssi, BleCommands.trimScanRecord(record), record);
	}

	private static byte[] eddystoneUrl(int... frame) {
		byte[] record = new byte[62];
		// The length counts the type byte, two UUID bytes, frame type, power byte and frame bytes,
		// hence frame.length + 5; the zeros after it end the walk.
		record[0] = (byte) (frame.length + 5);
		record[1] = 0x16;
		record[2] = (byte) 0xaa;
		record[3] = (byte) 0xfe;
		record[4] = 0x10;
		// A power at 0 m of -20 is read as -61 at 1 m.
		record[5] = -20;
		for (int i = 0; i < frame.length; i++) {
			record[6 + i] = (byte) frame[i];
		}
		return record;
	}

	@Test
	public void readsEachFrameTypeWithItsMarkerAndDistance() {
		StandInBeacon ibeacon = new StandInBeacon(StandInBeacon.IBEACON, ADDRESS, "Lobby", true);
		ibeacon.identity = "FDA50693A4E24FB1AFCFC6EB07647825";
		ibeacon.txIndex = 2;
		BeaconDevice device = parse(ibeacon.scanRecord(), -61);
		assertEquals("pBeacon_n_iBeacon", device.deviceType);
		assertEquals("FDA50693A4E24FB1AFCFC6EB07647825", device.beaconData);
		assertEquals("Lobby", device.name);
		assertEquals(ADDRESS, device.address);
		assertEquals(-61, device.rssi);
		// 10 m at RSSI -61 means the record's 1 m power is -41: 10^((-41 + 61)/20) = 10.
		assertEquals(10.0, device.distance, 1e-9);

		StandInBeacon uid = new StandInBeacon(StandInBeacon.UID, ADDRESS, "Stairs", false);
		uid.identity = "EDD1EBEAC04E5DEFA0170BDB87539B67";
		uid.txIndex = 2;
		device = parse(uid.scanRecord(), -41);
		assertEquals("UID", device.deviceType);
		assertEquals("EDD1EBEAC04E5DEFA0170BDB87539B67", device.beaconData);
		// The same power at RSSI -41 gives 10^0 = 1.
		assertEquals(1.0, device.distance, 1e-9);

		StandInBeacon url = new StandInBeacon(StandInBeacon.URL, ADDRESS, "Shop", true);
		url.url = new byte[] { 3, 'a', 0 };
		assertEquals("pBeacon_n_URL", parse(url.scanRecord(), -50).deviceType);
	}

	@Test
	public void decodesUrlSchemesAndExpansions() {
		assertEquals("http://www.a.com/", parse(eddystoneUrl(0, 'a', 0x00), -50).beaconData);
		assertEquals("https://www.b.info/c.gov", parse(eddystoneUrl(1, 'b', 0x04, 'c', 0x0d), -50).beaconData);
		assertEquals("http://d.org", parse(eddystoneUrl(2, 'd', 0x08), -50).beaconData);
		assertEquals("https://e.net/", parse(eddystoneUrl(3, 'e', 0x03), -50).beaconData);
	}

	@Test
	public void nameFallsBackToDeviceAndRecordWithoutFrameHasNoType() {
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setName("Tag");
		// A flags structure and a service list holding F0 FF make it configurable, yet with no
		// beacon frame the type stays null, and with no name structure the device's own name is
		// used.
		byte[] record = Arrays.copyOf(new byte[] { 2, 0x01, 0x06, 3, 0x03, (byte) 0xf0, (byte) 0xff }, 62);
		BeaconDevice device = parse(record, -70);
		assertEquals("Tag", device.name);
		assertNull(device.deviceType);
		assertNull(device.beaconData);
	}
}
