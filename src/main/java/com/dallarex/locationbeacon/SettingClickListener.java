/*
 * Opens SettingActivity when the view is clicked; the scan activity is not finished, so it stays
 * below on the back stack.
 */
package com.dallarex.locationbeacon;

import android.content.Intent;
import android.view.View;

class SettingClickListener implements View.OnClickListener {
	final DeviceScanActivity activity;

	SettingClickListener(DeviceScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SettingActivity.class);
		activity.startActivity(intent);

	}
}
