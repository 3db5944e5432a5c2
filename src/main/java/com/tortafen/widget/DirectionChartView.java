/*
 * Draws a sky chart of satellites and a signal bar for each, on a view whose size is always the
 * chart background bitmap's size. onMeasure decodes that bitmap once and stores its width and
 * height, and onDraw scales every position from those two fields, so drawing depends on a prior
 * measure pass. onDraw picks layout fractions by orientation and draws a title chosen by whether
 * the location service is active. For up to 12 entries it then draws a label, a bar sized by
 * signal, and a dot placed by azimuth and elevation, and it fills any leftover rows with empty
 * bars. setItems swaps the list and requests a redraw, and onDraw may remove entries from that
 * same list.
 */
package com.tortafen.widget;

import util.AppUtils;
import location.CurrentLocation;
import libres.ColorIds;
import libres.DrawableIds;
import app.res2.DimenIds;
import app.res2.ResourceIds2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Draws satellites on a sky chart and a signal bar for each of them.
 */
public class DirectionChartView extends View {
	/**
	 * Centre of the sky chart, and every satellite dot is offset from it.
	 */
	private Point centerPoint = new Point();
	private Point titlePoint = new Point();
	/**
	 * One rectangle is reused for every row: onDraw resets its top and bottom, then moves it down
	 * one row pitch after each row.
	 */
	private Rect barRect = new Rect(0,0,0,0);
	private Bitmap background;
	/**
	 * width and height are set only in onMeasure, from the background bitmap, and are zero until
	 * it runs.
	 */
	private int width;
	private int height;
	private Paint paint = new Paint();
	/**
	 * The list is held by reference, so entries that onDraw removes also disappear from the
	 * caller's list.
	 */
	public List items;
	
