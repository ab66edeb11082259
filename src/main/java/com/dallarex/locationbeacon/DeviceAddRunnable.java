/*
 * Carries one parsed beacon onto the UI thread and adds it to the scan activity's device adapter,
 * which it reaches through the callback's activity field.
 */
package com.dallarex.locationbeacon;

import com.dallarex.beacon.BeaconDevice;

class DeviceAddRunnable implements Runnable {
    final DeviceScanCallback scanCallback;
    private final BeaconDevice beacon;

    DeviceAddRunnable(DeviceScanCallback scanCallback, BeaconDevice beaconDevice) {
        this.scanCallback = scanCallback;
        this.beacon = beaconDevice;
    }

    @Override
    public void run() {
        scanCallback.activity.deviceAdapter.addDevice(this.beacon);
    }
}
