package com.tortafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * TextView that, when auto-resizing is on, sizes its text from the smaller of its width and height.
 */
public class AutoSizeTextView extends TextView {
	boolean autoSizeEnabled;
	
	public AutoSizeTextView(Context context, boolean isAutoResize) {
		super(context);
		autoSizeEnabled = isAutoResize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
		
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (autoSizeEnabled) {
			// Re-derived after each layout so the size follows the view's current bounds.
			setTextSize(getTextsize());
		}
	}

	int getTextsize () {
		int hvs = 0;
		if (getWidth() < getHeight()) {
			hvs = getWidth();
		}
		else {
			hvs = getHeight();
		}
		
		// Shorter side divided by 5.5, truncated: a 110 px high view gets 20.
		int dv = (int)(hvs/5.5f);
		return dv;
	}
}
