/*
 * Shows traffic congestion as coloured bars with a dot marker. The static helpers map a road class
 * and a speed to a level from 0 (fastest) to 3 (slowest), or -1 when unknown, and map that level
 * to a resource colour cached in static fields. setLevels turns two speeds into the upper and
 * lower bar colours. draw then paints either a background with two halves and a dot (mode 0) or a
 * narrower side layout (any other mode). The dot bitmap is held weakly and decoded again once
 * collected. The setters do not invalidate, so callers must request a redraw.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import resources.ColorIds;
import app.res2.DimenIds;
import app.res2.DrawableRes;

public class TmcSpeedView extends View {

    /**
     * -1 means the colour is not yet loaded; these are shared by all instances. A colour whose
     * value equals -1, which is opaque white, is read again on each call but is still returned
     * correctly.
     */
    static int cachedColorLevel1 = -1;
    static int cachedColorLevel0 = -1;
    static int cachedColorLevel3 = -1;
    static int cachedColorLevel2 = -1;
    static int cachedDefaultColor = -1;
    /**
     * Only picks the background colour in default mode. It is separate from the int highwayMode
     * arguments the static helpers take.
     */
    boolean highwayMode;
    int upperColor;
    int lowerColor;
    boolean lowerHidden;
    boolean upperHidden;
    WeakReference dotRef;
    boolean dotVisible;
    /**
     * 0 selects the default layout. 2 centres the side layout on the default height, and 3 omits
     * the lower bar.
     */
    int displayMode = 0;

    public TmcSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.upperColor = Color.GRAY;
        this.lowerColor = Color.GRAY;
        this.highwayMode = false;
        this.lowerHidden = false;
        this.upperHidden = false;
        this.dotVisible = true;
        // Decoding the dot now gives measureWidth a real width on the first measure.
        preloadDot();
    }

    public static int getLevelColor(Context context, int highwayMode, double speed) {
        int level = getLevel(highwayMode, speed);
        return getColorForLevel(context, level);
    }

    /**
     * Thresholds depend on the road class. Class 0 uses 80/60/40, class 1 uses 50/40/20, class 2
     * uses 40/30/20, and any other value uses 30/20/10. Speed at or above the first threshold
     * gives 0, and below the last gives 3. For example, class 1 at 45 gives 1, and class 5 at 5
     * gives 3. A speed of -1 or less, or NaN, fails the first test and gives -1.
     */
    public static int getLevel(int highwayMode, double speed) {
        if (speed > -1.0D) {
            if (highwayMode == 0) {
                if (speed >= 80.0D) {
                    return 0;
                }
                if ((speed < 80.0D) && (speed >= 60.0D)) {
                    return 1;
                }
                if ((speed < 60.0D) && (speed >= 40.0D)) {
                    return 2;
                }
                if (speed < 40.0D) {
                    return 3;
                }
            } else if (highwayMode == 1) {
                if (speed >= 50.0D) {
                    return 0;
                }
                if ((speed < 50.0D) && (speed >= 40.0D)) {
                    return 1;
                }
                if ((speed < 40.0D) && (speed >= 20.0D)) {
                    return 2;
                }
                if (speed < 20.0D) {
                    return 3;
                }
            } else if (highwayMode == 2) {
                if (speed >= 40.0D) {
                    return 0;
                }
                if ((speed < 40.0D) && (speed >= 30.0D)) {
                    return 1;
                }
                if ((speed < 30.0D) && (speed >= 20.0D)) {
                    return 2;
                }
                if (speed < 20.0D) {
                    return 3;
                }
            } else {
                if (speed >= 30.0D) {
                    return 0;
                }
                if ((speed < 30.0D) && (speed >= 20.0D)) {
                    return 1;
                }
                if ((speed < 20.0D) && (speed >= 10.0D)) {
                    return 2;
                }
                if (speed < 10.0D) {
                    return 3;
                }
            }
        }
        return -1;
    }

    /**
     * Inverts the scale so that slower traffic gives a smaller number: 0→4, 1→3, 2→2, 3→1, and
     * unknown (-1)→0.
     */
    public static int getReversedLevel(int highwayMode, double speed) {
        int level = getLevel(highwayMode, speed);
        if (level == 0) {
            return 4;
        }
        if (level == 1) {
            return 3;
        }
        if (level == 2) {
            return 2;
        }
        if (level == 3) {
            return 1;
        }
        return 0;
    }

    /**
     * -1 代表無法判斷塞車程度, 故傳回 0 (default value)
     */
    public static int getLevelOrZero(int highwayMode, double speed) {
        // The 0 returned here is the same value as the fastest level, so callers cannot tell
        // unknown traffic from free flow.
        int level = getLevel(highwayMode, speed);
        return level == -1 ? 0 : level;
    }

    /**
     * The default colour is always loaded first. Level -1 and any value outside 0–3 fall back to
     * it, and each level colour is read from resources only the first time it is needed.
     */
    public static int getColorForLevel(Context context, int level) {
        Resources resources = context.getResources();
        if (cachedDefaultColor == -1) {
            cachedDefaultColor = resources.getColor(ColorIds.tmcDefault);
        }
        int color = cachedDefaultColor;
        switch (level) {
            case 0:
                if (cachedColorLevel0 == -1) {
                    cachedColorLevel0 = resources.getColor(ColorIds.tmcLevel0);
                }
                color = cachedColorLevel0;
                break;
            case 1:
                if (cachedColorLevel1 == -1) {
                    cachedColorLevel1 = resources.getColor(ColorIds.tmcLevel1);
                }
                color = cachedColorLevel1;
                break;
            case 2:
                if (cachedColorLevel2 == -1) {
                    cachedColorLevel2 = resources.getColor(ColorIds.tmcLevel2);
                }
                color = cachedColorLevel2;
                break;
            case 3:
                if (cachedColorLevel3 == -1) {
                    cachedColorLevel3 = resources.getColor(ColorIds.tmcLevel3);
                }
                color = cachedColorLevel3;
                break;
            default:
                color = cachedDefaultColor;
        }
        return color;
    }

    private void preloadDot() {
        getDotFromWeakReference();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.displayMode == 0) {
            drawDefaultMode(canvas);
        } else {
            drawSideMode(canvas, this.displayMode);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    private int measureHeight(int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        // Only an AT_MOST or UNSPECIFIED spec with no usable size falls back to the default
        // height. Any other case, including AT_MOST with a real bound, returns the spec size as
        // is.
        if ((specMode == View.MeasureSpec.AT_MOST)
                || (specMode == View.MeasureSpec.UNSPECIFIED)) {
            // 1073741823 is the largest size a MeasureSpec can carry
            if ((specSize == 0)
                    || (specSize == 1073741823)) {
                return getDefaultHeight();
            }
        }
        return specSize;
    }

    private int measureWidth(int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        // 40 is used when the dot cannot be decoded. The dot is fetched before the mode check, so
        // even an EXACTLY measure decodes it.
        int originWidth = 40;

        if (getDotFromWeakReference() != null) {
            originWidth = getDotFromWeakReference().getWidth();
        }

        if (specMode == View.MeasureSpec.EXACTLY) {
            return specSize;
        }
        // Without an exact width the view is 20% wider than the dot; a 50 px dot gives 60.
        return (int) (originWidth * 1.2F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * Layout scales with the dot width. For a 50 px dot the margin is 5, the bars span x 20 to 40,
     * and the dot is drawn at x 5, centred on the split line.
     */
    void drawDefaultMode(Canvas canvas) {
        Bitmap dot = getDotFromWeakReference();
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(20);
        int dotWidth = dot.getWidth();
        int dotHeight = dot.getHeight();

        int centerPoint = getMeasuredHeight() / 2;
        int margin = (int) (dotWidth * 0.1F);
        int rectMargin = margin * 4;
        int rectRight = dotWidth - margin * 2;
        // The background fills the whole view first, so the bars and the dot paint over it.
        paint.setColor(getBackgroundColorByHighwayMode());
        Rect bg = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawRect(bg, paint);
        if (!this.upperHidden) {
            paint.setColor(this.upperColor);
            Rect upperArea = new Rect(rectMargin, 0, rectRight,
                    centerPoint);

            canvas.drawRect(upperArea, paint);
        }
        if (!this.lowerHidden) {
            paint.setColor(this.lowerColor);
            Rect lowerArea = new Rect(rectMargin, centerPoint, rectRight,
                    getMeasuredHeight());

            canvas.drawRect(lowerArea, paint);
        }
        if (this.dotVisible) {
            // The dot is drawn last, so it covers the left end of the bars.
            canvas.drawBitmap(dot, margin, centerPoint - dotHeight / 2, paint);
        }
    }

    /**
     * Only the colours change; no redraw is requested.
     */
    public void setLevels(int upperHighwayMode, double upperSpeed,
                          int lowerHighwayMode, double lowerSpeed) {
        Context context = getContext();
        this.upperColor = getLevelColor(context, upperHighwayMode, upperSpeed);
        this.lowerColor = getLevelColor(context, lowerHighwayMode, lowerSpeed);
    }

    public void setHighwayMode(boolean mode) {
        this.highwayMode = mode;
    }

    public void setDisplayModeWhileNaviMap(int mode) {
        // Switching mode always shows the dot again, undoing an earlier hideDot.
        this.dotVisible = true;
        this.displayMode = mode;
    }

    public void hideLowerHalf() {
        this.lowerHidden = true;
    }

    public void showAllHalves() {
        this.lowerHidden = false;
        this.upperHidden = false;
    }

    public void showDot() {
        this.dotVisible = true;
    }

    public void hideDot() {
        this.dotVisible = false;
    }

    /**
     * The bars start at x 0 and lose the side margins. For a 50 px dot the margin is 5, rectMargin
     * is 20 and newWidth is 50 - 10 - 20 = 20, so the dot is scaled to 20×20. With no dot the
     * fallback 40 gives newWidth 16.
     */
    void drawSideMode(Canvas canvas, int mode) {
        Bitmap dot = getDotFromWeakReference();
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(20);
        int dotWidth = 40;
        if (dot != null) {
            dotWidth = dot.getWidth();
        }
        int centerPoint = getMeasuredHeight() / 2;
        // Mode 2 centres on half the default height rather than the measured height, so a taller
        // view gets a longer lower bar.
        if (mode == 2) {
            centerPoint = getDefaultHeight() / 2;
        }
        int margin = (int) (dotWidth * 0.1F);

        int rectMargin = margin * 4;
        int newWidth = dotWidth - margin * 2 - rectMargin;
        paint.setColor(this.upperColor);
        Rect upperArea = new Rect(0, 0, newWidth, centerPoint);
        canvas.drawRect(upperArea, paint);

        // Reads the field, not the parameter; draw passes the same value, so they agree.
        if (this.displayMode != 3) {
            paint.setColor(this.lowerColor);
            Rect lowerArea = new Rect(0, centerPoint, newWidth,
                    getMeasuredHeight());

            canvas.drawRect(lowerArea, paint);
        }
        // The bars are still drawn when no dot is available; only the marker is skipped.
        if (dot == null) {
            return;
        }
        // A new scaled copy is made on every draw in side mode.
        Bitmap newBitmap = Bitmap.createScaledBitmap(dot, newWidth, newWidth,
                false);

        if (this.dotVisible) {
            canvas.drawBitmap(newBitmap, 0, centerPoint - newWidth / 2, paint);
        }
    }

    Bitmap getDot() {
        return BitmapFactory.decodeResource(getResources(), DrawableRes.tmcDot);
    }

    /**
     * The margin is added only when the image is the taller part. For example, image 30, text 24
     * and margin 4 give 30 + 8 = 38, while image 20 with text 24 gives 24 with no margin.
     */
    int getDefaultHeight() {
        Resources res = getResources();
        int imgHeight = (int) res.getDimension(DimenIds.tmcImageHeight);
        int txtHeight = (int) res.getDimension(DimenIds.tmcTextHeight);
        int margin = (int) res.getDimension(DimenIds.tmcMargin) * 2;

        if (imgHeight > txtHeight) {
            return imgHeight + margin;
        }
        return txtHeight;
    }

    /**
     * Unlike the level colours, the background colour is read from resources on every call.
     */
    int getBackgroundColorByHighwayMode() {
        Resources resources = getContext().getResources();
        int color = resources.getColor(common.ColorIds.tmcBackground);
        if (this.highwayMode) {
            color = resources.getColor(common.ColorIds.tmcHighwayBackground);
        }
        return color;
    }

    Bitmap getDotFromWeakReference() {
        // In the layout editor's preview a fresh bitmap is decoded on every call and nothing is
        // cached.
        if (isInEditMode()) {
            return getDot();
        }
        // Otherwise the held bitmap is reused until the garbage collector clears it; a new decode
        // happens only when the reference is missing or cleared.
        if ((this.dotRef == null) || (this.dotRef.get() == null)) {
            this.dotRef = new WeakReference(getDot());
        }
        return (Bitmap) this.dotRef.get();
    }
}
