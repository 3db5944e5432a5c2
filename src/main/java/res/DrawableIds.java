package res;

import com.tortafen.naviking3d.R;

public abstract class DrawableIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        COUPON_OFF = R.drawable.coupon_off,
        COUPON_ON = R.drawable.coupon_on,
        ICON_TRIAL = R.drawable.icon_trial,
        INFO_OFF = R.drawable.info_off,
        INFO_ON = R.drawable.info_on,
        KMPT_OFF = R.drawable.kmpt_off,
        KMPT_OFF_NO_STORE = R.drawable.kmpt_off_no_store,
        KMPT_ON = R.drawable.kmpt_on,
        MAP_VIEW_OFF = R.drawable.map_view_off,
        MAP_VIEW_ON = R.drawable.map_view_on,
        marker_default = R.drawable.marker_default,
        marker_with_area = R.drawable.marker_with_area,
        NAV1_OFF = R.drawable.nav1_off,
        NAV1_ON = R.drawable.nav1_on,
        NAV2_OFF = R.drawable.nav2_off,
        NAV2_ON = R.drawable.nav2_on,
        RESERVATION_OFF = R.drawable.reservation_off,
        RESERVATION_ON = R.drawable.reservation_on,
        ROOT_BG_ON = R.drawable.root_bg_on,
        SETTINGS_OFF = R.drawable.settings_off,
        SETTINGS_ON = R.drawable.settings_on,
        TRIP_OFF = R.drawable.trip_off,
        TRIP_ON = R.drawable.trip_on,
        VOICE_OFF = R.drawable.voice_off,
        VOICE_ON = R.drawable.voice_on;
}
