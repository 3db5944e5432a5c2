package app.res2;

import com.tortafen.naviking3d.R;

public abstract class DimenIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        contentPadding = R.dimen.contentPadding,
        declareMargin = R.dimen.declareMargin,
        dialog_offset_y = R.dimen.dialog_offset_y,
        dialogPadding = R.dimen.dialogPadding,
        floating_panel_margin = R.dimen.floating_panel_margin,
        itemTextSize = R.dimen.itemTextSize,
        keyboard_address_only_icon_size = R.dimen.keyboard_address_only_icon_size,
        keyboard_side_text_size = R.dimen.keyboard_side_text_size,
        listTextSize = R.dimen.listTextSize,
        margin = R.dimen.margin,
        mode_button_padding = R.dimen.mode_button_padding,
        photo_padding = R.dimen.photo_padding,
        privacyMargin = R.dimen.privacyMargin,
        settings_divider_margin = R.dimen.settings_divider_margin,
        settings_icon_margin = R.dimen.settings_icon_margin,
        TEXT_SIZE = R.dimen.TEXT_SIZE,
        textSize = R.dimen.textSize,
        titleTextSize = R.dimen.titleTextSize,
        tmcImageHeight = R.dimen.tmcImageHeight,
        tmcMargin = R.dimen.tmcMargin,
        tmcTextHeight = R.dimen.tmcTextHeight;
}
