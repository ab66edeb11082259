/*
 * Edits an iBeacon's UUID, major, minor, period, tx power and name through a bound
 * BluetoothLeService, using a custom KeyboardView for entry. onCreate binds the service, registers
 * gattReceiver and attaches the custom keyboard to the UUID field. The other text fields get a
 * touch listener that only hides the system soft keyboard. sendIBeaconModify validates the inputs,
 * keeps them in fields and writes only the encoded password. writeIBeaconSettings later sends the
 * UUID, one packed config command, an optional name and a closing command, then finishes.
 */
package com.dallarex.locationbeacon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.service.BluetoothLeService;
import com.dallarex.util.BleCommands;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ModifyiBeaconActivity extends Activity implements View.OnClickListener {
	EditText uuidText;
	EditText majorText;
	EditText minorText;
	AutoCompleteTextView periodText;
	/**
	 * Sent as the last config byte; nothing in this class assigns it, so it starts at 0.
	 */
	int txPowerIndex;
	BluetoothLeService leService;
	ScrollView scrollView;
	RelativeLayout connectLayout;
	/**
	 * True from construction, false after onPause and true again after onResume.
	 */
	boolean resumed = true;
	private ArrayAdapter<String> periodAdapter;
	private Button modifyButton;
	private ImageView setPasswordButton;
	private EditText deviceNameText;
	private String deviceName;
	String deviceAddress;
	private EditText passwordText;
	Spinner txPowerSpinner;
	/**
	 * Shared by every field bound with KeyboardTouchListener; each ACTION_DOWN replaces its action
	 * listener, so keys edit the last field touched.
	 */
	KeyboardView keyboardView;
	TextView numberText;
	private String uuidValue;
	private String majorValue;
	private String minorValue;
	private String periodValue;
	private String deviceNameValue;
	private ArrayAdapter<String> txPowerAdapter;
	private final ServiceConnection serviceConnection = new ModifyiBeaconServiceConnection(
			this);
	private final BroadcastReceiver gattReceiver = new ModifyiBeaconReceiver(
			this);
	@SuppressLint("HandlerLeak")
	Handler handler = new ModifyiBeaconHandler(this);
	/**
	 * Base pause in milliseconds between BLE writes; the name write waits delayMillis + 50.
	 */
	private int delayMillis = 500;
	String savedPeriod;
	String savedUuid;
	String savedMinor;
	String savedMajor;
	int savedTxPower;
	int uuidLength = 32;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modifyibeacon);
		initViews();
		final Intent intent = getIntent();
		deviceName = intent.getStringExtra("DEVICE_NAME");
		deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		deviceNameText.setText(deviceName);
		// The key layout comes from R.layout.keycontent, and key previews are turned off.
		keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
		Keyboard keyboard = new Keyboard(this, R.layout.keycontent);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		// Only the UUID field gets the custom keyboard.
		bindKeyboard(uuidText);
		registerReceiver(gattReceiver, makeGattIntentFilter());
		// The binding completes after onCreate returns, so this null check skips connect while no
		// service is set.
		if (leService != null) {
			leService.connect(deviceAddress);
		}
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// The form starts hidden, with the connect layout shown.
		scrollView.setVisibility(View.GONE);
		connectLayout = (RelativeLayout) findViewById(R.id.connectLayout);
		connectLayout.setVisibility(View.VISIBLE);
		uuidText = (EditText) findViewById(R.id.uuid_text);
		majorText = (EditText) findViewById(R.id.major_text);
		minorText = (EditText) findViewById(R.id.minor_text);

		periodText = (AutoCompleteTextView) findViewById(R.id.period_text);
		String[] periods = { "0", "500", "1000", "2000" };
		periodAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, periods);
		periodText.setAdapter(periodAdapter);
		deviceNameText = (EditText) findViewById(R.id.deviceName);
		passwordText = (EditText) findViewById(R.id.password);
		numberText = (TextView) findViewById(R.id.number_text);
		// keyboardTouchListener is a field initializer, so it is already set when initViews runs
		// from onCreate, even though it is declared further down.
		majorText.setOnTouchListener(keyboardTouchListener);
		minorText.setOnTouchListener(keyboardTouchListener);
		periodText.setOnTouchListener(keyboardTouchListener);
		deviceNameText.setOnTouchListener(keyboardTouchListener);
		passwordText.setOnTouchListener(keyboardTouchListener);
		uuidText.addTextChangedListener(new ModifyiBeaconTextWatcher(this));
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
		txPowerSpinner.setOnItemSelectedListener(new ModifyiBeaconSpinnerListener(
				this));
		modifyButton = (Button) findViewById(R.id.button_modify);
		modifyButton.setOnClickListener(this);
		setPasswordButton = (ImageView) findViewById(R.id.setpassword);
		setPasswordButton.setOnClickListener(this);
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

	/**
	 * Shows the custom keyboard from either GONE or INVISIBLE; if it is already visible, nothing
	 * changes.
	 */
	final void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the keyboard's layout space reserved.
	 */
	final void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The focus and window-token checks skip the hide call when no view has focus or the focused
	 * view is not attached to a window.
	 */
	final void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				// HIDE_NOT_ALWAYS leaves open a soft keyboard that was shown with SHOW_FORCED.
				imm.hideSoftInputFromWindow(
						this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private void sendIBeaconModify() {
		byte[] configBytes;

		// Only emptiness is checked for the password here.
		if (TextUtils.isEmpty(passwordText.getText().toString())) {
			Toast.makeText(this, getString(R.string.toast_input_pass),
					Toast.LENGTH_LONG).show();
		} else {
			majorValue = majorText.getText().toString();
			minorValue = minorText.getText().toString();
			periodValue = periodText.getText().toString();
			uuidValue = uuidText.getText().toString();
			deviceNameValue = deviceNameText.getText().toString();
			// Only the UUID's length (32) is checked here; its characters are left to
			// BleCommands.encodeUuid.
			if (TextUtils.isEmpty(uuidValue) || uuidValue.length() != 32) {
				Toast.makeText(this, getString(R.string.toast_input_uuid),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(majorValue)) {
				Toast.makeText(this, getString(R.string.toast_input_major),
						Toast.LENGTH_SHORT).show();
			} else if (!majorValue.matches("\\d{1,9}") || Integer.parseInt(majorValue) > 65535) {
				// This branch is reached when major is not 1 to 9 digits or is above 65535. The
				// digit match keeps parseInt from throwing, and the cap keeps major within the two
				// bytes it gets later.
				Toast.makeText(this, getString(R.string.toast_major_less),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(minorValue)) {
				Toast.makeText(this, getString(R.string.toast_input_minor),
						Toast.LENGTH_SHORT).show();
			} else if (!minorValue.matches("\\d{1,9}") || Integer.parseInt(minorValue) > 65535) {
				// Minor follows the same rule as major: digits only, at most 65535.
				Toast.makeText(this, getString(R.string.toast_mainor_less),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(periodValue)) {
				Toast.makeText(this, getString(R.string.toast_input_period),
						Toast.LENGTH_SHORT).show();
			} else if (!periodValue.matches("\\d{1,9}")
					|| Integer.parseInt(periodValue) < 100
					|| Integer.parseInt(periodValue) > 9800) {
				// Accepted periods run from 100 to 9800 inclusive; the digit match keeps parseInt
				// from throwing.
				Toast.makeText(this, "9800>=Period>100", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, getString(R.string.toast_modify),
						Toast.LENGTH_SHORT).show();
				// Only the encoded password is written here; the values stay in fields for
				// writeIBeaconSettings.
				configBytes = BleCommands.encodePassword(passwordText.getText().toString(), (byte) 4);
				leService.writeValue(configBytes);
				try {
					Thread.sleep(delayMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Needs an earlier sendIBeaconModify that passed validation, because the value fields are set
	 * only there and parseInt throws on null. Writes run in fixed order with pauses between them,
	 * then the activity finishes after one second.
	 */
	final void writeIBeaconSettings() {
		byte[] uuidBytes = BleCommands.encodeUuid(uuidValue);
		leService.writeValue(uuidBytes);
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The layout is [2, major hi, major lo, minor hi, minor lo, period hi, period lo,
		// txPowerIndex]. Major 1234 gives 4 and 210 (byte -46); period 9800 gives 38 and 72.
		byte[] configBytes = { 2,
				(byte) (Integer.parseInt(majorValue) / 256),
				(byte) (Integer.parseInt(majorValue) % 256),
				(byte) (Integer.parseInt(minorValue) / 256),
				(byte) (Integer.parseInt(minorValue) % 256),
				(byte) (Integer.parseInt(periodValue) / 256),
				(byte) (Integer.parseInt(periodValue) % 256),
				(byte) txPowerIndex };
		leService.writeValue(configBytes);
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
		// The closing command reuses all eight bytes with byte 0 set to 3, so the same values are
		// sent again under command 3.
		configBytes[0] = 3;
		leService.writeValue(configBytes);
		Toast.makeText(this, getString(R.string.toast_modify_success),
				Toast.LENGTH_SHORT).show();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		finish();
	}

	// Keeps the system soft keyboard hidden so the custom KeyboardView is used for this field
	public void bindKeyboard(EditText editText) {
		// On API 10 and below, TYPE_NULL stops the soft keyboard. Later versions hide it at window
		// level and call setShowSoftInputOnFocus(false) by reflection, printing and ignoring any
		// failure.
		if (Build.VERSION.SDK_INT <= 10) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(editText, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editText.setCursorVisible(true);
		editText.setSingleLine(false);
		// The touch listener is attached on every path, even when the reflective call failed.
		editText.setOnTouchListener(new KeyboardTouchListener(this, editText));
	}

	/**
	 * Hides the system soft keyboard on each touch and returns false, so the field still receives
	 * the touch.
	 */
	View.OnTouchListener keyboardTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			hideSoftInput();
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_modify:
			sendIBeaconModify();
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
		unregisterReceiver(gattReceiver);
		if (leService != null) {
			leService.disconnect();
		}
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the custom keyboard is shown only closes it and consumes the key; otherwise
		// the key goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& keyboardView.isShown()) {
			hideKeyboard();
			hideSoftInput();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
