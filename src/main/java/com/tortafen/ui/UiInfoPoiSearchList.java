/*
 * Lists search results either as a flat list of NDB_RESULT entries or as named groups, depending
 * on which extras the creating intent carried. createIntent sorts a flat list with sortByCount,
 * while createGroupedIntent passes a map plus a key array that readGroupedResults uses to rebuild
 * the group order. A tap on a one-entry group opens that entry, and a larger group reopens this
 * screen with the group's list. A single entry is routed by group count, search kind and
 * fuzzy_mode to a group search, an address page, an options dialog or a POI page. An empty result
 * for a non-empty keyword is reported through ErrorReporter when the input settings allow it.
 */
package com.tortafen.ui;

import app.adapter.FavoriteListAdapter;
import app.base.ListActivityBase;
import app.res2.ArrayResources;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.search.ResultGroups;
import app.search.ResultItems;
import app.util.ErrorReporter;
import app.util.SettingsStore;
import app.util.IntentExtras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.ui.info.PoiInfoActivity2;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.info.UIInfoSearchByGroupId;
import com.tortafen.ui.info.UiInfoPoiSearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UiInfoPoiSearchList extends ListActivityBase {

    /**
     * Flat results, used only when groupedResults is null.
     */
    ArrayList resultList;
    /**
     * Non-null means grouped mode; groups appear in the order of the key array.
     */
    LinkedHashMap groupedResults;
    String cityTown;
    String titleName;
    String highlightText;
    boolean isPoiSearch;
    TextView emptyView;

    /**
     * Results are stored sorted by sortByCount, and a tapped position indexes this sorted list.
     */
    public static Intent createIntent(Activity owner, String keyword, String hightlight_text, ArrayList ndbResultArray, boolean isPoiSearch, String city_town) {
        ArrayList sorted = ResultGroups.ResultSorter.sortByCount(ndbResultArray);
        Intent intent = new Intent(owner, UiInfoPoiSearchList.class);
        intent.putExtra("ndbResultArray", sorted);
        intent.putExtra("search_is_poi", isPoiSearch);
        intent.putExtra("titleName", keyword);
        intent.putExtra("hightlight_text", hightlight_text);
        intent.putExtra("search_city_town", city_town);
        return intent;
    }

    public static Intent createGroupedIntent(Activity activity, String keyword, String highlightText, String[] linkedKeySortArray, LinkedHashMap ndbResultLinkedMapArray, boolean isPoiSearch, String city_town) {
        Intent intent = new Intent(activity, UiInfoPoiSearchList.class);
        intent.putExtra("ndbResultLinkedMapArray", ndbResultLinkedMapArray);
        intent.putExtra("linkedKeySortArray", linkedKeySortArray);
        intent.putExtra("search_is_poi", isPoiSearch);
        intent.putExtra("titleName", keyword);
        intent.putExtra("hightlight_text", highlightText);
        intent.putExtra("search_city_town", city_town);
        return intent;
    }

    LinkedHashMap readGroupedResults(Bundle extras) {
        // the map's order is lost through the bundle, so it is rebuilt from the sorted key array
        Serializable serializable = extras.getSerializable("ndbResultLinkedMapArray");
        Map map = (Map) serializable;
        LinkedHashMap result = null;
        // When the map extra is absent the result stays null, which leaves the screen in flat
        // mode.
        if (map != null) {
            LinkedHashMap accumulator = new LinkedHashMap();
            String[] keys = extras.getStringArray("linkedKeySortArray");
            result = ResultGroups.selectByKeys(keys, map);
        }
        return result;
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        listView = (ListView) findViewById(ResourceIds.resultListView);
        emptyView = (TextView) findViewById(ResourceIds.emptyResultText);
    }

    boolean isGrouped() {
        return groupedResults != null;
    }

    /**
     * Grouped mode builds one row per group with the group icon. Flat mode builds rows for the
     * whole list, using a size of 0 when the list is null.
     */
    ArrayList buildItems() {
        ArrayList items;
        if (isGrouped()) {
            items = ResultItems.ItemBuilder.buildGroups(groupedResults, highlightText, isPoiSearch, DrawableRes.groupResultIcon);
        } else {
            int size = resultList == null ? 0 : resultList.size();
            items = ResultItems.ItemBuilder.buildItemsRange(resultList, 0, size, isPoiSearch, highlightText);
        }
        return items;
    }

    /**
     * The tapped position indexes the same collection buildItems used: groups in key order, flat
     * entries in list order.
     */
    void onItemSelected(int index) {
        if (isGrouped()) {
            openGroup(index);
        } else {
            NDB_RESULT result = (NDB_RESULT) resultList.get(index);
            openResult(result);
        }
    }

    /**
     * The adapter takes its rows from buildItems, the empty view shows when there are none, and a
     * tap forwards its position to onItemSelected.
     */
    @Override
    public void bindClickListeners() {
        ArrayList items = buildItems();
        FavoriteListAdapter adapter = FavoriteListAdapter.createDetailed(this, items, highlightText);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
                onItemSelected(i);
            }
        });
    }

    /**
     * A group of exactly one result opens that result directly, using the key as its title.
     * Otherwise this screen opens again with the group's results, re-sorted by createIntent, and
     * the key as the title. An ArrayIndexOutOfBoundsException is caught and only logged.
     */
    void openGroup(int index) {
        try {
            String key = ResultGroups.IndexLookup.keyAtIndex(groupedResults.keySet(), index);
            Object value = groupedResults.get(key);
            ArrayList results = (ArrayList) value;
            if (results.size() == 1) {
                Object first = results.get(0);
                NDB_RESULT single = (NDB_RESULT) first;
                openDetail(single, key);
                return;
            }
            Intent intent = createIntent(UiInfoPoiSearchList.this, key, highlightText, results, isPoiSearch, cityTown);
            startActivity(intent);
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    void openResult(NDB_RESULT result) {
        openDetail(result, titleName);
    }

    /**
     * A positive group_count opens the group-id search. Address searches with fuzzy_mode other
     * than 1 and a key without digits get the options dialog. Other address searches open the
     * address page, after reporting a fuzzy hit when fuzzy_mode is 1, and POI searches open the
     * POI info page. For example, fuzzy_mode 0 under a key with no digit shows the dialog, but
     * under a key containing a digit opens the address page.
     */
    void openDetail(NDB_RESULT result, String key) {
        int groupCount = result.group_count;
        boolean hasGroup = groupCount > 0;
        if (hasGroup) {
            startActivity(UIInfoSearchByGroupId.createIntent(UiInfoPoiSearchList.this, result.name1, result.group_idx, groupCount, key));
            return;
        }
        boolean addrMode = !isPoiSearch;
        if (addrMode) {
            boolean fuzzyMode = result.fuzzy_mode != 1;
            if (fuzzyMode && !UiInfoPoiSearch.containsDigit(key)) {
                showOptionsDialog(result);
                return;
            }
            boolean fuzzyHint = result.fuzzy_mode == 1;
            if (fuzzyHint) {
                showFuzzyHint(result);
            }
            UiInfoPoiSearch.openAddressInfo(UiInfoPoiSearchList.this, result);
            return;
        }
        Intent intent = PoiInfoActivity2.IntentFactory.createResultIntent(UiInfoPoiSearchList.this, UIInfoPOIInfo.class, result);
        IntentExtras.putIconExtra(intent, null);
        startActivity(intent);
    }

    /**
     * The dialog title includes the result's name1; option 0 opens the address page, option 1 the
     * lane search, and any other position does nothing.
     */
    void showOptionsDialog(final NDB_RESULT result) {
        int optionArray = ArrayResources.addressOptionItems;
        AlertDialog.Builder builder = new AlertDialog.Builder(UiInfoPoiSearchList.this);
        String title = getString(ResourceIds2.addressOptionsTitle, result.name1);
        AlertDialog.Builder titled = builder.setTitle(title);
        titled.setItems(optionArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        UiInfoPoiSearch.openAddressInfo(UiInfoPoiSearchList.this, result);
                        return;
                    case 1:
                        UiInfoPoiSearch.openLaneSearch(UiInfoPoiSearchList.this, result);
                        return;
                    default:
                        return;
                }
            }
        });
        titled.show();
    }

    /**
     * Builds the rows again to test for emptiness. A report is sent only when nothing was found,
     * the keyword is non-empty, and either the system search input is in use or the quick-pin
     * input method is not.
     */
    void showNoResultHint() {
        ArrayList items = buildItems();
        boolean isEmpty = items == null || items.size() == 0;
        boolean hasKeyword = titleName != null && titleName.length() > 0;
        boolean searchModeAvailable = SettingsStore.SearchInputPrefs.isSearchInputSystem(this);
        boolean quickPinAllowed = !SettingsStore.SearchInputPrefs.isQuickPinInputMethod(this);
        if (isEmpty && hasKeyword && (searchModeAvailable || quickPinAllowed)) {
            String keyword = cityTown + titleName;
            if (isPoiSearch) {
                ErrorReporter.ErrorUploader.reportPoiSearch(this, keyword);
            } else {
                ErrorReporter.ErrorUploader.reportFuzzySearch(this, keyword, false);
            }
        }
    }

    /**
     * Reports cityTown plus the result's name1 and name2 as a fuzzy search with the flag true; the
     * no-result report passes false.
     */
    void showFuzzyHint(final NDB_RESULT result) {
        String keyword = cityTown + result.name1 + result.name2;
        ErrorReporter.ErrorUploader.reportFuzzySearch(this, keyword, true);
    }

    /**
     * setTitle and showNoResultHint read titleName and the result fields, so these must be filled
     * by the time super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnalytics();
        setTitle(titleName);
        showNoResultHint();
    }

    /**
     * Either results extra may be missing; the grouped map decides the mode, and the flat list is
     * used when it is absent.
     */
    @Override
    protected void onRestoreExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        cityTown = extras.getString("search_city_town");
        titleName = extras.getString("titleName");
        highlightText = extras.getString("hightlight_text");
        isPoiSearch = extras.getBoolean("search_is_poi");
        resultList = extras.getParcelableArrayList("ndbResultArray");
        groupedResults = readGroupedResults(extras);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.poiSearchListLayout;
    }
}
