/*
 * Lists reservations stored in a local database and offers an edit mode for deleting them.
 * onResume reloads the list, builds display items and a new adapter, and flips to the list page or
 * the empty page. When the device is online, it also asks the server for status in the background
 * and feeds the answer to the adapter. A list tap navigates to the item's stored coordinates, and
 * a long press enters edit mode, where taps toggle checks. The single menu action deletes the
 * checked rows or clears everything, each after a confirm dialog. reservations and checkedItems
 * are indexed by the same row position, and getCheckedIds pairs that position with the helper's id
 * list.
 */
package com.tortafen.ui.info;

import app.adapter.ReservationAdapter;
import app.api.ServerApi;
import app.base.ActionMenuHelper;
import app.db.ReservationDb;
import app.reservation.ReservationHelper;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.SearchFacade;
import util.AppUtils;
import app.util.FavoriteManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.NaviItem;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.reservation.GetReservationStatus;
import com.tortafen.model.reservation.ReservationInput;
import com.tortafen.navi.jni.CitusApi;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.NDB_RESULT;

import ui.reservation.ReservationManager;

public class UIInfoReservation extends PoiInfoActivity2
{
	protected ListView listView                 = null;
	protected EditText filterEditText           = null;

	private ReservationAdapter reservationAdapter;

    private ReservationHelper reservationManager;
    /**
     * FavoriteItem list from the last loadAll. Adapter callbacks and showOnMap index into it by
     * row position.
     */
    private ArrayList reservations;
    /**
     * Display items built from reservations, one per entry at the same index. It backs the adapter
     * and holds the check state that getCheckedIds and updateTitleCount read.
     */
    private ArrayList checkedItems;
    /**
     * Target set by showOnMap and returned by getRouteInfo.
     */
    private TargetPoint currentLocation;
    private HashMap filterMap;
    private ViewFlipper viewFlipper;


    /**
     * Set by a long click. While it is true, row clicks toggle checks and the menu action deletes
     * the checked rows instead of clearing all.
     */
    boolean editMode = false;
    /**
     * Child indexes in the ViewFlipper for the list page and the empty page.
     */
    final int listViewIndex     = 0;
    final int emptyViewIndex    = 1;


    @Override
    public int getLayoutId() {
        return LayoutIds.infoReservation;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.reservationTitle);
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        this.viewFlipper = (ViewFlipper) findViewById(ResourceIds.reservationFlipper);
        this.listView = (ListView) findViewById(ResourceIds.reservationList);
        this.filterEditText = (EditText) findViewById(ResourceIds.reservationFilter);

