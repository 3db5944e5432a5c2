/*
 * Searches POIs as a digit-only query is typed and shows the matches in a list. Every edit either
 * shows the hint panel (when the text is empty) or runs searchByPhone, which fills the list
 * through FavoriteListAdapter with the typed text highlighted. showPanel decides which of the
 * list, hint and no-result views is visible. Tapping a row opens the POI detail screen with the
 * raw result and that row's icon. Each edit also passes the text to a GPS-log hook and to a
 * log-flag check that shows a toast.
 */
package com.tortafen.ui.info;

import app.adapter.FavoriteListAdapter;
import app.base.ListActivityBase;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.search.ResultItems;
import app.settings.SearchFacade;
import app.ui.feedback.BuildFlags;
import app.util.BaseListAdapter;
import app.util.IntentExtras;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.ui.demo.UIDemoActivity;
import com.tortafen.widget.KEditText;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * Search by Phone
 * 
 */
public class UIInfoPhone extends ListActivityBase {

    private LinearLayout hintLayout;
    private FrameLayout noResultLayout;

    /**
     * Raw results of the last non-empty query, and null until the first search. List positions
     * index into it directly when a row is clicked.
     */
    private ArrayList searchResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnalytics();


        setupTextWatcher();
        setupKeyListener();

        showKeyboardDelayed(inputField);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard that onCreate showed when the screen is paused.
        hideKeyboard(inputField);
    }


    @Override
    public int getLayoutId() {
        return LayoutIds.infoPhone;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.phoneSearchTitle);
    }

    @Override
    public void onRestoreExtras(Bundle bundle) {}

    @Override
    public void bindClickListeners() {
        inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touching the clear icon switches back to the hint panel. Returning false leaves
                // the touch unconsumed, so the field's own touch handling still runs.
                if (KEditText.isClearIconTouched(inputField, event)) {
                    showPanel(SearchResultPanelId.PANEL_HINT);
                }

                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position is used directly as an index into searchResults, so this relies on
                // the adapter rows being in the same order as the raw results. The row's icon is
                // decoded and passed along with the result to the detail screen.
                if (searchResults != null) {
                    Bitmap itemIcon = BaseListAdapter.ItemImages.decodeListItemBitmap(UIInfoPhone.this, listView, position);
                    NDB_RESULT result = (NDB_RESULT) searchResults.get(position);
                    Intent intent = PoiInfoActivity2.IntentFactory.createResultIntent(UIInfoPhone.this, UIInfoPOIInfo.class, result);
                    IntentExtras.putIconExtra(intent, itemIcon);

                    startActivity(intent);
                }

            }
        });

        attachKeyboardHider(listView);
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        // hint layout (e.g. inputField is empty)
        hintLayout = (LinearLayout) findViewById(ResourceIds.phoneHintLayout);

        // no search result layout
        noResultLayout = (FrameLayout) findViewById(ResourceIds.phoneNoResultLayout);
    }

    void setupTextWatcher() {
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, deletions included. For example, typing 0, 01 and then 012
                // refreshes the clear icon and runs three separate searches, and clearing the
                // field returns to the hint panel.
                KEditText.updateClearIcon(UIInfoPhone.this, inputField);
                String phoneStr = s.toString();

                if (phoneStr.isEmpty()) {
                    showPanel(SearchResultPanelId.PANEL_HINT);
                } else {
                    searchByPhone(phoneStr);
                }
                // The hooks get the text for every change, empty text included, after the panels
                // have been updated.
                onTextUpdated(phoneStr);
            }

            private void onTextUpdated(String query) {
                startGpsLog(query);
                notifyLogEnabled(query);
            }

            private void startGpsLog(String phoneStr) {
                UIDemoActivity.startGpsLogIfCode(UIInfoPhone.this, phoneStr);
            }

            private void notifyLogEnabled(String phoneStr) {
                if (BuildFlags.isLogEnabled(phoneStr)) {
                    Toast.makeText(getApplicationContext(), "TmcRoadInfo Log Enalbe!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    void setupKeyListener() {
        // Accepts digits and a decimal point but no sign (sign=false, decimal=true), which limits
        // what can reach searchByPhone.
        inputField.setKeyListener(new DigitsKeyListener(false, true));
    }

    /**
     * @param keyword
     */

    public void searchByPhone(String keyword) {
        // searchResults is replaced before the size check, so the click handler afterwards works
        // on the list from the latest query.
        searchResults = SearchFacade.searchPoiByName(keyword);

        if (searchResults.size() > 0) {
            ArrayList phoneResults = ResultItems.ItemBuilder.buildItemsWithMode(searchResults, 1);
            // The highlight text is read from the field, not from the keyword parameter; the two
            // are the same when the call comes from the text watcher.
            String keywordHighLight = inputField.getText().toString();
            FavoriteListAdapter adapter = new FavoriteListAdapter(this,
                    phoneResults, keywordHighLight
            );

            listView.setAdapter(adapter);

            showPanel(SearchResultPanelId.PANEL_RESULT);
        } else {
            showPanel(SearchResultPanelId.PANEL_ERROR);
        }
    }

    public void showPanel(int panelId) {
        // Starts with the list shown and the hint and no-result views hidden, then each case
        // overrides these. For example, PANEL_ERROR hides the list and shows the no-result view,
        // PANEL_RESULT keeps the defaults, and any unknown id hides all three.
        int activeHintVisibility = View.GONE;
        int activeListVisibility = View.VISIBLE;
        int activeNoResultVisibility = View.GONE;

        switch (panelId) {
            case SearchResultPanelId.PANEL_HINT:
                activeListVisibility = View.GONE;
                activeHintVisibility = View.VISIBLE;
                break;
            case SearchResultPanelId.PANEL_RESULT:
                activeNoResultVisibility = View.GONE;
                break;
            case SearchResultPanelId.PANEL_ERROR:
                activeListVisibility = View.GONE;
                activeNoResultVisibility = View.VISIBLE;
                break;
            default:
                activeListVisibility = View.GONE;
        }

        listView.setVisibility(activeListVisibility);
        hintLayout.setVisibility(activeHintVisibility);
        noResultLayout.setVisibility(activeNoResultVisibility);
    }


    /**
     * Panel ids accepted by showPanel; any other value falls into the default case.
     */
    static class SearchResultPanelId {
        static final int PANEL_HINT                 = 0x0002;
        static final int PANEL_RESULT               = 0x0000;
        static final int PANEL_ERROR                = 0x0003;
    }
}
