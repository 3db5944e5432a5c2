package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The navigation screen's rows of the next highway facilities, which the screen fills during guidance; a tap on
 * them opens the list of all those ahead.
 */
public class HighwayFacilitiesView extends LinearLayout {
    public HighwayFacilitiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
