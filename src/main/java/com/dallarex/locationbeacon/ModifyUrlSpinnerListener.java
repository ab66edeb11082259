/*
 * Copies the chosen TX power spinner position into the txPowerIndex field of ModifyUrlActivity.
 */
package com.dallarex.locationbeacon;

import android.view.View;
import android.widget.AdapterView;

/**
 * TX Power下拉列表的监听器.
 */
class ModifyUrlSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ModifyUrlActivity activity;

    /**
     * 构造函数.
     */
    ModifyUrlSpinnerListener(ModifyUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Positions 0 to 3 map to the same index. Any other position leaves txPowerIndex
        // unchanged, as does onNothingSelected.
        switch (pos) {
        case 0:
            activity.txPowerIndex = 0;
            break;
        case 1:
            activity.txPowerIndex = 1;
            break;
        case 2:
            activity.txPowerIndex = 2;
            break;
        case 3:
            activity.txPowerIndex = 3;
            break;
        default:
            break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
