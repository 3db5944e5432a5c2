/*
 * Base for expandable-list adapters that gives every group and child a position-based id, declares
 * ids stable and all children selectable, and lets subclasses restyle a group row for its expanded
 * or collapsed state through applySelection.
 */
package app.adapter;

import baseres.ColorIds;
import baseres.DrawableIds;

import app.res2.ResourceIds;

import android.content.Context;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public abstract class BaseGroupAdapter extends BaseExpandableListAdapter {
    protected Context context;

    public BaseGroupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child's position is used, so child 0 of every group gets id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Swaps the indicator drawable in convertView and the background color of the text's parent
     * between the expanded and collapsed resources. groupText's parent must be a LinearLayout and
     * convertView must hold a groupIndicator ImageView, or the cast or the setter call throws.
     */
    protected void applySelection(boolean isExpanded, View convertView, TextView groupText) {
        LinearLayout parent = (LinearLayout) groupText.getParent();
        ImageView arrow = (ImageView) convertView.findViewById(ResourceIds.groupIndicator);

        if (isExpanded) {
            arrow.setBackgroundResource(DrawableIds.groupIndicatorExpanded);
            parent.setBackgroundColor(ContextCompat.getColor(context, ColorIds.groupExpandedBackground));
        } else {
            arrow.setBackgroundResource(DrawableIds.groupIndicatorCollapsed);
            parent.setBackgroundColor(ContextCompat.getColor(context, ColorIds.groupCollapsedBackground));
        }
    }
}
