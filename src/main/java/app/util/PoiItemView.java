package app.util;

import location.CurrentLocation;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiInfo;
import com.tortafen.navi.jni.CitusApi;

import app.res2.DrawableRes;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.search.IconCache;
import app.settings.SearchFacade;

import kr.co.citus.engine.struct.MAP_PICK_INFO;

/**
 * View holder for one POI row. Each factory method binds a different subset of child views and
 * leaves the others null. Code that sets a view must therefore be paired with the factory that
 * binds it. bindPoi, bindDetail, resetRating, hideAll and showAll use the rating views that only
 * bindRatedViews sets. setSubtitle and setDetailText use infoView and extraView, which only
 * bindBasicViews sets. The bind methods fill the title, address, icon, distance and direction icon
 * from a MAP_PICK_INFO and, for bindDetail, from a PoiInfo.
 */
public class PoiItemView {

    public ImageView iconView;
    public TextView titleView;          // title
    public TextView extraView;
    public TextView addressView;
    public TextView distanceView;
    public RatingBar ratingBar;
    public TextView ratingText;
    /**
     * Copied from the pick info's info_type by bindPoi and bindDetail.
     */
    public int infoType;
    /**
     * Set to null by bindPoi.
     */
    public String cachedAddress;

    public RelativeLayout rootLayout;
    public ImageView categoryIcon;
    /**
     * Used for string resources, the current position and icon lookups.
     */
    Context context;
    public TextView infoView;
    public LinearLayout ratingContainer;

    public PoiItemView(Context _context) {
        context = _context;
    }

    /**
     * Binds the root layout, info and extra views, but no rating views.
     */
    public static PoiItemView bindBasicViews(Context context, ViewGroup group) {
        PoiItemView holder = new PoiItemView(context);
        holder.iconView = group.findViewById(ResourceIds.poiIcon);
        holder.titleView = group.findViewById(ResourceIds.poiTitle);
        holder.addressView = group.findViewById(ResourceIds.poiAddress);
        holder.distanceView = group.findViewById(ResourceIds.poiDistance);
        holder.rootLayout = group.findViewById(ResourceIds.poiContainer);
        holder.infoView = group.findViewById(ResourceIds.poiInfo);
        holder.extraView = group.findViewById(ResourceIds.poiExtra);
        holder.categoryIcon = group.findViewById(ResourceIds.poiDirectionIcon);
        return holder;
    }

    /**
     * Looks up the same container id as bindBasicViews but stores it as ratingContainer, and adds
     * the rating bar and rating text.
     */
    public static PoiItemView bindRatedViews(Context context, ViewGroup group) {
        PoiItemView holder = new PoiItemView(context);
        holder.iconView = group.findViewById(ResourceIds.poiIcon);
        holder.titleView = group.findViewById(ResourceIds.poiTitle);
        holder.addressView = group.findViewById(ResourceIds.poiAddress);
        holder.distanceView = group.findViewById(ResourceIds.poiDistance);
        holder.ratingContainer = group.findViewById(ResourceIds.poiContainer);
        holder.ratingBar = group.findViewById(ResourceIds.poiRatingBar);
        holder.ratingText = group.findViewById(ResourceIds.poiRatingText);
        holder.categoryIcon = group.findViewById(ResourceIds.poiDirectionIcon);
        return holder;
    }

    /**
     * Returns "" for a null pick. Type 1 removes commas from the area name and puts it in front of
     * the pick name; for example, area "A,B" and name "X" give "ABX". Type 2 uses the area name,
     * or the WGS84 coordinate text when there is no area name. Any other type returns "".
     */
    public String getAddressText(MAP_PICK_INFO pickInfo) {
        if (pickInfo == null) {
            return "";
        }
        String area = CitusApi.ADMIN_GetName(pickInfo.map_x, pickInfo.map_y);
        if (area == null) {
            area = "";
        }
        String address = "";
        if (pickInfo.info_type == 1) {
            address = area.length() > 0 ? area.replace(",", "") + pickInfo.name : area + pickInfo.name;
        } else if (pickInfo.info_type == 2) {
            GeoPoint geo = CitusApi.PROJ_MaptoWGS84(
                    pickInfo.map_x, pickInfo.map_y);
            address = area.length() > 0 ? area : geo.formatCoordinate();
        }
        return address;
    }

    /**
     * Sets the bar to 0 and the text to "0" followed by the rating suffix.
     */
    public void resetRating() {
        setRatingText(0, "0");
    }

    /**
     * Needs every view to be bound, including the rating container, so the holder must come from
     * bindRatedViews.
     */
    public void hideAll() {
        iconView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        addressView.setVisibility(View.GONE);
        distanceView.setVisibility(View.GONE);
        ratingContainer.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        ratingText.setVisibility(View.GONE);
        categoryIcon.setVisibility(View.GONE);
    }

