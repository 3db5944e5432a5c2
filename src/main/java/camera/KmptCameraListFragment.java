package camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.res2.LayoutIds;
import res.StringIds;

/**
 * The highway cameras screen's second tab, the camera list; UiKmptMain names its tab with title.
 */
public class KmptCameraListFragment extends Fragment {
    public static final int title = StringIds.kmpt_camera_tab_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.kmptCameraList, container, false);
    }
}
