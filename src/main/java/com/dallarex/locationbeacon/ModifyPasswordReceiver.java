/*
 * Reacts to Bluetooth LE broadcasts for the password screen. On disconnect it shows a toast,
 * returns to DeviceScanActivity and finishes this screen. A data broadcast whose first two
 * characters are 05 or 06 is forwarded to the activity's handler as message 1 or 0. Connect and
 * services-discovered broadcasts reach the receiver but do nothing.
 */
package com.dallarex.locationbeacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

/**
 * 广播接收器，负责接收BluetoothLeService传过来的各种Action.
 */
class ModifyPasswordReceiver extends BroadcastReceiver {

    final ModifyPasswoedActivity activity;

    /**
     * 构造函数.
     */
    ModifyPasswordReceiver(ModifyPasswoedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Connect and services-discovered broadcasts are ignored on this screen.
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            Toast.makeText(activity, activity.getString(R.string.toast_connect_fail), Toast.LENGTH_SHORT).show();
            Intent startIntent = new Intent(activity, DeviceScanActivity.class);
            // CLEAR_TOP brings back an existing scan screen and removes the activities above it,
            // rather than stacking a new copy.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(startIntent);
            // Finishing after the start keeps this screen out of the back stack.
            activity.finish();
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            // 收到的字节
            final String stringExtra = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (stringExtra != null) {
                // The first two characters are the reply header: "05" means the password was
                // accepted (message 1) and "06" that it was rejected (message 0). A reply shorter
                // than two characters makes substring throw, and any other header is ignored.
                final String settingHeader = stringExtra.substring(0, 2);
                if (settingHeader.contains("05")) {
                    // The reaction runs later through the handler, not inside onReceive.
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 1;
                    msg.sendToTarget();
                } else if (settingHeader.contains("06")) {
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 0;
                    msg.sendToTarget();
                }
            }
        }
    }
}
