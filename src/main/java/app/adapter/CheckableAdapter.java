/*
 * Binds NaviItem rows into a checkable list-item layout and keeps a separate list of Boolean
 * checked states indexed by row position. getView looks up the item and hands it to bindRow, which
 * reuses row views through a ViewHolder stored in the view tag. The states come from the caller or
 * are built all false from the item count, and setChecked writes into them. Both constructors
 * leave hideIcons and highlightSelected false, so icons are shown and rows get the normal
 * background.
 */
package app.adapter;

import app.util.BaseListAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ColorIds;
import app.res2.AppColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import com.tortafen.model.NaviItem;

import java.util.ArrayList;

public class CheckableAdapter extends BaseListAdapter {

    /**
     * Read by position and cast to Boolean in bindRow, so every element must be a Boolean.
     */
    private ArrayList checkedStates;
    private boolean hideIcons;
    private boolean highlightSelected;

    public CheckableAdapter(Context context, ArrayList data, ArrayList checkedStates) {
        super(context, data, LayoutIds.checkableListItem);
        // Stored by reference, so setChecked writes into the caller's list.
        this.checkedStates = checkedStates;
        this.hideIcons = false;
        this.highlightSelected = false;
    }

    public CheckableAdapter(Context context, ArrayList data) {
        super(context, data, LayoutIds.checkableListItem);
        // Reads items, so it must follow the super call, which Java guarantees.
        initCheckedStates();
        this.hideIcons = false;
        this.highlightSelected = false;
    }

    private View bindRow(Context ctx, int position, View view, NaviItem item) {
        ViewHolder holder;
        View resultView;
        // With no recycled view, inflate a row and cache its child lookups in the tag so later
        // reuse skips findViewById.
        if (view == null) {
            holder = new ViewHolder();
            View row = inflateView(ctx, LayoutIds.checkableListItem);
            holder.rowLayout = (RelativeLayout) row.findViewById(ResourceIds.rowLayout);
            holder.titleText = (TextView) row.findViewById(ResourceIds.titleText);
            holder.detailText = (TextView) row.findViewById(ResourceIds.detailText);
            holder.checkIcon = (ImageView) row.findViewById(ResourceIds.checkIcon);
            row.setTag(holder);
            resultView = row;
        } else {
            holder = (ViewHolder) view.getTag();
            resultView = view;
        }
        holder.titleText.setText(item.getTitle());
        holder.detailText.setText(item.getDisplayName());
        if (hideIcons) {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.VISIBLE);
            // The icon reflects the checked state of the following row
            if (checkedStates.size() > position + 1 && ((Boolean) checkedStates.get(position + 1)).booleanValue()) {
                holder.checkIcon.setImageResource(DrawableRes.checkedIcon);
            } else {
                holder.checkIcon.setImageResource(DrawableRes.uncheckedIcon);
            }
        }
        // highlightSelected is tested first, so the state list is indexed only when highlighting
        // is on, and then it needs an entry for position.
        if (highlightSelected && ((Boolean) checkedStates.get(position)).booleanValue()) {
            holder.rowLayout.setBackgroundResource(ColorIds.selectedHighlight);
        } else {
            holder.rowLayout.setBackgroundResource(AppColorIds.rowBackground);
        }
        return resultView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NaviItem item = (NaviItem) items.get(position);
        return bindRow(context, position, view, item);
    }

    public ArrayList getCheckedStates() {
        return checkedStates;
    }

    void initCheckedStates() {
        // One FALSE per item present now; items added later get no entry, and setChecked on them
        // throws IndexOutOfBoundsException.
        checkedStates = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            checkedStates.add(Boolean.FALSE);
        }
    }

    public void setChecked(int position, boolean checked) {
        checkedStates.set(position, Boolean.valueOf(checked));
    }

    static class ViewHolder {
        public RelativeLayout rowLayout;
        public TextView titleText;
        public TextView detailText;
        public ImageView checkIcon;
    }
}
