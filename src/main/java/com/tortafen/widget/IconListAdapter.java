/*
 * Shows a list of roads, one row per element of the given list, each row holding the road's name
 * and an icon picked from that name. The list is read on every call, so changes to it appear once
 * the owning view refreshes.
 */
package com.tortafen.widget;

import app.route.data.Road;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class IconListAdapter extends BaseAdapter {
    Context context;
    ArrayList items;

    public IconListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        LinearLayout layout = (LinearLayout) View.inflate(context,
                LayoutIds.cell_iconlist, null);

        TextView textView = (TextView) layout
                .findViewById(ResourceIds.txtName);
        ImageView iconView = (ImageView) layout
                .findViewById(ResourceIds.imgPicture);
        String name = ((Road) items.get(position)).getName();
        textView.setText(name);
        // GuideListAdapter.getHighwayIcon picks the background resource id from the same name
        // shown as text.
        iconView.setBackgroundResource(GuideListAdapter.getHighwayIcon(name));

        return layout;
    }
}
