package measure;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Sizes for the speed alert's drawing: text heights, drawable heights and the text size that
 * fits a space.
 */
public abstract class TextMeasure {

    /** Height of the text's bounds with the paint's current size. */
    public static int getTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /** Intrinsic height of a drawable resource, or 0 when it has none. */
    public static int getDrawableHeight(Context context, int drawableRes) {
        Drawable drawable = context.getDrawable(drawableRes);
        return drawable == null ? 0 : Math.max(0, drawable.getIntrinsicHeight());
    }

    /**
     * The largest whole text size at which the text is no wider than space less margin, at
     * least 1.
     */
    public static int fitTextSize(String text, int space, int margin) {
        Paint paint = new Paint();
        int size = Math.max(1, space);
        paint.setTextSize(size);
        while (size > 1 && paint.measureText(text) > space - margin) {
            size--;
            paint.setTextSize(size);
        }
        return size;
    }
}
