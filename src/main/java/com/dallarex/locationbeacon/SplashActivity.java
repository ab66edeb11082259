package com.dallarex.locationbeacon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher screen. It opens the scan screen after a short delay.
 */
public class SplashActivity extends Activity {

	static final long SPLASH_DELAY_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Handler().postDelayed(new StartScanRunnable(this), SPLASH_DELAY_MILLIS);
	}
}
