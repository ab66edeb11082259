/*
 * Applies key codes from the app's own KeyboardView to one EditText at its cursor. Cancel hides
 * the keyboard through the activity held by touchListener, and delete removes the character before
 * the cursor. Codes 57419 and 57421 clear the field or move the cursor right, and any other code
 * is inserted as a character. ModifyUidKeyboardTouchListener creates one of these for each touched
 * field, and the remaining keyboard callbacks do nothing.
 */
package com.dallarex.locationbeacon;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.widget.EditText;

/**
 * 输入框的虚拟键盘监听器.
 */
class EditTextKeyboardListener implements KeyboardView.OnKeyboardActionListener {

    /**
     * Leads to the ModifyUidActivity whose hideKeyboard closes the keyboard on cancel.
     */
    final ModifyUidKeyboardTouchListener touchListener;
    // 输入框
    private final EditText mEditText;

    /**
     * 构造函数.
     *
     * @param editText 输入框
     */
    EditTextKeyboardListener(ModifyUidKeyboardTouchListener touchListener, EditText editText) {
        this.touchListener = touchListener;
        mEditText = editText;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable editable = mEditText.getText();
        // Only the selection start is used, so a selected range is never replaced by input.
        int start = mEditText.getSelectionStart();
        if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            touchListener.activity.hideKeyboard();
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // 回退
            if (editable != null && editable.length() > 0) {
                try {
                    // With the cursor at 3 this removes index 2; with the cursor at 0 the range
                    // (-1, 0) throws, and the empty catch leaves the text as it was.
                    editable.delete(start - 1, start);
                } catch (Exception ex) {
                }
            }
        } else if (primaryCode == 57419) {
            // 清空
            if (start > 0) {
                // Clears the whole text, but only when the cursor is past position 0.
                mEditText.setText("");
            }
        } else if (primaryCode == 57421) {
            // 右移
            if (start < mEditText.length()) {
                // Moves one step right and stops at the end of the text.
                mEditText.setSelection(start + 1);
            }
        } else {
            // The key code becomes a single char; e.g. code 65 inserts "A" at the cursor.
            editable.insert(start, Character.toString((char) primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeUp() {
    }
}
