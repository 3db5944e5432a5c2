package app.res2;

import com.tortafen.naviking3d.R;

public abstract class StyleIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        alternateTheme = R.style.alternateTheme,
        bottomSheetDialogTheme = R.style.bottomSheetDialogTheme,
        buttonStyle = R.style.buttonStyle,
        defaultTheme = R.style.defaultTheme,
        dialogTheme = R.style.dialogTheme;
}
