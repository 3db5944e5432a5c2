package recommend;

import com.tortafen.ui.trip.TripListFragment;

import res.StringIds;

/**
 * The trip planner's first tab, the recommended trips: the plan list's rows and adapter over the
 * suggested plans; UiTripMain names its tab with TAB_TITLE.
 */
public class TripRecommendFragment extends TripListFragment {
    public static final int TAB_TITLE = StringIds.trip_recommend;

    public TripRecommendFragment() {
        super(true);
    }
}
