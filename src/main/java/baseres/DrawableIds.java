package baseres;

import com.tortafen.naviking3d.R;

public abstract class DrawableIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        buttonDisabledBackground = R.drawable.button_disabled_background,
        defaultColor = R.drawable.default_color,
        drawableCctv = R.drawable.drawable_cctv,
        drawableDisabled = R.drawable.drawable_disabled,
        groupIndicatorCollapsed = R.drawable.group_indicator_collapsed,
        groupIndicatorExpanded = R.drawable.group_indicator_expanded,
        ic_info_around_quick = R.drawable.ic_info_around_quick,
        ic_info_contact = R.drawable.ic_info_contact,
        ic_info_fav_tag = R.drawable.ic_info_fav_tag,
        ic_info_gps_photo = R.drawable.ic_info_gps_photo,
        ic_info_history = R.drawable.ic_info_history,
        ic_info_intersection = R.drawable.ic_info_intersection,
        ic_info_location = R.drawable.ic_info_location,
        ic_info_phone = R.drawable.ic_info_phone;
}
