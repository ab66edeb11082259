/*
 * Feeds key presses from the custom KeyboardView into one EditText, editing its Editable at the
 * selection start. KeyboardTouchListener creates a new instance each time a field is touched, so
 * keys always go to the field touched last.
 */
package com.dallarex.locationbeacon;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.widget.EditText;

class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
	private final EditText text;
	final KeyboardTouchListener touchListener;

	KeyboardActionListener(KeyboardTouchListener touchListener, EditText text) {
		this.touchListener = touchListener;
		this.text = text;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		Editable editable = this.text.getText();
		int cursor = this.text.getSelectionStart();
		// The cancel key hides the keyboard.
		if (primaryCode == Keyboard.KEYCODE_CANCEL) {
			touchListener.activity.hideKeyboard();
			return;
		}
		// The delete key removes the character before the cursor. At cursor 0 the range is
		// invalid, so the exception is swallowed and nothing is removed.
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			if (editable != null && editable.length() > 0) {
				try {
					editable.delete(cursor - 1, cursor);
				} catch (Exception e) {
				}
			}
			return;
		}
		// This code clears the whole field, but only when the cursor is past position 0; at 0 the
		// key does nothing.
		if (primaryCode == 57419) {
			if (cursor > 0) {
				this.text.setText("");
			}
			return;
		}
		// This code moves the cursor one place right and stops at the end of the text.
		if (primaryCode == 57421) {
			if (cursor < this.text.length()) {
				this.text.setSelection(cursor + 1);
			}
			return;
		}
		// Any other code is inserted as a single char at the cursor; for example, 65 inserts "A".
		editable.insert(cursor, Character.toString((char) primaryCode));
	}

	/**
	 * This callback and the ones below do nothing; the interface requires them.
	 */
	@Override
	public void onPress(int primaryCode) {

	}

	@Override
	public void onRelease(int primaryCode) {

	}

	@Override
	public void onText(CharSequence charSequence) {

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
