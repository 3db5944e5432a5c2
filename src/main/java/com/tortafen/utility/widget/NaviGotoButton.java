/*
 * Button that picks its label from an integer type: 0 shows one label, 1 to 3 show the alternate
 * label, and any other value leaves the text unchanged.
 */
package com.tortafen.utility.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tortafen.widget.DrawableButton;

import app.res2.ResourceIds2;

public class NaviGotoButton extends DrawableButton {

	/**
	 * The label is applied only by setType, so until it is called the text comes from the layout.
	 */
	int type = 0;

	public NaviGotoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	void updateLabel() {
		switch(type) {
			case 0:
				setText(ResourceIds2.naviGotoLabel);
				break;
			case 1:
				setText(ResourceIds2.naviGotoAltLabel);
				break;
			case 2:
				setText(ResourceIds2.naviGotoAltLabel);
				break;
			case 3:
				setText(ResourceIds2.naviGotoAltLabel);
				break;

		}
	}

	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
		updateLabel();
	}
}
