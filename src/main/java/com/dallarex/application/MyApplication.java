package com.dallarex.application;

import android.app.Application;

import com.dallarex.service.BluetoothLeService;

/**
 * Holds what the screens share: the bound BluetoothLeService and the hide-address setting.
 */
public class MyApplication extends Application {

	/** Set by the configuration screens once BluetoothLeService is bound. */
	public static BluetoothLeService leService;

	/** While true, the scan list leaves device addresses out. */
	public static boolean hiddenAddress;

	@Override
	public void onCreate() {
		super.onCreate();
		// HiddenAddressListener saves the setting under this name and key.
		hiddenAddress = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("hiddenAddress", false);
	}
}
