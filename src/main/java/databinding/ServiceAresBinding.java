package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortafen.naviking3d.R;

/**
 * Binding of the service-area panel's layout (map_group_service_areas): the close button, the
 * panel's button area and the hint text.
 */
public abstract class ServiceAresBinding extends ViewDataBinding {
    public final View btnLayout;
    public final View btnClose;
    public final TextView textHint;

    protected ServiceAresBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        btnLayout = root.findViewById(R.id.btnLayout);
        btnClose = root.findViewById(R.id.btnClose);
        textHint = root.findViewById(R.id.textHint);
    }
}
