/*
 * Builds a checkable settings row whose check icon shows or hides as its checked flag flips. It
 * replaces the normal View click handling: setOnClickListener only stores the listener, and
 * dispatchTouchEvent invokes it on each ACTION_UP. By default that stored listener calls
 * toggleChecked, so a caller who sets its own listener replaces the toggling and must update the
 * checked state itself.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.api.utility.UtilityApi;

import app.res2.DimenIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.StyleableRes;

public class SettingsSelectButtonWidget extends LinearLayout {

	TextView titleView;
	TextView subTitleView;
	ImageView icon;

	boolean checked;

	OnClickListener clickListener;

	public SettingsSelectButtonWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
		applyAttributes(context, attrs);
	}

	private void findViews() {
		titleView = (TextView) findViewById(ResourceIds.tvTitle);
		subTitleView = (TextView) findViewById(ResourceIds.tvSubTitle);
		icon = (ImageView) findViewById(ResourceIds.ivCheckIcon);
	}

	private void initViews() {

		addContentView();

		findViews();

		// Stores the toggle listener through the overridden setOnClickListener, so it lands in
		// clickListener rather than in View's own click handling.
		initClickListener();
		
		setClickable( true );
	}

	private void addContentView() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(LayoutIds.setting_select_btn, null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(contentView);
	}

	private void initClickListener() {

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleChecked();

			}
		});
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				StyleableRes.SettingsWidget);

		String optionTitle = typedArray
				.getString(StyleableRes.SettingsWidget_optionTitle);
		String optionSubTitle = typedArray
				.getString(StyleableRes.SettingsWidget_optionSubTitle);

		// In the layout editor, title and subtitle are set without the validity check and the rest
		// is skipped, including the icon margin and color; the array is recycled before the early
		// return.
		if (this.isInEditMode()) {
			setTitle(optionTitle);
			setSubTitle(optionSubTitle);
			typedArray.recycle();
			return;
		}

		if ( UtilityApi.isValidString( optionTitle ))
			this.setTitle(optionTitle);
		if ( UtilityApi.isValidString( optionSubTitle ))
			this.setSubTitle(optionSubTitle);

		// Check whether to enable the default icon.
		boolean isDefaultIcon = typedArray.getBoolean(
				StyleableRes.SettingsWidget_isDefaultIcon, false);
		if (isDefaultIcon) {
			applyIconMargin();
		}

		// Sub title color
		int subTitleColor = typedArray.getColor(
				StyleableRes.SettingsWidget_subTitleColor, 0);
		typedArray.recycle();
		if (subTitleColor != 0) {
			setSubTitleColor(subTitleColor);
		}
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * The stored listener runs on each ACTION_UP before the event goes on to the children via
	 * super; ACTION_DOWN only marks the view pressed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			this.setPressed(true);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {

			if (clickListener != null) {

				clickListener.onClick(this);
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only shifts ivSettingsIcon by the settings_icon_margin dimension, truncated to whole pixels;
	 * unlike the seek bar and switch rows, it sets no drawable or alpha here.
	 */
	public void applyIconMargin() {

		ImageView ivSettingsIcon = (ImageView) SettingsSelectButtonWidget.this
				.findViewById(ResourceIds.ivSettingsIcon);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivSettingsIcon
				.getLayoutParams();
		int margin = (int) getResources().getDimension(DimenIds.settings_icon_margin);
		params.setMargins(margin, 0, 0, 0);
		ivSettingsIcon.setLayoutParams(params);
	}

	public void toggleChecked() {
		setChecked(!checked);
	}

	public void setChecked(boolean check) {
		checked = check;

		if (check) {

			icon.setVisibility(VISIBLE);
		} else {
			icon.setVisibility(INVISIBLE); // Don't release the space but hide it
		}
	}

	/**
	 * Keeps the listener in clickListener and does not pass it to View, so it fires from
	 * dispatchTouchEvent alone.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}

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

	public void setSubTitleColor(int color) {
		subTitleView.setTextColor(color);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
