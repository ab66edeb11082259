/*
 * Handles Bluetooth LE broadcasts for the iBeacon screen. On disconnect it shows a toast and
 * finishes the activity. A data broadcast is dispatched on its two-character header. Headers 05
 * and 06 become handler messages 1 and 0. Header 11 carries the UUID and reveals the scroll view.
 * Header 12 carries the major, minor, period and TX power. Values read from the device go into the
 * activity's saved fields and are shown in its widgets.
 */
package com.dallarex.locationbeacon;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class ModifyiBeaconReceiver extends BroadcastReceiver {
    final ModifyiBeaconActivity activity;

    ModifyiBeaconReceiver(ModifyiBeaconActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The negation skips connect broadcasts, so only disconnect and data broadcasts have any
        // effect.
        if (!"com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Toast.makeText(activity, activity.getString(R.string.toast_connect_fail), Toast.LENGTH_SHORT).show();
                activity.finish();
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                if (stringExtra != null) {
                    // contains on a two-character string matches only that exact pair. A reply
                    // shorter than two characters makes substring throw.
                    final String settingHeader = stringExtra.substring(0, 2);
                    if (settingHeader.contains("05")) {
                        Message message = activity.handler.obtainMessage();
                        message.what = 1;
                        message.sendToTarget();
                    } else if (settingHeader.contains("06")) {
                        Message message = activity.handler.obtainMessage();
                        message.what = 0;
                        message.sendToTarget();
                    } else if (settingHeader.contains("11")) {
                        activity.connectLayout.setVisibility(View.GONE);
                        activity.scrollView.setVisibility(View.VISIBLE);
                        // Characters 2–33 are the 32 UUID hex digits, upper-cased; e.g. "11"
                        // followed by 32 digits fills uuidText, and its watcher then shows 32/32.
                        activity.savedUuid = stringExtra.substring(2, 34).toUpperCase();
                        activity.uuidText.setText(activity.savedUuid);
                    } else if (settingHeader.contains("12")) {
                        // Fixed-width hex fields are parsed as Long and shown in decimal: major at
                        // 2–5, minor at 6–9, period at 10–13. E.g. "12" + "0001" + "00FF" + "0064"
                        // + "02" gives major 1, minor 255, period 100 and TX index 2.
                        activity.savedMajor = String.valueOf(Long.parseLong(stringExtra.substring(2, 6), 16));
                        activity.savedMinor = String.valueOf(Long.parseLong(stringExtra.substring(6, 10), 16));
                        activity.savedPeriod = String.valueOf(Long.parseLong(stringExtra.substring(10, 14), 16));
                        activity.savedTxPower = Integer.parseInt(stringExtra.substring(14, 16), 16);
                        // txPowerIndex starts at the value read from the device, and
                        // ModifyiBeaconSpinnerListener changes it when an entry is picked.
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
                        // The header 12 branch leaves the layout as it is; only header 11 reveals
                        // the content.
                        activity.majorText.setText(activity.savedMajor);
                        activity.minorText.setText(activity.savedMinor);
                        activity.periodText.setText(activity.savedPeriod);
                    }
                }
            }
        }
    }
}
