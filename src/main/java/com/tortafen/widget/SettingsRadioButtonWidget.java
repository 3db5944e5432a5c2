/*
 * Settings row with a radio button: it inflates a layout with the same part ids as
 * SettingsButtonWidget plus a RadioButton, and tapping the row's container toggles the radio. Both
 * constructors run initView, which inflates, looks up views and binds the container click, in that
 * order. Only the attribute constructor then applies XML attributes. With no edit-mode checks,
 * inflation and UtilityApi calls also run in the layout editor. Check changes are reported through
 * the radio button's own listener.
 */
package com.tortafen.widget;

import app.res2.DimenIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.StyleableRes;
import app.res.DrawableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.api.utility.UtilityApi;

public class SettingsRadioButtonWidget extends LinearLayout {
    ImageView leftIconView;
    TextView titleView;
    TextView subTitleView;
    TextView summaryView;
    ImageView rightIconView;
    LinearLayout container;
    RelativeLayout contentLayout;
    /**
     * Looked up by bindViews and toggled by clicks on the container.
     */
    RadioButton radioButton;

    public SettingsRadioButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        readAttributes(context, attrs);
    }

    public SettingsRadioButtonWidget(Context context) {
        super(context);
        initView();
    }

    private void bindViews() {
        container = (LinearLayout) this
                .findViewById(ResourceIds.settings_container);
        contentLayout = (RelativeLayout) this
                .findViewById(ResourceIds.settings_content);
        leftIconView = (ImageView) this
                .findViewById(ResourceIds.settings_left_icon);
        titleView = (TextView) this
                .findViewById(ResourceIds.settings_title);
        subTitleView = (TextView) this
                .findViewById(ResourceIds.settings_sub_title);
        summaryView = (TextView) this
                .findViewById(ResourceIds.settings_summary);
        rightIconView = (ImageView) this
                .findViewById(ResourceIds.settings_right_icon);
        radioButton = (RadioButton) this
                .findViewById(ResourceIds.settings_radio_button);
    }

    /**
     * bindViews must run after inflation and before bindClick, since bindClick uses the container
     * and radio it finds.
     */
    private void initView() {
        addContentView();
        bindViews();
        bindClick();
        setClickable(true);
    }

    private void addContentView() {
        final LayoutInflater inflate = LayoutInflater.from(getContext());
        final View view = inflate.inflate(LayoutIds.settings_radio_button_widget, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, wrapped height.
        view.setLayoutParams(new LayoutParams(-1, -2));
        addView(view);
    }

    private void applyDividerStyle(int background, int margin, float transparency){
        ImageView dividerView = (ImageView) findViewById(ResourceIds.settings_divider);
        // LayoutParams resolves to LinearLayout.LayoutParams because the class extends
        // LinearLayout, so the divider's parent must be a LinearLayout.
        LayoutParams dividerParams = (LayoutParams) dividerView.getLayoutParams();
        dividerParams.setMargins(margin, 0, 0, 0);
        dividerView.setBackgroundResource(background);
        dividerView.setLayoutParams(dividerParams);
        dividerView.setAlpha(transparency);
    }

    /**
     * Toggling fires any OnCheckedChangeListener set on the radio. RadioButton.toggle only checks
     * an unchecked radio; it does not uncheck one that is already checked.
     */
    private void bindClick() {
        container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                radioButton.toggle();
            }
        });
    }

    public void applyDimmedStyle(){
        // Dimmed divider at 0.4 alpha, indented by the settings_divider_margin dimension truncated
        // to whole pixels.
        applyDividerStyle(DrawableIds.settings_divider_dimmed, (int)getResources().getDimension(DimenIds.settings_divider_margin), 0.4F);
    }

    public void setDefaultPadding() {
        // 20 raw pixels on each side, not scaled for screen density.
        contentLayout.setPadding(20, 20, 20, 20);
    }

    /**
     * Same attribute handling as SettingsButtonWidget, except strings are always checked with
     * UtilityApi.isValidString. Absent resource ids (0) are skipped, and the TypedArray is
     * recycled afterward.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableRes.SettingsWidget);
        String value = a.getString(StyleableRes.SettingsWidget_title);
        if (UtilityApi.isValidString(value)) {
            setTitle(value);
        }
        value = a.getString(StyleableRes.SettingsWidget_subTitle);
        if (UtilityApi.isValidString(value)) {
            setSubTitle(value);
        }
        int valueId = a.getResourceId(StyleableRes.SettingsWidget_leftIcon, 0);
        if (valueId != 0) {
            setLeftIcon(valueId);
        }
        valueId = a.getResourceId(StyleableRes.SettingsWidget_rightIcon, 0);
        if (valueId != 0) {
            setRightIcon(valueId);
        }

        valueId = a.getResourceId(StyleableRes.SettingsWidget_background, 0);
        if (valueId != 0) {
            setBackgroundResource(valueId);
        }

        boolean boolValue = a.getBoolean(StyleableRes.SettingsWidget_dimmed, false);
        if (boolValue) {
            applyDimmedStyle();
        }

        a.recycle();
    }

    public void setWidgetLayoutParams(LayoutParams params) {
        contentLayout.setLayoutParams(params);
    }

    public void setTitle(String str) {
        titleView.setText(str);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setSubTitleSize(float size) {
        subTitleView.setTextSize(size);
    }

    /**
     * Text that fails the check hides the subtitle as INVISIBLE, which keeps its space.
     */
    public void setSubTitle(String str) {
        if (UtilityApi.isValidString(str)) {
            subTitleView.setVisibility(TextView.VISIBLE);
            subTitleView.setText(str);
        } else {
            subTitleView.setVisibility(TextView.INVISIBLE);
        }
    }

    /**
     * Makes the summary visible even for empty text.
     */
    public void setSummary(String str) {
        summaryView.setVisibility(TextView.VISIBLE);
        summaryView.setText(str);
    }

    public void setLeftIcon(int resid) {
        leftIconView.setImageResource(resid);

    }

    public void setRightIcon(int resid) {
        rightIconView.setImageResource(resid);
    }

    /**
     * Holds the icon area at its current size; before layout both values are 0, so nothing is
     * held.
     */
    public void setRightFixedSizeIcon(int resid) {
        int w = rightIconView.getWidth();
        int h = rightIconView.getHeight();
        setRightIcon(resid);
        rightIconView.setMinimumHeight(h);
        rightIconView.setMinimumWidth(w);
    }

    /**
     * Redirected to the inner content layout, as the background attribute also is.
     */
    @Override
    public void setBackgroundResource(int resid) {
        contentLayout.setBackgroundResource(resid);
    }

    /**
     * input is unboxed, so it must not be null.
     */
    public void setChecked(Boolean input) {
        radioButton.setChecked(input);
    }

    /**
     * Set on the radio itself, so it also fires for toggles caused by container clicks.
     */
    public void setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener listener) {
        radioButton.setOnCheckedChangeListener(listener);
    }
}
