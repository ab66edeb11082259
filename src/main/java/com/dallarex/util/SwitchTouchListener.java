package com.dallarex.util;

import android.view.MotionEvent;
import android.view.View;

class SwitchTouchListener
  implements View.OnTouchListener
{
	final SwitchButton switchButton;

	SwitchTouchListener(SwitchButton switchButton2) {
	switchButton=switchButton2;
}
/**
 * Returning false lets every touch reach SwitchButton.onTouchEvent.
 */
public boolean onTouch(View arg0, MotionEvent arg1)
  {
    return false;
  }
}
