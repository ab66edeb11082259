/*
 * Custom toggle switch drawn from four bitmaps. A wide bottom strip slides behind a fixed frame,
 * and a mask clips the result to the frame's shape. Taps through onClick and touch release at
 * ACTION_UP both flip switchOn and notify the OnSwitchChangeListener. During a drag, offset shifts
 * the visible window of the strip. The view's size is the frame bitmap's size, and maxOffset
 * bounds the slide.
 */
package com.dallarex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallarex.locationbeacon.R;

public class SwitchButton
  extends View
  implements View.OnClickListener
{
  private Bitmap bottomBitmap
			    ,pressedBitmap
		        ,frameBitmap
		        ,maskBitmap;
  /**
   * Slide distance in pixels, equal to the strip width minus the frame width; a 120 px strip and a
   * 70 px frame give 50.
   */
  private int maxOffset;
  private float moveX = 0.0F;
  private boolean switchOn = false;
  private float downX = 0.0F;
  private Rect frameRect = null,bottomRect = null;
  /**
   * Drag displacement in pixels, positive to the right, kept within plus or minus maxOffset and
   * returned to 0 after each toggle.
   */
  private int offset = 0;
  private Paint maskPaint = null;
  private OnSwitchChangeListener changeListener = null;
  private boolean moved = false;

  public SwitchButton(Context context)
  {
    this(context, null);
  }

  public SwitchButton(Context context, AttributeSet attributeSet)
  {
    this(context, attributeSet, 0);
  }

  public SwitchButton(Context context, AttributeSet attributeSet, int style)
  {
    super(context, attributeSet, style);
    init();
  }

  public void init()
  {
    bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bottom);
    pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_btn_pressed);
    frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_frame);
    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_mask);
    setOnClickListener(this);
    setOnTouchListener(new SwitchTouchListener(this));
    // Needs the bitmaps decoded above, so it must follow those decodes.
    maxOffset = (bottomBitmap.getWidth() - frameBitmap.getWidth());
    frameRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
    bottomRect = new Rect();
    maskPaint = new Paint();
    maskPaint.setAntiAlias(true);
    maskPaint.setAlpha(255);
    // DST_IN keeps the layer's pixels only where the mask is opaque, which trims the corners to
    // the frame's shape.
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
  }

  public void onClick(View view)
  {
    offset = (switchOn ? maxOffset : -maxOffset);
    switchOn=!switchOn;
    if (changeListener != null)
      changeListener.onCheckedChanged(this, switchOn);
    invalidate();
    offset = 0;
  }

  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // Choose the visible part of the bottom bitmap from the state and the drag offset
    if ((offset > 0) || ((offset == 0) && (switchOn)))
    {
      // With maxOffset 50 and a 70 px frame, the on state at rest shows strip columns 50 to 120,
      // and on with offset 20 shows 30 to 100.
      if (bottomRect != null)
        bottomRect.set(maxOffset - offset, 0, bottomBitmap.getWidth() - offset, frameBitmap.getHeight());
    }
    else if ((offset < 0) || ((offset == 0) && (!switchOn)))
    {
      // The off state at rest shows columns 0 to 70, and off with offset -20 shows 20 to 90.
      if (bottomRect != null)
        bottomRect.set(-offset, 0, frameBitmap.getWidth() - offset, frameBitmap.getHeight());
    }
    // The separate layer keeps the DST_IN mask from erasing what lies
    // under the view.
    int saved = canvas.saveLayer(new RectF(frameRect), null, Canvas.ALL_SAVE_FLAG);
    // Strip and pressed overlay share the same window; the mask is drawn last so it clips
    // everything before it in the layer.
    canvas.drawBitmap(bottomBitmap, bottomRect, frameRect, null);
    canvas.drawBitmap(pressedBitmap, bottomRect, frameRect, null);
    canvas.drawBitmap(frameBitmap, 0.0F, 0.0F, null);
    canvas.drawBitmap(maskBitmap, 0.0F, 0.0F, maskPaint);
    canvas.restoreToCount(saved);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Ignores the measure specs; the view is always exactly the frame bitmap's size.
    setMeasuredDimension(frameBitmap.getWidth(), frameBitmap.getHeight());
  }

  /**
   * ACTION_DOWN records downX and then falls through to clear offset and pass the event to super.
   * Move and up events are consumed here and return true.
   */
  public boolean onTouchEvent(MotionEvent motionEvent)
  {
    switch (motionEvent.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      downX = motionEvent.getX();
    // ACTION_CANCEL (and ACTION_DOWN) drop any drag offset, so the switch is drawn at rest.
    case MotionEvent.ACTION_CANCEL:
      offset = 0;
    default:
      invalidate();
      return super.onTouchEvent(motionEvent);
    case MotionEvent.ACTION_UP:
      // The toggle happens on every release, whatever the drag distance.
      offset = (offset > 0 ? maxOffset : -maxOffset);
      switchOn=!switchOn;
      if (changeListener != null)
        changeListener.onCheckedChanged(this, switchOn);
      invalidate();
      offset = 0;
      break;
    case MotionEvent.ACTION_MOVE:
      moveX = motionEvent.getX();
      offset = (int)(moveX - downX);
      // A drag toward the side the switch already shows is ignored by zeroing offset.
      if (((switchOn) && (offset < 0)) || ((!switchOn) && (offset > 0)))
      {
        moved = true;
        offset = 0;
      }
      // Clamps the drag, so with maxOffset 50 a raw drag of 80 becomes 50.
      if (Math.abs(offset) > maxOffset)
        offset = (offset > 0 ? maxOffset : -maxOffset);
      invalidate();
    }
    return true;
  }

  public void setOnChangeListener(OnSwitchChangeListener listener)
  {
    changeListener = listener;
  }

  /**
   * Neither invalidates nor notifies the listener; the new state appears on the next redraw.
   */
  public void setSwitchOn(boolean switchOn)
  {
    this.switchOn = switchOn;
  }
}
