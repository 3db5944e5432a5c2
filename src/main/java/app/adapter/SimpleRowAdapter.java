/*
 * Binds NaviItem rows into a simple list-item layout with a title, a display name, an item image
 * and a background that marks checked items. getView hands each item to the static bindSimpleRow,
 * which reuses or inflates the row. The highlight color is resolved once and shared by all
 * instances.
 */
package app.adapter;

import app.util.BaseListAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import com.tortafen.model.NaviItem;

import java.util.ArrayList;

public class SimpleRowAdapter extends BaseListAdapter {

    /**
     * -1 marks the color as unresolved; since -1 is also opaque white, a highlight of exactly that
     * color would be looked up again for every row.
     */
    static int highlightColor = -1;

    public SimpleRowAdapter(Context ctx, ArrayList data) {
        super(ctx, data, LayoutIds.simpleListItem);
    }

    protected static RelativeLayout bindSimpleRow(Context ctx, int position, View view, NaviItem item) {
        RelativeLayout rowView;
        if (view == null) {
            rowView = (RelativeLayout) inflateView(ctx, LayoutIds.simpleListItem);
        } else {
            rowView = (RelativeLayout) view;
        }
        TextView title = (TextView) rowView.findViewById(ResourceIds.titleText);
        TextView detail = (TextView) rowView.findViewById(ResourceIds.detailText);
        ImageView icon = (ImageView) rowView.findViewById(ResourceIds.itemIcon);
        BaseListAdapter.ItemImages.setItemImage(item, icon);
        if (title != null) {
            title.setText(item.getTitle());
        }
        if (detail != null) {
            detail.setText(item.getDisplayName());
        }
        // Resolved once and cached for all rows
        if (highlightColor == -1) {
            highlightColor = ContextCompat.getColor(ctx, ColorIds.selectedHighlight);
        }
        if (item.isChecked()) {
            rowView.setBackgroundColor(highlightColor);
        } else {
            // Color 0 is fully transparent; the reset is needed because a recycled row may still
            // carry the highlight.
            rowView.setBackgroundColor(0);
        }
        return rowView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NaviItem item = (NaviItem) items.get(position);
        return bindSimpleRow(context, position, view, item);
    }
}
