/*
 * Receives each BLE advertisement from the Bluetooth adapter and turns it into a BeaconDevice with
 * BeaconParser. It then hands the device to the scan activity's list by posting a
 * DeviceAddRunnable to the UI thread.
 */
package com.dallarex.locationbeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dallarex.beacon.BeaconDevice;
import com.dallarex.beacon.BeaconParser;
import com.dallarex.util.BleCommands;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
	final DeviceScanActivity activity;

	DeviceScanCallback(DeviceScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeScan(BluetoothDevice device, final int rssi,
                         byte[] scanRecord) {
		// The parser gets both the trimmed record and the untouched raw record.
		byte[] realScanRecord = BleCommands
				.trimScanRecord(scanRecord);
		final BeaconDevice beaconDevice = BeaconParser.parse(
				device, rssi, realScanRecord, scanRecord);
		// The adapter change is posted through runOnUiThread because views and their adapters must
		// be changed on the UI thread.
		activity.runOnUiThread(new DeviceAddRunnable(this, beaconDevice));
	}
}
