package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The navigation screen's panel for the camera view ahead; the screen only shows and hides it.
 */
public class CctvPanelView extends FrameLayout {
    public CctvPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
