/*
 * Builds a settings row with left and right icons, title, subtitle, summary and a Switch, inflated
 * into this LinearLayout and filled from SettingsWidget styled attributes. A click on the inflated
 * root toggles the switch, and callers watch changes through setOnCheckedChangeListener, which is
 * passed straight to the Switch. Child lookups must finish before attributes are applied, since
 * each setter writes to the cached views; enabled state and background both belong to inner views
 * rather than this one.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tortafen.api.utility.UtilityApi;

import app.res2.DimenIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.StyleableRes;

import sharedres.DrawableIds;

public class SettingsSwitchWidget extends LinearLayout {

	LinearLayout root;
	RelativeLayout container;
	ImageView leftIcon;
	TextView titleView;
	TextView subTitleView;
	TextView summaryView;
	ImageView rightIcon;
	Switch switchView;

	public SettingsSwitchWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
		applyAttributes(context, attrs);
	}

	private void findViews() {
		root = (LinearLayout) this
				.findViewById(ResourceIds.llSettingsRoot);
		container = (RelativeLayout) this
				.findViewById(ResourceIds.rlSettingsContainer);
		leftIcon = (ImageView) this.findViewById(ResourceIds.ivLeftIcon);
		titleView = (TextView) this.findViewById(ResourceIds.tvTitle);
		subTitleView = (TextView) this.findViewById(ResourceIds.tvSubTitle);
		summaryView = (TextView) this.findViewById(ResourceIds.tvSummary);
		rightIcon = (ImageView) this.findViewById(ResourceIds.ivRightIcon);
		switchView = (Switch) this.findViewById(ResourceIds.switchSettings);
	}

	private void initViews() {

		addContentView();
		findViews();

		// Listens on the root found by findViews, so a tap anywhere on the row flips the switch
		// and, through it, fires any checked-change listener.
		initClickListener();
		setClickable( true );
	}

	private void addContentView() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(LayoutIds.setting_switch, null);
		contentView
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(contentView);
	}

	/**
	 * Sets the left margin, background drawable and alpha of ivSettingsIcon; its layout params are
	 * cast to LinearLayout.LayoutParams, so its parent must be a LinearLayout.
	 */
	private void applyIconStyle(int resId, int marginLeft, float opacity) {

		ImageView ivSettingsIcon = (ImageView) SettingsSwitchWidget.this
				.findViewById(ResourceIds.ivSettingsIcon);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivSettingsIcon
				.getLayoutParams();
		params.setMargins(marginLeft, 0, 0, 0);
		ivSettingsIcon.setBackgroundResource(resId);
		ivSettingsIcon.setLayoutParams(params);
		ivSettingsIcon.setAlpha(opacity);
	}

	private void initClickListener() {

		root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchView.toggle();
			}
		});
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
		if (leftIconResId != 0)
			this.setLeftIcon(leftIconResId);

		int rightIconResId = typedArray.getResourceId(
				StyleableRes.SettingsWidget_rightIcon, 0);
		if (rightIconResId != 0)
			this.setRightIcon(rightIconResId);

		int bgResId = typedArray.getResourceId(
				StyleableRes.SettingsWidget_android_background, 0);
		// 0 is the default for a missing background attribute; a real id goes through the override
		// below onto the container.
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
		// getDimension returns pixels as a float, truncated here, and the icon is drawn at 0.4
		// opacity.
		int margin = (int) getResources().getDimension(DimenIds.settings_icon_margin);
		this.applyIconStyle(resId, margin, 0.4f);
	}
	
	/**
	 * Reports the Switch's enabled state, not this layout's, so setEnabled on this widget does not
	 * change what this returns.
	 */
	@Override
	public boolean isEnabled() {
		return switchView.isEnabled();
	}

	@Override
	public void setBackgroundResource(int resid) {
		container.setBackgroundResource(resid);
	}

	/**
	 * Passing null throws on unboxing, since Switch.setChecked takes a primitive boolean.
	 */
	public void setChecked(Boolean check) {
		switchView.setChecked(check);
	}

	public void setLeftIcon(int resid) {
		leftIcon.setImageResource(resid);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		switchView.setOnCheckedChangeListener(listener);
	}

	/**
	 * Reads the current size before swapping the image and then sets it as the minimum, so the new
	 * icon cannot shrink the slot; before the first layout both sizes are 0 and the minimums add
	 * no constraint.
	 */
	public void setRightFixedSizeIcon(int resid) {

		int width = rightIcon.getWidth();
		int height = rightIcon.getHeight();

		setRightIcon(resid);

		// to keep the space to show the right icon.
		rightIcon.setMinimumHeight(height);
		rightIcon.setMinimumWidth(width);
	}

	public void setRightIcon(int resid) {
		rightIcon.setImageResource(resid);
	}

	/**
	 * Rejected text hides the subtitle as INVISIBLE, keeping its space and its old text.
	 */
	public void setSubTitle(String text) {
		if ( UtilityApi.isValidString( text )) {
			subTitleView.setVisibility(VISIBLE);
			subTitleView.setText(text);
		}
		else {
			// Set visibility to 'invisible', don't change the default color as well.
			subTitleView.setVisibility(INVISIBLE);
		}
	}
	
	public void setSubTitleSize(float textSizeInDp) {
		subTitleView.setTextSize(textSizeInDp);
	}

	/**
	 * @param summary
	 *            : showing the summary of the switch
	 */
	public void setSummary(String summary) {
		// Always shows the summary, even for an empty string; nothing in this class hides it
		// again.
		summaryView.setVisibility(VISIBLE);
		summaryView.setText(summary);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setTitleSize(float textSizeInDp) {
		titleView.setTextSize(textSizeInDp);
	}

	public void setWidgetLayoutParams(LinearLayout.LayoutParams params){
		
		container.setLayoutParams(params);
	}
}
