/*
 * Auto-fits a TextView's text size so the text stays within the view's width and its maximum line
 * count. The size can shrink to a minimum, and a maximum caps it. The e() factory reads the view's
 * attributes and turns fitting on. From then on a text watcher and a layout-change listener call
 * c(). c() runs d(), which measures the text at the maximum size. If the text overflows, d() lets
 * f() binary-search a smaller size and clamps the result to the minimum. Field c keeps the base
 * size that is restored when fitting is turned off. Flag i marks a fit in progress so that v()
 * ignores sizes the fit sets itself.
 */
package me.grantland.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.res2.StyleableRes;

import java.util.ArrayList;

public class a_2
{
    // resizes on text changes
    private TextWatcher k = new c_2();
    // text size change listeners
    private ArrayList j;
    // text size before auto-fitting
    private float c;
    // minimum text size in pixels
    private float e;
    // maximum text size in pixels
    private float f;
    // precision of the size search
    private float g;
    // maximum line count
    private int d;
    // auto-fit enabled
    private boolean h;
    // set while the text is being resized
    private boolean i;
    // resizes on layout changes
    private View.OnLayoutChangeListener l = new b_2();
    private TextView a;
    /**
     * Scratch paint used only for measuring. It is copied from the view's paint on each fit, so
     * the view's own paint is never resized during the search.
     */
    private TextPaint b;

    /**
     * The maximum starts at the view's current size, the minimum at 8 scaled pixels (scaledDensity
     * 2.0 gives 16px) and the precision at 0.5px. The line limit comes from h().
     */
    private a_2(TextView textView) {
        float scaledDensity = textView.getContext().getResources().getDisplayMetrics().scaledDensity;

        a = textView;
        b = new TextPaint();
        u(textView.getTextSize());
        d = h(textView);
        e = scaledDensity * 8.0f;
        f = c;
        g = 0.5f;
    }

    /**
     * Runs one fit pass. i is set around d() so that v() ignores the size changes the fit itself
     * makes. Listeners are told only when the size actually changed, with the new size first.
     */
    private void c() {
        float textSize = a.getTextSize();
        i = true;
        d(a, b, e, f, d, g);
        i = false;
        float finalTextSize = a.getTextSize();
        if (finalTextSize != textSize) {
            l(finalTextSize, textSize);
        }
    }

    private static void d(TextView textView, TextPaint textPaint, float minTextSize,
            float maxTextSize, int maxLines, float precision) {
        // A line limit of 0 or less, or Integer.MAX_VALUE, leaves the size as it is.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Should not resize text size
            return;
        }

