package recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.res2.LayoutIds;
import res.StringIds;

/**
 * The trip planner's first tab, the recommended trips; UiTripMain names its tab with TAB_TITLE.
 */
public class TripRecommendFragment extends Fragment {
    public static final int TAB_TITLE = StringIds.trip_recommend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.tripRecommend, container, false);
    }
}
