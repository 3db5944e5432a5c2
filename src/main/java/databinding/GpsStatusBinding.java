package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.res2.LayoutIds;

import com.tortafen.naviking3d.R;

/**
 * Binding of the GPS status screen's layout (ui_gps_status): the chart holder and the status
 * texts.
 */
public abstract class GpsStatusBinding extends ViewDataBinding {
    public final ViewGroup chartContainer;
    public final TextView satellitesText;
    public final TextView positionText;
    public final TextView fixTypeText;
    public final TextView accuracyText;
    public final TextView coordinatesText;
    public final TextView directionText;

    protected GpsStatusBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        chartContainer = root.findViewById(R.id.chartContainer);
        satellitesText = root.findViewById(R.id.satellitesText);
        positionText = root.findViewById(R.id.positionText);
        fixTypeText = root.findViewById(R.id.fixTypeText);
        accuracyText = root.findViewById(R.id.accuracyText);
        coordinatesText = root.findViewById(R.id.coordinatesText);
        directionText = root.findViewById(R.id.directionText);
    }

    public static GpsStatusBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, LayoutIds.ui_gps_status, null, false);
    }
}
