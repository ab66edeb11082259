/*
 * Hides the activity's custom keyboard on every touch of the view it is attached to. It returns
 * false so the view still handles the event itself.
 */
package com.dallarex.locationbeacon;

import android.view.MotionEvent;
import android.view.View;

/**
 * 屏幕触摸监听器.
 */
class ModifyUidTouchListener implements View.OnTouchListener {

    final ModifyUidActivity activity;

    /**
     * 构造函数.
     */
    ModifyUidTouchListener(ModifyUidActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        activity.hideKeyboard();
        return false;
    }
}
