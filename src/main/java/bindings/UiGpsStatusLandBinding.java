package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import databinding.GpsStatusBinding;

/**
 * The binding DataBinderMapperImpl makes for layout-land/ui_gps_status.
 */
public class UiGpsStatusLandBinding extends GpsStatusBinding {
    public UiGpsStatusLandBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
