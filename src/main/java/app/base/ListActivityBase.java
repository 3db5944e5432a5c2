/*
 * Base activity that looks up a ListView and an EditText in prepareLayout. It offers two scroll
 * listeners that hide the soft keyboard when the scroll state changes, and one of them also hides
 * a given panel.
 */
package app.base;

import util.AppUtils;
import app.res2.ResourceIds;

import com.tortafen.ui.BaseActivity;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

public abstract class ListActivityBase extends BaseActivity
{
    protected ListView listView = null;
    protected EditText inputField = null;

    /**
     * A ListView holds a single scroll listener, so this method and attachKeyboardHider replace
     * each other's listener when both are called on the same list.
     */
    protected void attachScrollListener(ListView list, final LinearLayout panel) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // inputField is read when the event fires, so prepareLayout must already have
                // found it. A layout without that id leaves the field null, and this call then
                // throws.
                AppUtils.hideKeyboardDelayed(ListActivityBase.this, ListActivityBase.this.inputField.getWindowToken());
                // 8 is View.GONE, so the panel also stops taking layout space.
                panel.setVisibility(8);
            }
        });
    }

    protected void attachKeyboardHider(ListView list) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Like the listener above, this depends on prepareLayout having assigned a
                // non-null inputField before any scroll happens.
                AppUtils.hideKeyboardDelayed(ListActivityBase.this, ListActivityBase.this.inputField.getWindowToken());
            }
        });
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        this.listView = (ListView)this.findViewById(ResourceIds.list_view);
        this.inputField = (EditText)this.findViewById(ResourceIds.input_field);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
