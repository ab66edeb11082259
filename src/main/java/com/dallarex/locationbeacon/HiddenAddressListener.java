/*
 * Persists the hidden-address switch. Each toggle writes the new value to the private "setting"
 * preferences under "hiddenAddress". It also copies the value into the static
 * MyApplication.hiddenAddress, so code reading that field sees the change without reading
 * preferences again.
 */
package com.dallarex.locationbeacon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dallarex.application.MyApplication;
import com.dallarex.util.OnSwitchChangeListener;
import com.dallarex.util.SwitchButton;

class HiddenAddressListener implements OnSwitchChangeListener {
	final SettingActivity activity;

	HiddenAddressListener(SettingActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCheckedChanged(SwitchButton view, boolean isChecked) {
		SharedPreferences.Editor editor = activity.getSharedPreferences("setting",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("hiddenAddress", isChecked);
		MyApplication.hiddenAddress = isChecked;
		editor.commit();
	}
}