	public DirectionChartView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.MONOSPACE);
		setBackgroundResource(DrawableIds.chartBackground);
	}

	/**
	 * postInvalidate lets this be called from a non-UI thread, and the redraw happens later on the
	 * UI thread.
	 */
	public void setItems(List list) {
		items = list;
		postInvalidate();
	}
	
	protected void onDraw(Canvas canvas) {
		int cX, cY, cRadius, cRange, cWidth, cHeight, cStepHeight;
		double ndbRangeMax = 50.0; // signal value that fills a whole bar
		double maxBarWidthRatio = 0.28;
		final int MAX_DISPLAY_COUNT = 12;
		
		// Remainder and empty bars are painted in this transparent colour, which leaves the
		// background showing through.
		int tvColor = ContextCompat.getColor(getContext(), android.R.color.transparent);
		
		// The context is cast to Activity, so this view must be created with an Activity context.
		if (AppUtils.getOrientation((Activity)getContext()) == Configuration.ORIENTATION_PORTRAIT) {
			titlePoint.set((int)(width*0.5),(int)(height*0.9));
			centerPoint.set((int)(width*0.675),(int)(height*0.445));
			// Example: with a portrait height of 1000, the chart radius is 320, the dot radius 35
			// and the bar height 52.
			cRadius = (int)(height*0.32);
			cRange = (int)(height*0.035);
			cX = (int)(width*0.12);
			cY = (int)(height*0.11);
			cHeight = (int)(height * 0.65 * 0.08);
			maxBarWidthRatio = 0.28;
			// Row pitch is the bar height plus the margin dimension minus 2, and it is applied
			// after every row.
			cStepHeight = (int)(cHeight + (getResources().getDimension(DimenIds.margin) - 2));
		}
		else {
			titlePoint.set((int)(width*0.5),(int)(height*0.85));
			centerPoint.set((int)(width*0.675),(int)(height*0.445));
			cRadius = (int)(height*0.28);
			cRange = (int)(height*0.035);
			cX = (int)(width*0.125);
			cY = (int)(height*0.13);
			cHeight = (int)(height * 0.60 * 0.08);
			maxBarWidthRatio = 0.23;
			cStepHeight = (int)(cHeight + (getResources().getDimension(DimenIds.margin) - 2));
		}
		
		// Example: a width of 800 in portrait gives a full bar length of 224 px.
		int cMaxWidth = (int)(width*maxBarWidthRatio);
		cWidth = cMaxWidth;

		// The rectangle was left offset by the previous draw, so its vertical extent restarts at
		// the first row here.
		barRect.top = cY;
		barRect.bottom = cY+cHeight;

		if (CurrentLocation.isServiceActive() == false) {
			String title = getResources().getString(ResourceIds2.serviceInactiveTitle);
			paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartText));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(getResources().getDimension(DimenIds.titleTextSize));
			canvas.drawText(title, titlePoint.x, titlePoint.y, paint);
		}
		else {
			String title = getResources().getString(ResourceIds2.serviceActiveTitle);
			paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartText));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(getResources().getDimension(DimenIds.titleTextSize));
			canvas.drawText(title, titlePoint.x, titlePoint.y, paint);
		}
		
		int drawCount = 0;
		if (null != items) {
			// Drop entries without signal, from the end, until at most MAX_DISPLAY_COUNT remain.
			if (items.size() > MAX_DISPLAY_COUNT) {
				int startSize = items.size();
				// On a removal the index is reset to the new size, so the decrement resumes at the
				// new last entry. Example: 14 entries whose last two have zero SNR lose index 13
				// and then 12, and the loop stops at 12. If too few entries have zero SNR, the
				// list stays above 12 and only the first 12 are drawn.
				for (int idx = startSize-1; idx>=0; idx--) {
					if (items.size() <= MAX_DISPLAY_COUNT)
						break;
					// Every element must be a SatelliteInfo, or the cast throws.
					if (((SatelliteInfo)items.get(idx)).getSnr() == 0.0f) {
						items.remove(idx);
						startSize = items.size();
						idx = startSize;
					}
				}
			}

			paint.setTextSize(getResources().getDimension(DimenIds.itemTextSize));
			Iterator iterator = items.iterator();
			while (iterator.hasNext() && drawCount < MAX_DISPLAY_COUNT) {
				SatelliteInfo elem = (SatelliteInfo)iterator.next();

				// Radial distance is radius times cos(elevation): 90° puts the dot at the centre,
				// 0° at the rim, and 60° at half the radius.
				double dis = cRadius * Math.cos(elem.getElevation() * Math.PI / 180);
				// Rotate so that an azimuth of 0 points up.
				double deg = elem.getAzimuth() * Math.PI / 180 - Math.PI / 2;
				// Screen y grows downward, so azimuth 0 gives y = -dis (straight up) and azimuth
				// 90 gives x = +dis (right).
				double xdis = dis * Math.cos(deg);
				double ydis = dis * Math.sin(deg);
				// Example: an SNR of 25 with a bar length of 224 gives a 112 px bar. SNR values
				// above 50 exceed the full length.
				int SnrWidth = (int)(elem.getSnr() / ndbRangeMax * cWidth);
				String show = String.format(Locale.TAIWAN, "%d", elem.getPrn());
				
				paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartText));
				paint.setTextAlign(Paint.Align.RIGHT);
				// The PRN label is right-aligned just left of the bar, with its baseline on the
				// bar's bottom edge.
				canvas.drawText(show, cX-getResources().getDimension(DimenIds.margin), barRect.bottom, paint);
				
				// The two branches differ only in colour: a filled bar, a filled dot, then a 3 px
				// ring one pixel wider than the dot.
				if(elem.isUsedInFix()){
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(ContextCompat.getColor(getContext(), ColorIds.usedSatellite));
					barRect.left = cX;
					barRect.right = cX+SnrWidth;
					canvas.drawRect(barRect, paint);
					canvas.drawCircle(centerPoint.x+(float)xdis, centerPoint.y+(float)ydis, cRange, paint);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(3);
					paint.setColor(ContextCompat.getColor(getContext(), ColorIds.usedSatellite));
					canvas.drawCircle(centerPoint.x+(float)xdis, centerPoint.y+(float)ydis, cRange+1, paint);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(ContextCompat.getColor(getContext(), ColorIds.unusedSatellite));
					barRect.left = cX;
					barRect.right = cX+SnrWidth;
					canvas.drawRect(barRect, paint);
					canvas.drawCircle(centerPoint.x+(float)xdis, centerPoint.y+(float)ydis, cRange, paint);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(3);
					paint.setColor(ContextCompat.getColor(getContext(), ColorIds.unusedSatellite));
					canvas.drawCircle(centerPoint.x+(float)xdis, centerPoint.y+(float)ydis, cRange+1, paint);
				}
				
				// The style goes back to FILL here because the ring left it on STROKE, which would
				// outline the label text.
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
				paint.setTextAlign(Paint.Align.CENTER);
				// Lowering the baseline by half the dot radius roughly centres the PRN text
				// vertically in the dot.
				canvas.drawText(show, centerPoint.x+(float)xdis, centerPoint.y+(float)ydis+(cRange>>1), paint);

				// Remaining part of the bar.
				paint.setColor(tvColor);
				// The remainder starts where the signal bar ends, so signal plus remainder always
				// spans the full bar length.
				barRect.left = barRect.right;
				barRect.right = barRect.left+(cMaxWidth - SnrWidth);
				canvas.drawRect(barRect, paint);
				
				barRect.offset(0, cStepHeight);

				drawCount++;
			}
		}

		// Fill the rows without an entry with empty bars.
		paint.setStyle(Paint.Style.FILL);
		// Only the horizontal extent is reset; the top carries on from the row after the last
		// drawn entry.
		barRect.left = cX;
		barRect.right = cX + cMaxWidth;
		paint.setColor(tvColor);

		// Example: with 5 entries drawn, 7 empty rows follow, so 12 rows always appear.
		for (int i=drawCount; i<MAX_DISPLAY_COUNT; i++) {
			canvas.drawRect(barRect, paint);
			barRect.offset(0, cStepHeight);
		}
	}

	/**
	 * The measure specs are ignored, and the bitmap is decoded only on the first call and then
	 * cached.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (null == background)
			background = BitmapFactory.decodeResource(getResources(), DrawableIds.chartBackground);
		width = background.getWidth();
		height = background.getHeight();
		setMeasuredDimension(width, height);
	}
}
