/*
 * Leaves the splash screen: it starts DeviceScanActivity, then finishes the splash so Back does
 * not return to it.
 */
package com.dallarex.locationbeacon;

import android.content.Intent;

class StartScanRunnable implements Runnable {
	final SplashActivity activity;

	StartScanRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, DeviceScanActivity.class);
		activity.startActivity(intent);
		activity.finish();

	}
}
