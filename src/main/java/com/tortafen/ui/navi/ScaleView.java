/*
 * Draws a map scale bar whose ticks are a round distance apart, labelled in metres or kilometres.
 * dispatchDraw asks the engine how many metres the view's width covers and picks the tick step
 * from that. draw invalidates after each pass, so the bar is redrawn continually.
 */
package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tortafen.navi.jni.EngineApi;

public class ScaleView extends View {

	private String lineColor = "#7B7B7B";

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Let this view draw its own content
		this.setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// In the layout editor the engine is not queried, and a fixed width of 500 m is used.
		double meter;
		if (isInEditMode()) {
			meter = 500.0;
		} else {
			meter = EngineApi.MV_Scr2MapWidth(canvas.getWidth());
		}
		
		// s is the tick spacing in metres, a round value at or below meter. Only NaN reaches the
		// final 5, because every comparison with NaN is false.
		int s = 0;
		if (meter < 50.0) {
			s = 25;
		} else if (meter < 100.0) {
			s = 50;
		} else if (meter < 200.0) {
			s = 100;
		} else if (meter < 500.0) {
			s = 200;
		} else if (meter < 1000.0) {
			s = 500;
		} else if (meter < 2000.0) {
			s = 1000;
		} else if (meter < 5000.0) {
			s = 2000;
		} else if (meter < 10000.0) {
			s = 5000;
		} else if (meter < 20000.0) {
			s = 10000;
		} else if (meter < 50000.0) {
			s = 20000;
		} else if (meter < 100000.0) {
			s = 50000;
		} else if (meter < 200000.0) {
			s = 100000;
		} else if (meter < 500000.0) {
			s = 200000;
		} else if (meter >= 500000.0) {
			s = 500000;
		} else {
			s = 5;
		}

		Paint myPaint = new Paint();
		myPaint.setColor(Color.parseColor(lineColor));
		myPaint.setStrokeWidth(2);

		// Pixels per tick: e.g. 750 m across 300 px with s=500 gives 300/1.5 = 200 px, so one 500m
		// tick at x=200 plus a tail from 200 to 300. Below 25 m, mHor exceeds the width and
		// nothing is drawn.
		float mHor = ((float) canvas.getWidth()) / ((float) (meter / s));

		int mY = canvas.getHeight() / 2;
		int mHei = canvas.getHeight() / 2;

		// setup text size
		myPaint.setTextAlign(Align.RIGHT);
		myPaint.setTextSize(mY);

		RectF box = new RectF();

		int multiply = 1;
		boolean bSolid = true;
		// Draw scale bar
		for (float i = mHor; i < canvas.getWidth(); i += mHor, multiply += 1) {
			myPaint.setStyle(Style.FILL);
			if (s < 1000) {
				canvas.drawText("" + (s * multiply) + "m", i, mY - 2, myPaint);
			} else {
				canvas.drawText("" + (s / 1000 * multiply) + "km", i, mY - 2, myPaint);
			}

			box.left = (i - mHor);
			box.top = mY;
			box.bottom = mY + mHei;
			box.right = i;

			if (bSolid) {
				myPaint.setStyle(Style.FILL);
				canvas.drawRect(box, myPaint);
			}

			myPaint.setStyle(Style.STROKE);
			canvas.drawRect(box, myPaint);
			bSolid = !bSolid;

			if (i + mHor > canvas.getWidth()) {
				box.left = i;
				box.top = mY;
				box.bottom = mY + mHei;
				box.right = canvas.getWidth();

				if (bSolid) {
					myPaint.setStyle(Style.FILL);
					canvas.drawRect(box, myPaint);
				}
				myPaint.setStyle(Style.STROKE);
				canvas.drawRect(box, myPaint);
			}

		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		this.invalidate();
	}

}
