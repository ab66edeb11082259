/*
 * Checks the old, new and confirm passwords typed for one device and sends password commands
 * through the shared MyApplication.leService. onClick validates the input and stores the three
 * strings in fields. modifyPassword, which has package visibility, later reads oldPassword and
 * newPassword from those fields, so it depends on onClick having filled them. The GATT receiver is
 * registered in onCreate and unregistered in onDestroy, and the receiver and handler both hold
 * this activity.
 */
package com.dallarex.locationbeacon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.application.MyApplication;
import com.dallarex.util.BleCommands;

/**
 * Changes the device password through the shared MyApplication.leService. onClick sends command
 * byte 4 with the old password only. modifyPassword sends command byte 9 with the old and new
 * passwords, then the same buffer with byte 3.
 */
public class ModifyPasswoedActivity extends Activity implements  View.OnClickListener{
	/**
	 * Package-visible fields filled by onClick and read by modifyPassword.
	 */
	String oldPassword;
	String newPassword;
	String confirmPassword;


	private String deviceName;
	private TextView deviceNameText;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button modifyButton;


	
	private void initViews() {
		deviceNameText = (TextView)this.findViewById(R.id.deviceName_text);
		deviceNameText.setText(deviceName);
		oldPasswordEdit = (EditText)findViewById(R.id.oldpassword);
		newPasswordEdit = (EditText)findViewById(R.id.newpassword);
		confirmPasswordEdit = (EditText)findViewById(R.id.Confirmpassword);
		modifyButton = (Button)findViewById(R.id.button_modify);
		modifyButton.setOnClickListener(this);
	}


	final void modifyPassword(){
		byte[] data;
		// After validation both strings are 6 characters, so the payload encodes a 12-character
		// string with the old password first.
		data=BleCommands.encodePassword(oldPassword+newPassword, (byte)9);
		MyApplication.leService.writeValue(data);
		try {
			// Blocks the calling thread for 500 ms so that the two writes reach the device spaced
			// apart.
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Reuses the same buffer and changes only the first byte, so the command 3 write carries
		// the same encoded passwords.
		data[0]=3;
		MyApplication.leService.writeValue(data);
		Toast.makeText(this, this.getString(R.string.toast_modify_success), Toast.LENGTH_SHORT).show();
		try {
			// Holds for one second after the success toast before leaving the screen.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		Intent intent = new Intent(ModifyPasswoedActivity.this,DeviceScanActivity.class);
		// CLEAR_TOP removes any activities above an existing DeviceScanActivity in the task, so
		// the user lands back on the scan list.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}
	/** 广播接收器 */
	private final BroadcastReceiver gattReceiver = new ModifyPasswordReceiver(this);

	@SuppressLint("HandlerLeak")
	Handler handler = new ModifyPasswordHandler(this);
	
	/**
	 * The receiver only gets broadcasts whose action strings match these four exactly.
	 */
	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}


	@Override
	public void onClick(View v) 
	{
		oldPassword = oldPasswordEdit.getText().toString();
		newPassword = newPasswordEdit.getText().toString();
		confirmPassword = confirmPasswordEdit.getText().toString();
		// The old password must be exactly 6 characters. The isEmpty test only adds a clearer path
		// for blank input, since the length test also rejects it.
		if(TextUtils.isEmpty(oldPassword) || oldPassword.length()!=6){
			Toast.makeText(this, this.getString(R.string.toast_password_error), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(newPassword) || newPassword.length()!=6 || oldPassword.length()!=6) {
			Toast.makeText(this, this.getString(R.string.toast_pass_lenght), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(confirmPassword) || !confirmPassword.equals(newPassword)){
			Toast.makeText(this, this.getString(R.string.toast_pass_confirm), Toast.LENGTH_SHORT).show();
		}else{
			byte[] data;
			Toast.makeText(this, this.getString(R.string.toast_modify), Toast.LENGTH_SHORT).show();
			// Only the old password is sent at this point, and the new one is not written until
			// modifyPassword runs.
			data = BleCommands.encodePassword(oldPassword, (byte)4);
			MyApplication.leService.writeValue(data);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_modifypassword);
		
		Intent intent = this.getIntent();
		// The device name comes from the DEVICE_NAME extra that ModifyUidActivity puts in the
		// intent, and initViews shows it.
		deviceName = intent.getStringExtra("DEVICE_NAME");
		// Registered before initViews runs and kept until onDestroy, so broadcasts are handled for
		// the whole life of the activity.
		registerReceiver(gattReceiver, makeIntentFilter());
		initViews();		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(gattReceiver);
	}
	

}
