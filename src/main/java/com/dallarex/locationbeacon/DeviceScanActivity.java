package com.dallarex.locationbeacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dallarex.util.DeviceListAdapter;

public class DeviceScanActivity extends Activity {

  private long lastBackPressTime = 0;
  private BluetoothAdapter bluetoothAdapter;
  DeviceListAdapter deviceAdapter;
  private BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(this);
  private ListView deviceListView;
  private ImageView settingButton;
  private ProgressBar refreshProgressBar;

  /**
   * With true, any scan using this callback is stopped before a new one starts, so repeated calls
   * from onResume restart the scan rather than stack a second one. With false, it only stops.
   */
  final void setScanning(boolean z) {
    if (z) {
      this.bluetoothAdapter.stopLeScan(scanCallback);
      this.bluetoothAdapter.startLeScan(scanCallback);
    } else {
      this.bluetoothAdapter.stopLeScan(scanCallback);
    }
  }

  @Override
  protected void onActivityResult(int i, int i2, Intent intent) {
    // Request code 1 is the enable-Bluetooth prompt from onResume. If the user declines, the
    // screen closes.
    if (i == 1 && i2 == Activity.RESULT_CANCELED) {
      finish();
    } else {
      super.onActivityResult(i, i2, intent);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Feature 1 hides the title bar and must be requested before setContentView.
    requestWindowFeature(1);
    setContentView(R.layout.activity_scan);
    this.bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    // A null adapter means the device has no Bluetooth. Return before any views or listeners are
    // set up.
    if (this.bluetoothAdapter == null) {
      Toast.makeText(this, R.string.error_bluetooth_not_supported, 0).show();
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
  public boolean onKeyDown(int i, KeyEvent keyEvent) {
    // Only a back key-down (key 4, action 0) is handled here. The first press shows a toast, and a
    // second press within 2000 ms exits.
    if (i != 4 || keyEvent.getAction() != 0) {
      return super.onKeyDown(i, keyEvent);
    }
    if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
      Toast.makeText(getApplicationContext(), getString(R.string.toast_quit), Toast.LENGTH_SHORT).show();
      this.lastBackPressTime = System.currentTimeMillis();
      return true;
    }
    finish();
    // This ends the whole process, not just this activity.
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
    // The scan starts without waiting for the enable prompt. onResume runs again when the prompt
    // returns and restarts it.
    if (!this.bluetoothAdapter.isEnabled() && !this.bluetoothAdapter.isEnabled()) {
      startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
    }
    setScanning(true);
    this.deviceAdapter.notifyDataSetChanged();
  }
}
