package com.dallarex.util;

public abstract interface OnSwitchChangeListener
{
  /**
   * Receives the new state after each toggle by click or touch release.
   */
  public abstract void onCheckedChanged(SwitchButton button, boolean booleanValue);
}
