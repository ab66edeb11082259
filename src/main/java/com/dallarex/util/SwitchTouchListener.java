/*
 * Touch listener that SwitchButton installs on itself; it always returns false, so every event
 * still reaches the view's own onTouchEvent.
 */
package com.dallarex.util;

import android.view.MotionEvent;
import android.view.View;

class SwitchTouchListener
  implements View.OnTouchListener
{
	final SwitchButton switchButton;

	SwitchTouchListener(SwitchButton switchButton) {
	this.switchButton=switchButton;
}
public boolean onTouch(View view, MotionEvent event)
  {
    return false;
  }
}
