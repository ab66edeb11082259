/*
 * Restarts scanning from an empty list: the adapter's devices are cleared first, then scanning is
 * switched on.
 */
package com.dallarex.locationbeacon;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final DeviceScanActivity activity;

	RefreshClickListener(DeviceScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.deviceAdapter.clearDevices();
		activity.setScanning(true);
	}
}
