package app.res2;

import com.tortafen.naviking3d.R;

public abstract class StyleableRes
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int[]
        AutoSizeText = R.styleable.AutoSizeText,
        DrawableButton = R.styleable.DrawableButton,
        SettingsWidget = R.styleable.SettingsWidget;

    public static int
        AutoSizeText_enabled = R.styleable.AutoSizeText_enabled,
        AutoSizeText_minTextSize = R.styleable.AutoSizeText_minTextSize,
        AutoSizeText_precision = R.styleable.AutoSizeText_precision,
        bottomDrawable = R.styleable.DrawableButton_bottomDrawable,
        leftDrawable = R.styleable.DrawableButton_leftDrawable,
        rightDrawable = R.styleable.DrawableButton_rightDrawable,
        SettingsWidget_android_background = R.styleable.SettingsWidget_android_background,
        SettingsWidget_background = R.styleable.SettingsWidget_background,
        SettingsWidget_dimmed = R.styleable.SettingsWidget_dimmed,
        SettingsWidget_isDefaultIcon = R.styleable.SettingsWidget_isDefaultIcon,
        SettingsWidget_leftIcon = R.styleable.SettingsWidget_leftIcon,
        SettingsWidget_optionSubTitle = R.styleable.SettingsWidget_optionSubTitle,
        SettingsWidget_optionTitle = R.styleable.SettingsWidget_optionTitle,
        SettingsWidget_rightIcon = R.styleable.SettingsWidget_rightIcon,
        SettingsWidget_subTitle = R.styleable.SettingsWidget_subTitle,
        SettingsWidget_subTitleColor = R.styleable.SettingsWidget_subTitleColor,
        SettingsWidget_title = R.styleable.SettingsWidget_title,
        topDrawable = R.styleable.DrawableButton_topDrawable;
}
