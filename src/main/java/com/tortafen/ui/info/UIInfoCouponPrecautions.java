/*
 * Shows a coupon's member status and precaution text on a popup screen, using the detail object
 * passed under "mCPData". onRestoreExtras reads it, prepareLayout finds both text views, and
 * bindPrecautions fills them once onCreate's super call returns.
 */
package com.tortafen.ui.info;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import com.tortafen.model.CouponResult;
import com.tortafen.ui.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * This class is popup view for describing precaution of coupon
 */
public class UIInfoCouponPrecautions extends BaseActivity {

    CouponResult.Coupon couponDetail;

    // UI
    TextView statusText;
    TextView titleText;

    // constructor
    public UIInfoCouponPrecautions() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindPrecautions();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.coupon_precautions;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.coupon_precautions_title);
    }

    public static Intent createIntent(Context context, CouponResult.Coupon couponDetail) {
        Intent intent = new Intent(context, UIInfoCouponPrecautions.class);
        intent.putExtra("mCPData", couponDetail);
        return intent;
    }

    /**
     * Does nothing unless the detail and the text views are set. forMember must be exactly "True"
     * or "False" to show a status; any other value hides it, and a null value would throw. A
     * non-empty intro replaces the title text with the formatted description.
     */
    public void bindPrecautions() {
        if (couponDetail != null) {
            if (statusText != null) {
                if (couponDetail.forMember.equals("True")) {
                    statusText.setText(this.getString(ResourceIds2.coupon_for_member));
                    statusText.setVisibility(View.VISIBLE);
                } else if (couponDetail.forMember.equals("False")) {
                    statusText.setText(this.getString(ResourceIds2.coupon_not_for_member));
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setVisibility(View.GONE);
                }
            }
            if (titleText != null) {
                if (!couponDetail.intro.isEmpty()) {
                    titleText.setText(couponDetail.getFormattedDescription());
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        titleText = (TextView) findViewById(ResourceIds.coupon_precaution_text);
        statusText = (TextView) findViewById(ResourceIds.coupon_member_status_text);
    }

    @Override
    public void bindClickListeners() {

    }

    @Override
    public void onRestoreExtras(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Same key that createIntent uses for the detail.
            couponDetail = savedInstanceState.getParcelable("mCPData");
        }
    }
}
