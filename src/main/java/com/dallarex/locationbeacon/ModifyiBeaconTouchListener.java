/*
 * Hides the activity's custom keyboard on every touch of the view it is attached to. It returns
 * false so the view still handles the event, e.g. scrolling or focusing a field.
 */
package com.dallarex.locationbeacon;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class ModifyiBeaconTouchListener implements View.OnTouchListener {
    final ModifyiBeaconActivity activity;

    ModifyiBeaconTouchListener(ModifyiBeaconActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.hideKeyboard();
        return false;
    }
}
