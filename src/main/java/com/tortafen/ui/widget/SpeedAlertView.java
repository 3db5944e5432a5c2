/*
 * Overlays drawing on top of an ImageView's normal image: a distance label near the top, then
 * either an icon bitmap or speed text centred in a circle area, chosen by the last call to
 * showIcon or showText. The vertical layout comes from drawable heights, and the text sizes are
 * fitted once, all kept in static fields shared by every instance. The setters only store state
 * and do not invalidate, so a caller must trigger a redraw. The icon is held weakly and decoded
 * again when it is collected or its resource id changes.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import measure.TextMeasure;
import app.res2.DrawableRes;

public class SpeedAlertView extends ImageView {

    /**
     * -1 means not yet computed. The first computed value is reused by every instance, even one
     * with a different width.
     */
    static int cachedKmTextSize = -1;
    static int cachedMaxTextSize = -1;
    static int cachedCircleHeight = -1;
    static int cachedBelowSpeedHeight = -1;
    static int cachedDistanceHeight = -1;
    WeakReference iconRef;
    String speedText = "";
    String distanceText = "0m";
    int lastValue = -1;
    /**
     * 0 draws only the distance label, 1 adds the icon, and 2 adds the speed text.
     */
    int displayMode = 0;
    int iconResource = -1;
    int loadedIconResource = -1;

    public SpeedAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint paint = getPaint();
        int circle_half_width = getMeasuredWidth() / 2;
        // The circle centre sits below the distance label by half the below-speed drawable. For
        // example, 30 + 80 / 2 gives 70.
        int circle_center_h = getDistanceHeight() + getBelowSpeedHeight() / 2;
        int max_text_size = SpeedAlertView.TextSizeCache.getMaxTextSize(getCircleHeight());
        // The distance label uses the size fitted to this view's width; because it is cached
        // statically, the first view measured fixes it for all.
        paint.setTextSize(TextSizeCache.getKmTextSize(getMeasuredWidth()));
        drawDistanceText(canvas, paint, distanceText, circle_half_width);
        switch (displayMode) {
            case 1:
                drawIcon(canvas, paint, circle_half_width, circle_center_h);
                break;
            case 2:
                paint.setColor(Color.BLACK);
                paint.setTextSize(max_text_size);
                drawCenteredText(canvas, paint, speedText, circle_half_width, circle_center_h);
                break;
            default:
                break;
        }

    }

    Paint getPaint() {
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        return paint;
    }

    void drawDistanceText(Canvas canvas, Paint paint, String text, int circle_half_width) {
        // The y value is a text baseline, so the label's glyphs sit above the distance height.
        canvas.drawText(text, circle_half_width, getDistanceHeight(), paint);
    }

    void drawIcon(Canvas c, Paint paint, int circle_half_width, int circle_center_h) {
        Bitmap icon = getIcon();
        int iconLeft = circle_half_width - icon.getWidth() / 2;
        int iconTop = circle_center_h - icon.getHeight() / 2;
        c.drawBitmap(icon, iconLeft, iconTop, paint);
    }

    void drawCenteredText(Canvas canvas, Paint paint, String speed, int circle_half_width,
                          int circle_center_h) {
        // drawText takes a baseline, so half the measured text height is added to the centre. For
        // text 40 px tall and a centre of 70, the baseline is 90, which places the glyphs' middle
        // on 70.
        int circleHeight = TextMeasure.getTextHeight(paint, speed) / 2;
        canvas.drawText(speed, circle_half_width, circle_center_h + circleHeight, paint);
    }

    int getDistanceHeight() {
        if (cachedDistanceHeight == -1) {
            cachedDistanceHeight = TextMeasure.getDrawableHeight(getContext(), DrawableRes.speedAlertDistance);
        }
        return cachedDistanceHeight;
    }

    int getBelowSpeedHeight() {
        if (cachedBelowSpeedHeight == -1) {
            cachedBelowSpeedHeight = TextMeasure.getDrawableHeight(getContext(), DrawableRes.speedAlertBelowSpeed);
        }
        return cachedBelowSpeedHeight;
    }

    int getCircleHeight() {
        if (cachedCircleHeight == -1) {
            cachedCircleHeight = TextMeasure.getDrawableHeight(getContext(), DrawableRes.speedAlertCircle);
        }
        return cachedCircleHeight;
    }

    public void setDistanceText(String text) {
        distanceText = text;
    }

    public void showText(String text) {
        displayMode = 2;
        speedText = text;
    }

    public void showIcon(int resource) {
        displayMode = 1;
        iconResource = resource;
    }

    Bitmap getIcon() {
        // A reload happens when no bitmap exists yet, when the weak reference has been cleared, or
        // when showIcon changed the id. loadedIconResource records which id the held bitmap came
        // from.
        boolean iconChanged = loadedIconResource != iconResource;
        if (iconRef == null || iconRef.get() == null || iconChanged) {
            Resources resources = getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(resources,
                    iconResource);
            // Only a weak reference is kept, so the garbage collector may reclaim the bitmap
            // between draws and the next call will decode it again.
            iconRef = new WeakReference(bitmap);
            loadedIconResource = iconResource;
        }
        return (Bitmap) iconRef.get();
    }

    abstract static class TextSizeCache {

        static int getMaxTextSize(int circleHeight) {
            if (cachedMaxTextSize == -1) {
                // Sized to fit the sample "999" within the circle height, then reused for every
                // later call whatever height is passed.
                cachedMaxTextSize = TextMeasure.fitTextSize("999", circleHeight, 8);
            }
            return cachedMaxTextSize;
        }

        static int getKmTextSize(int circleWidth) {
            if (cachedKmTextSize == -1) {
                // The width argument only matters on the first call; later calls return the cached
                // size.
                cachedKmTextSize = TextMeasure.fitTextSize("999km", circleWidth, 10);
            }
            return cachedKmTextSize;
        }
    }
}
