package app.guide;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortafen.naviking3d.R;

/**
 * The one-time teaching page of the trip attractions screen: its picture over the whole screen,
 * closed by a tap.
 */
public class TeachingDialog extends Dialog {

    public TeachingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        ImageView page = new ImageView(context);
        page.setImageResource(R.drawable.teaching_trip_attractions);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setOnClickListener(v -> dismiss());
        setContentView(page);
    }

    /** Fits the page to the screen again, after a rotation. */
    public void refreshLayout() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
