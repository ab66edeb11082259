package com.dallarex.locationbeacon;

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
	public void onKey(int i, int[] ints) {
		Editable editable = this.text.getText();
		int cursor = this.text.getSelectionStart();
		// -3 is Keyboard.KEYCODE_CANCEL, which hides the keyboard.
		if (i == -3) {
			touchListener.activity.hideKeyboard();
			return;
		}
		// -5 is Keyboard.KEYCODE_DELETE, which removes the character before the cursor. At cursor
		// 0 the range is invalid, so the exception is swallowed and nothing is removed.
		if (i == -5) {
			if (editable != null && editable.length() > 0) {
				try {
					editable.delete(cursor - 1, cursor);
				} catch (Exception e) {
				}
			}
			return;
		}
		// Clears the whole field, but only when the cursor is past the start.
		if (i == 57419) {
			if (cursor > 0) {
				this.text.setText("");
			}
			return;
		}
		// Moves the cursor one place right, stopping at the end.
		if (i == 57421) {
			if (cursor < this.text.length()) {
				this.text.setSelection(cursor + 1);
			}
			return;
		}
		// Any other code is inserted at the cursor as that character. For example, 65 inserts "A".
		editable.insert(cursor, Character.toString((char) i));
	}

	@Override
	public void onPress(int i) {

	}

	@Override
	public void onRelease(int i) {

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