        // Width left for text. Before the first layout it is 0 and the fit is skipped; the layout
        // listener runs it again later.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft()
                - textView.getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        // Measures the text as displayed after the transformation, so the measurement matches what
        // is drawn.
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources resources;
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        // Auto-fit
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
                || g(text, textPaint, maxTextSize, targetWidth, displayMetrics) > maxLines) {
            // Searches only when the text overflows at the maximum: on one line, wider than the
            // target; otherwise, more wrapped lines than allowed. The search starts from 0, not
            // from the minimum.
            maxTextSize = f(text, textPaint, targetWidth, maxLines,
                    0, maxTextSize, precision, displayMetrics);
        }

        // Ensure we are in the right bounds
        if (maxTextSize < minTextSize) {
            // For example, the search returns 10px while the minimum is 16px, so 16px is used even
            // though the text may still overflow.
            maxTextSize = minTextSize;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * With attributes, the styled values override the minimum size and precision, and "enabled"
     * defaults to true. Without attributes, fitting is enabled with the constructor defaults. m()
     * is called last and, because h starts false, enabling always attaches the listeners and runs
     * a first fit.
     */
    public static a_2 e(TextView textView, AttributeSet attrs, int defStyle) {
        final a_2 helper = new a_2(textView);
        final boolean autoFitEnabled;

        if (attrs != null) {
            final Context context = textView.getContext();
            final int minTextSize = (int) helper.j();
            final float precision = helper.k();
            final TypedArray ta = context.obtainStyledAttributes(attrs,
                    StyleableRes.AutoSizeText, defStyle, 0);
            autoFitEnabled = ta.getBoolean(StyleableRes.AutoSizeText_enabled, true);
            final int resMinTextSize = ta.getDimensionPixelSize(StyleableRes.AutoSizeText_minTextSize,
                    minTextSize);
            final float resPrecision = ta.getFloat(StyleableRes.AutoSizeText_precision, precision);
            ta.recycle();
            // The styled minimum is already in pixels, so it is passed as COMPLEX_UNIT_PX.
            helper.q(TypedValue.COMPLEX_UNIT_PX, resMinTextSize)
                    .r(resPrecision);
        } else {
            autoFitEnabled = true;
        }

        helper.m(autoFitEnabled);

        return helper;
    }

    // Binary search for the largest text size that fits the width and line count
    private static float f(CharSequence text, TextPaint textPaint,
            float targetWidth, int maxLines, float low, float high, float precision,
            DisplayMetrics displayMetrics) {
        // Each call tests the midpoint. Too many lines searches the lower half; too few searches
        // the upper half. An equal count is decided by the widest line against the target. low
        // only rises to a size that fitted, so returning it once the interval is narrower than
        // precision keeps the text inside. Example with low 0, high 40 and precision 0.5: 20 is
        // too many lines, so 0..20; 10 fits, so 10..20; 15 is tested next, and so on.
        float mid = (low + high) / 2;
        StaticLayout layout = null;
        float maxLineWidth = 0;
        int lineCount = 1;

        // applyDimension with COMPLEX_UNIT_PX returns the size unchanged.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid,
                displayMetrics));

        // On one line no layout is built, so lineCount stays 1, equals maxLines, and the measured
        // width decides.
        if (maxLines != 1) {
            layout = new StaticLayout(text, textPaint, (int) targetWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        if (lineCount > maxLines) {
            if ((high - low) < precision) {
                return low;
            }
            return f(text, textPaint, targetWidth, maxLines, low, mid, precision,
                    displayMetrics);
        } else if (lineCount < maxLines) {
            return f(text, textPaint, targetWidth, maxLines, mid, high, precision,
                    displayMetrics);
        } else {
            if (maxLines == 1) {
                maxLineWidth = textPaint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return f(text, textPaint, targetWidth, maxLines, low, mid, precision,
                        displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                return f(text, textPaint, targetWidth, maxLines, mid, high, precision,
                        displayMetrics);
            } else {
                // The widest line exactly equals the target, so mid is an exact fit.
                return mid;
            }
        }
    }

    /**
     * Counts the lines the text wraps into at this size and width. As a side effect it leaves the
     * paint set to that size.
     */
    private static int g(CharSequence text, TextPaint textPaint, float size,
            float width, DisplayMetrics displayMetrics) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size,
                displayMetrics));
        StaticLayout layout = new StaticLayout(text, textPaint, (int) width,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    /**
     * A single-line transformation counts as one line; otherwise the TextView's own limit is used.
     */
    private static int h(TextView textView) {
        int maxLines;
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null && method instanceof SingleLineTransformationMethod) {
            maxLines = 1;
        } else {
            maxLines = textView.getMaxLines();
        }
        return maxLines;
    }

    /**
     * Listeners are called in the order they were added; with no list, none were registered.
     */
    private void l(float newSize, float oldSize) {
        if(j == null) {
            return;
        }
        for(d_2 listener : (ArrayList<d_2>) j) {
            listener.a(newSize, oldSize);
        }
    }

    /**
     * Changing the maximum refits at once; the same value does nothing.
     */
    private void s(float size) {
        if (size != f) {
            f = size;
            c();
        }
    }

    /**
     * Changing the minimum refits at once; the same value does nothing.
     */
    private void t(float size) {
        if (size != e) {
            e = size;
            c();
        }
    }

    /**
     * Stores the base size only; it does not refit.
     */
    private void u(float size) {
        if(c != size) {
            c = size;
        }
    }

    /**
     * Creates the list lazily. The same listener added twice is called twice.
     */
    public a_2 b(d_2 listener) {
        if(j == null) {
            j = new ArrayList();
        }
        j.add(listener);
        return this;
    }

    /**
     * Maximum and minimum sizes in pixels, and the search precision.
     */
    public float i() {
        return f;
    }

    public float j() {
        return e;
    }

    public float k() {
        return g;
    }

    /**
     * Acts only on a change, so the listeners are never attached twice. Disabling detaches them
     * and puts back the base size c.
     */
    public a_2 m(boolean enabled) {
        if (h != enabled) {
            h = enabled;
            if (enabled) {
                a.addTextChangedListener(k);
                a.addOnLayoutChangeListener(l);
                c();
            } else {
                a.removeTextChangedListener(k);
                a.removeOnLayoutChangeListener(l);
                a.setTextSize(TypedValue.COMPLEX_UNIT_PX, c);
            }
        }
        return this;
    }

    /**
     * Changing the line limit refits at once.
     */
    public a_2 n(int maxLines) {
        if (d != maxLines) {
            d = maxLines;
            c();
        }
        return this;
    }

    /**
     * The size is in sp; for example, 20sp at scaledDensity 2.0 becomes a 40px maximum.
     */
    public a_2 o(float size) {
        return p(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Converts the unit to pixels with the view's display metrics, or the system ones when the
     * view has no context.
     */
    public a_2 p(int unit, float size) {
        Context context = a.getContext();
        Resources resources;
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        s(TypedValue.applyDimension(unit, size,
                resources.getDisplayMetrics()));
        return this;
    }

    public a_2 q(int unit, float size) {
        Context context = a.getContext();
        Resources resources;
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        t(TypedValue.applyDimension(unit, size,
                resources.getDisplayMetrics()));
        return this;
    }

    /**
     * Precision in pixels; a smaller value means more search steps before f() stops.
     */
    public a_2 r(float precision) {
        if (g != precision) {
            g = precision;
            c();
        }
        return this;
    }

    /**
     * Records a size set from outside as the base size restored when fitting is disabled; it does
     * not refit.
     */
    public void v(int unit, float size) {
        // Ignore size changes made while auto-fitting
        if (i) {
            return;
        }
        Context context = a.getContext();
        Resources resources;
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        u(TypedValue.applyDimension(unit, size,
                resources.getDisplayMetrics()));
    }

    /**
     * Receives the new and the old text size, both in pixels.
     */
    public interface d_2 {
        void a(float newSize, float oldSize);
    }

    /**
     * Any layout change, including a width change, reruns the fit.
     */
    private class b_2 implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            c();
        }
    }

    /**
     * Refits in onTextChanged on every edit of the text.
     */
    private class c_2 implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            c();
        }

        @Override
        public void afterTextChanged(Editable s) { }
    }
}
