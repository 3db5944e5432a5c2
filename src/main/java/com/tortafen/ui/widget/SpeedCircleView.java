/*
 * Draws a filled black circle with the current speed in large white text at its centre and a small
 * unit label toward the lower right. The size is fixed when the view is built: createForActivity
 * uses one fifth of the shorter screen side. onMeasure reports that square no matter what the
 * parent allows. setSpeed stores the text and invalidates, so the next draw shows the new value.
 */
package com.tortafen.ui.widget;

import util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;


import app.res2.ResourceIds2;

public class SpeedCircleView extends View {

    String speedText;
    int circleSize;

    public SpeedCircleView(Context context, int size) {
        super(context);
        init();
        circleSize = size;
    }

    public static SpeedCircleView createForActivity(Activity activity) {
        Point screenSize = AppUtils.getScreenSize(activity);
        int width = screenSize.x;
        int height = screenSize.y;

        // Using the shorter side keeps the circle the same in either orientation. For example,
        // 1080×1920 gives 1080 / 5 = 216.
        int baseValue = width >= height ? height : width;
        int circleSize = baseValue / 5;
        SpeedCircleView circleView = new SpeedCircleView(activity.getApplicationContext(), circleSize);
        circleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return circleView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        // Opting out of force dark on API 29 and later keeps the system from recolouring the black
        // circle and white text. It is applied on every draw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }

        paint.setAntiAlias(true);
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        // The radius is half the width, so the circle fills the square that onMeasure reports.
        canvas.drawCircle(x, y, getWidth() / 2f, paint);

        // The speed font is 75% of the circle size, so a 216 px circle uses 162 px text.
        int fontSize = (int) (circleSize * 0.75);

        Rect bounds = new Rect();
        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSize);
        // The bounds of "5" supply a digit height. Adding half of it to the centre gives a
        // baseline that centres the digits vertically.
        paint.getTextBounds("5", 0, 1, bounds);
        int textY = y + bounds.height() / 2;
        if (speedText != null) {
            canvas.drawText(speedText, x, textY, paint);
        }

        int unitTextSize = (int) (circleSize * 0.15);
        paint.setColor(Color.WHITE);
        paint.setTextSize(unitTextSize);
        // The unit label is placed by scaling the centre. In a 216 px square the centre is 108, so
        // the label lands at (167, 162).
        final int unitTxtX = (int) (x * 1.55F);
        final int unitTxtY = (int) (y * 1.5F);
        if (getContext() != null) {
            canvas.drawText(getContext().getString(ResourceIds2.speedUnit), unitTxtX, unitTxtY, paint);
        }
    }

    public int getPaddingValueByCircleSize() {
        // Padding is 15.8% of the circle size; 216 gives 34.
        return (int) (circleSize * 0.158F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(circleSize, circleSize);
    }

    private void init() {

    }

    public void setSpeed(int speed) {
        String speed_value = "5";
        try {
            speed_value = String.valueOf(speed);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        speedText = speed_value;
        invalidate();
    }
}
