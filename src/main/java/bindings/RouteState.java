package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import layoutbinding.VrVoiceBinding;

/**
 * The binding DataBinderMapperImpl makes for layout-land/vr_main.
 */
public class RouteState extends VrVoiceBinding {
    public RouteState(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
