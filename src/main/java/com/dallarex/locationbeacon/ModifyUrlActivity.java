/*
 * Edits a URL beacon's settings through a bound BluetoothLeService. onCreate fills the URL and
 * name fields from the intent, binds the service and registers gattReceiver, with the connect
 * layout shown in place of the form. The modify button runs sendUrlModify, which checks the
 * password, URL and period, keeps them in fields and writes only the encoded password.
 * writeUrlSettings later sends the URL, the period command, a changed name if there is one, and a
 * closing command, pausing between writes, then finishes.
 */
package com.dallarex.locationbeacon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallarex.service.BluetoothLeService;
import com.dallarex.util.BleCommands;

import java.util.ArrayList;
import java.util.List;

public class ModifyUrlActivity extends Activity implements View.OnClickListener {
	private String deviceName;
	String deviceAddress;
	private String deviceNameValue;
	private String deviceUrl;
	String savedPeriod;
	int savedTxPower;
	private AutoCompleteTextView urlText;
	AutoCompleteTextView periodText;
	/**
	 * Sent as the last byte of the period command; nothing in this class assigns it, so it starts
	 * at 0.
	 */
	int txPowerIndex;
	private Button modifyButton;
	private ImageView setPasswordButton;
	private EditText deviceNameText;
	private EditText passwordText;
	Spinner txPowerSpinner;
	BluetoothLeService leService;
	/**
	 * True from construction, false after onPause and true again after onResume.
	 */
	boolean resumed = true;
	LinearLayout contentLayout;
	RelativeLayout connectLayout;
	/**
	 * urlValue, periodValue and deviceNameValue are set only by sendUrlModify, so writeUrlSettings
	 * depends on an earlier call that got past validation.
	 */
	private String urlValue;
	private String periodValue;
	private ArrayAdapter<String> txPowerAdapter;
	private ArrayAdapter<String> suggestionAdapter;
	private final ServiceConnection serviceConnection = new ModifyUrlServiceConnection(
			this);
	private final BroadcastReceiver gattReceiver = new ModifyUrlReceiver(this);
	@SuppressLint("HandlerLeak")
	Handler handler = new ModifyUrlHandler(this);
	/**
	 * Base pause in milliseconds between BLE writes; the URL and name writes wait delayMillis +
	 * 50, which is 550 ms.
	 */
	private int delayMillis = 500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modifyurl);
		initViews();
		final Intent intent = getIntent();
		deviceName = intent.getStringExtra("DEVICE_NAME");
		deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
		deviceUrl = intent.getStringExtra("DEVICE_URL");
		urlText.setText(deviceUrl);
		deviceNameText.setText(deviceName);
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// bindService returns before the connection is delivered; the null check below skips
		// connect while no service is set.
		bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(gattReceiver, makeGattIntentFilter());
		if (leService != null) {
			leService.connect(deviceAddress);
		}
	}

	private void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
		connectLayout = (RelativeLayout) findViewById(R.id.connectLayout);
		contentLayout.setVisibility(View.GONE);
		connectLayout.setVisibility(View.VISIBLE);
		urlText = (AutoCompleteTextView) findViewById(R.id.url_text);
		periodText = (AutoCompleteTextView) findViewById(R.id.period_text);
		String[] periods = { "0", "500", "1000", "2000" };
		suggestionAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, periods);
		periodText.setAdapter(suggestionAdapter);
		String[] urls = { "http://", "https://", "http://www.", "https://www." };
		// suggestionAdapter is reassigned for the URL list; the period field keeps the adapter it
		// was given above.
		suggestionAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, urls);
		urlText.setAdapter(suggestionAdapter);
		deviceNameText = (EditText) findViewById(R.id.deviceName_text);
		passwordText = (EditText) findViewById(R.id.password);
		txPowerSpinner = (Spinner) findViewById(R.id.spinner_txpower);
		List<String> spinnerList = new ArrayList<String>();
		spinnerList.add("-23");
		spinnerList.add("-6");
		spinnerList.add("0");
		spinnerList.add("4");
		txPowerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerList);
		txPowerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		txPowerSpinner.setAdapter(txPowerAdapter);
		txPowerSpinner.setOnItemSelectedListener(new ModifyUrlSpinnerListener(
				this));
		modifyButton = (Button) findViewById(R.id.button_modify);
		modifyButton.setOnClickListener(this);
		setPasswordButton = (ImageView) findViewById(R.id.setpassword);
		setPasswordButton.setOnClickListener(this);
	}

	// Checks the length of the part after the URL scheme prefix, depending on its domain suffix
	private boolean validateUrl(String[] parts) {
		// parts[1] is the text after the scheme prefix. If nothing follows the prefix, split
		// yields fewer than two parts and the URL passes.
		if (parts.length > 1) {
			// ".info/" allows 22 characters, slash-ended common suffixes and bare ".info" allow
			// 21, and bare ".com"-style suffixes allow 20; anything else allows 17. Branch order
			// matters because "x.com/" also contains ".com". For example, "example.com/" (12
			// characters) passes, while "averyveryverylongname.com" (25 characters) exceeds 20 and
			// is refused.
			if (parts[1].contains(".info/")) {
				if (parts[1].length() > 22) {
					Toast.makeText(this, getString(R.string.toast_suffix22),
							Toast.LENGTH_SHORT).show();
					return false;
				}
			} else if (parts[1].contains(".com/") || parts[1].contains(".org/")
					|| parts[1].contains(".edu/") || parts[1].contains(".net/")
					|| parts[1].contains(".biz/") || parts[1].contains(".gov/")
					|| parts[1].contains(".info")) {
				if (parts[1].length() > 21) {
					Toast.makeText(this, getString(R.string.toast_suffix22),
							Toast.LENGTH_SHORT).show();
					return false;
				}
			} else if (parts[1].contains(".com") || parts[1].contains(".org")
					|| parts[1].contains(".edu") || parts[1].contains(".net")
					|| parts[1].contains(".biz") || parts[1].contains(".gov")) {
				if (parts[1].length() > 20) {
					Toast.makeText(this, getString(R.string.toast_suffix20),
							Toast.LENGTH_SHORT).show();
					return false;
				}
			} else if (parts[1].length() > 17) {
				Toast.makeText(this, getString(R.string.toast_suffix17),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	private static IntentFilter makeGattIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	private void sendUrlModify() {
		byte[] configBytes;

		// The password must be exactly six characters; otherwise only a toast appears and nothing
		// is sent.
		if (TextUtils.isEmpty(passwordText.getText().toString())
				|| passwordText.getText().toString().length() != 6) {
			Toast.makeText(this, getString(R.string.toast_input_pass),
					Toast.LENGTH_LONG).show();
		} else {
			periodValue = periodText.getText().toString();
			urlValue = urlText.getText().toString();
			deviceNameValue = deviceNameText.getText().toString();
			if (TextUtils.isEmpty(urlValue) || BleCommands.isInvalidUrl(urlValue)) {
				Toast.makeText(this, getString(R.string.toast_input_righturl),
						Toast.LENGTH_SHORT).show();
			} else {
				if (urlValue.contains("http://www.")) {
					String[] parts = urlValue.split("http://www.");
					if (!validateUrl(parts)) {
						return;
					}
				} else if (urlValue.contains("https://www.")) {
					String[] parts = urlValue.split("https://www.");
					if (!validateUrl(parts)) {
						return;
					}
				} else if (urlValue.contains("http://")) {
					String[] parts = urlValue.split("http://");
					if (!validateUrl(parts)) {
						return;
					}
				} else if (urlValue.contains("https://")) {
					String[] parts = urlValue.split("https://");
					if (!validateUrl(parts)) {
						return;
					}
				} else {
					Toast.makeText(this, getString(R.string.toast_input_url),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The \d{1,9} match rejects non-digits and keeps the value below
				// Integer.MAX_VALUE, so parseInt cannot throw. Accepted periods run from 100 to
				// 9800 inclusive: 1000 passes, while 50 or 10000 are refused.
				if (TextUtils.isEmpty(periodValue)) {
					Toast.makeText(this, getString(R.string.toast_input_period),
							Toast.LENGTH_SHORT).show();
				} else if (!periodValue.matches("\\d{1,9}")
						|| Integer.parseInt(periodValue) < 100
						|| Integer.parseInt(periodValue) > 9800) {
					Toast.makeText(this, "9800>=Period>100",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.toast_modify),
							Toast.LENGTH_SHORT).show();
					// Only the encoded password is written here, followed by a delayMillis pause
					// on the calling thread.
					configBytes = BleCommands.encodePassword(passwordText.getText()
							.toString(), (byte) 4);
					leService.writeValue(configBytes);
					try {
						Thread.sleep(delayMillis);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Writes the URL, the period command, the name if it changed and the closing byte 3, in that
	 * order and with a pause after each. It then shows success, waits one second and finishes.
	 * periodValue must be the validated string from sendUrlModify, because parseInt throws on
	 * null.
	 */
	final void writeUrlSettings() {
		byte[] urlBytes = BleCommands.encodeUrl(urlValue);
		leService.writeValue(urlBytes);
		try {
			Thread.sleep(delayMillis + 50);
		} catch (InterruptedException e) {
		}
		// Command 2 holds the period as high byte then low byte, then the tx-power index. For
		// period 1000: 1000/256 = 3 and 1000 % 256 = 232, which casts to byte -24, giving {2, 3,
		// -24, txPowerIndex}.
		byte[] periodBytes = { 2,
				(byte) (Integer.parseInt(periodValue) / 256),
				(byte) (Integer.parseInt(periodValue) % 256),
				(byte) txPowerIndex };
		leService.writeValue(periodBytes);
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The name is written only when the field is non-empty and differs from the DEVICE_NAME
		// extra.
		if (!TextUtils.isEmpty(deviceNameValue)) {
			if (!deviceName.equals(deviceNameValue)) {
				byte[] deviceNameBytes = BleCommands.encodeName(deviceNameValue);
				leService.writeValue(deviceNameBytes);
				try {
					Thread.sleep(delayMillis + 50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		byte[] finishBytes = { 3 };
		leService.writeValue(finishBytes);
		Toast.makeText(this, getString(R.string.toast_modify_success),
				Toast.LENGTH_SHORT).show();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_modify:
			sendUrlModify();
			break;
		case R.id.setpassword:
			Intent intent = new Intent(this, ModifyPasswoedActivity.class);
			intent.putExtra("DEVICE_NAME", deviceName);
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered and the service unbound unconditionally, matching onCreate;
		// leService is then cleared, so any later null check sees no service.
		if (leService != null) {
			leService.disconnect();
		}
		unregisterReceiver(gattReceiver);
		unbindService(serviceConnection);
		leService = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}
}
