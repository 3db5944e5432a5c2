package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The binding DataBinderMapperImpl makes for layout/vr_intro.
 */
public class KeyboardListener extends ViewDataBinding {
    public KeyboardListener(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
