/*
 * Shrinks a TextView's text so it fits on one line across the view's width. attach or
 * attachWithAttributes builds an instance and enables it, which registers a text watcher and a
 * layout listener on the view. Each text change or layout change runs autoSize. autoSize calls
 * resizeText, which starts from a size derived from the view's dimensions and text length and
 * binary-searches downward when that size overflows. It then clamps up to the minimum size.
 * Listeners are notified only when the size actually changes, and disabling detaches both
 * listeners and restores the base size.
 */
package com.tortafen.widget;

import util.AppUtils;
import app.res2.StyleableRes;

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

import java.util.ArrayList;
import java.util.Iterator;

public class TextAutoSizer {
	private TextView textView;
	private TextPaint textPaint;
	/**
	 * setBaseTextSize ignores calls while this is true, so a size set during resizing is not
	 * stored as the base.
	 */
	private boolean autoSizing;
	/**
	 * The base size is in pixels, captured at creation, and is restored when auto-sizing is
	 * disabled.
	 */
	private float baseTextSize;
	private boolean enabled;
	private int maxLines;
	private float minTextSize;
	private float maxTextSize;
	private float precision;
	/**
	 * The list is created lazily on the first addListener.
	 */
	private ArrayList listeners;

	/**
	 * Both listeners are attached to the view only while the sizer is enabled.
	 */
	private View.OnLayoutChangeListener layoutListener =new AutoSizeLayoutListener();

	private TextWatcher textWatcher = new AutoSizeTextWatcher();

	private TextAutoSizer(TextView textView) {
		float scaledDensity = textView.getContext().getResources().getDisplayMetrics().scaledDensity;
		this.textView = textView;
		this.textPaint = new TextPaint();
		this.setBaseTextSizeInternal(textView.getTextSize());
		this.maxLines = resolveMaxLines(textView);
		// The minimum defaults to 8 sp in pixels: a scaled density of 2 gives 16 px.
		this.minTextSize = scaledDensity * 8.0F;
		this.maxTextSize = this.baseTextSize;
		this.precision = 0.5F;
	}

	/**
	 * Static entry point used by the inner listener classes to reach the private autoSize.
	 */
	static void triggerAutoSize(TextAutoSizer sizer) {
		sizer.autoSize();
	}

	/**
	 * The sizes before and after are compared, and listeners receive (new, old) only when they
	 * differ.
	 */
	private void autoSize() {
		float oldTextSize = this.textView.getTextSize();
		this.autoSizing = true;
		resizeText(this.textView, this.textPaint, this.minTextSize, this.maxTextSize, this.maxLines, this.precision);
		this.autoSizing = false;
		float newTextSize = this.textView.getTextSize();
		if (newTextSize != oldTextSize) {
			this.notifyListeners(newTextSize, oldTextSize);
		}
	}

	private static void resizeText(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
		// Padding is cleared on every resize, so the text gets the view's full width.
		textView.setPadding(0, 0, 0, 0);
		int width = textView.getWidth();
		// Width is 0 before the first layout, so the size is left unchanged and the layout
		// listener retries later.
		if (width <= 0) {
			return;
		}

		CharSequence text = textView.getText();
		// Applying the transformation makes the measured text match the characters the view
		// actually shows.
		TransformationMethod transformationMethod = textView.getTransformationMethod();
		if (transformationMethod != null) {
			text = transformationMethod.getTransformation(text, textView);
		}

		Context context = textView.getContext();
		Resources systemResources = Resources.getSystem();
		// The rate applies only to single-character or empty text: 0.7 in portrait, 0.5 otherwise
		// or in the layout editor.
		float rate = 0.5F;
		if (!textView.isInEditMode() && AppUtils.isPortrait(context)) {
			rate = 0.7F;
		}
		float initialSize;
		// The arithmetic is integer division. Example: width 300, height 100 and 10 characters
		// give min(30, 50) = 30. A single character in portrait gives 100 × 0.7 = 70.
		if (text.length() > 1) {
			if (textView.getWidth() / text.length() < textView.getHeight() / 2) {
				initialSize = textView.getWidth() / text.length();
			} else {
				initialSize = textView.getHeight() / 2;
			}
		} else {
			if (textView.getWidth() < textView.getHeight()) {
				initialSize = textView.getWidth() * rate;
			} else {
				initialSize = textView.getHeight() * rate;
			}
		}
		float textSize = initialSize;
		// Sizes are applied with unit 0, which is pixels, so these metrics leave the values
		// unchanged.
		DisplayMetrics displayMetrics = context != null ? context.getResources().getDisplayMetrics() : systemResources.getDisplayMetrics();
		// Copying the view's paint keeps its typeface and style for measuring without altering the
		// view's own paint.
		textPaint.set(textView.getPaint());
		textPaint.setTextSize(textSize);
		// The start size is kept when it fits on one line, so text never grows beyond it.
		// Otherwise the search runs between 0 and that size.
		if (textPaint.measureText(text, 0, text.length()) > (float)width || countLines(text, textPaint, textSize, (float)width, displayMetrics) > 1) {
			textSize = searchTextSize(text, textPaint, (float)width, 1, 0.0F, textSize, precision, displayMetrics);
		}

		// Unit 0 means pixels. Example: a search result of 12 with a minimum of 16 sets 16, even
		// if the text then overflows.
		textView.setTextSize(0, textSize < minTextSize ? minTextSize : textSize);
	}

