package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import databinding.ServiceAresBinding;

/**
 * The binding DataBinderMapperImpl makes for layout/map_group_service_areas.
 */
public class MapGroupServiceAreasBinding extends ServiceAresBinding {
    public MapGroupServiceAreasBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
