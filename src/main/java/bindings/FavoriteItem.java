package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import layoutbinding.VrVoiceBinding;

/**
 * The binding DataBinderMapperImpl makes for layout/vr_main.
 */
public class FavoriteItem extends VrVoiceBinding {
    public FavoriteItem(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
