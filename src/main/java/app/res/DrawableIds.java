package app.res;

import com.tortafen.naviking3d.R;

public abstract class DrawableIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        ic_favorite_add = R.drawable.ic_favorite_add,
        ic_favorite_added = R.drawable.ic_favorite_added,
        imgPrimary = R.drawable.img_primary,
        imgSecondary = R.drawable.img_secondary,
        keyboard_language_button_disabled = R.drawable.keyboard_language_button_disabled,
        keyboard_side_bar_disabled = R.drawable.keyboard_side_bar_disabled,
        keyboard_side_bar_english = R.drawable.keyboard_side_bar_english,
        keyboard_side_bar_quick_ping = R.drawable.keyboard_side_bar_quick_ping,
        remain_default = R.drawable.remain_default,
        searchIconBackground = R.drawable.search_icon_background,
        segmentLastSelected = R.drawable.segment_last_selected,
        segmentLastSelectedDay = R.drawable.segment_last_selected_day,
        segmentMiddleSelected = R.drawable.segment_middle_selected,
        segmentMiddleSelectedDay = R.drawable.segment_middle_selected_day,
        settings_divider_dimmed = R.drawable.settings_divider_dimmed,
        zoomInDisabled = R.drawable.zoom_in_disabled,
        zoomInEnabled = R.drawable.zoom_in_enabled,
        zoomOutDisabled = R.drawable.zoom_out_disabled,
        zoomOutEnabled = R.drawable.zoom_out_enabled;
}
