/*
 * Composite settings row: a LinearLayout that inflates a layout with left icon, title, subtitle,
 * summary, right icon and divider, fills these from XML attributes, and offers setters for each.
 * The constructor runs initView (inflate, look up views, make clickable) before readAttributes,
 * because the setters it triggers write into the looked-up views. Clicks bypass the normal click
 * path: setOnClickListener only stores the listener, and dispatchTouchEvent calls it when the
 * finger lifts. In the layout editor nothing is inflated, so the view fields stay null there.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.api.utility.UtilityApi;

public class SettingsButtonWidget extends LinearLayout {
    ImageView leftIconView;
    TextView titleView;
    TextView subTitleView;
    TextView summaryView;
    ImageView rightIconView;

    /**
     * Set by setOnClickListener and invoked from dispatchTouchEvent.
     */
    OnClickListener l;
    LinearLayout container;
    RelativeLayout contentLayout;

    public SettingsButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // No layout is inflated in edit mode, so there are no views to apply attributes to.
        if (!isInEditMode())
            readAttributes(context, attrs);
    }

    /**
     * Try to avoid calling some of UtilityApi stuff in editmode
     */
    private boolean hasText(String str) {
        if (isInEditMode())
            return str != null && !str.isEmpty();
        return UtilityApi.isValidString(str);
    }

    /**
     * Looks up the inflated row's parts by id; the divider is looked up separately when styled.
     */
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
    }

    /**
     * Inflation must come before bindViews, or every lookup returns null.
     */
    private void initView() {
        addContentView();
        bindViews();
        setClickable(true);
    }

    private void addContentView() {
        // Skip inflating the layout in edit mode
        if (isInEditMode())
            return;

        final LayoutInflater inflate = LayoutInflater.from(getContext());
        // Inflated without a parent, then added at full width and wrapped height.
        final View view = inflate.inflate(LayoutIds.settings_button_widget, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(view);
    }

    /**
     * Indents the divider from the left by margin pixels, replaces its background and sets its
     * alpha from 0 to 1. The divider's parent must be a LinearLayout for the params cast to hold.
     */
    private void applyDividerStyle(int background, int margin,
                                   float transparency) {
        ImageView dividerView = (ImageView) findViewById(ResourceIds.settings_divider);
        LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) dividerView
                .getLayoutParams();
        dividerParams.setMargins(margin, 0, 0, 0);
        dividerView.setBackgroundResource(background);
        dividerView.setLayoutParams(dividerParams);
        dividerView.setAlpha(transparency);
    }

    public void applyDimmedStyle() {
        // Dimmed divider at 0.4 alpha, indented by the settings_divider_margin dimension truncated
        // to whole pixels.
        applyDividerStyle(DrawableIds.settings_divider_dimmed, (int)getResources().getDimension(DimenIds.settings_divider_margin), 0.4F);
    }

    /**
     * Only values that are present are applied: empty strings and a resource id of 0 (attribute
     * absent) are skipped, so the layout's defaults stay. The TypedArray is recycled at the end
     * and must not be used after that.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableRes.SettingsWidget);
        String value = a.getString(StyleableRes.SettingsWidget_title);
        if (hasText(value)) {
            setTitle(value);
        }
        value = a.getString(StyleableRes.SettingsWidget_subTitle);
        if (hasText(value)) {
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

    /**
     * Applies to the inner content layout, not to this widget.
     */
    public void setWidgetLayoutParams(LinearLayout.LayoutParams params) {
        contentLayout.setLayoutParams(params);
    }

    public void setTitle(String str) {
        titleView.setText(str);
    }

    public void setTitle(int rid) {
        titleView.setText(rid);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setSubTitleSize(float size) {
        subTitleView.setTextSize(size);
    }

    /**
     * Null or empty text hides the subtitle as INVISIBLE, which keeps its space in the layout.
     */
    public void setSubTitle(String str) {
        if (hasText(str)) {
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

    /**
     * color is a color resource id, not a color value; a failed lookup is printed and the previous
     * color stays.
     */
    public void setSummaryColor(int color) {
        if (summaryView != null) {
            try {
                summaryView.setTextColor(getResources().getColor(color));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setLeftIcon(int resid) {
        leftIconView.setImageResource(resid);

    }

    public void setRightIcon(int resid) {
        rightIconView.setImageResource(resid);
    }

    /**
     * Reads the current size before the new image changes it, then sets that size as the minimum
     * so the icon area does not shrink. Before layout both values are 0, so nothing is held.
     */
    public void setRightFixedSizeIcon(int resid) {
        int w = rightIconView.getWidth();
        int h = rightIconView.getHeight();
        setRightIcon(resid);
        rightIconView.setMinimumHeight(h);
        rightIconView.setMinimumWidth(w);
    }

    /**
     * Redirected to the content layout, so backgrounds from code and from the background attribute
     * both land on the inner row.
     */
    @Override
    public void setBackgroundResource(int resid) {
        contentLayout.setBackgroundResource(resid);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.l = l;
    }

    public void hideRightIcon() {
        rightIconView.setVisibility(ImageView.GONE);
    }

    /**
     * Pressed state is set on ACTION_DOWN, and the stored listener fires on each ACTION_UP
     * wherever the finger lifts. The event is then passed on to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            setPressed(true);
        } else if (action == MotionEvent.ACTION_UP) {
            if (l != null) {
                l.onClick(this);
            }
        }

        return super.dispatchTouchEvent(e);
    }
}