    public void showAll() {
        iconView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        addressView.setVisibility(View.VISIBLE);
        distanceView.setVisibility(View.VISIBLE);
        ratingContainer.setVisibility(View.VISIBLE);
        // The rating bar and text stay GONE even here, so only their container becomes visible.
        ratingBar.setVisibility(View.GONE);
        ratingText.setVisibility(View.GONE);
        categoryIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Converts the map point to a direction angle and lets the list adapter pick the matching icon
     * resource.
     */
    public void setCategoryIcon(MAP_PICK_INFO pickInfo) {
        Point point = new Point(pickInfo.map_x, pickInfo.map_y);
        int angle = SearchFacade.directionAngle(point);
        int resId = BaseListAdapter.getIconResource(context, angle);
        categoryIcon.setImageResource(resId);
    }

    public void setDistanceText(PoiInfo poiInfo) {
        distanceView.setText(FormatUtils.formatDistance(poiInfo.result.distance));
    }

    /**
     * Measures from the last known current position to the pick converted to WGS84, then formats
     * the distance.
     */
    public void setDistanceFromHere(final MAP_PICK_INFO pickInfo) {
        distanceView.setText(FormatUtils.formatDistance(CitusApi.calcDistanceByWGS84(
                CurrentLocation.getLastPosition(context), CitusApi.PROJ_MaptoWGS84(pickInfo.map_x, pickInfo.map_y))));
    }

    /**
     * Hides the info and extra views first, so stale text never shows. Example: tel "123" and memo
     * "m" give "123", an ideographic space, then "m". With only a tel the space is left at the
     * end, and with neither value the info view stays hidden. extraView is never shown again here.
     */
    public void setSubtitle(String tel, String memo) {
        infoView.setVisibility(View.GONE);
        extraView.setVisibility(View.GONE);
        String detail = "";
        if (UtilityApi.isValidString(tel)) {
            detail += tel + "\u3000";
        }
        if (UtilityApi.isValidString(memo)) {
            detail += memo;
        }
        if (UtilityApi.isValidString(detail)) {
            infoView.setText(detail);
            infoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the cached category or brand icon when the PoiInfo has kind info. Otherwise it shows
     * the pick-location drawable when a pick exists, and the default POI drawable when it does
     * not.
     */
    public void setThumbnail(PoiInfo poiInfo, MAP_PICK_INFO pickInfo) {
        Bitmap thumb = null;
        if (poiInfo != null && poiInfo.kindInfo != null) {
            thumb = IconCache.iconOrFallback(poiInfo.kindInfo.kind_code,
                    poiInfo.result.brd_code);
        }
        if (thumb != null) {
            iconView.setImageBitmap(thumb);
        } else if (pickInfo != null) {
            iconView.setImageResource(DrawableRes.iconPickLocation);
        } else {
            iconView.setImageResource(DrawableRes.iconPoiDefault);
        }
    }

    /**
     * Types other than 1 and 2 leave the current icon in place.
     */
    public void setIconForType(int infoType) {
        switch (infoType) {
            case 1: {
                iconView.setImageResource(DrawableRes.iconPickPoi);
                break;
            }
            case 2: {
                iconView.setImageResource(DrawableRes.iconPickLocation);
                break;
            }
        }
    }

    /**
     * Same steps as setSubtitle: hide both views, join the tel and an ideographic space with the
     * memo, and show the info view only when the text is valid.
     */
    public void setDetailText(String tel, String memo) {
        infoView.setVisibility(View.GONE);
        extraView.setVisibility(View.GONE);
        String detail = "";
        if (UtilityApi.isValidString(tel)) {
            detail += tel + "\u3000";
        }
        if (UtilityApi.isValidString(memo)) {
            detail += memo;
        }
        if (UtilityApi.isValidString(detail)) {
            infoView.setText(detail);
            infoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends the rating suffix string resource to the given text.
     */
    public void setRatingText(float rating, String text) {
        ratingBar.setRating(rating);
        String rateStr = context.getString(ResourceIds2.ratingSuffix);
        ratingText.setText(text + rateStr);
    }

    /**
     * Needs a non-null PoiInfo with a non-null title and a non-null result, since these are read
     * directly. The address line shows the phone number. The title starts as the pick name and is
     * replaced by the PoiInfo title when that title is not empty. The distance comes from the
     * search result rather than from the current position.
     */
    public void bindDetail(final Activity activity, final MAP_PICK_INFO pickInfo, final PoiInfo poiInfo) {
        infoType = pickInfo.info_type;
        ratingText.setVisibility(View.GONE);
        resetRating();
        String address = poiInfo.tel;
        addressView.setText(address);
        titleView.setText(pickInfo.name);
        if (poiInfo.title.length() > 0) {
            titleView.setText(poiInfo.title);
        } else {
            titleView.setText(pickInfo.name);
        }
        setThumbnail(poiInfo, pickInfo);
        setDistanceText(poiInfo);
        setCategoryIcon(pickInfo);
    }

    /**
     * Clears the cached address and resets the rating before binding. The address comes from
     * getAddressText, the icon from the info type, and the distance from the current position.
     */
    public void bindPoi(MAP_PICK_INFO pickInfo) {
        infoType = pickInfo.info_type;
        ratingBar.setVisibility(View.GONE);
        ratingText.setVisibility(View.GONE);
        cachedAddress = null;
        resetRating();
        String address = getAddressText(pickInfo);
        addressView.setText(address);
        titleView.setText(pickInfo.name);
        setIconForType(pickInfo.info_type);
        setDistanceFromHere(pickInfo);
        setCategoryIcon(pickInfo);
    }

}
