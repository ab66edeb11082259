/*
 * Switches an EditText from the system soft keyboard to the custom KeyboardView. On every touch it
 * hides the soft input. On ACTION_DOWN it also shows the custom keyboard and routes that
 * keyboard's keys to this field.
 */
package com.dallarex.locationbeacon;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class KeyboardTouchListener implements View.OnTouchListener {
    final ModifyiBeaconActivity activity;
    private final EditText text;

    KeyboardTouchListener(ModifyiBeaconActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.hideSoftInput();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.showKeyboard();
            activity.keyboardView.setSelected(true);
            activity.keyboardView
                    .setOnKeyboardActionListener(new KeyboardActionListener(
                            this, this.text));
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it and places
        // its cursor.
        return false;
    }
}
