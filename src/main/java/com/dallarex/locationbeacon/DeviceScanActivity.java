/*
 * Lists Bluetooth LE devices found by scanning with the adapter from the system Bluetooth service.
 * Scanning runs only while the activity is in the foreground: onResume starts it and onPause stops
 * it. onResume also asks the user to turn Bluetooth on with request code 1, and onActivityResult
 * closes the screen if that request is cancelled. The scan callback, list adapter and click
 * listeners each receive this activity, and the back key must be pressed twice within two seconds
 * to end the process.
 */
package com.dallarex.locationbeacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dallarex.util.DeviceListAdapter;

public class DeviceScanActivity extends Activity {

  private long lastBackPressTime = 0;
  private BluetoothAdapter bluetoothAdapter;
  DeviceListAdapter deviceAdapter;
  /**
   * Created once when the activity is built, so setScanning passes the same instance to start and
   * stop and the stop matches the running scan.
   */
  private BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(this);
  private ListView deviceListView;
  private ImageView settingButton;
  private ProgressBar refreshProgressBar;

  /**
   * Stopping before starting means that repeated calls with true restart the scan rather than
   * register the same callback twice.
   */
  final void setScanning(boolean enable) {
    if (enable) {
      this.bluetoothAdapter.stopLeScan(scanCallback);
      this.bluetoothAdapter.startLeScan(scanCallback);
    } else {
      this.bluetoothAdapter.stopLeScan(scanCallback);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Request code 1 is the enable-Bluetooth request from onResume, so declining it closes the
    // activity.
    if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
      finish();
    } else {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Hiding the title bar must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_scan);
    // getAdapter gives null on hardware without Bluetooth, which the next check turns into a toast
    // and finish.
    this.bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    if (this.bluetoothAdapter == null) {
      Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    this.deviceListView = (ListView) findViewById(R.id.listView);
    this.settingButton = (ImageView) findViewById(R.id.setting);
    this.settingButton.setOnClickListener(new SettingClickListener(this));
    this.refreshProgressBar = (ProgressBar) findViewById(R.id.refresh);
    this.refreshProgressBar.setOnClickListener(new RefreshClickListener(this));
    this.deviceAdapter = new DeviceListAdapter(this);
    this.deviceListView.setAdapter(this.deviceAdapter);
    this.deviceListView.setOnItemClickListener(new DeviceItemClickListener(this));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    // Only a back key-down is handled here. The first press shows a toast, and a
    // second press within 2000 ms exits.
    if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
      return super.onKeyDown(keyCode, keyEvent);
    }
    // lastBackPressTime starts at 0, so the first press always toasts. Example: a press at 10000
    // ms toasts and stores 10000, and a press at 11500 ms gives 1500, which is not over 2000, so
    // the app exits.
    if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
      Toast.makeText(getApplicationContext(), getString(R.string.toast_quit), Toast.LENGTH_SHORT).show();
      this.lastBackPressTime = System.currentTimeMillis();
      return true;
    }
    finish();
    // finish alone would only close this screen, while System.exit ends the whole process.
    System.exit(0);
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    setScanning(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!this.bluetoothAdapter.isEnabled()) {
      startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
    }
    setScanning(true);
    // Redraws the list with whatever the adapter holds on return to the foreground.
    this.deviceAdapter.notifyDataSetChanged();
  }
}
