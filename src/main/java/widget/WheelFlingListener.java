/*
 * Gesture listener that passes each fling's vertical velocity to a WheelView and ignores the
 * horizontal velocity.
 */
package widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tortafen.widget.wheelview.view.WheelView;

public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {

  private final WheelView wheelView;

  public WheelFlingListener(WheelView wheelView) {
    this.wheelView = wheelView;
  }

  @Override
  public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
    // Returning true tells GestureDetector that the fling was consumed.
    wheelView.fling(velocityY);

    return true;
  }
}
