package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import databinding.GpsStatusBinding;

/**
 * The binding DataBinderMapperImpl makes for layout/ui_gps_status.
 */
public class UiGpsStatusBinding extends GpsStatusBinding {
    public UiGpsStatusBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
