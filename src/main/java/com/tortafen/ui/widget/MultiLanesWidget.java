package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The navigation screen's lane guide; the screen only shows and hides it.
 */
public class MultiLanesWidget extends LinearLayout {
    public MultiLanesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
