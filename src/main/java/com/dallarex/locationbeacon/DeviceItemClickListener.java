/*
 * Handles a tap on a row of the device scan list. It fetches the BeaconDevice at the tapped
 * position from the activity's adapter and checks substrings of its deviceType to open the
 * iBeacon, UID or URL edit screen, passing the device's beaconData, name and address as extras. A
 * null device is ignored, and every other case shows the device_disconnect toast.
 */
package com.dallarex.locationbeacon;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dallarex.beacon.BeaconDevice;

/**
 * 设备列表点击事件处理类.
 */
class DeviceItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Scan screen that supplies the adapter, and serves as the Context for toasts and for started
     * activities.
     */
    final DeviceScanActivity activity;

    /**
     * 构造函数.
     */
    DeviceItemClickListener(DeviceScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null device makes the whole tap a no-op.
        BeaconDevice device = activity.deviceAdapter.getDevice(position);
        if (device != null) {
            // A missing type is tested first, so the contains calls below never run on null.
            if (device.deviceType == null) {
                Toast.makeText(activity, activity.getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();
            } else if (device.deviceType.contains("pBeacon_n")) {
                Intent intent = null;
                // Markers are tested in the order iBeacon, UID, URL, so the first match wins; e.g.
                // a type holding both "iBeacon" and "URL" opens the iBeacon screen.
                if (device.deviceType.contains("iBeacon")) {
                    intent = new Intent(activity, ModifyiBeaconActivity.class);
                } else if (device.deviceType.contains("UID")) {
                    intent = new Intent(activity, ModifyUidActivity.class);
                } else if (device.deviceType.contains("URL")) {
                    intent = new Intent(activity, ModifyUrlActivity.class);
                    // Only the URL screen gets beaconData a second time, under DEVICE_URL, besides
                    // DEVICE_UUID below.
                    intent.putExtra("DEVICE_URL", device.beaconData);
                } else {
                    // A variant with no screen gets the unsupported-type toast.
                    Toast.makeText(activity, activity.getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only with a non-null intent, because the unmatched branch returns first.
                intent.putExtra("DEVICE_UUID", device.beaconData);
                intent.putExtra("DEVICE_NAME", device.name);
                intent.putExtra("DEVICE_ADDRESS", device.address);
                activity.startActivity(intent);
            } else {
                // Types without the pBeacon_n marker get the same toast as a missing type.
                Toast.makeText(activity, activity.getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
