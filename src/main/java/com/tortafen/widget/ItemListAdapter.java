/*
 * Binds a list of coupon entries to rows inflated from one layout. getView reuses the recycled
 * row, resets the merchant logo and starts an async image load when the entry has a URL. Each text
 * field is shown or hidden by whether its value is a valid string, and the coupon type picks the
 * icon and the usability text. setItems and updateItems only replace the list reference. The
 * caller must therefore trigger a data-change notification for the list view to refresh.
 */
package com.tortafen.widget;

import app.util.ImageBitmapProcessor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.CouponList;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter {

    /**
     * The context is used for inflation, for each row's image loader and for the coupon text
     * getters.
     */
    Context context;
    protected LayoutInflater inflater;
    ArrayList items;
    /**
     * The layout type is stored here, but getView inflates the same coupon row layout whatever its
     * value.
     */
    int layoutMode = -1;

    public ItemListAdapter(Context context, ArrayList items, int layoutType ) {
        this.context = context;
        // The inflater is created only for a non-null context, and getView needs it to build new
        // rows.
        if (context != null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        layoutMode = layoutType;
        setItems(items);
    }

    public void setItems(ArrayList nItems) {
        items = nItems;
    }

    /**
     * Same effect as setItems: neither call notifies the list view, so rows stay stale until a
     * notification is sent.
     */
    public void updateItems(ArrayList nItems) {
        items = nItems;
    }

    /**
     * A null list yields zero rows, so getView is never asked for a position.
     */
    public int getCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    /**
     * Returns the boxed position rather than the coupon, so callers must index the list
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup container) {

        if (convertView == null) {
            // Inflating with a null parent means the layout root's XML layout params are not
            // applied.
            convertView = inflater.inflate(LayoutIds.couponListItem, null);
        }

        // Views are looked up on every call, and every list element must be a CouponList.Coupon,
        // or the casts throw.
        final ImageView iv_couponType = (ImageView) convertView.findViewById(ResourceIds.couponTypeImage);
        final ImageView iv_merchantLogo = (ImageView) convertView.findViewById(ResourceIds.merchantLogoImage);
        final TextView tv_couponMerchant = (TextView) convertView.findViewById(ResourceIds.couponMerchantText);
        final View line = (View) convertView.findViewById(ResourceIds.couponDivider);
        final TextView tv_couponBrandTitle = (TextView) convertView.findViewById(ResourceIds.couponBrandTitleText);
        final TextView tv_couponTitle = (TextView) convertView.findViewById(ResourceIds.couponTitleText);
        final TextView tv_couponUseable = (TextView) convertView.findViewById(ResourceIds.couponUsableText);
        final TextView tv_couponPrice = (TextView) convertView.findViewById(ResourceIds.couponPriceText);

        String urlImg = "";
        // Reset first so a recycled row shows the default logo until the download finishes or when
        // there is no URL. The empty tag also stops an earlier row's late download from showing
        // here, as the download shows only in a view still tagged with its own URL.
        iv_merchantLogo.setImageResource(DrawableRes.defaultMerchantLogo);
        iv_merchantLogo.setTag(urlImg);
        // The test reads the picUrl field while the load uses getPicUrl(), so the two must agree
        // for the check to hold.
        if (UtilityApi.isValidString(((CouponList.Coupon) items.get(position)).picUrl)) {
            urlImg = ((CouponList.Coupon) items.get(position)).getPicUrl();
            // A new loader is created per bind and tied to this ImageView and URL, so fast
            // scrolling can start several loads.
            final ImageBitmapProcessor imageBitmapProcessor = new ImageBitmapProcessor(context, iv_merchantLogo, urlImg);
            imageBitmapProcessor.enableFullWidthMode();
            imageBitmapProcessor.execute(new String[0]);
        }

        // Each optional field must be set back to VISIBLE explicitly, because a recycled row may
        // have it GONE from an earlier bind.
        if (UtilityApi.isValidString(((CouponList.Coupon) items.get(position)).marketingTitle)) {
            tv_couponBrandTitle.setText(((CouponList.Coupon) items.get(position)).getMarketingTitle());
            tv_couponBrandTitle.setVisibility(View.VISIBLE);
        }
        else {
            tv_couponBrandTitle.setVisibility(View.GONE);
        }

        if (UtilityApi.isValidString(((CouponList.Coupon) items.get(position)).title)) {
            tv_couponTitle.setText(((CouponList.Coupon) items.get(position)).getTitle());
            tv_couponTitle.setVisibility(View.VISIBLE);
        }
        else {
            tv_couponTitle.setVisibility(View.GONE);
        }

        if (UtilityApi.isValidString(((CouponList.Coupon) items.get(position)).getPriceMsg())) {
            tv_couponPrice.setText(((CouponList.Coupon) items.get(position)).getPriceMsg());
            tv_couponPrice.setVisibility(View.VISIBLE);
        }
        else {
            tv_couponPrice.setVisibility(View.GONE);
        }

        // The merchant name and the divider line are shown or hidden together.
        if (UtilityApi.isValidString(((CouponList.Coupon) items.get(position)).name)) {
            tv_couponMerchant.setText(((CouponList.Coupon) items.get(position)).name);
            tv_couponMerchant.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        else {
            tv_couponMerchant.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // Type 1 shows the icon with the receive text. Types 4 and 5 show the icon with the limit
        // text. Types 2 and 3 and any other value hide the icon and use the limit text. Example:
        // type 5 gives a visible icon and limit text.
        int couponType = ((CouponList.Coupon) items.get(position)).cpType;
        if (couponType == 2) {
            iv_couponType.setVisibility(View.GONE);
            tv_couponUseable.setText(((CouponList.Coupon) items.get(position)).getLimitText(context));
        }
        else if (couponType == 1) {
            iv_couponType.setImageResource(DrawableRes.couponTypeIcon);
            iv_couponType.setVisibility(View.VISIBLE);
            tv_couponUseable.setText(((CouponList.Coupon) items.get(position)).getReceiveText(context));
        }
        else if (couponType == 3) {
            iv_couponType.setVisibility(View.GONE);
            tv_couponUseable.setText(((CouponList.Coupon) items.get(position)).getLimitText(context));
        }
        else if (couponType == 4 || couponType == 5) {
            iv_couponType.setImageResource(DrawableRes.couponTypeIcon);
            iv_couponType.setVisibility(View.VISIBLE);
            tv_couponUseable.setText(((CouponList.Coupon) items.get(position)).getLimitText(context));
        }
        else {
            iv_couponType.setVisibility(View.GONE);
            tv_couponUseable.setText(((CouponList.Coupon) items.get(position)).getLimitText(context));
        }

        return convertView;
    }
}
