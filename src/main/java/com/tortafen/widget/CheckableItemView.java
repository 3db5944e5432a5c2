/*
 * A list row that shows a title, an optional subtitle, an optional icon and a check mark that
 * flips on each tap. The constructor inflates a child layout, looks up its views, then registers a
 * toggle listener through the overridden setOnClickListener, which only stores it in
 * clickListener. Because that listener never reaches the base class, the touch override is what
 * fires it, so a caller who sets its own listener replaces the toggle behaviour.
 */
package com.tortafen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import com.tortafen.api.utility.UtilityApi;

public class CheckableItemView extends LinearLayout {
    /**
     * Set during construction to the toggle listener; dispatchTouchEvent is the only place it is
     * called.
     */
    View.OnClickListener clickListener;
    boolean checked;
    TextView titleView;
    TextView subtitleView;
    ImageView checkImage;
    ImageView iconImage;

    public CheckableItemView(Context context) {
        super(context);
        this.init();
    }

    private void findViews() {
        this.titleView = (TextView) this.findViewById(ResourceIds.checkable_item_title);
        this.subtitleView = (TextView) this.findViewById(ResourceIds.checkable_item_subtitle);
        this.checkImage = (ImageView) this.findViewById(ResourceIds.checkable_item_check);
        this.iconImage = (ImageView) this.findViewById(ResourceIds.checkable_item_icon);
    }

    private void init() {
        // The layout must be added before findViews, since every lookup searches the children it
        // brings in.
        this.addLayout();
        this.findViews();
        this.setupClick();
        this.setClickable(true);
    }

    private void addLayout() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View view = inflater.inflate(LayoutIds.checkable_item_view, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        view.setLayoutParams(new LayoutParams(-1, -2));
        this.addView(view);
    }

    private void setupClick() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
    }

    // The stored click listener is invoked on ACTION_UP.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; in both cases the event still goes on to the
        // base class afterwards.
        if (ev.getAction() == 0) {
            this.setPressed(true);
        } else if (ev.getAction() == 1 && this.clickListener != null) {
            this.clickListener.onClick(this);
        }

        return super.dispatchTouchEvent(ev);
    }

    public void toggle() {
        this.setChecked(!this.checked);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            this.checkImage.setVisibility(0);
        } else {
            // 4 is INVISIBLE, so the check mark keeps its space and the row layout doesn't shift
            // when toggled; 0 is VISIBLE.
            this.checkImage.setVisibility(4);
        }

    }

    public void setIcon(int id) {
        // Unlike the other setters, this one tolerates a layout without an icon view.
        if (this.iconImage != null) {
            this.iconImage.setVisibility(0);
            this.iconImage.setImageResource(id);
        }

    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Doesn't call super, so the base View never holds a listener, and replacing this one
        // drops the built-in toggle.
        this.clickListener = listener;
    }

    public void setSubTitle(String sub) {
        if (UtilityApi.isValidString(sub)) {
            this.subtitleView.setVisibility(0);
            this.subtitleView.setText(sub);
        } else {
            // A string that UtilityApi.isValidString rejects hides the subtitle but keeps its
            // space rather than collapsing it.
            this.subtitleView.setVisibility(4);
        }

    }

    public void setSubTitleColor(int color) {
        this.subtitleView.setTextColor(color);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
