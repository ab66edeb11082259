/*
 * Handles Bluetooth LE broadcasts for the UID screen. On disconnect it shows a toast and finishes
 * the activity. A data broadcast is dispatched on its two-character header. Headers 05 and 06
 * become handler messages 1 and 0. Header 11 carries the namespace and instance and swaps the
 * connect layout for the content layout, and header 12 carries the period and TX power. Values
 * read from the device go into the activity's saved fields and are shown in its widgets.
 */
package com.dallarex.locationbeacon;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * 广播接收器，负责接收BluetoothLeService传过来的各种Action.
 */
class ModifyUidReceiver extends BroadcastReceiver {

    final ModifyUidActivity activity;

    /**
     * 构造函数.
     */
    ModifyUidReceiver(ModifyUidActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A connect broadcast does nothing here; the layout changes only once header 11 data
        // arrives.
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            Toast.makeText(activity, activity.getString(R.string.toast_connect_fail), Toast.LENGTH_SHORT).show();
            activity.finish();
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            // 收到的字节
            final String stringExtra = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (stringExtra != null) {
                // contains on a two-character string matches only that exact pair, so e.g. "05"
                // and "50" differ.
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
                    activity.connectLayout.setVisibility(View.GONE);
                    activity.contentLayout.setVisibility(View.VISIBLE);

                    // Characters 2–21 hold the 20 namespace hex digits and 22–33 the 12 instance
                    // digits, upper-cased; e.g. "11" plus 32 digits fills both fields. A shorter
                    // reply makes substring throw.
                    activity.savedNamespace = stringExtra.substring(2, 22).toUpperCase();
                    activity.savedInstance = stringExtra.substring(22, 34).toUpperCase();

                    activity.namespaceEdit.setText(activity.savedNamespace);
                    activity.instanceEdit.setText(activity.savedInstance);

                } else if (settingHeader.contains("12")) {

                    // Characters 2–5 are a hex period shown in decimal; e.g. "0064" gives "100".
                    activity.savedPeriod = String.valueOf(Integer.parseInt(stringExtra.substring(2, 6), 16));

                    activity.periodEdit.setText(activity.savedPeriod);

                    // Characters 6–7 are the TX power index in hex.
                    activity.savedTxPower = Integer.parseInt(stringExtra.substring(6, 8), 16);
                    // txPower starts at the value read from the device, and
                    // ModifyUidSpinnerListener changes it when an entry is picked.
                    activity.txPower = activity.savedTxPower;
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