	public static TextAutoSizer attach(TextView textView) {
		return attachWithAttributes(textView, null, 0);
	}

	/**
	 * Attributes are read only when attr is non-null. The defaults are enabled, plus the current
	 * minimum size and precision.
	 */
	public static TextAutoSizer attachWithAttributes(TextView textView, AttributeSet attr, int defStyle) {
		TextAutoSizer textAutoSizer = new TextAutoSizer(textView);
		boolean enabled = true;
		if (attr != null) {
			Context context = textView.getContext();
			int minTextSize = (int)textAutoSizer.getMinTextSize();
			float precision = textAutoSizer.getPrecision();
			TypedArray typedArray = context.obtainStyledAttributes(attr, StyleableRes.AutoSizeText, defStyle, 0);
			enabled = typedArray.getBoolean(StyleableRes.AutoSizeText_enabled, true);
			// getDimensionPixelSize already returns pixels, which matches the pixel unit 0 passed
			// to setMinTextSize below.
			minTextSize = typedArray.getDimensionPixelSize(StyleableRes.AutoSizeText_minTextSize, minTextSize);
			precision = typedArray.getFloat(StyleableRes.AutoSizeText_precision, precision);
			typedArray.recycle();
			// These setters run autoSize right away, even though the sizer is not yet enabled.
			textAutoSizer.setMinTextSize(0, (float)minTextSize).setPrecision(precision);
		}

		// enabled starts false, so enabling registers listeners and sizes immediately, while
		// disabling a fresh instance does nothing.
		textAutoSizer.setEnabled(enabled);
		return textAutoSizer;
	}

