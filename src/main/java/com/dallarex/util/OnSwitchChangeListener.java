/*
 * Receives the switch and its new state after each toggle.
 */
package com.dallarex.util;

public interface OnSwitchChangeListener
{
  void onCheckedChanged(SwitchButton button, boolean booleanValue);
}
