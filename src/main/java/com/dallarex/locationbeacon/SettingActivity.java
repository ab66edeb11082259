/*
 * Shows the settings screen with one switch for MyApplication.hiddenAddress; HiddenAddressListener
 * saves each toggle.
 */
package com.dallarex.locationbeacon;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.dallarex.application.MyApplication;
import com.dallarex.util.SwitchButton;

public class SettingActivity extends Activity {

	private SwitchButton hiddenSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		hiddenSwitch = (SwitchButton) findViewById(R.id.hidden_button);
		// The switch is set only when the flag is true; the listener is attached afterwards, so
		// this initial setting never reaches it.
		if (MyApplication.hiddenAddress) {
			hiddenSwitch.setSwitchOn(MyApplication.hiddenAddress);
		}
		hiddenSwitch.setOnChangeListener(new HiddenAddressListener(this));
	}
}
