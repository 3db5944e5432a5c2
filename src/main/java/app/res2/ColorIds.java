package app.res2;

import com.tortafen.naviking3d.R;

public abstract class ColorIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        colorDisabled = R.color.colorDisabled,
        highlight = R.color.highlight,
        keyboard_text_highlight = R.color.keyboard_text_highlight,
        keyboard_text_normal = R.color.keyboard_text_normal,
        notificationColor = R.color.notificationColor,
        planNameBackground = R.color.planNameBackground,
        res2_color_red = R.color.res2_color_red,
        search_button_disabled_text = R.color.search_button_disabled_text,
        signpostActive = R.color.signpostActive,
        signpostInactive = R.color.signpostInactive,
        TEXT_COLOR = R.color.TEXT_COLOR;
}
