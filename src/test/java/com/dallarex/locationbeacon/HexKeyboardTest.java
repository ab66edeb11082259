/*
 * Checks the on-screen hex keyboard of the iBeacon and UID forms: a touch reveals it, its listener
 * is driven key by key, and typing, deleting, cursor moves, clearing, the length cap, the counter
 * and both ways of hiding are asserted per field.
 */
package com.dallarex.locationbeacon;

import static com.dallarex.locationbeacon.Screens.field;
import static com.dallarex.locationbeacon.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class HexKeyboardTest {

	/** Touches the field and returns the keys of the keyboard that the touch shows. */
	private static KeyboardView.OnKeyboardActionListener touch(Activity screen, int field) throws Exception {
		EditText text = screen.findViewById(field);
		// Cleared so each check starts from an empty field, the second touch inside check
		// included.
		text.setText("");
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		KeyboardView keyboard = screen.findViewById(R.id.keyboard_view);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// The listener getter isn't public, so reflection reads it and keys go in without any
		// rendered keyboard.
		Method keys = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		keys.setAccessible(true);
		return (KeyboardView.OnKeyboardActionListener) keys.invoke(keyboard);
	}

	private static void press(KeyboardView.OnKeyboardActionListener keys, String hex) {
		for (char c : hex.toCharArray()) {
			// Each character's value is used as the key code.
			keys.onKey(c, null);
		}
	}

	/** Types, deletes, moves right, clears, caps the length and hides on the cancel key and Back. */
	private static void check(Activity screen, int field, int counter, int max) throws Exception {
		KeyboardView.OnKeyboardActionListener keys = touch(screen, field);
		EditText text = screen.findViewById(field);
		press(keys, "AB12");
		assertEquals("AB12", text.getText().toString());
		assertEquals("4/" + max, field(screen, counter));
		text.setSelection(1);
		// -5 is Keyboard.KEYCODE_DELETE: with the cursor after A it removes A, leaving "B12" with
		// the cursor at 0.
		keys.onKey(-5, null);
		assertEquals("B12", text.getText().toString());
		// This code must move the cursor one place right, from 0 to 1.
		keys.onKey(57421, null);
		assertEquals(1, text.getSelectionStart());
		// This code must empty the field.
		keys.onKey(57419, null);
		assertEquals("", text.getText().toString());
		// 33 characters, one past the largest cap of 32, so every field is tried beyond its limit.
		press(keys, "0123456789ABCDEF0123456789ABCDEF0");
		assertEquals(max, text.length());
		assertEquals(max + "/" + max, field(screen, counter));
		// -3 is Keyboard.KEYCODE_CANCEL, which must hide the keyboard.
		keys.onKey(-3, null);
		KeyboardView keyboard = screen.findViewById(R.id.keyboard_view);
		assertEquals(View.INVISIBLE, keyboard.getVisibility());
		touch(screen, field);
		// Back while the keyboard shows is consumed to hide it, not to leave the screen.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.INVISIBLE, keyboard.getVisibility());
	}

	@Test
	public void uuidKeyboard() throws Exception {
		StandInBeacon beacon = new StandInBeacon(StandInBeacon.IBEACON, "C4:BE:84:00:00:01", "Lobby", true);
		beacon.identity = "FDA50693A4E24FB1AFCFC6EB07647825";
		check(open(beacon, ModifyiBeaconActivity.class, R.id.scrollView).get(), R.id.uuid_text, R.id.number_text, 32);
	}

	@Test
	public void namespaceAndInstanceKeyboard() throws Exception {
		StandInBeacon beacon = new StandInBeacon(StandInBeacon.UID, "C4:BE:84:00:00:02", "Stairs", true);
		beacon.identity = "EDD1EBEAC04E5DEFA0170BDB87539B67";
		Activity screen = open(beacon, ModifyUidActivity.class, R.id.LinearLayout1).get();
		check(screen, R.id.namespaceID, R.id.number_text1, 20);
		// Both fields share one screen, each with its own counter and a cap of 20 and 12.
		check(screen, R.id.instanceID, R.id.number_text2, 12);
	}
}
