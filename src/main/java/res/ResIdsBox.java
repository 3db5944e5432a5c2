package res;

import com.tortafen.naviking3d.R;

public abstract class ResIdsBox
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        cancel = R.string.cancel,
        dialerNotFound = R.string.dialerNotFound,
        emptyFieldMessage = R.string.emptyFieldMessage,
        invalidPasswordMessage = R.string.invalidPasswordMessage,
        locationDialogConfirm = R.string.locationDialogConfirm,
        locationDialogMessage = R.string.locationDialogMessage,
        locationDialogTitle = R.string.locationDialogTitle,
        shareChooserTitle = R.string.shareChooserTitle,
        websiteUrl = R.string.websiteUrl;
}
