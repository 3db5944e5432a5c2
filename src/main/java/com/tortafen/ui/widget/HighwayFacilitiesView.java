package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The navigation screen's row of the next highway facilities; the screen only shows and hides it.
 */
public class HighwayFacilitiesView extends LinearLayout {
    public HighwayFacilitiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
