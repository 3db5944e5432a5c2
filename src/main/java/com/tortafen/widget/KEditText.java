package com.tortafen.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A search field with a clear icon at its right end: the icon shows while the field holds text,
 * and the screens empty the field when a touch is lifted on it.
 */
public class KEditText extends EditText {
    public KEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the clear icon when the field holds text and hides it when it is empty.
     */
    public static void updateClearIcon(Context context, EditText editText) {
        Drawable icon = null;
        if (editText.length() > 0) {
            icon = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        Drawable[] drawables = editText.getCompoundDrawablesRelative();
        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], icon, drawables[3]);
    }

    /**
     * True when the touch is lifted on the clear icon: the icon shows and the touch is within its
     * width from the field's right edge, padding included.
     */
    public static boolean isClearIconTouched(EditText editText, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        Drawable icon = editText.getCompoundDrawablesRelative()[2];
        if (icon == null) {
            return false;
        }
        int iconStart = editText.getWidth() - editText.getPaddingRight() - icon.getBounds().width();
        return event.getX() >= iconStart;
    }
}
