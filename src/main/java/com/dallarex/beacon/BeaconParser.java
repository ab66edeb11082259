/*
 * Turns one advertisement into a BeaconDevice in a single walk over its length-type-data
 * structures, collecting the local name, the FFF0 marker and the last iBeacon or Eddystone frame
 * seen. Type, configurable prefix and distance are settled after the walk, so structure order
 * doesn't matter for them; decodeUrl serves only Eddystone-URL frames.
 */
package com.dallarex.beacon;

import android.bluetooth.BluetoothDevice;

import com.dallarex.util.BleCommands;

import java.util.Arrays;

/**
 * Reads iBeacon and Eddystone UID/URL frames, the local name and the configuration service
 * (16-bit UUID FFF0) from an advertisement.
 */
public class BeaconParser {

	public static BeaconDevice parse(BluetoothDevice device, int rssi, byte[] realScanRecord, byte[] scanRecord) {
		BeaconDevice beacon = new BeaconDevice();
		beacon.address = device.getAddress();
		beacon.rssi = rssi;
		beacon.time = System.currentTimeMillis();
		String type = null;
		String localName = null;
		boolean configurable = false;
		int power = 0;
		int i = 0;
		while (i + 1 < realScanRecord.length && realScanRecord[i] != 0) {
			// A length byte counts the type byte plus the data; clamping end keeps a length that
			// runs past the array from throwing, giving shorter data instead.
			int end = Math.min(i + 1 + (realScanRecord[i] & 0xFF), realScanRecord.length);
			int adType = realScanRecord[i + 1] & 0xFF;
			byte[] data = Arrays.copyOfRange(realScanRecord, i + 2, end);
			i = end;
			if (adType == 0x08 || adType == 0x09) {
				localName = new String(data);
			} else if (adType == 0x02 || adType == 0x03) {
				for (int j = 0; j + 1 < data.length; j += 2) {
					// 16-bit UUIDs are little-endian, so FFF0 arrives as F0 FF.
					configurable |= (data[j] & 0xFF) == 0xF0 && (data[j + 1] & 0xFF) == 0xFF;
				}
			} else if (adType == 0xFF && data.length >= 25 && data[0] == 0x4C && data[1] == 0
					&& data[2] == 0x02 && data[3] == 0x15) {
				type = "iBeacon";
				beacon.beaconData = BleCommands.toHexString(Arrays.copyOfRange(data, 4, 20));
				// A signed byte after the UUID, major and minor, so it stays negative.
				power = data[24];
			} else if (adType == 0x16 && data.length >= 4 && (data[0] & 0xFF) == 0xAA && (data[1] & 0xFF) == 0xFE) {
				// Eddystone gives the power at 0 m; 41 dB less is taken as the power at 1 m.
				power = data[3] - 41;
				if (data[2] == 0x00 && data.length >= 20) {
					type = "UID";
					beacon.beaconData = BleCommands.toHexString(Arrays.copyOfRange(data, 4, 20));
				} else if (data[2] == 0x10 && data.length >= 5) {
					type = "URL";
					beacon.beaconData = decodeUrl(data);
				}
			}
		}
		beacon.name = localName != null ? localName : device.getName();
		if (type != null) {
			beacon.deviceType = configurable ? "pBeacon_n_" + type : type;
			// Example: power -41 and RSSI -61 give 10^(20/20) = 10 m.
			beacon.distance = Math.pow(10, (power - rssi) / 20.0);
		}
		return beacon;
	}

	/** Eddystone-URL: byte 4 is the scheme code, then the URL with its expansion codes. */
	private static String decodeUrl(byte[] data) {
		int scheme = data[4] & 0xFF;
		StringBuilder url = new StringBuilder(scheme < BleCommands.URL_SCHEMES.length ? BleCommands.URL_SCHEMES[scheme] : "");
		for (int k = 5; k < data.length; k++) {
			int c = data[k] & 0xFF;
			if (c < BleCommands.URL_EXPANSIONS.length) {
				url.append(BleCommands.URL_EXPANSIONS[c]);
			} else {
				url.append((char) c);
			}
		}
		return url.toString();
	}
}
