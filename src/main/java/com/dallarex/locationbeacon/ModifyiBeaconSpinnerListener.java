/*
 * Copies the chosen TX power spinner position into the txPowerIndex field of
 * ModifyiBeaconActivity.
 */
package com.dallarex.locationbeacon;

import android.view.View;
import android.widget.AdapterView;

class ModifyiBeaconSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ModifyiBeaconActivity activity;

    ModifyiBeaconSpinnerListener(ModifyiBeaconActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Positions 0 to 3 map to the same index. Any other position leaves txPowerIndex
        // unchanged, as does onNothingSelected.
        switch (pos) {
        case 0:
            this.activity.txPowerIndex = 0;
            break;
        case 1:
            this.activity.txPowerIndex = 1;
            break;
        case 2:
            this.activity.txPowerIndex = 2;
            break;
        case 3:
            this.activity.txPowerIndex = 3;
            break;
        default:
            break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
