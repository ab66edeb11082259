/*
 * Plain holder for the text views of one list row; it has no behaviour.
 */
package com.dallarex.util;

import android.widget.TextView;

class ItemViewHolder
{
  TextView nameView;
  TextView rssiView;
  TextView distanceView;
  TextView addressView;
  TextView statusView;
  TextView valueView;
  TextView timeView;
}