        findViewById(ResourceIds.reservationSearchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UIInfoMain.createIntent(UIInfoReservation.this));
            }
        });
    }

    @Override
    public void bindClickListeners() {
        listView.setOnItemClickListener(clickListener);
        listView.setOnItemLongClickListener(longClickListener);
    }

    @Override
    public void onRestoreExtras(Bundle savedInstanceState) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same id is used here, for the action item in onCreateOptionsMenu and for the check
        // in onOptionsItemSelected, so all three must change together.
        setMenuResId(268435456);

        SearchFacade.resetSearch();
        createManager();

        filterEditText.setVisibility(View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the first Menu instance is kept, and updateMenuIcons works on that instance.
        if(optionsMenu == null) {
            optionsMenu = menu;
        }

        ActionMenuHelper.addActionItems(menu, 268435456);
        updateMenuIcons();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // The one action goes through a confirm dialog either way. This method returns true for
        // every item.
        if(item.getItemId() == 268435456) {
            if(editMode) {
                showSaveSelectedDialog();
            } else {
                showClearAllDialog();
            }
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list and the menu state reflect the database each time
        // the screen comes back.
        reloadReservations();
        updateMenuIcons();
    }

    /**
     * A new adapter is built on each reload. Its listener sends a row tap to openReservation, the
     * button to showOnMap and a long press to the delete dialog, and each of these indexes
     * reservations by position.
     */
    private void setupAdapter(ArrayList displayItems) {
        reservationAdapter = new ReservationAdapter(this, displayItems);
        reservationAdapter.enableActions();
        listView.setAdapter(reservationAdapter);

        reservationAdapter.selectNextSlot();
        reservationAdapter.setListener(new ReservationAdapter.ReservationListener() {
            @Override
            public void onItemClick(final int index) {
                FavoriteItem fItem = (FavoriteItem) reservations.get(index);
                if(fItem == null) {
                    return;
                }

                openReservation(fItem);
            }

            @Override
            public void onButtonClick(final int index) {
                showOnMap(index);
            }
            @Override
            public void onItemLongClick(final int index) {
                showDeleteItemDialog(index);
            }
        });
    }

    private void createManager() {
        reservationManager = new ReservationHelper(this, new ReservationDb(this));
    }

    private void showClearAllDialog() {
        createConfirmDialog(ResourceIds2.titleClearAll, ResourceIds2.messageClearAll, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reservationManager.clearAll();
                reloadReservations();
                updateMenuIcons();
            }
        }).show();
    }

    private void showSaveSelectedDialog() {
        createConfirmDialog(ResourceIds2.titleDelete, ResourceIds2.messageDelete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ids are collected before deletion. Afterwards edit mode is left, so the
                // title and long-click behaviour return to normal.
                ArrayList selectedIds = getCheckedIds();

                reservationManager.deleteItems(selectedIds);
                reloadReservations();
                exitEditMode();
                updateMenuIcons();
            }
        }).show();

    }

    private void showDeleteItemDialog(final int index) {
        createConfirmDialog(ResourceIds2.titleDelete, ResourceIds2.messageDelete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index was captured when the dialog opened. Title, timestamp and extra
                // identify the record, first for the sync payload sent through ReservationManager
                // and then for the local removal.
                String itemTitle = ((NaviItem) reservationAdapter.getItem(index)).getTitle();
                long itemTimestamp = ((NaviItem) reservationAdapter.getItem(index)).getTimestamp();
                int extraValue = ((NaviItem) reservationAdapter.getItem(index)).getExtra();

                ReservationManager rm = new ReservationManager(UIInfoReservation.this);
                rm.sendUpdate(UIInfoReservation.this, reservationManager.buildSyncPayload(itemTitle, itemTimestamp, extraValue));

                reservationManager.removeRecord(itemTitle, itemTimestamp, extraValue);
                reloadReservations();
                exitEditMode();
                updateMenuIcons();
            }
        }).show();
    }


    /**
     * When the region-code search finds nothing, the item opens from stored data only if both
     * latitude and longitude are nonzero; otherwise the tap does nothing.
     */
    private void openReservation(FavoriteItem item) {
        // these icon types, and items without a region code, open from the stored coordinates
        if ( item.iconType == 5 ||
                item.iconType == 6 ||
                item.iconType == 13 ||
                item.iconType == 10 ||
                item.iconType == 9 ||
                item.regionCode.length()==0 ) {

            openFavoriteInfo(item);

        } else {
            ArrayList poiResults = SearchFacade.searchByUbcode(item.regionCode);

            if (poiResults != null && poiResults.size() > 0) {
                Intent intent = PoiInfoActivity2.IntentFactory.createFavIntent(this, UIInfoPOIInfo.class,
                        (NDB_RESULT) poiResults.get(0), item.name);
                startActivity(intent);

            } else if ( item.latitude != 0 && item.longitude != 0 ) {
                openFavoriteInfo(item);
            }
        }
    }


    private void openFavoriteInfo(FavoriteItem item) {
        // A nonnegative result is copied into extraFlag (7 stays 7), and any negative result, such
        // as -3, is stored as -1.
        long ret = FavoriteManager.getInstance(this).addByCoordinate(item.name, item.longitude, item.latitude);
        if ( ret >= 0 ) {
            item.extraFlag = (int)ret;
        } else {
            item.extraFlag = -1;
        }

        Intent it = new Intent(this, UIInfoFavSimpleInfo.class);
        it.putExtra("FavItmeN3", item);
        // CLEAR_TOP finishes the activities above an existing instance of the target in the task
        // instead of stacking another copy.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    private void updateMenuIcons() {
        // Skips until both the menu and the list exist. Because onResume and onCreateOptionsMenu
        // both call this, whichever runs second applies the state.
        if(optionsMenu == null || reservations == null) {
            return;
        }
        boolean isEnable = false;

        if(reservations.size() > 0) {
            isEnable = true;
        }

        // All items are enabled only when at least one reservation exists, and item 0 gets the
        // matching enabled or disabled delete icon.
        for(int i = 0; i < optionsMenu.size(); i++) {
            optionsMenu.getItem(i).setEnabled(isEnable);
        }

        if(isEnable) {
            optionsMenu.getItem(0).setIcon(DrawableRes.actionDeleteEnabled);
        } else {
            optionsMenu.getItem(0).setIcon(DrawableRes.actionDeleteDisabled);
        }
    }

    private void collectReservationInfo() {
        if(reservations == null || reservations.isEmpty()) {
            return;
        }

        // One ReservationInput is built per stored item, in list order.
        ArrayList input = new ArrayList();
        for(Object fItemObj : reservations) {
            FavoriteItem fItem = (FavoriteItem) fItemObj;

            input.add(new ReservationInput(
                fItem.regionCode, fItem.name, fItem.address,
                fItem.latitude, fItem.longitude, fItem.roadId, fItem.updateTime/1000, fItem.flag));
        }

        fetchStatusInBackground(input);
    }

    AlertDialog.Builder createConfirmDialog(final int titleStr, final int messageStr, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UIInfoReservation.this);
        builder.setTitle(getResources().getString(titleStr));
        builder.setMessage(getResources().getString(messageStr));
        builder.setPositiveButton(getResources().getString(ResourceIds2.labelOk), onClickListener);
        // The cancel listener does nothing; the dialog closes by itself when either button is
        // pressed.
        builder.setNegativeButton(getResources().getString(ResourceIds2.labelCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        return builder;
    }

    /**
     * Row i in checkedItems is paired with entry i of getIds, so the id list must follow loadAll's
     * order. For example, rows 0 and 2 checked give ids[0] and ids[2]. Any exception is printed,
     * and the ids gathered so far are returned.
     */
    public ArrayList getCheckedIds() {
        ArrayList selectedIds = new ArrayList();
        ArrayList favoriteIds = reservationManager.getIds();

        try {
            for(int i = 0; i < checkedItems.size(); i++) {
                NaviItem item = (NaviItem) checkedItems.get(i);

                if(item.isChecked()) {
                    selectedIds.add((Long) favoriteIds.get(i));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return selectedIds;
    }



    void showOnMap(final int index) {
        FavoriteItem item = (FavoriteItem) reservations.get(index);
        if(item == null) {
            return;
        }


        new ReservationHelper(this, new ReservationDb(this)).saveChoice(item.name, item.updateTime, item.flag);
        // The stored WGS84 longitude and latitude are converted to map coordinates.
        // currentLocation, which getRouteInfo returns, is set before startNavigation is called.
        Point mapCoord = CitusApi.convertWgs84LonLatToMap(item.longitude, item.latitude);
        currentLocation = new TargetPoint(mapCoord.x, mapCoord.y, item.roadId, item.name);

        startNavigation();
    }

    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Enters edit mode, disables further long clicks and passes the press to
            // clickListener, so the pressed row is toggled at once. Returning true consumes the
            // long click.
            editMode = true;
            listView.setLongClickable(false);
            clickListener.onItemClick(parent, view, position, id);
            return true;
        }
    };

    /**
     * Exceptions, such as an out-of-range position, are printed and ignored. On success the list
     * redraws and the title shows the new checked count.
     */
    void toggleChecked(int position) {
        try {
            NaviItem item = (NaviItem) checkedItems.get(position);
            item.toggleChecked();
            reservationAdapter.notifyDataSetChanged();
            updateTitleCount();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void updateTitleCount() {
        setTitle(this.getString(ResourceIds2.titleCountFormat, NaviItem.countChecked(checkedItems) + ""));
    }

    // simple alias
    AdapterView.OnItemClickListener clickListener = (parent, view, position, id) -> handleItemClick(parent, view, position, id);

    /**
     * In edit mode a tap toggles the row's check; otherwise it navigates to the row's stored
     * location.
     */
    private void handleItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if(editMode) {
            toggleChecked(position);
        } else {
            showOnMap(position);
        }
    }

    void exitEditMode() {
        editMode = false;
        listView.setLongClickable(true);
        setTitle(ResourceIds2.titleReservationList);
    }


    @Override
    protected TargetPoint getRouteInfo() {
        return currentLocation;
    }


    public void showPage(int pageIndex) {
        viewFlipper.setDisplayedChild(pageIndex);
    }

    /**
     * Rebuilds everything from the database: distances are filled, display items are made (with
     * icons only when filterMap is set), a fresh adapter is attached and the list page is shown.
     * Server status is requested only when a network is connected. When hasItems fails, the empty
     * page is shown instead.
     */
    public void reloadReservations() {
        reservations = reservationManager.loadAll();
        if ( hasItems(reservations) ) {

            FavoriteManager.fillDistances(this, reservations);

            if (filterMap == null) {
                checkedItems = FavoriteManager.toDisplayItems(reservations);
            } else {
                checkedItems = FavoriteManager.toDisplayItemsWithIcons(reservations, filterMap);
            }

            setupAdapter(checkedItems);
            showPage(listViewIndex);

            if(AppUtils.isNetworkConnected(this)) {
                collectReservationInfo();
            }


        } else {
            showPage(emptyViewIndex);
        }
    }

    /**
     * The server call and the parsing run off the main thread. onPostExecute runs on the main
     * thread and applies the status list only when parsing succeeded and an adapter exists.
     */
    public void fetchStatusInBackground(ArrayList input) {
        if(reservations == null || reservations.isEmpty()) {
            return;
        }

        AsyncTask<Object, Void, GetReservationStatus> asyncTask = new AsyncTask<Object, Void, GetReservationStatus>() {
            @Override
            protected GetReservationStatus doInBackground(Object... params) {
                String result = ServerApi.ReservationApi.searchReservations(UIInfoReservation.this, input);
                GetReservationStatus results = new GetReservationStatus(result);

                return results;
            }

            @Override
            protected void onPostExecute(GetReservationStatus result) {
                super.onPostExecute(result);
                if(result.isSuccess() && reservationAdapter != null) {
                    reservationAdapter.setReservations(result.getList());
                }
            }
        };

        asyncTask.execute();
    }
}
