/*
 * Lays out a list of strings in a grid of fixed size and pages through longer lists: 21 cells in
 * portrait (7 columns by 3 rows) and 11 in landscape (one row). setItems with calculate true
 * resets paging and computes the page count. nextPage and previousPage then move pageOffset, the
 * index of the item drawn in the first cell, and redraw. On later pages the first cell becomes
 * "<", and the last cell becomes ">" when it holds data. Each page advances two items fewer than
 * its cell count, so an item covered by an arrow on one page shows on the next one.
 */
package com.tortafen.widget;

import util.AppUtils;
import app.res2.DimenIds;
import app.res2.DrawableRes;
import theme.ColorIds;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

public class PagedGridAdapter extends BaseAdapter {

    public static abstract class PagedGridSizes {
        public static int portraitColumns = 7;
        public static int portraitPageSize = portraitColumns * 3;
        public static int landscapeColumns = 11;
        public static int initialCount = landscapeColumns;
    }

    ArrayList items = new ArrayList();
    Context context;
    GridView gridView;
    int itemCount = PagedGridSizes.initialCount;
    int pageCount = 0;
    int pageIndex = 0;
    int pageOffset = 0;
    int itemsPerPage;

    public PagedGridAdapter(Context context, GridView gridView) {
        this.context = context;
        this.gridView = gridView;
    }

    // Splits the items into pages; a single page needs no paging.
    private void recalculatePages() {

        // Paging restarts at the first page every time the pages are recalculated.
        pageCount = 0;
        pageIndex = 0;
        pageOffset = 0;

        if (items == null) {
            return;
        } else {
            if (AppUtils.isPortrait(context)) {
                // 21 portrait cells minus the "<" and ">" cells give 19; landscape's 11 cells
                // minus two give 9.
                itemsPerPage = 21 - 2;
            } else {
                itemsPerPage = 9;
            }
        }

        // A list of up to itemsPerPage + 1 items gets pageCount 0, so nextPage does nothing; e.g.
        // landscape with 10 items: 10 - 10 = 0, and all fit in the 11 cells.
        if (items.size() - (itemsPerPage + 1) <= 0) {
            pageCount = 0;
        } else {
            // Ceiling division: portrait with 45 items gives 45 / 19 = 2 remainder 7, so pageCount
            // 3.
            pageCount = items.size() / itemsPerPage;
            pageCount = (items.size() % itemsPerPage == 0) ? pageCount : pageCount + 1;
        }
    }

    public void nextPage() {
        if (pageIndex < pageCount) {
            if (pageIndex == 0) {
                // Both branches give itemsPerPage times the new page index: from page 0 the offset
                // becomes 19 in portrait, from page 1 it becomes 38.
                pageOffset = itemsPerPage;
            } else {
                pageOffset = itemsPerPage * (pageIndex + 1);
            }
            // calculate false keeps pageIndex and pageOffset; with true, recalculatePages would
            // reset them to the first page.
            setItems(items, false);
            pageIndex += 1;
        }
    }

    public void previousPage() {
        if (pageIndex > 0) {
            pageIndex -= 1;
            if (pageIndex == 0) {
                pageOffset = 0;
            } else {
                // Mirror of nextPage: going back from index 2 to 1 sets the offset to 19 in
                // portrait.
                pageOffset = itemsPerPage * pageIndex;
            }
            setItems(items, false);
        }
    }

    int resolveColor(int colorId) {
        return context.getResources().getColor(colorId);
    }

    public int getDataSize() {
        return items != null ? items.size() : 0;
    }

    /**
     * Absolute item index one past the grid's last cell on the current page; markNextButton
     * compares against it.
     */
    public int getTotalPositions() {
        return itemCount + pageOffset;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    TextView createOrReuseView(View convertView) {

        TextView textView;

        if (convertView == null) {
            textView = new TextView(context);
            // getDimension returns pixels, and dividing by density turns them into dp. Setting
            // that in dp converts back, so the text gets the dimension's pixel size, e.g. 36 px at
            // density 2 gives 18 dp, which is 36 px.
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    context.getResources().getDimension(DimenIds.textSize) / context.getResources().getDisplayMetrics().density);
            textView.setBackgroundResource(DrawableRes.cell_background);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
        } else {
            // Recycled cells keep their styling; getView sets their visibility again and, for data
            // cells, their text and color.
            textView = (TextView) convertView;
        }

        return textView;
    }

    @Override
    public int getCount() {
        // The grid always has itemCount cells whatever the data size; cells without data are
        // hidden in getView.
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        if (this.items == null) {
            return null;
        }
        // Takes an absolute item index; getView passes pageOffset + position, not the grid
        // position.
        return hasNoItems() ? "" : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = createOrReuseView(convertView);
        // Adding pageOffset to the grid position gives the item index. Cells past the data are
        // made INVISIBLE rather than GONE, so they keep their slot. VISIBLE is set again because a
        // recycled cell may be hidden.
        if (pageOffset + position < getDataSize()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText((String) getItem(pageOffset + position));
            textView.setTextColor(resolveColor(ColorIds.colorText));


            // Runs after the text and color are set, so the arrow text and the navigation color
            // replace the item's.
            markPreviousButton(textView, pageOffset + position);
            markNextButton(textView, position + pageOffset);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
        return textView;
    }

    boolean hasNoItems() {
        return this.items == null || this.items.size() == 0;
    }

    void markNextButton(TextView textView, int position) {
        if (position == getTotalPositions() - 1) {
            textView.setText(">");
            // The tag tells navigation cells apart for code that reads tags, since their text is
            // no longer an item.
            textView.setTag("next");
            textView.setTextColor(context.getResources().getColor(ColorIds.colorNavigation));
        }
    }

    void markPreviousButton(TextView textView, int position) {
        // The first cell turns into "<" only after leaving the first page; at offset 0 there is
        // nothing to go back to.
        if (position == pageOffset && pageOffset != 0) {
            textView.setText("<");
            textView.setTag("pre");
            textView.setTextColor(context.getResources().getColor(ColorIds.colorNavigation));
        }
    }

    public void setItems(ArrayList items, boolean calculate) {
        this.items = items;

        // Columns and itemCount follow the current orientation and are reapplied on every
        // setItems, page moves included.
        applyColumns();
        if (calculate) {
            recalculatePages();
        }
        notifyDataSetChanged();
    }

    void applyColumns() {
        if (AppUtils.isPortrait(context)) {
            gridView.setNumColumns(PagedGridSizes.portraitColumns);
            setItemCount(PagedGridSizes.portraitColumns * 3);
        } else {
            gridView.setNumColumns(PagedGridSizes.landscapeColumns);
            setItemCount(PagedGridSizes.landscapeColumns);
        }
    }

    public void setItemCount(final int count) {
        itemCount = count;
    }
}
