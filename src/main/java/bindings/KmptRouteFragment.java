package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The binding DataBinderMapperImpl makes for layout/layout_processing_loading.
 */
public class KmptRouteFragment extends ViewDataBinding {
    public KmptRouteFragment(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
