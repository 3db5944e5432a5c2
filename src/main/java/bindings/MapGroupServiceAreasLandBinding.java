package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import databinding.ServiceAresBinding;

/**
 * The binding DataBinderMapperImpl makes for layout-land/map_group_service_areas.
 */
public class MapGroupServiceAreasLandBinding extends ServiceAresBinding {
    public MapGroupServiceAreasLandBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
