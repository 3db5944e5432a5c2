package res;

import com.tortafen.naviking3d.R;

public abstract class Strings
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        app_market = R.string.app_market,
        hint_intersection_hint_phone = R.string.hint_intersection_hint_phone,
        hint_intersection_hint_tablet = R.string.hint_intersection_hint_tablet,
        input_hint_intersection_error = R.string.input_hint_intersection_error,
        input_hint_search_error = R.string.input_hint_search_error,
        msg_gps_out_of_range = R.string.msg_gps_out_of_range,
        title_intersection = R.string.title_intersection,
        title_intersection_hint_common = R.string.title_intersection_hint_common,
        title_intersection_hint_method = R.string.title_intersection_hint_method,
        title_location = R.string.title_location,
        title_location_dms = R.string.title_location_dms,
        title_location_fivemeters = R.string.title_location_fivemeters,
        title_location_point_lonlat = R.string.title_location_point_lonlat,
        title_location_roadid = R.string.title_location_roadid;
}
