/*
 * Wraps either a vertical ListView or a HorizontalListView and forwards adapter access and
 * selection to whichever one was supplied. setView fills the field that matches the view's runtime
 * type. Each later call checks listView first, so if both fields are set, the vertical list wins.
 * With neither set, getAdapter returns null and setAdapter and selectPosition do nothing.
 */
package com.tortafen.ui.widget;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortafen.widget.GuideListAdapter;

public class ListViewWrapper {


    ListView listView;


    HorizontalListView horizontalListView;


    public ListAdapter getAdapter() {
        ListAdapter output = null;
        if (listView != null) {
            output = listView.getAdapter();
        } else if (horizontalListView != null) {
            output = horizontalListView.getAdapter();
        }
        return output;
    }


    /**
     * A null view or a view of any other type is ignored. A field set earlier is never cleared, so
     * passing the other kind of list later leaves both fields set.
     */
    public void setView(View listView) {
        if (listView == null) {
            return;
        }
        if (listView instanceof ListView) {
            this.listView = (ListView) listView;
        } else if (listView instanceof HorizontalListView) {
            this.horizontalListView = (HorizontalListView) listView;
        }
    }


    public void setAdapter(GuideListAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        } else if (horizontalListView != null) {
            horizontalListView.setAdapter(adapter);
        }
    }


    public void selectPosition(final int position) {
        if (position <= -1) {
            return;
        }
        // The position is shifted back by one unless it is zero. For example, 3 selects row 2, and
        // both 0 and 1 select row 0; negative input has already returned.
        final int target = position >= 1 ? position - 1 : position;
        if (listView != null) {
            // Focus is taken and dropped first, and the selection is posted so it runs later from
            // the view's message queue instead of inside this call.
            listView.requestFocusFromTouch();
            listView.clearFocus();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(target);
                }
            });
        } else if (horizontalListView != null) {
            horizontalListView.requestFocusFromTouch();
            horizontalListView.clearFocus();
            horizontalListView.post(new Runnable() {
                @Override
                public void run() {
                    HorizontalListView view = horizontalListView;
                    // The horizontal list has no setSelection here, so it scrolls to the x offset
                    // that the static helper computes for the target index.
                    view.scrollTo(HorizontalListView.getScrollXForPosition(view, target));
                }
            });
        }
    }
}
