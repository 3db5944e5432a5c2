package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The large form of the speed alert that the navigation screen's layout can hold.
 */
public class LargeSpeedAlertView extends SpeedAlertView {
    public LargeSpeedAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
