package res;

import com.tortafen.naviking3d.R;

public abstract class StringRes
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        actionListClose = R.string.actionListClose,
        actionListGoNow = R.string.actionListGoNow,
        actionListShown = R.string.actionListShown,
        actionListSkip = R.string.actionListSkip,
        actionTimeNeutral = R.string.actionTimeNeutral,
        actionTimeReserved = R.string.actionTimeReserved,
        actionTimeShown = R.string.actionTimeShown,
        categoryReservationList = R.string.categoryReservationList,
        categoryReservationTime = R.string.categoryReservationTime,
        confirmMessage = R.string.confirmMessage,
        confirmNegativeButton = R.string.confirmNegativeButton,
        confirmPositiveButton = R.string.confirmPositiveButton,
        confirmTitle = R.string.confirmTitle,
        timeNeutralButton = R.string.timeNeutralButton;
}
