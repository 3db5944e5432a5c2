/*
 * Lists Road objects as rows of name and road-sign icon, inflating a fresh road_list_item layout
 * for every row and ignoring the recycled view.
 */
package com.tortafen.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.route.data.Road;

import java.util.ArrayList;

public class ItemListAdapter2 extends BaseAdapter {
    Context context;
    ArrayList items;

    public ItemListAdapter2(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LinearLayout layout = (LinearLayout) View.inflate(this.context, LayoutIds.road_list_item, null);

        TextView title = (TextView) layout.findViewById(ResourceIds.road_item_name);
        ImageView icon = (ImageView) layout.findViewById(ResourceIds.road_item_icon);
        String name = ((Road) this.items.get(i)).getName();
        title.setText(name);
        // The road's name is the key into the highway icon map, so names outside it get
        // road_sign_default; the icon is set as the background, not as image content.
        icon.setBackgroundResource(GuideListAdapter.getHighwayIcon(name));

        return layout;
    }
}
