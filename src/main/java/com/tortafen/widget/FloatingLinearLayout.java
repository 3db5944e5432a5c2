/*
 * Layout that floats over the screen and can be dragged after a long press, kept inside bounds
 * supplied by setBounds. Touches pass through a gesture detector, which sets gestureState and
 * triggers long clicks. dispatchTouchEvent uses the press time to tell quick taps, which go to the
 * children, from drags. At the end of a drag, the position is saved per orientation and the
 * pressed icons are cleared. setBounds and setPressedIcons must be called before the first drag
 * ends.
 */
package com.tortafen.widget;

import app.util.DebugUtil;
import app.util.SettingsStore;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import app.res2.AnimRes;

import java.util.Calendar;

public class FloatingLinearLayout extends LinearLayout implements View.OnLongClickListener
{
	private Animation bounceAnimation;

	private ImageView firstIcon;
	private ImageView secondIcon;
	private boolean dragging = false;
	private int maxWidth, maxHeight;
	private float touchDownX = 0, touchDownY = 0;
	private Context context;
	private long pressTime;
	private GestureDetectorCompat gestureHelper;
	// 0 = idle, 1 = down, 2 = press shown
	private int gestureState = 0;

	private int positionX, positionY;
	/**
	 * When a scroll arrives after a press has been shown and more than 500 ms after the down
	 * event, this also fires the long click that enables dragging, then resets the state.
	 */
	final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener()
	{
		
		@Override
		public void onShowPress(MotionEvent e)
		{
			DebugUtil.trace();
			gestureState = 2;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{	
			DebugUtil.trace();
			return false;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{	
			DebugUtil.trace();
			if(gestureState == 2 && 
			   isLongPress(pressTime))
			{
				performLongClick();
				gestureState = 0;
			}
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) 
		{
			DebugUtil.trace();
			// performLongClick reaches onLongClick on this view, which sets dragging to true.
			performLongClick();
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{	
			DebugUtil.trace();
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			DebugUtil.trace();
			gestureState = 1;
			return false;
		}
	};

	public FloatingLinearLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		bounceAnimation = AnimationUtils.loadAnimation(context, AnimRes.bounce);
		this.context = context;
		this.setOnLongClickListener(this);
		gestureHelper = new GestureDetectorCompat(context,gestureListener);
	}
	
	public boolean isQuickTap(long pressDownTime)
	{
		Calendar cal = Calendar.getInstance();
		long currentTime = cal.getTimeInMillis();
		long gap = currentTime - pressDownTime;
		
		if(gap < 200L) 
			return true;
		return false;	
	} 
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{	
		// The detector sees every event before the switch, so its callbacks can set dragging
		// before the ACTION_MOVE handling below reads it.
		gestureHelper.onTouchEvent(event);
		
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				// These are offsets inside the view. Subtracting them from raw screen coordinates
				// keeps the touched point under the finger.
				touchDownX = event.getX(0);
				touchDownY = event.getY(0);
				
				pressTime = Calendar.getInstance().getTimeInMillis();
				super.dispatchTouchEvent(event);
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if(dragging)
				{
					// For example, a touch at x 30 in the view with raw x 230 moves the view to x
					// 200. The lower clamp runs first and the upper clamp second, so with maxWidth
					// left at 0 the result is minus the width.
					positionX = (int) (event.getRawX() - touchDownX);
					positionY = (int) (event.getRawY() - touchDownY);
					
					if(positionX < 0)
						positionX = 0;
					if(positionY < 0)
						positionY = 0;
					
					if(positionX + getWidth() > maxWidth)
						positionX = maxWidth - getWidth();
					if(positionY + getHeight() > maxHeight)
						positionY = maxHeight - getHeight();
					
					setX(positionX);
					setY(positionY);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				gestureState = 0;
				dragging = false;
				// A release within 200 ms counts as a tap: it goes to the children, and neither
				// the position is saved nor the icons released.
				if(isQuickTap(pressTime))
				{
					super.dispatchTouchEvent(event);
					return false;
				}
				showMenuAtPosition();
				releasePressed();
				break;
			}
		}	
		
		// Returning true keeps the rest of the gesture coming to this layout.
		return true;
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		this.startAnimation(bounceAnimation);
	}

	@Override
	public boolean onLongClick(View arg0) 
	{
		dragging = true;
		return true;
	}

	public boolean isLongPress(long pressDownTime)
	{
		Calendar cal = Calendar.getInstance();
		long currentTime = cal.getTimeInMillis();
		long gap = currentTime - pressDownTime;
		
		if(gap > 500L)
			return true;
		return false;
	}
	
	public void releasePressed()
	{
		firstIcon.setPressed(false);
		secondIcon.setPressed(false);
	}

	public void showMenuAtPosition()
	{
		float x = this.getX(), y = this.getY();
		
		float[] pos = new float[] {x, y};
		
		int orientation = getResources().getConfiguration().orientation;
		// The orientation is saved as 0 for portrait and 1 for anything else.
		SettingsStore.AirwavesPrefs.saveIconLocation(context, orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1, pos[0], pos[1]);
	}
	
	public void setPressedIcons(ImageView firstIcon, ImageView secondIcon)
	{
		this.firstIcon = firstIcon;
		this.secondIcon = secondIcon;
	}

	public void setBounds(int maxWidth, int maxHeight)
	{
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
}