	/**
	 * Binary search for the largest text size between the bounds that fits the width in the given number of lines.
	 */
	private static float searchTextSize(CharSequence text, TextPaint textPaint, float width, int maxLines, float lowerBound, float upperBound, float precision, DisplayMetrics displayMetrics) {
		// The middle of the current range is tried as a pixel size.
		float middle = (lowerBound + upperBound) / 2.0F;
		textPaint.setTextSize(TypedValue.applyDimension(0, middle, displayMetrics));
		StaticLayout layout;
		int lineCount = 1;
		// For one line no layout is built, and lineCount stays 1, so only the measured width
		// decides.
		if (maxLines != 1) {
			layout = new StaticLayout(text, textPaint, (int)width, android.text.Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			lineCount = layout.getLineCount();
		} else {
			layout = null;
		}

		// Too many lines means the text is too big: the upper half is dropped, or the lower bound
		// is returned once the range is below precision.
		if (lineCount > maxLines) {
			return upperBound - lowerBound < precision ? lowerBound : searchTextSize(text, textPaint, width, maxLines, lowerBound, middle, precision, displayMetrics);
		} else if (lineCount < maxLines) {
			return searchTextSize(text, textPaint, width, maxLines, middle, upperBound, precision, displayMetrics);
		} else {
			float maxLineWidth = 0.0F;
			if (maxLines == 1) {
				maxLineWidth = textPaint.measureText(text, 0, text.length());
			} else {
				for(int line = 0; line < lineCount; ++line) {
					if (layout.getLineWidth(line) > maxLineWidth) {
						maxLineWidth = layout.getLineWidth(line);
					}
				}
			}

			// Example: bounds 0 and 40 with precision 0.5 stop after 7 halvings, when the range is
			// 0.3125, returning the lower bound.
			if (upperBound - lowerBound < precision) {
				return lowerBound;
			} else if (maxLineWidth > width) {
				return searchTextSize(text, textPaint, width, maxLines, lowerBound, middle, precision, displayMetrics);
			} else if (maxLineWidth < width) {
				return searchTextSize(text, textPaint, width, maxLines, middle, upperBound, precision, displayMetrics);
			} else {
				return middle;
			}
		}
	}

	private static int countLines(CharSequence charSequence, TextPaint textPaint, float textSize, float width, DisplayMetrics metrics) {
		textPaint.setTextSize(TypedValue.applyDimension(0, textSize, metrics));
		// Lays the text out at the given width to count its wrapped lines.
		StaticLayout staticLayout = new StaticLayout(charSequence, textPaint, (int)width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		return staticLayout.getLineCount();
	}

	private static int resolveMaxLines(TextView textView) {
		TransformationMethod transformationMethod = textView.getTransformationMethod();
		// Returns 1 for a single-line transformation, otherwise the view's own max lines.
		return transformationMethod != null && transformationMethod instanceof SingleLineTransformationMethod ? 1 : textView.getMaxLines();
	}

	/**
	 * Listeners are appended without a duplicate check, so one added twice is notified twice.
	 */
	public TextAutoSizer addListener(OnTextSizeChangeListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList();
		}

		this.listeners.add(listener);
		return this;
	}

	public float getMaxTextSize() {
		return this.maxTextSize;
	}

	public float getMinTextSize() {
		return this.minTextSize;
	}

	public float getPrecision() {
		return this.precision;
	}

	private void notifyListeners(float float1, float float2) {
		if (this.listeners != null) {
			Iterator iterator = this.listeners.iterator();
			while(iterator.hasNext()) {
				TextAutoSizer.OnTextSizeChangeListener listener = (TextAutoSizer.OnTextSizeChangeListener)iterator.next();
				listener.onTextSizeChanged(float1, float2);
			}
		}
	}

	private void setBaseTextSizeInternal(float float1) {
		if (this.baseTextSize != float1) {
			this.baseTextSize = float1;
		}
	}

	/**
	 * This setter, and those for the minimum, precision and max lines, re-run autoSize only when
	 * the value changes, whether or not the sizer is enabled.
	 */
	private void setMaxTextSizeInternal(float float1) {
		if (float1 != this.maxTextSize) {
			this.maxTextSize = float1;
			this.autoSize();
		}
	}

	private void setMinTextSizeInternal(float float1) {
		if (float1 != this.minTextSize) {
			this.minTextSize = float1;
			this.autoSize();
		}
	}

	/**
	 * No-op when the state is unchanged. Disabling detaches both listeners and restores the base
	 * size in pixels.
	 */
	public TextAutoSizer setEnabled(boolean boolean1) {
		if (this.enabled != boolean1) {
			this.enabled = boolean1;
			if (boolean1) {
				this.textView.addTextChangedListener(this.textWatcher);
				this.textView.addOnLayoutChangeListener(this.layoutListener);
				this.autoSize();
			} else {
				this.textView.removeTextChangedListener(this.textWatcher);
				this.textView.removeOnLayoutChangeListener(this.layoutListener);
				this.textView.setTextSize(0, this.baseTextSize);
			}
		}

		return this;
	}

	public TextAutoSizer setMaxLines(int i) {
		if (this.maxLines != i) {
			this.maxLines = i;
			this.autoSize();
		}

		return this;
	}

	public TextAutoSizer setMaxTextSize(int unit, float size) {
		Context context = this.textView.getContext();
		Resources systemResources = Resources.getSystem();
		// Example: setMaxTextSizeSp(20) at a scaled density of 2 stores 40 px.
		float textSize = TypedValue.applyDimension(unit, size, context != null ? context.getResources().getDisplayMetrics() : systemResources.getDisplayMetrics());
		this.setMaxTextSizeInternal(textSize);
		return this;
	}

	public TextAutoSizer setMaxTextSizeSp(float size) {
		// Unit 1 is sp.
		return this.setMaxTextSize(1, size);
	}

	public TextAutoSizer setMinTextSize(int unit, float size) {
		Context context = this.textView.getContext();
		Resources systemResources = Resources.getSystem();
		this.setMinTextSizeInternal(TypedValue.applyDimension(unit, size, context != null ? context.getResources().getDisplayMetrics() : systemResources.getDisplayMetrics()));
		return this;
	}

	public TextAutoSizer setPrecision(float float1) {
		if (this.precision != float1) {
			this.precision = float1;
			this.autoSize();
		}

		return this;
	}

	/**
	 * Only stores the base size for the next disable and does not resize. Calls made during
	 * autoSize are ignored.
	 */
	public void setBaseTextSize(int unit, float size) {
		if (!this.autoSizing) {
			Context context = this.textView.getContext();
			Resources systemResources = Resources.getSystem();
			this.setBaseTextSizeInternal(TypedValue.applyDimension(unit, size, context != null ? context.getResources().getDisplayMetrics() : systemResources.getDisplayMetrics()));
		}
	}

	private class AutoSizeTextWatcher implements TextWatcher {
		public void afterTextChanged(Editable editable) {
		}

		public void beforeTextChanged(CharSequence text, int start, int count, int after) {
		}

		/**
		 * Every text change resizes synchronously on the calling thread.
		 */
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			triggerAutoSize(TextAutoSizer.this);
		}
	}

	private class AutoSizeLayoutListener implements View.OnLayoutChangeListener {
		/**
		 * Fires on each layout change, including the first real width after a 0-width pass.
		 */
		public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			triggerAutoSize(TextAutoSizer.this);
		}
	}

	/**
	 * Receives the new and old sizes, both in pixels.
	 */
	public interface OnTextSizeChangeListener {
		void onTextSizeChanged(float textSize, float oldTextSize);
	}
}
