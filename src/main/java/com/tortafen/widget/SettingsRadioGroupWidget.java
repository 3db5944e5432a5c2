/*
 * Hosts a radio group that inflates a fixed layout as its first child and keeps its own list of
 * registered SettingsRadioButtonWidget entries. Buttons join the list through addButton or
 * registerButton, and setOtherRadioButtonUncheck walks that list to clear every entry but one.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import app.res2.LayoutIds;
import app.res2.StyleableRes;

import java.util.ArrayList;

public class SettingsRadioGroupWidget extends RadioGroup {

	/**
	 * Only registerButton adds to this list, so every entry is a SettingsRadioButtonWidget and the
	 * cast in getRadioButton holds.
	 */
	private ArrayList buttons;

	public SettingsRadioGroupWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		initChildren();
		applyAttributes(context, attrs);
	}

	private SettingsRadioButtonWidget getRadioButton(int index) {
		return (SettingsRadioButtonWidget) buttons.get(index);
	}

	private void initChildren() {
		addLayoutView();
		buttons = new ArrayList();
	}

	private void addLayoutView() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(LayoutIds.setting_radiobtn_group,
				null);

		addView(contentView);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				StyleableRes.SettingsWidget);

		int bgResId = typedArray.getResourceId(
				StyleableRes.SettingsWidget_android_background, 0);
		if (bgResId != 0) {
			this.setBackgroundResource(bgResId);
		}
		typedArray.recycle();
	}

	private int getButtonCount() {
		return buttons.size();
	}

	public void addButton(SettingsRadioButtonWidget button) {
		this.addView(button);
		this.registerButton(button);
	}

	public void registerButton(SettingsRadioButtonWidget button) {
		this.buttons.add(button);
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
	}

	/**
	 * Unchecks every registered button except the given index; with three buttons and index 1,
	 * buttons 0 and 2 are cleared, while an index outside the list, such as -1, clears them all.
	 */
	public void setOtherRadioButtonUncheck(int uncheckIndex) {
		for (int i = 0; i < this.getButtonCount(); ++i) {

			if (i != uncheckIndex) {

				this.getRadioButton(i).setChecked(false);
			}
		}
	}
}
