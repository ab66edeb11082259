/*
 * Switches a field on the UID screen from the system soft input to the app's own keyboard. Every
 * touch hides the soft input. On finger-down it also shows keyboardView and binds a new
 * EditTextKeyboardListener for this field. Returning false leaves the event to the view, so the
 * field still takes focus and places its cursor.
 */
package com.dallarex.locationbeacon;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 虚拟键盘监听器.
 */
class ModifyUidKeyboardTouchListener implements View.OnTouchListener {

    final ModifyUidActivity activity;
    private final EditText editText;

    /**
     * 构造函数.
     *
     * @param editText 输入框
     */
    ModifyUidKeyboardTouchListener(ModifyUidActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // 隐藏软键盘
        activity.hideSoftInput();
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            activity.showKeyboard();
            activity.keyboardView.setSelected(true);
            // One listener per press rebinds the shared keyboardView to whichever field was
            // touched last.
            activity.keyboardView.setOnKeyboardActionListener(new EditTextKeyboardListener(this, editText));
        }
        return false;
    }
}
