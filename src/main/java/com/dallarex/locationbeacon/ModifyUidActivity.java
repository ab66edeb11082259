/*
 * Edits a beacon's namespace, instance, advertising period, TX power and name over a bound
 * BluetoothLeService. Pressing modify runs submitSettings, which checks the input, stores it in
 * fields and sends the password with command 4. writeAllSettings then writes the UUID, then period
 * and power, then the name if it changed, and then command 3 before closing. It reads the fields
 * that submitSettings stored, so submitSettings has to run first. Helper classes (receiver,
 * handler, service connection, text watchers, touch and spinner listeners) get this activity and
 * use its package-visible fields. The namespace and instance fields take input from an on-screen
 * KeyboardView instead of the system soft keyboard.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.service.BluetoothLeService;
import com.dallarex.util.BleCommands;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ModifyUidActivity extends Activity implements  View.OnClickListener{
	/**
	 * These three are set by submitSettings and sent by writeAllSettings.
	 */
	private String namespaceId;
	private String instanceId;
	private String period;
	String savedNamespace;
	String savedInstance;
	String savedPeriod;
	int savedTxPower;
	
	KeyboardView keyboardView;
	
	private String newDeviceName;
	private ArrayAdapter<String> txPowerAdapter;
	private ArrayAdapter<String> periodAdapter;
	int txPower;
	
	EditText namespaceEdit, instanceEdit;
	AutoCompleteTextView periodEdit;
	private EditText deviceNameEdit;
	private EditText passwordEdit;
	TextView numberText1, numberText2;
	
	private ImageView setPasswordButton;
	private Button modifyButton;
	

	Spinner txPowerSpinner;
	/**
	 * The gap between successive writes in submitSettings and writeAllSettings. The name write
	 * waits 50 ms longer.
	 */
	private int writeDelayMs = 500;
	
	/**
	 * These equal the literal 20 and 12 tested in submitSettings, which does not read these
	 * fields.
	 */
	int namespaceLength = 20;
	int instanceLength = 12;
	
	private String deviceName;
	String deviceAddress;
	RelativeLayout connectLayout;
	LinearLayout contentLayout;
	
	/**
	 * True between onResume and onPause, and left package-visible for the helper classes.
	 */
	boolean resumed = true;
	
	private void initViews() {
		connectLayout=(RelativeLayout)findViewById(R.id.connectLayout);
		contentLayout=(LinearLayout)findViewById(R.id.LinearLayout1);
		// The starting state shows the connecting layout and hides the settings content.
		connectLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		
		numberText1=(TextView)findViewById(R.id.number_text1);
		numberText2=(TextView)findViewById(R.id.number_text2);
		
		namespaceEdit = (EditText)findViewById(R.id.namespaceID);
		namespaceEdit.addTextChangedListener(new ModifyUidNamespaceWatcher(this));
		
		instanceEdit = (EditText)findViewById(R.id.instanceID);
		instanceEdit.addTextChangedListener(new ModifyUidInstanceWatcher(this));
		
		periodEdit = (AutoCompleteTextView)findViewById(R.id.period);
		// These are suggestions only, since free text is also accepted. Of them, submitSettings
		// accepts 500, 1000 and 2000, and 0 gets the range toast.
		String[] periods = new String[]{"0", "500", "1000", "2000"};
		periodAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, periods);
		periodEdit.setAdapter(periodAdapter);
		
		deviceNameEdit = (EditText)findViewById(R.id.deviceName);
		passwordEdit = (EditText)findViewById(R.id.password);
		
		// One shared listener serves the period, name and password fields. Namespace and instance
		// get their own touch listeners in setupEditText.
		periodEdit.setOnTouchListener(touchListener);
		deviceNameEdit.setOnTouchListener(touchListener);
		passwordEdit.setOnTouchListener(touchListener);
		
		txPowerSpinner = (Spinner)findViewById(R.id.spinner_txpower);
		List<String> txPowerList = new ArrayList<String>();
		// The spinner shows these four dBm strings in this order.
		txPowerList.add("-23");
		txPowerList.add("-6");
		txPowerList.add("0");
		txPowerList.add("4");
		
		txPowerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, txPowerList);
		txPowerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		txPowerSpinner.setAdapter(txPowerAdapter);
		
		txPowerSpinner.setOnItemSelectedListener(new ModifyUidSpinnerListener(this));
		
		modifyButton = (Button)findViewById(R.id.button_modify);
		modifyButton.setOnClickListener(this);
		
		setPasswordButton = (ImageView)findViewById(R.id.setpassword);
		setPasswordButton.setOnClickListener(this);
	}
	
	private final BroadcastReceiver gattReceiver = new ModifyUidReceiver(this);

	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
	
	/**
	 * Only changes visibility when the keyboard is not already showing. hideKeyboard uses
	 * INVISIBLE, so the view keeps its layout space.
	 */
	final void showKeyboard(){
		int visibility = keyboardView.getVisibility();
		if(visibility == KeyboardView.GONE || visibility == KeyboardView.INVISIBLE)
		{
			keyboardView.setVisibility(View.VISIBLE);

		}
	}

	final void hideKeyboard(){
		int visibility = keyboardView.getVisibility();
		if(visibility == View.VISIBLE)
		{
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Checks for null focus and a null window token before hiding, since either means there is no
	 * window to hide the input from.
	 */
	final void hideSoftInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null)
		{
			if (getCurrentFocus().getWindowToken() != null)
			{
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}


	/**
	 * The password is required first. Then the namespace must be exactly 20 characters, the
	 * instance exactly 12, and the period from 100 to 9800 inclusive. Period text that is not 1 to 9
	 * digits gets the range toast, so Integer.parseInt never sees it.
	 */
	private void submitSettings(){
		byte[] data;
		// The password is checked before any other field is read, so a blank password ends the
		// method with nothing stored.
		if(TextUtils.isEmpty(passwordEdit.getText().toString())){
			Toast.makeText(this, getString(R.string.toast_input_pass), Toast.LENGTH_LONG).show();
		}else{
			period = periodEdit.getText().toString();
			namespaceId = namespaceEdit.getText().toString();
			instanceId = instanceEdit.getText().toString();
			newDeviceName = deviceNameEdit.getText().toString();
			
			if(TextUtils.isEmpty(namespaceId) || namespaceId.length() != 20) { 
				Toast.makeText(this, getString(R.string.toast_input_namespace), Toast.LENGTH_SHORT).show();
			}
			else if(TextUtils.isEmpty(instanceId) || instanceId.length() != 12) {
				Toast.makeText(this, getString(R.string.toast_input_instance), Toast.LENGTH_SHORT).show();
			}
			else if(TextUtils.isEmpty(period))
				Toast.makeText(this, getString(R.string.toast_input_period), Toast.LENGTH_SHORT).show();
			else if(!period.matches("\\d{1,9}") || Integer.parseInt(period)<100 || Integer.parseInt(period)>9800 )
				Toast.makeText(this, "9800>=Period>100", Toast.LENGTH_SHORT).show();
			else
			{
				Toast.makeText(this, getString(R.string.toast_modify), Toast.LENGTH_SHORT).show();	
				// Only the password is sent here, and the settings stay in fields for
				// writeAllSettings.
				data = BleCommands.encodePassword(passwordEdit.getText().toString(), (byte)4);
				bluetoothService.writeValue(data);
				try {
					Thread.sleep(writeDelayMs);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

			}
		}
	}
	
	/**
	 * The writes go in a fixed order: UUID, then command 2 with period and power, then the name if
	 * it changed, then command 3. Each write is followed by a pause.
	 */
	final void writeAllSettings(){
		byte[] data;
		// The validated lengths give a 32-character string, made of 20 namespace characters
		// followed by 12 instance characters.
		data = BleCommands.encodeUuid(namespaceId + instanceId);//UUID的属性
		bluetoothService.writeValue(data);
		try {
			Thread.sleep(writeDelayMs);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		//广播频率及功率
		byte[] settingsData = {2,
				(byte) (Integer.parseInt(period) / 256),
				(byte) (Integer.parseInt(period) % 256),
				(byte) txPower};
		// Layout is command 2, period high byte, period low byte, TX power. For example, period
		// 1000 gives 3 and 232 (0xE8), and txPower is the spinner index 0-3.
		bluetoothService.writeValue(settingsData);
		try {
			Thread.sleep(writeDelayMs);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// The name is sent only if the field is not empty and differs from the DEVICE_NAME extra
		// that onCreate put in it.
		if(!TextUtils.isEmpty(newDeviceName) && !deviceName.equals(newDeviceName)){//设备名称
			byte[] nameData = BleCommands.encodeName(newDeviceName);
			bluetoothService.writeValue(nameData);
			try {
				Thread.sleep(writeDelayMs + 50);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		
		// Reuses the period and power buffer with command 3 in place of 2, so the last write
		// repeats the same three value bytes.
		settingsData[0] = 3;
		bluetoothService.writeValue(settingsData);
		Toast.makeText(this, this.getString(R.string.toast_modify_success), Toast.LENGTH_SHORT).show();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		finish();
	}
	
	/**
	 * Stops the system soft keyboard from opening for this field. At SDK 10 and below this is done
	 * by clearing the input type. On newer versions it hides soft input for the window and calls
	 * setShowSoftInputOnFocus(false) through reflection, printing and ignoring any failure. In
	 * both cases the field gets a touch listener bound to it.
	 */
	public void setupEditText(EditText editText){
		if (Build.VERSION.SDK_INT <= 10){
			editText.setInputType(InputType.TYPE_NULL);
		}
		else{
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try{
				Class<EditText> cls = EditText.class;
				Method setSoftInputShownOnFocus;
				// getMethod only finds public methods. Where none exists it throws
				// NoSuchMethodException, which the catch below takes.
				setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(editText, false);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		editText.setCursorVisible(true);
		editText.setSingleLine(false);
		editText.setOnTouchListener(new ModifyUidKeyboardTouchListener(this, editText));
	}
	@SuppressLint("ClickableViewAccessibility")
	View.OnTouchListener touchListener = new ModifyUidTouchListener(this);


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.button_modify:{
				submitSettings();
				break;
			}
			case R.id.setpassword:{
				Intent intent = new Intent(ModifyUidActivity.this,ModifyPasswoedActivity.class);
				// Passes the name on so that the password screen can show it.
				intent.putExtra("DEVICE_NAME", deviceName);
				startActivity(intent);
				break;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_modifyuid);
		initViews();

		final Intent intent = this.getIntent();
		deviceName = intent.getStringExtra("DEVICE_NAME");
		deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");

		// Pre-filling the current name means writeAllSettings sends a name only when the user
		// edits it.
		deviceNameEdit.setText(deviceName);
		
		keyboardView = (KeyboardView)this.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(new Keyboard(this, R.layout.keycontent ));
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		
		// Only these two fields are set up for the on-screen KeyboardView.
		setupEditText(namespaceEdit);
		setupEditText(instanceEdit);
		
		bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
		registerReceiver(gattReceiver, makeIntentFilter());
		
		// connect is called here only if the field already holds a service.
		if(bluetoothService != null){
			bluetoothService.connect(deviceAddress);
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Undoes the onCreate setup in this order: unregister the receiver, disconnect, unbind,
		// then clear the reference.
		unregisterReceiver(gattReceiver);
		
		if(bluetoothService !=null){
			bluetoothService.disconnect();
		}
		unbindService(serviceConnection);
		bluetoothService = null;
	}
	
	/**
	 * Used by submitSettings and writeAllSettings for writes, and set to null in onDestroy after
	 * unbinding.
	 */
	BluetoothLeService bluetoothService;
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the custom keyboard is visible, back hides it and any soft input and consumes the
		// key. Otherwise back falls through to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && keyboardView.isShown()) {
			hideKeyboard();
			hideSoftInput();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	private final ServiceConnection serviceConnection = new ModifyUidServiceConnection(this);

	@SuppressLint("HandlerLeak")
	Handler handler = new ModifyUidHandler(this);
}
