/*
 * List adapter that shows MenuItem2 entries as rows with a title and an icon, reusing recycled row
 * views. Each row uses the item's bitmap icon when there is one and otherwise treats the item's id
 * as a drawable resource. When hideBackground is set, newly inflated rows have the background of a
 * nested layout removed.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import com.tortafen.model.MenuItem2;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter {
    private Context context;
    ArrayList items;
    /**
     * Read only when a row is inflated, so changing it leaves rows that already exist as they
     * were.
     */
    boolean hideBackground;
    LayoutInflater inflater;

    private void clearBackground(LinearLayout linearLayout) {
        linearLayout = (LinearLayout) linearLayout.findViewById(ResourceIds.itemBackground);
        if (linearLayout != null) {
            linearLayout.setBackgroundResource(0);
        }
    }

    private void setIconImage(ImageView imageView, Bitmap bitmap, int i) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(i);
        }
    }

    /**
     * Returns an empty string when the list is null or i is past the end. A negative i still
     * reaches getItem and throws.
     */
    public String getItemName(int i) {
        ArrayList arrayList = this.items;
        if (arrayList != null && i < arrayList.size()) {
            return ((MenuItem2) getItem(i)).getTitle();
        }
        return "";
    }

    public ItemListAdapter(Context context, ArrayList arrayList) {
        new ArrayList();
        this.hideBackground = false;
        this.context = context;
        this.items = arrayList;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    /**
     * Uses the position itself as the id, so ids shift whenever the list changes.
     */
    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        MenuItem2 menuItem = (MenuItem2) getItem(i);
        Bitmap icon = menuItem.getIcon();
        int id = menuItem.getId();
        LinearLayout linearLayout;
        if (view == null) {
            if (this.inflater == null) {
                // The inflater is created on first use and kept for later rows.
                this.inflater = LayoutInflater.from(this.context);
            }
            linearLayout = (LinearLayout) this.inflater.inflate(LayoutIds.itemLayout, null);
            if (this.hideBackground) {
                clearBackground(linearLayout);
            }
        } else {
            linearLayout = (LinearLayout) view;
        }
        TextView titleView = (TextView) linearLayout.findViewById(ResourceIds.itemTitle);
        ImageView iconView = (ImageView) linearLayout.findViewById(ResourceIds.itemIcon);
        titleView.setText(menuItem.getTitle());
        setIconImage(iconView, icon, id);
        return linearLayout;
    }
}
