package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The navigation screen's panel for the camera ahead: it names the camera, and the screen shows and hides it.
 */
public class CctvPanelView extends FrameLayout {
    private final TextView nameText;

    public CctvPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameText = new TextView(context);
        addView(nameText);
    }

    public void setCameraName(String name) {
        nameText.setText(name);
    }
}
