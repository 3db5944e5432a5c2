package layoutbinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortafen.naviking3d.R;

/**
 * Binding of the voice-control screen's layout (vr_main): the command buttons, the listening
 * marks, the result list and the two panels; it holds the screen's view model.
 */
public abstract class VrVoiceBinding extends ViewDataBinding {
    public final TextView btnExtendDest;
    public final TextView btnReplaceDest;
    public final TextView btnAddWaypoint;
    public final View btnHelp;
    public final View voiceIndicator;
    public final ImageView micIcon;
    public final ListView resultList;
    public final View spinner;
    public final TextView statusText;
    public final View normalPanel;
    public final View selectPanel;
    protected Object viewModel;

    protected VrVoiceBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        btnExtendDest = root.findViewById(R.id.btnExtendDest);
        btnReplaceDest = root.findViewById(R.id.btnReplaceDest);
        btnAddWaypoint = root.findViewById(R.id.btnAddWaypoint);
        btnHelp = root.findViewById(R.id.btnHelp);
        voiceIndicator = root.findViewById(R.id.voiceIndicator);
        micIcon = root.findViewById(R.id.micIcon);
        resultList = root.findViewById(R.id.resultList);
        spinner = root.findViewById(R.id.spinner);
        statusText = root.findViewById(R.id.statusText);
        normalPanel = root.findViewById(R.id.normalPanel);
        selectPanel = root.findViewById(R.id.selectPanel);
    }

    public void setViewModel(Object viewModel) {
        this.viewModel = viewModel;
    }
}
