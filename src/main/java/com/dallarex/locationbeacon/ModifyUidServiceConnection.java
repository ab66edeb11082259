/*
 * Binds the UID screen to the Bluetooth LE service. On connection it stores the service in the
 * activity and in MyApplication.leService, then initializes it and connects to the activity's
 * deviceAddress. If initialization fails, the activity finishes. On disconnection only the
 * activity's reference is cleared.
 */
package com.dallarex.locationbeacon;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dallarex.application.MyApplication;
import com.dallarex.service.LocalBinder;

/**
 * Service通信类.
 */
class ModifyUidServiceConnection implements ServiceConnection {

    final ModifyUidActivity activity;

    /**
     * 构造函数.
     */
    ModifyUidServiceConnection(ModifyUidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        activity.bluetoothService = ((LocalBinder) iBinder).getService();
        // The application-wide reference is set before initialize, so it holds the service even
        // when initialization fails and the screen closes.
        MyApplication.leService = activity.bluetoothService;
        if (!activity.bluetoothService.initialize()) {
            activity.finish();
            return;
        }
        // deviceAddress is read here, so it must be set before binding.
        activity.bluetoothService.connect(activity.deviceAddress);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        activity.bluetoothService = null;
    }
}
