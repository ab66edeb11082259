/*
 * Handles Bluetooth LE broadcasts for the URL screen. On disconnect it shows a toast and finishes
 * the activity. A data broadcast is dispatched on its two-character header. Headers 05 and 06
 * become handler messages 1 and 0. Header 12 reveals the content, then stores and shows the period
 * and TX power. Header 11 is accepted but changes nothing here.
 */
package com.dallarex.locationbeacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * 广播接收器，负责接收BluetoothLeService传过来的各种Action.
 */
class ModifyUrlReceiver extends BroadcastReceiver {

    final ModifyUrlActivity activity;

    /**
     * 构造函数.
     */
    ModifyUrlReceiver(ModifyUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A connect broadcast does nothing; the content appears only once header 12 data arrives.
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            Toast.makeText(activity, activity.getString(R.string.toast_connect_fail), Toast.LENGTH_SHORT).show();
            activity.finish();
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            // 收到的字节
            final String stringExtra = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (stringExtra != null) {
                // contains on a two-character string matches only that exact pair. A reply shorter
                // than two characters makes substring throw.
                final String settingHeader = stringExtra.substring(0, 2);
                if (settingHeader.contains("05")) {
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 1;
                    msg.sendToTarget();
                } else if (settingHeader.contains("06")) {
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 0;
                    msg.sendToTarget();
                } else if (settingHeader.contains("11")) {

                } else if (settingHeader.contains("12")) {
                    // Here header 12 swaps the connect layout for the content, whereas on the UID
                    // and iBeacon screens header 11 does.
                    activity.contentLayout.setVisibility(View.VISIBLE);
                    activity.connectLayout.setVisibility(View.GONE);

                    // For example, "12006401" gives 0x0064 = 100 for periodText and a tx power
                    // index of 0x01 = 1.
                    activity.savedPeriod = String.valueOf(Integer.parseInt(stringExtra.substring(2, 6), 16));
                    activity.periodText.setText(activity.savedPeriod);

                    activity.savedTxPower = Integer.parseInt(stringExtra.substring(6, 8), 16);
                    // txPowerIndex starts at the value read from the device, and
                    // ModifyUrlSpinnerListener changes it when an entry is picked.
                    activity.txPowerIndex = activity.savedTxPower;
                    // Indexes 0 to 3 select the matching spinner entry, and any other value
                    // selects entry 0.
                    switch (activity.savedTxPower) {
                    case 0:
                        activity.txPowerSpinner.setSelection(0);
                        break;
                    case 1:
                        activity.txPowerSpinner.setSelection(1);
                        break;
                    case 2:
                        activity.txPowerSpinner.setSelection(2);
                        break;
                    case 3:
                        activity.txPowerSpinner.setSelection(3);
                        break;
                    default:
                        activity.txPowerSpinner.setSelection(0);
                        break;
                    }
                }

            }

        }
    }
}
