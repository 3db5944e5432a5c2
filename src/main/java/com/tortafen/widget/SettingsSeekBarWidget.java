/*
 * Builds a settings row with icon, title, subtitle and seek bar by inflating a layout into this
 * LinearLayout, then fills it from the SettingsWidget styled attributes. The constructor must
 * inflate and look up the child views before reading attributes, because each setter writes to
 * those cached views. Callers reach the seek bar through getSeekBar, and the background is drawn
 * on the inner container rather than on this view.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortafen.api.utility.UtilityApi;

import app.res2.DimenIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.StyleableRes;

import sharedres.DrawableIds;

public class SettingsSeekBarWidget extends LinearLayout {

	RelativeLayout container;
	ImageView icon;
	TextView titleView;
	TextView subTitleView;
	SeekBar seekBar;

	public SettingsSeekBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
		applyAttributes(context, attrs);
	}

	private void findViews() {
		container = (RelativeLayout) this
				.findViewById(ResourceIds.rlSettingsContainer);
		icon = (ImageView) this.findViewById(ResourceIds.ivLeftIcon);
		titleView = (TextView) this.findViewById(ResourceIds.tvTitle);
		subTitleView = (TextView) this.findViewById(ResourceIds.tvSubTitle);
		seekBar =  (SeekBar) this.findViewById(ResourceIds.seekBar);
	}

	private void initViews() {

		addContentView();
		findViews();
	}

	private void addContentView() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(LayoutIds.setting_seekbar, null);
		contentView
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(contentView);
	}

	/**
	 * Sets the left margin, background drawable and alpha of the ivSettingsIcon view; the cast
	 * requires that view's parent to be a LinearLayout.
	 */
	private void applyIconStyle(int resId, int marginLeft, float opacity) {

		ImageView ivSettingsIcon = (ImageView) SettingsSeekBarWidget.this
				.findViewById(ResourceIds.ivSettingsIcon);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivSettingsIcon
				.getLayoutParams();
		params.setMargins(marginLeft, 0, 0, 0);
		ivSettingsIcon.setBackgroundResource(resId);
		ivSettingsIcon.setLayoutParams(params);
		ivSettingsIcon.setAlpha(opacity);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				StyleableRes.SettingsWidget);

		String optionTitle = typedArray
				.getString(StyleableRes.SettingsWidget_optionTitle);
		if ( UtilityApi.isValidString( optionTitle ))
			this.setTitle(optionTitle);

		String optionSubTitle = typedArray
				.getString(StyleableRes.SettingsWidget_optionSubTitle);
		if ( UtilityApi.isValidString( optionSubTitle ))
			this.setSubTitle(optionSubTitle);

		int leftIconResId = typedArray.getResourceId(
				StyleableRes.SettingsWidget_leftIcon, 0);
		// A resource id of 0 is the default returned when the attribute is absent, so no icon is
		// set then.
		if (leftIconResId != 0)
			this.setLeftIcon(leftIconResId);

		int bgResId = typedArray.getResourceId(
				StyleableRes.SettingsWidget_android_background, 0);
		if (bgResId != 0) {
			this.setBackgroundResource(bgResId);
		}

		boolean isDefaultIcon = typedArray.getBoolean(
				StyleableRes.SettingsWidget_isDefaultIcon, false);
		if (isDefaultIcon) {
			applyDefaultIcon();
		}

		typedArray.recycle();
	}

	public void applyDefaultIcon() {

		int resId = DrawableIds.default_settings_icon;
		// getDimension returns pixels as a float; the cast below truncates it, so 12.75 becomes a
		// 12 pixel margin, and the icon is drawn at 0.4 opacity.
		float margin = getResources().getDimension(DimenIds.settings_icon_margin);
		this.applyIconStyle(resId, (int) margin, 0.4f);
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	/**
	 * Applies the background to the inner container instead of this view, so the attribute read in
	 * applyAttributes lands on the inflated row.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		container.setBackgroundResource(resid);
	}

	public void setLeftIcon(int resid) {
		icon.setImageResource(resid);
	}

	public void setSubTitle(String text) {
		// When UtilityApi.isValidString rejects the text, the view is made INVISIBLE rather than
		// GONE, so it keeps its space and its previous text.
		if ( UtilityApi.isValidString( text )) {
			subTitleView.setVisibility(VISIBLE);
			subTitleView.setText(text);
		}
		else {
			// Set visibility to 'invisible', don't change the default color as well.
			subTitleView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * TextView.setTextSize(float) reads the value in scaled pixels.
	 */
	public void setSubTitleSize(float textSizeInDp) {
		subTitleView.setTextSize(textSizeInDp);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleSize(float textSizeInDp) {
		titleView.setTextSize(textSizeInDp);
	}

	/**
	 * Replaces the inner container's layout params, not this widget's own.
	 */
	public void setWidgetLayoutParams(LinearLayout.LayoutParams params){

		container.setLayoutParams(params);
	}
}
