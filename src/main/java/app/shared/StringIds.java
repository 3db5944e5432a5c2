package app.shared;

import com.tortafen.naviking3d.R;

public abstract class StringIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        buttonAccept = R.string.buttonAccept,
        buttonDefault = R.string.buttonDefault,
        cancelableMessage = R.string.cancelableMessage,
        confirmTextMessage = R.string.confirmTextMessage,
        infoMessage = R.string.infoMessage,
        infoTitle = R.string.infoTitle,
        updateMessage = R.string.updateMessage,
        updateTitle = R.string.updateTitle;
}
