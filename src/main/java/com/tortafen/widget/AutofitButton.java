package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import me.grantland.widget.a_2;

/**
 * A keyboard side button whose text shrinks to fit its width, through the autofit helper.
 */
public class AutofitButton extends Button {
    public AutofitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        a_2.e(this, attrs, 0);
    }
}
