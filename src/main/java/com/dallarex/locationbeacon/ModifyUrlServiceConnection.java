/*
 * Binds the URL screen to the Bluetooth LE service. On connection it stores the service in the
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
class ModifyUrlServiceConnection implements ServiceConnection {

    final ModifyUrlActivity activity;

    /**
     * 构造函数.
     */
    ModifyUrlServiceConnection(ModifyUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        activity.leService = ((LocalBinder) iBinder).getService();
        // The application-wide reference is set before initialize, so it holds the service even
        // when the screen closes on failure.
        MyApplication.leService = activity.leService;
        if (!activity.leService.initialize()) {
            activity.finish();
            return;
        }
        // 连接Service
        activity.leService.connect(activity.deviceAddress);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // MyApplication.leService keeps its value here; only the screen's reference is cleared.
        activity.leService = null;
    }
}
