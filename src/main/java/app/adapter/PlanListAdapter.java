/*
 * Renders plan rows from ContentItem data into the plan list-item layout. The static
 * createRowView, which takes a zero-based rank, and getView both gather fields from the item and
 * hand them to fillRowView. fillRowView reuses or inflates the row and fills its text and icons.
 * createRowView numbers the title through buildTitle and passes an empty highlight term, while
 * getView passes the adapter's own label as the term for highlightText.
 */
package app.adapter;

import app.util.BaseListAdapter;
import app.util.DebugUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import com.tortafen.model.ContentItem;

import java.util.ArrayList;

public class PlanListAdapter extends BaseListAdapter {

    public PlanListAdapter(Context context, ArrayList data) {
        super(context, data, LayoutIds.planListItem);
    }

    public static RelativeLayout createRowView(Context context, ContentItem plan, View view, int rank) {
        String title = buildTitle(plan, rank);
        String dateRange = plan.getExtra(0);
        String destination = plan.getItemAt(0);
        String duration = plan.getLabel();
        short icon = plan.getType();
        return fillRowView(context, title, dateRange, destination, duration, view, "", plan.getTimestamp(), icon, plan.isVisible());
    }

    /**
     * A passed view must be a row of this layout, since it is cast to RelativeLayout; text views
     * are filled only when found.
     */
    public static RelativeLayout fillRowView(Context context, String title, String date, String destination, String duration, View view, String type, long timestamp, int icon, boolean visible) {
        RelativeLayout rowView;
        if (view == null) {
            rowView = (RelativeLayout) inflateView(context, LayoutIds.planListItem);
        } else {
            rowView = (RelativeLayout) view;
        }
        TextView txtDestination = (TextView) rowView.findViewById(ResourceIds.subtitleText);
        TextView txtTitle = (TextView) rowView.findViewById(ResourceIds.titleText);
        TextView txtDate = (TextView) rowView.findViewById(ResourceIds.detailText);
        TextView txtDuration = (TextView) rowView.findViewById(ResourceIds.durationText);
        ImageView iconView = (ImageView) rowView.findViewById(ResourceIds.previewImage);
        ImageView iconImage = (ImageView) rowView.findViewById(ResourceIds.typeIcon);
        // The preview bitmap, keyed by timestamp, is loaded only in debug mode; a null bitmap
        // leaves the current image in place.
        if (DebugUtil.isEnabled()) {
            Bitmap bitmap = loadBitmap(context, timestamp);
            if (bitmap != null) {
                iconView.setImageBitmap(bitmap);
            }
        }
        // GONE removes the destination line from the layout when the item is not visible.
        if (!visible) {
            txtDestination.setVisibility(View.GONE);
        } else if (txtDestination != null) {
            txtDestination.setVisibility(View.VISIBLE);
        }
        if (txtDestination != null) {
            txtDestination.setText(destination);
        }
        if (txtTitle != null) {
            CharSequence highlighted = highlightText(title, type);
            txtTitle.setText(highlighted);
        }
        if (txtDate != null) {
            txtDate.setText(date);
        }
        if (txtDuration != null) {
            txtDuration.setText(duration);
        }
        // A negative icon id means no type icon; INVISIBLE keeps the icon's space so text
        // positions stay fixed.
        if (iconImage != null && icon >= 0) {
            iconImage.setImageBitmap(BaseListAdapter.loadResourceBitmap(context, icon));
            iconImage.setVisibility(View.VISIBLE);
        } else {
            iconImage.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }

    public static String buildTitle(ContentItem item, int rank) {
        String title = item.getTitle();
        // Only enabled items get a number: rank 0 with title "Trip" becomes "1.Trip", while
        // disabled items keep the plain title.
        if (item.isEnabled()) {
            title = (rank + 1) + "." + title;
        }
        return title;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ContentItem item = (ContentItem) items.get(position);
        String title = item.getTitle();
        String destination = item.getExtra(0);
        String date = item.getItemAt(0);
        String duration = item.getLabel();
        // This label belongs to the adapter, not the item, and is the term highlightText uses for
        // every title.
        String type = getLabel();
        short icon = item.getType();
        long timestamp = item.getTimestamp();
        boolean visible = item.isVisible();
        return fillRowView(context, title, destination, date, duration, view, type, timestamp, icon, visible);
    }
}
