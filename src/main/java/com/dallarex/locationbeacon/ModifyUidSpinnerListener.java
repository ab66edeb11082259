/*
 * Copies the chosen TX power spinner position into the txPower field of ModifyUidActivity.
 */
package com.dallarex.locationbeacon;

import android.view.View;
import android.widget.AdapterView;

/**
 * TX Power下拉列表的监听器.
 */
class ModifyUidSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ModifyUidActivity activity;

    /**
     * 构造函数.
     */
    ModifyUidSpinnerListener(ModifyUidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Positions 0 to 3 map to the same index. Any other position leaves txPower unchanged, as
        // does onNothingSelected.
        switch (pos) {
        case 0:
            activity.txPower = 0;
            break;
        case 1:
            activity.txPower = 1;
            break;
        case 2:
            activity.txPower = 2;
            break;
        case 3:
            activity.txPower = 3;
            break;
        default:
            break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
