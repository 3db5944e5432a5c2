/*
 * Shows the stored place history as a list, or an empty page when there is none. onResume calls
 * reloadList, which fills the list from local data at once and then, when the network is up, sends
 * each item's region code and road id to the server. If the server's result code is 1, the list is
 * rebuilt with the returned rank map. A tap opens a place. A long press enters edit mode, where
 * taps toggle check marks instead. The single action button asks for confirmation, then clears all
 * history or deletes only the checked rows, depending on editMode.
 */
package com.tortafen.ui.info;

import app.base.ActionMenuHelper;
import app.base.ListActivityBase;

import app.util.FavoriteManager;
import util.AppUtils;

import app.adapter.FavoriteListAdapter;

import app.db.ShareCallback;

import app.api.ServerApi;

import app.settings.SearchFacade;

import app.json.request.RoadListRequest;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.NaviItem;
import com.tortafen.model.PoiRankResult;

import share.ShareController;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoHistory extends ListActivityBase {
    /**
     * Child indices of viewFlipper, passed to showPage to switch between the list and the empty
     * view.
     */
    final int contentPage = 0;
    final int emptyPage   = 1;

    private ViewFlipper viewFlipper;

    private ShareController historyManager;
    /**
     * historyItems holds the stored FavoriteItems; entries holds the NaviItem rows built from
     * them. Click handlers use one list position to index both, so the two lists must stay in the
     * same order.
     */
    private ArrayList historyItems;
    private FavoriteListAdapter historyAdapter;
    private ArrayList entries;
    /**
     * Rank map from the last server reply with result code 1. It stays null until then and
     * survives later reloads.
     */
    private HashMap nameMap;

    /**
     * Set by a long press, when taps start toggling check marks; cleared by exitEditMode after a
     * delete.
     */
    boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same id is matched in onCreateOptionsMenu and onOptionsItemSelected.
        setMenuResId(268435456);
        initAnalytics();
        initHistoryManager();

        inputField.setVisibility(View.GONE);
    }

    private void initHistoryManager() {
        historyManager = new ShareController(this, new ShareCallback(this));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // 如果還沒存過 optionsMenu，就存起來
        if (null == optionsMenu) {
            optionsMenu = menu;
        }

        ActionMenuHelper.addActionItems(menu, 268435456);

        // 根據歷史紀錄數量決定選單狀態
        updateMenuState();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // One button does two jobs: in edit mode it deletes the checked rows, otherwise it clears
        // everything. Both go through a confirmation dialog first.
        if (item.getItemId() == 268435456) {
            if (editMode) {
                confirmDeleteSelected();
            } else {
                confirmClearHistory();
            }
        }

        // 告訴系統事件已經處理過了，不需要再處理了
        return true;
    }

    // 根據有沒有歷史紀錄，決定 action bar 按鈕的狀態
    private void updateMenuState() {
        // Either field can still be null: the menu before onCreateOptionsMenu, or historyItems
        // before the first reloadList. The update is skipped until both exist.
        if (null != optionsMenu && null != historyItems) {
            boolean hasEntries = historyItems.size() > 0;

            // 全部都 enable/disable
            for (int i = 0; i < optionsMenu.size(); i++) {
                optionsMenu.getItem(i).setEnabled(hasEntries);
            }

            // 第一個按鈕依有無資料換圖示
            if (hasEntries) {
                // Item 0 is taken to be the trash button, and its icon follows the enabled state.
                optionsMenu.getItem(0).setIcon(DrawableRes.trashIcon);
            } else {
                optionsMenu.getItem(0).setIcon(DrawableRes.trashIconDisabled);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.uiInfoHistory;
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        viewFlipper = (ViewFlipper) findViewById(ResourceIds.historyFlipper);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so history added on other screens shows up.
        reloadList();
    }

    @Override
    public void onRestoreExtras(Bundle extras) {
    }

    @Override
    public void bindClickListeners() {
        listView.setOnItemClickListener(clickListener);
        // The long click is what turns edit mode on; see longClickListener.
        listView.setOnItemLongClickListener(longClickListener); // for edit state
    }

    /**
     * Returns the builder without showing it. The positive button runs the caller's listener and
     * the negative one only closes the dialog.
     */
    AlertDialog.Builder createConfirmDialog(int title, int message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(title));
        builder.setMessage(getResources().getString(message));
        builder.setPositiveButton(getResources().getString(ResourceIds2.confirm), listener);
        builder.setNegativeButton(getResources().getString(ResourceIds2.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing!
            }
        });
        return builder;
    }

    private void confirmClearHistory() {
        AlertDialog.Builder builder = createConfirmDialog(
                ResourceIds2.clearHistoryTitle,
                ResourceIds2.clearHistoryMessage,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // After clearing, reloadList shows the empty page and updateMenuState
                        // disables the buttons.
                        historyManager.clearAll();
                        reloadList();
                        updateMenuState();
                    }
                }
        );
        builder.show();
    }

    private void confirmDeleteSelected() {
        AlertDialog.Builder builder = createConfirmDialog(
                ResourceIds2.deleteSelectedTitle,
                ResourceIds2.deleteSelectedMessage,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The checked ids must be read before reloadList, because reloadList
                        // replaces entries with freshly built rows.
                        ArrayList selectedIds = getCheckedIds();
                        historyManager.deleteItems(selectedIds);

                        reloadList();
                        // Leaving edit mode restores the plain title and turns long clicks back
                        // on.
                        exitEditMode();
                        updateMenuState();
                    }
                }
        );
        builder.show();
    }

    /**
     * Maps checked rows to stored ids by position: row i pairs with id i of getItemIds. With rows
     * 0 and 2 checked, the ids at 0 and 2 are returned. If an exception occurs, it is printed and
     * the ids gathered so far are returned.
     */
    public ArrayList getCheckedIds() {
        ArrayList allIds = historyManager.getItemIds();
        ArrayList selected = new ArrayList();

        try {
            for (int i = 0; i < entries.size(); i++) {
                NaviItem item = (NaviItem) entries.get(i);
                if (item.isChecked()) {
                    selected.add((Long) allIds.get(i));
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return selected;
    }

    private void openHistoryItem(FavoriteItem fi) {
        // Items with these iconType values, or with an empty regionCode, go straight to the simple
        // info screen with no region-code search.
        if (fi.iconType == 5 ||
                fi.iconType == 6 ||
                fi.iconType == 13 ||
                fi.iconType == 10 ||
                fi.iconType == 9 ||
                fi.regionCode.length() == 0) {
            // 進到 ubcode, long&lat 無法查詢的
            openSimpleInfo(fi);
        } else { // 進到 ubcode 可查詢的
            // The first search match opens the POI info screen, with the saved name passed along.
            ArrayList results = SearchFacade.searchByUbcode(fi.regionCode);
            // 如果在地圖上查詢到，則開資訊畫面。
            if (null != results && results.size() > 0) {
                startActivity(PoiInfoActivity2.IntentFactory.createFavIntent(this, UIInfoPOIInfo.class, (NDB_RESULT) results.get(0), fi.name));
            } else { // 如果在地圖上查詢不到，
                // 且經緯度非 0，則開簡式資訊。
                if (fi.latitude != 0 && fi.longitude != 0) {
                    openSimpleInfo(fi);
                    // 如果經緯度為 0 ，則不開畫面。
                } // end if
            } // end if
        } // end if
    }

    private void openSimpleInfo(FavoriteItem fi) {
        // A non-negative id from addByCoordinate is kept in extraFlag. Any negative result becomes
        // -1. The item then travels to the simple info screen as an extra.
        long tmpId = FavoriteManager.getInstance(this).addByCoordinate(fi.name, fi.longitude, fi.latitude);
        if (tmpId >= 0) {
            fi.extraFlag = (int) tmpId;
        } else {
            fi.extraFlag = -1;
        }

        Intent i = new Intent(this, UIInfoFavSimpleInfo.class);
        i.putExtra("FavItmeN3", fi);
        // CLEAR_TOP removes any activities above an existing UIInfoFavSimpleInfo in the task
        // before it is shown.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    void exitEditMode() {
        editMode = false;
        // Long clicks are turned off while editing and turned back on here, so a later long press
        // can enter edit mode again.
        listView.setLongClickable(true);
        setTitle(ResourceIds2.historyTitle);
    }

    void openItemAt(int pos) {
        // Indexes historyItems directly; entries is built from it in the same order.
        FavoriteItem fi = (FavoriteItem) historyItems.get(pos);
        if (null == fi) {
            return;
        }

        // Adds one to the in-memory item's flag each time the item is opened.
        fi.flag += 1;

        String favItem = "favItem" + fi.flag;

        openHistoryItem(fi);
    }

    /**
     * Toggles the row's check mark rather than deleting it. Deletion happens only through
     * confirmDeleteSelected.
     */
    void deleteItemAt(int pos) {
        try {
            NaviItem item = (NaviItem) entries.get(pos);
            item.toggleChecked();

            historyAdapter.notifyDataSetChanged();
            // The title then shows how many rows are checked.
            updateTitle();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Turns on edit mode and forwards the press to clickListener, so the pressed row becomes the
     * first checked one. Returning true consumes the event.
     */
    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            editMode = true;
            listView.setLongClickable(false);
            clickListener.onItemClick(parent, view, position, id);
            return true;
        }
    };

    /**
     * In edit mode a tap toggles the row's check; otherwise it opens the item.
     */
    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (editMode) {
                deleteItemAt(position);
            } else {
                openItemAt(position);
            }
        }
    };

    // flag 大的排前面
    Comparator flagComparator = new Comparator<FavoriteItem>() {
        // Returns -1 when lhs has the larger flag, so sorting is descending: flags 3, 7, 5 sort to
        // 7, 5, 3.
        public int compare(FavoriteItem lhs, FavoriteItem rhs) {
            int lhsFlag = lhs.flag;
            int rhsFlag = rhs.flag;
            if (lhsFlag == rhsFlag) {
                return 0;
            }
            if (lhsFlag > rhsFlag) {
                return -1;
            }
            return 1;
        }
    };

    // 距離近的排前面
    Comparator distanceComparator = new Comparator<FavoriteItem>() {
        // Ascending by score: scores 2.5 and 0.8 sort to 0.8, 2.5. Equal scores compare as 0.
        public int compare(FavoriteItem lhs, FavoriteItem rhs) {
            float lhsDistance = lhs.score;
            float rhsDistance = rhs.score;
            if (lhsDistance == rhsDistance) {
                return 0;
            }
            if (lhsDistance > rhsDistance) {
                return 1;
            }
            return -1;
        }
    };

    /**
     * Copies check marks position by position from the old rows to the new ones. If either list is
     * null or the sizes differ, destination is returned untouched and the marks are lost. A
     * failure on one item is printed and skipped.
     */
    ArrayList copyCheckedState(ArrayList source, ArrayList destination) {
        if (null == source) {
            return destination;
        }

        if (null == destination) {
            return destination;
        }

        if (source.size() != destination.size()) {
            return destination;
        }

        int count = source.size();

        for (int i = 0; i < count; i++) {
            try {
                NaviItem srcItem = (NaviItem) source.get(i);
                NaviItem dstItem = (NaviItem) destination.get(i);
                dstItem.setChecked(srcItem.isChecked());
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        return destination;
    }

    void updateTitle() {
        int count = NaviItem.countChecked(entries);
        // The count is passed as a string format argument; with two checked rows the title gets
        // "2".
        setTitle(getResources().getString(ResourceIds2.selectedCountTitle, ("" + count)));
    }

    public void uploadItems(final ArrayList roads) {
        // Without a network the list keeps its client-side data only.
        if (!AppUtils.isNetworkConnected(UIInfoHistory.this)) {

            return;
        }
        if (null != historyItems && historyItems.size() != 0) {
            // The request runs in doInBackground, off the UI thread. The list update happens in
            // onPostExecute on the UI thread.
            AsyncTask<Object, Object, PoiRankResult> task = new AsyncTask<Object, Object, PoiRankResult>() {
                @Override
                protected PoiRankResult doInBackground(Object... params) {
                    RoadListRequest request = new RoadListRequest("", roads);
                    return ServerApi.getPoiSearchList(UIInfoHistory.this, request);
                }

                @Override
                protected void onPostExecute(PoiRankResult poiRankResult) {
                    handleResult(poiRankResult);
                }

                protected void handleResult(PoiRankResult result) {
                    super.onPostExecute(result);
                    // Only result code 1 changes anything; any other code leaves the client-side
                    // list as it is.
                    if (result.getResultCode() == 1) {
                        // Stored so that the next reloadList builds rows with icons straight away.
                        nameMap = result.getRankMap();
                        ArrayList nextEntries = FavoriteManager.toDisplayItemsWithIcons(historyItems, nameMap);

                        // In edit mode the user's check marks are carried over to the rebuilt
                        // rows, so the refresh keeps the selection.
                        nextEntries = editMode
                                ? copyCheckedState(entries, nextEntries)
                                : nextEntries;

                        entries = nextEntries;

                        // A new adapter replaces the old one rather than updating it.
                        historyAdapter = new FavoriteListAdapter(UIInfoHistory.this, entries);
                        historyAdapter.enableRating();
                        listView.setAdapter(historyAdapter); // Assign adapter to ListView
                    }
                }
            };
            task.execute();

        }
    }

    public void showPage(int page) {
        viewFlipper.setDisplayedChild(page);
    }

    // 準備要顯示的歷史紀錄資料並顯示
    public void reloadList() {
        // Read fresh from storage on every reload, so deletes and clears show up here.
        historyItems = historyManager.getItems();

        if (hasItems(historyItems)) {
            // Distances are filled in before the display rows are built.
            FavoriteManager.fillDistances(this, historyItems);

            // Until a server reply has supplied nameMap, rows are built without icons.
            if (null == nameMap) {
                entries = FavoriteManager.toDisplayItems(historyItems);
            } else {
                entries = FavoriteManager.toDisplayItemsWithIcons(historyItems, nameMap);
            }

            historyAdapter = new FavoriteListAdapter(this, entries);
            historyAdapter.enableRating();
            listView.setAdapter(historyAdapter); // Assign adapter to ListView

            showPage(contentPage);

            // 有資料的話，先用 client side 的資料顯示後再純送 id、不送經緯度 server side 得到名稱甚麼的再顯示
            uploadAllHistory();
        } else {
            // No stored items: the empty page is shown and no upload happens.
            showPage(emptyPage);
        }
    }

    private void uploadAllHistory() {
        // One RoadItem per history item, carrying only its region code and road id, in list order.
        ArrayList roads = new ArrayList();

        if (null != historyItems && historyItems.size() > 0) {
            for (Object o : historyItems) {
                FavoriteItem oo = (FavoriteItem) o;
                RoadListRequest.RoadItem item = new RoadListRequest.RoadItem(oo.regionCode, oo.roadId);
                roads.add(item);
            }

            // uploadItems also checks the network and that history is not empty.
            uploadItems(roads);
        }
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.historyActivityName);
    }

}
