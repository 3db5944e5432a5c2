/*
 * Shows the results of a point-of-interest kind search, either as a scrolling list or as numbered
 * station marks on the map engine's surface. Kind buttons are built from the launching intent, and
 * each click runs a background search that replaces four parallel lists (poiList, resultList,
 * previewList, previewPois) together. Singleton lookups (FavoriteLookup, HistoryManager,
 * OilPriceManager and a server rank request) then enrich the rows through listener callbacks. The
 * displayMode integer selects which views and menu items show. selectedPick, pendingPick and
 * zoomLevel carry the map selection across tab clicks, touches and a saved-state restore.
 */
package com.tortafen.ui.info;

import app.adapter.FavoriteListAdapter;
import app.api.ServerApi;
import app.base.ActionMenuHelper;
import color.ColorIds;
import history.HistoryManager;
import data.OilPriceManager;
import favorites.FavoriteLookup;
import icon.IconFactory;
import app.json.request.RoadListRequest;
import kind.ParcelableKindInfo;
import app.util.ErrorReporter;
import app.res2.DrawableRes;
import app.res2.IntegerRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.res2.StyleIds;
import app.search.IconCache;
import app.search.ResultItems;
import app.search.ResultItems.ItemBuilder;
import app.settings.PoiKindSearch;
import app.settings.SearchFacade;
import util.AppUtils;
import app.util.BaseListAdapter;
import app.util.CategoryFilter;
import app.util.CategoryRegistry;
import app.util.FormatUtils;
import location.CurrentLocation;
import app.util.IntentExtras;
import app.util.PackageVariant;
import app.util.PoiItemView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GasStationInfo;
import com.tortafen.model.MapPickInfoCopy;
import com.tortafen.model.NaviItem;
import com.tortafen.model.LocationRecord;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.PoiItem;
import com.tortafen.model.PoiRankResult;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIParkingMap;
import com.tortafen.ui.UiInfoPoiSearchList;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;

import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoSearchKindResult extends MapSurfaceActivity
{
	
    /**
     * Passed as the first argument to showAlertFull each time a category button is clicked.
     */
    public String defaultTitle = "點擊POI清單";
    String kindName;
    String titleName;
    /**
     * Stays -1 when the launching intent carries no project coordinates; both values are passed
     * unchanged to every kind search.
     */
    int projectLat = -1;
    int projectLon = -1;
    protected Menu optionMenu;
    ListView resultListView;
    EditText searchEdit;
    LinearLayout listContainer;
    TextView noResultText;
    TextView errorText;
    ProgressBar progressBar;
    LinearLayout kindButtonLayout;
    ParcelableKindInfo[] kindInfos;
    /**
     * poiList and resultList are filled in the same loop, so index i in one matches index i in the
     * other and the list rows.
     */
    ArrayList poiList;
    ArrayList resultList;
    HashMap gasMap;
    HashMap brandMap;
    /**
     * quickSelect chooses where the kind buttons come from: a category looked up by kindName, or
     * the kindInfos array.
     */
    boolean quickSelect = false;
    boolean showMapMenu = false;
    /**
     * Set only by initSearchFlags, by comparing kindName with two string resources; at most one of
     * nearbySearch and rangeSearch is true for a given name.
     */
    boolean nearbySearch = false;
    boolean rangeSearch = false;
    FavoriteListAdapter listAdapter;
    int zoomLevel;
    int tabIndex;
    /**
     * Drives applyDisplayMode, the option menu and whether map marks are drawn; the values 512 and
     * 516 both mean map marks may be shown.
     */
    int displayMode;
    /**
     * Station data keyed by ubcode, used for the subtitle of the selected map POI; null until
     * HistoryManager has loaded.
     */
    HashMap ubcodeMap;
    /**
     * previewList and previewPois are filled together only in range searches and hold at most the
     * first 20 kept results, so one index addresses both.
     */
    ArrayList previewList;
    ArrayList previewPois;
    RelativeLayout oilBannerLayout;
    TextView oilPriceText;
    LocationRecord oilInfo;
    boolean hasOilInfo = false;
    boolean oilInfoShown = false;
    /**
     * When true and nothing is selected, the next showPoiMarkers call selects the first mark.
     */
    boolean pendingPick;
    /**
     * Set just before a restored tab is clicked, so that click keeps the restored zoom and
     * selection instead of resetting them; the click handler clears it again.
     */
    boolean skipTabReset;
    /**
     * sourceIndex of this object is the previewPois index of the selected mark; an empty instance
     * from showPoiMarkers keeps its default index.
     */
    MapPickInfoCopy selectedPick;
    int poiHighlight;
    
    /**
     * Builds intents for this screen; each stores the kind name and project coordinates, and the
     * bQuickSelect flag tells onRestoreExtras which button source to use.
     */
    public static abstract class IntentFactory
    {

        /**
         * Quick-select launch by name only: no kindInfos extra is stored, so searchWithKindInfos
         * returns at once and the search starts from the first category button instead.
         */
        public static Intent newKindIntent(Context context, String name, int projectLat, int projectLon, 
        		boolean showMapMenu)
        {
            Intent intent = new Intent(context, UIInfoSearchKindResult.class);
            intent.putExtra("bQuickSelect", true);
            intent.putExtra("kind_name", name);
            intent.putExtra("mProjectLat", projectLat);
            intent.putExtra("mProjectLon", projectLon);
            intent.putExtra("mShowMapViewMeun", showMapMenu);
            return intent;
        }

        /**
         * Wraps a single kind in a one-element array so it follows the same path as a multi-kind
         * launch.
         */
        static Intent newSingleKindIntent(Context context, ParcelableKindInfo kindInfo, 
        		String name, int projectLat, int projectLon)
        {
            return newKindsIntent(context, new ParcelableKindInfo[] {
                kindInfo
            }, name, projectLat, projectLon);
        }

        /**
         * Non-quick launch; logKindInfo later reads element 0 of this array, so it must hold at
         * least one kind.
         */
        static Intent newKindsIntent(Context context, ParcelableKindInfo arrayParcelableKindInfo[], 
        		String name, int projectLat, int projectLon) 
        {
            Intent intent = new Intent(context, UIInfoSearchKindResult.class);
            intent.putExtra("bQuickSelect", false);
            intent.putExtra("kindInfos", arrayParcelableKindInfo);
            intent.putExtra("kind_name", name);
            intent.putExtra("mProjectLat", projectLat);
            intent.putExtra("mProjectLon", projectLon);
            return intent;
        }
    }
    

    /**
     * Progress callbacks for the parking data request made after a nearby quick-select search; on
     * success the list rows are rebuilt with the new data.
     */
    FavoriteLookup.ParkingCallback gasListener = new FavoriteLookup.ParkingCallback() 
    {
        @Override
        public void onFailure()
        {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
        }

        @Override
        public void onSuccess()
        {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            refreshOilPrices();
        }

        @Override
        public void onStart()
        {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }
    };
    /**
     * Used when the user asks for station data from the menu; on failure the mode drops to 516
     * with a network toast, and on load it moves to 512 and selects the remembered map POI.
     */
    HistoryManager.LoadListener brandListener = new HistoryManager.LoadListener()
    {
        @Override
        public void onFailed()
        {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            displayMode = 516;
            Toast.makeText(UIInfoSearchKindResult.this, ResourceIds2.networkErrorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoaded() 
        {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            refreshOilPrices();
            ubcodeMap = HistoryManager.getInstance().getFavoriteMap();
            // A load that completes while list mode 64 is active does not switch the screen to the
            // map.
            if(displayMode == 512 || displayMode == 516)
            {
                displayMode = 512;
                setMenuMode(displayMode);               
                selectPickedPoi();
            }
        }

        @Override
        public void onStart()
        {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }
    };
    
    /**
     * Same as brandListener, but a successful load does not select a POI; it is used for the
     * automatic request after a range search.
     */
    HistoryManager.LoadListener brandListenerQuiet = new HistoryManager.LoadListener()
    {
        @Override
        public void onFailed()
        {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            displayMode = 516;
            Toast.makeText(UIInfoSearchKindResult.this, ResourceIds2.networkErrorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoaded() 
        {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            refreshOilPrices();
            ubcodeMap = HistoryManager.getInstance().getFavoriteMap();
            if(displayMode == 512 || displayMode == 516) 
            {
                displayMode = 512;
                setMenuMode(displayMode);
            }
        }

        @Override
        public void onStart() 
        {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }
    };
    /**
     * Callbacks for the oil price refresh; the banner is updated after both a success and an empty
     * result.
     */
    OilPriceManager.Callback infoListener = new OilPriceManager.Callback() 
    {
        @Override
        public void onFailure()
        {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
        }

        @Override
        public void onSuccess()
        {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            updateOilBanner();
        }

        @Override
        public void onNoData()
        {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            updateOilBanner();
        }

        @Override
        public void onStart()
        {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }
    };
    int pinType;
    
    /**
     * Uses the clicked position as an index into resultList, which relies on the adapter rows
     * being in the same order as resultList; the row's bitmap is sent along as the icon extra of
     * the detail screen.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) 
        {
            NDB_RESULT pick = (NDB_RESULT)resultList.get(position);
            if(!isCurrentClass(UiInfoPoiSearch.class))
                isCurrentClass(UiInfoPoiSearchList.class);
            Bitmap bm = BaseListAdapter.ItemImages.decodeListItemBitmap(UIInfoSearchKindResult.this, resultListView, position);
            Intent intent = PoiInfoActivity2.IntentFactory.createResultIntent(UIInfoSearchKindResult.this, UIInfoPOIInfo.class, pick);
            IntentExtras.putIconExtra(intent, bm);
            startActivity(intent);
        }
    };

    /**
     * Fills the selected-POI panel from the base class's current name, keyword and distance; the
     * distance comes from getDistanceText.
     */
    private void updateInfoTexts()
    {
    	String headline = getFromName();
    	String address = getKeyword();
		String distance = getDistanceText();

		pickHandler.titleView.setText(headline);
		pickHandler.addressView.setText(address);
		pickHandler.distanceView.setText(distance);
    }
    
    /**
     * Runs one kind search off the UI thread and publishes it only if no newer search has started
     * since. Each call gets its own new cached thread pool, so several searches can run at once;
     * the tag check decides which one wins.
     */
    private void searchByKinds(final int kindCodes[])
    {
        final Long startTime = Long.valueOf(System.currentTimeMillis());
        // The tag marks the latest search so results of older searches are dropped
        resultListView.setTag(startTime);
        (new AsyncTask() {

            // Filled in the background and copied to the activity only while this search is the latest
            ArrayList poiList;
            ArrayList resultList;
            ArrayList previewList;
            ArrayList previewPois;

            @Override
            protected ArrayList doInBackground(Object params[])
            {
                ArrayList items = null;
                ArrayList pickResult = null;
                // Nearby quick searches pass 30 and range quick searches pass 200 to the limited
                // search; all other searches use the unlimited call.
                if(quickSelect && nearbySearch)
                    pickResult = PoiKindSearch.searchPoiLimited(kindCodes, projectLat, projectLon, 30);
                else
                if(quickSelect && rangeSearch)
                    pickResult = PoiKindSearch.searchPoiLimited(kindCodes, projectLat, projectLon, 200);
                else
                    pickResult = PoiKindSearch.searchPoi(kindCodes, projectLat, projectLon);
                boolean hasResult = pickResult != null && pickResult.size() != 0;
                poiList = new ArrayList();
                resultList = new ArrayList();
                previewList = new ArrayList();
                previewPois = new ArrayList();
                if(hasResult)
                {
                    ArrayList ubCodeList = new ArrayList();
                    for(Iterator iterator = pickResult.iterator(); iterator.hasNext();)
                    {
                        NDB_RESULT result = (NDB_RESULT)iterator.next();
                        PoiInfo poiInfo = SearchFacade.buildDetail(result);
                        // Distance cut per mode: nearby keeps results at most 2000 and range at
                        // most 20000 in the result's distance units; a result at 2500 survives a
                        // range search but not a nearby one. Other modes keep everything.
                        if((!quickSelect || !nearbySearch || poiInfo.result.distance <= 2000) && (!quickSelect || !rangeSearch || poiInfo.result.distance <= 20000))
                        {	
                        	poiList.add(poiInfo);
                        	resultList.add(result);
                        	ubCodeList.add(poiInfo.bodyInfo.ubcode);
                        	// Only the first 20 kept results of a range search become map
                        	// previews; the 21st kept result still goes into the list but gets no
                        	// mark.
                        	if(rangeSearch && previewList.size() < 20)
                        	{
                        		previewList.add(result);
                        		previewPois.add(poiInfo);
                        	}
                        }
                    }

                    // Rows are built from the filtered poiList, so rows line up with resultList
                    // positions.
                    ArrayList itemList = ItemBuilder.buildKindItems(poiList);
                    items = itemList;
                }
                // Null means no hits; handleResult treats null and an empty list alike.
                return items;
            }
            boolean isTagMatch()
            {
                Long tag = (Long)resultListView.getTag();
                return tag != null && startTime.longValue() == tag.longValue();
            }
            // Swaps all four lists into the activity together only when the tag still matches, so
            // the lists are never mixed across searches.
            protected void handleResult(ArrayList results)
            {
                super.onPostExecute(results);
                if(isTagMatch())
                {
                    UIInfoSearchKindResult.this.poiList = poiList;
                    UIInfoSearchKindResult.this.resultList = resultList;
                    UIInfoSearchKindResult.this.previewList = previewList;
                    UIInfoSearchKindResult.this.previewPois = previewPois;
                    if(results != null && results.size() != 0)
                    {
                        setListState(0);
                        showPoiList(results);
                        ArrayList idList = new ArrayList();
                        PoiInfo info;
                        // Pairs each result's ubcode with its road id for the follow-up lookup
                        // requests.
                        for(Iterator iterator = poiList.iterator(); iterator.hasNext(); idList.add(new RoadListRequest.RoadItem(info.bodyInfo.ubcode, info.bodyInfo.roadid_and_se)))
                            info = (PoiInfo)iterator.next();

                        // With the map menu, nearby searches fetch parking data and range searches
                        // fetch station data plus oil prices; without it the server rank request
                        // runs instead.
                        if(showMapMenu)
                        {
                            if(quickSelect && nearbySearch)
                                FavoriteLookup.getInstance().requestParkingData(UIInfoSearchKindResult.this, idList, resultList, gasListener);
                            else
                            if(quickSelect && rangeSearch)
                            {
                                HistoryManager.getInstance().requestStations(UIInfoSearchKindResult.this, idList, previewList, brandListenerQuiet);
                                OilPriceManager.getInstance().refresh(UIInfoSearchKindResult.this, infoListener);
                                applyDisplayMode();
                            }
                        }
                        else
                            fetchPostResults(idList);
                    } else
                    {
                        // State 3 shows the no-result or error text; the map is gone (8) and the
                        // selection overlay hidden.
                        setListState(3);
                        mapView.setVisibility(8);
                        hideResultList();
                    }
                    // Runs for both empty and non-empty results, so the banner and menu follow the
                    // new lists.
                    updateOilBanner();
                    refreshMenuVisibility(UIInfoSearchKindResult.this);
                }
            }

            @Override
            protected void onPostExecute(Object result)
            {
                handleResult((ArrayList)result);
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // State 100 shows the spinner and hides the list until handleResult runs.
                setListState(100);
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), new Object[0]);
    }
    
    /**
     * Searches with every code in kindInfos, which is what the whole-kind tab button does.
     */
    private void searchCurrentKinds()
    {
        searchWithKindInfos();
    }

    /**
     * A click on the first button starts its search through the same listener a user tap would
     * trigger.
     */
    private void clickFirstKindButton()
    {
        if(kindButtonLayout != null)
        {
            Button button = (Button)kindButtonLayout.getChildAt(0);
            if(button != null)
                button.performClick();
        }
    }

    /**
     * Builds rows with station data attached. Entries without result or bodyInfo are skipped, the
     * payload is looked up by ubcode and stays null when absent, and each row gets order 7. If the
     * list changes during the loop, the rows built so far are returned.
     */
    public static synchronized ArrayList buildOilPoiList(ArrayList poiList, HashMap gasMap)
    {
        ArrayList result = new ArrayList();
        if(poiList != null)
            try
            {
                for(Iterator iterator = poiList.iterator(); iterator.hasNext();)
                {
                    PoiInfo info = (PoiInfo)iterator.next();
                    if(info.result != null && info.bodyInfo != null)
                    {
                        GasStationInfo brand = (GasStationInfo)gasMap.get(info.bodyInfo.ubcode);
                        NaviItem item = ResultItems.buildItemMode(info, 4);
                        item.setPayload(brand);
                        item.setOrder(7);
                        result.add(item);
                    }
                }

            }
            catch(ConcurrentModificationException e)
            {
                e.printStackTrace();
            }
        return result;
    }

    /**
     * Mode 64 shows the list, with the oil banner only when OilPriceManager has data for this
     * kind. Any other mode shows the map when showMapMenu is set and the list otherwise. Range
     * searches then reload the station map and may draw marks.
     */
    private void applyDisplayMode()
    {
        if(displayMode == 64)
        {
            hasOilInfo = (OilPriceManager.getInstance().hasDataFor(this, kindName));
            if(hasOilInfo)
                updateOilBanner();
            else
                oilBannerLayout.setVisibility(8);
            // Visibility values follow Android's View constants: 0 visible, 4 invisible, 8 gone.
            mapView.setVisibility(8);
            resultListView.setVisibility(0);
            hideResultList();
        }
        else
        {
            oilBannerLayout.setVisibility(8);
            if(showMapMenu)
            {
                mapView.setVisibility(0);
                resultListView.setVisibility(8);
            }
            else
            {
                mapView.setVisibility(8);
                resultListView.setVisibility(0);
            }
            if(rangeSearch)
                refreshOilView();
        }
    }
    
    /**
     * Same as buildOilPoiList but the payload is a PoiItem and the order is 8; a null poiList or
     * map yields an empty list.
     */
    public static synchronized ArrayList buildBrandPoiList(ArrayList poiList, HashMap brandMap)
    {
        ArrayList result = new ArrayList();
        if(poiList != null && brandMap != null)
            try
            {
                for(Iterator iterator = poiList.iterator(); iterator.hasNext();)
                {
                    PoiInfo info = (PoiInfo)iterator.next();
                    if(info.result != null && info.bodyInfo != null)
                    {
                        PoiItem brand = (PoiItem)brandMap.get(info.bodyInfo.ubcode);
                        NaviItem item = ResultItems.buildItemMode(info, 4);
                        item.setPayload(brand);
                        item.setOrder(8);
                        result.add(item);
                    }
                }

            }
            catch(ConcurrentModificationException e)
            {
                e.printStackTrace();
            }
        return result;
    }

    /**
     * Attaches server rank info where one exists for the ubcode and leaves the payload untouched
     * otherwise; no order is set. Unlike the other builders it needs a non-null poiList.
     */
    public static synchronized ArrayList buildPostPoiList(ArrayList poiList, HashMap brandMap)
    {
        ArrayList result = new ArrayList();
        try
        {
            for(Iterator iterator = poiList.iterator(); iterator.hasNext();)
            {
                PoiInfo info = (PoiInfo)iterator.next();
                if(info.result != null && info.bodyInfo != null)
                {
                    PoiRankResult.RankInfo brand = (PoiRankResult.RankInfo)brandMap.get(info.bodyInfo.ubcode);
                    NaviItem item = ResultItems.buildItemMode(info, 4);
                    if(brand != null)
                        item.setPayload(brand);
                    result.add(item);
                }
            }

        }
        catch(ConcurrentModificationException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns 2 when any key has five or more characters, else 1, so all buttons share one line
     * count; keys of lengths 3 and 6 give 2.
     */
    private int getLineCountForMap(LinkedHashMap map)
    {
        int lines = 1;
        for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            if(key != null && key.length() >= 5)
            {
                lines = 2;
                break;
            }
        }

        return lines;
    }

    /**
     * Hides the whole button row only when it holds exactly count buttons, i.e. when there is
     * nothing to choose between.
     */
    private void hideKindButtonsIfCount(int count)
    {
        if(kindButtonLayout != null && kindButtonLayout.getChildCount() == count)
            kindButtonLayout.setVisibility(8);
    }
    
    private void hideSingleButtonLayout()
    {
        hideKindButtonsIfCount(1);
    }
    private void hideDoubleButtonLayout()
    {
        hideKindButtonsIfCount(2);
    }
    /**
     * Handler for the whole-kind button: it marks this tab alone as selected, searches all kind
     * codes and resets zoom and selection unless a restore is replaying the click.
     */
    private void onKindTabSelected(View view)
    {
        clearKindSelection();
        view.setSelected(true);
        searchCurrentKinds();
        setTitleFromKind();
        if(!skipTabReset)
        {
            zoomLevel = 0;
            pendingPick = true;
            selectedPick = null;
        }
        skipTabReset = false;
    }

    /**
     * Shows menu items only when there are results; it only acts when showMapMenu is set and the
     * menu exists.
     */
    private void updateMenuVisibility()
    {
        if(showMapMenu && optionMenu != null)
        {
            boolean hasPoiList = resultList != null && !resultList.isEmpty();
            for(int i = 0; i < optionMenu.size(); i++)
                optionMenu.getItem(i).setVisible(hasPoiList);

        }
    }

    /**
     * The action items appear only for quick-select map searches of the nearby or range kind, and
     * only when isNotStore returns false; otherwise the mode is forced to 8 or 0 along with the
     * menu resource.
     */
    private void updateOptionMenuState()
    {
        if(quickSelect  && showMapMenu && (nearbySearch || rangeSearch))
        {        
        	if(!PackageVariant.ChannelCheck.isNotStore(this))
        	{
                ActionMenuHelper.addActionItems(optionMenu, displayMode);
                updateMenuVisibility();
        	}
        	else 
        	{
        		displayMode = 8;
                setMenuResId(8);
            }
        }
        else
        {
        	displayMode = 0;
            setMenuResId(0);
        }
    }
    
    /**
     * A quick-select row with one button or a kind row with two (the whole-kind button plus one
     * child) is hidden, since one choice is already active.
     */
    private void initKindButtons()
    {
        if(quickSelect)
        {
            addKindButtonsFromMap();
            hideSingleButtonLayout();
        } 
        else
        {
            addKindButtonsFromInfo();
            hideDoubleButtonLayout();
        }
    }

    /**
     * Opens the parking map with the current results and the parking data map; the toast tells the
     * user when canAddFavorite returns false.
     */
    private void openParkingMap()
    {
        ArrayList poiList = resultList;
        if(poiList != null && !poiList.isEmpty())
        {
            Intent inent = UIParkingMap.createIntent(this, kindName, gasMap, resultList);
            startActivity(inent);
            if(!FavoriteLookup.getInstance().canAddFavorite(this))
                Toast.makeText(this, ResourceIds2.favoriteErrorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the selection panel only when both an address key and a pick exist; the station
     * subtitle is added when ubcodeMap has an entry for that key.
     */
    private void updateSelectedPoiInfo()
    {
    	if(pickHandler.cachedAddress != null && selectedPick != null)
        {
            if(ubcodeMap != null && ubcodeMap.get(pickHandler.cachedAddress) != null)
            {
                GasStationInfo brand = (GasStationInfo)ubcodeMap.get(pickHandler.cachedAddress);
                if(brand != null)
                    pickHandler.setSubtitle(brand.getTitle(), brand.getSummary(this));
            }
    	    pickHandler.rootLayout.setVisibility(0);
        }
    }
    
    /**
     * Reloads ubcodeMap first so showPoiMarkers and the subtitle code see current station data.
     */
    private void refreshOilView()
    {
        loadBrandMap();
        ArrayList pickList = resultList;
        if(pickList != null && !pickList.isEmpty())
        {
            boolean hasData = HistoryManager.getInstance().isDataReady(this);
            boolean hasPending = HistoryManager.getInstance().hasPendingUpdate();
            // clearPending makes this toast appear once per pending update instead of on every
            // refresh.
            if(!hasData && hasPending)
            {
                Toast.makeText(this, ResourceIds2.favoriteErrorMsg, Toast.LENGTH_SHORT).show();
                HistoryManager.getInstance().clearPending();
            }
            if(displayMode == 512 || displayMode == 516)
                showPoiMarkers();
        } else
        {
            // With no results, the map, the list and the overlay are all hidden.
            mapView.setVisibility(8);
            resultListView.setVisibility(8);
            hideResultList();
        }
    }
    /**
     * Returns at once when kindInfos is absent, which is the case for quick-select launches.
     */
    void searchWithKindInfos()
    {
        if(kindInfos == null)
            return;
        int kindCodes[] = new int[kindInfos.length];
        for(int i = 0; i < kindInfos.length; i++)
            kindCodes[i] = kindInfos[i].kind_code;
        searchByKinds(kindCodes);
    }

    /**
     * The code selects the button icon; the click runs onKindTabSelected, which searches with all
     * of kindInfos rather than this code alone.
     */
    void addKindLayoutButton(LinearLayout layout, int code, int lines)
    {
        layout.addView(createPoiButton(code, lines, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onKindTabSelected(view);
            }
        }));
    }

    /**
     * Loads and shows the preview POI at selectedIndex. The index must be below previewList's
     * size; previewPois is filled in step, so the same index addresses it. The first result of a
     * ubcode search becomes the current ndbResult and poiItem; wgs84Position is cleared so
     * getDistanceText uses the POI's own distance.
     */
    public void selectPoi(int selectedIndex)
    {
        if(displayMode == 516 && displayMode == 512)
            return;
        if(selectedIndex >= 0 && previewList != null && previewList.size() > 0 && previewList.get(selectedIndex) != null)
        {
            onBeforePick();
            PoiInfo invalidPoi = (PoiInfo)previewPois.get(selectedIndex);
            if(AppUtils.isListNotEmpty(invalidPoi.getUbCode()))
            {
                pickHandler.cachedAddress = invalidPoi.getUbCode();
                ArrayList ndbResultList = (ArrayList)SearchFacade.searchByUbcode(invalidPoi.getUbCode());
                wgs84Position = null;
                dataDisplayType = 0;
                ndbResult = (NDB_RESULT)ndbResultList.get(0);
                poiItem = SearchFacade.buildDetail(ndbResult);
                if(ubcodeMap != null && ubcodeMap.get(pickHandler.cachedAddress) != null)
                {
                    GasStationInfo brand = (GasStationInfo)ubcodeMap.get(pickHandler.cachedAddress);
                    // Adds the station title and summary to the panel when station data exists for
                    // this ubcode.
                    pickHandler.setSubtitle(brand.getTitle(), brand.getSummary(this));
                }
                settings.setMemo(poiItem.title);

                refreshPoiDetails();
			    showSelectedPoi();
                return;
            }
        }
        new StringBuilder("Invalid selectedIndex:").append(selectedIndex);
    }

    /**
     * Only fills the banner in list mode 64 with data present; it never hides the banner, which
     * applyDisplayMode does.
     */
    void updateOilBanner()
    {
        hasOilInfo = OilPriceManager.getInstance().hasDataFor(this, kindName);
        if(hasOilInfo && displayMode == 64)
        {
            oilInfo = OilPriceManager.getInstance().getStationInfo();
            oilPriceText = (TextView)oilBannerLayout.findViewById(ResourceIds.oilPriceText);
            oilBannerLayout.setVisibility(0);
            if(oilInfo != null)
                oilPriceText.setText(oilInfo.getSummary(this));
            else
                oilPriceText.setText(ResourceIds2.noOilPriceText);
            oilInfoShown = true;
        }
    }

    /**
     * Rebuilds the menu for the given mode; before onCreateOptionsMenu has stored the menu this
     * does nothing.
     */
    public void setMenuMode(int mode)
    {
        if(optionMenu != null)
        {
            optionMenu.clear();
            setMenuResId(mode);
            ActionMenuHelper.addActionItems(optionMenu, mode);
        }
    }

    /**
     * Reselects the remembered mark, or hides the panel when none is remembered.
     */
    void selectPickedPoi()
    {
        if(BaseActivity.isNotNull(selectedPick))
            selectPoi(selectedPick.sourceIndex);
        else
            hideResultList();
    }

    /**
     * Sets the search-type flags by comparing kindName with the nearby and range labels; a null
     * name clears both.
     */
    void initSearchFlags()
    {
        if(kindName != null)
        {
            nearbySearch = kindName.equals(getResources().getString(ResourceIds2.nearbySearchLabel));
            rangeSearch = kindName.equals(getResources().getString(ResourceIds2.rangeSearchLabel));
        }
        else
        {
            nearbySearch = false;
            rangeSearch = false;
        }
    }

    /**
     * Texts, icon and left button are refreshed together after selectPoi changes poiItem.
     */
    void refreshPoiDetails()
    {
        updateInfoTexts();
        updateIconImage();
        setupButton(leftButton);
    }

    /**
     * Empties both shared lookup caches so a fresh screen does not show data from an earlier one.
     */
    void clearCaches()
    {
        FavoriteLookup.getInstance().clearCache();
        HistoryManager.getInstance().clearAll();
    }

    /**
     * Rebuilds the list rows from whatever lookup data is already cached. If both checks pass, the
     * second rebuild replaces the first. It runs on every resume, so rows also pick up data loaded
     * while another screen was in front.
     */
    void refreshOilPrices()
    {
       ArrayList newList;
       if(FavoriteLookup.getInstance().isFavorite(this, kindName))
        {
            gasMap = FavoriteLookup.getInstance().getParkingDataMap();
            if(gasMap != null)
            {
                newList = buildBrandPoiList(poiList, gasMap);
                if(listAdapter != null)
                {
                    listAdapter.setItems(newList);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
        if(HistoryManager.getInstance().isHistory(this, kindName))
        {
            brandMap = HistoryManager.getInstance().getFavoriteMap();
            if(brandMap != null)
            {
                newList = buildOilPoiList(poiList, brandMap);
                if(listAdapter != null)
                {
                    listAdapter.setItems(newList);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Removes the station marks before the base class starts navigation.
     */
    @Override
    protected void startNavigation()
    {
        CitusApi.Map.clearGasStationMark();
        super.startNavigation();
    }

    /**
     * Deselects every kind button so that exactly one is selected after a click.
     */
    void clearKindSelection()
    {
        if(kindButtonLayout != null && kindButtonLayout.getChildCount() > 0)
        {
            for(int i = 0; i < kindButtonLayout.getChildCount(); i++)
                kindButtonLayout.getChildAt(i).setSelected(false);

        }
    }

    void setSearchText()
    {
        if(kindName != null)
            searchEdit.setText(kindName);
    }

    void clearFlags2()
    {
        CitusApi.Map.clearFlag();
    }

    void setTitleFromKind()
    {
        if(kindName != null)
            setTitle(kindName);
    }

    /**
     * Builds one kind button. The icon is scaled to two thirds of the dp size resource, e.g. 48 dp
     * at density 2.0 gives 96 px and then 64 px. Fixed 5-em width with the given line count keeps
     * the buttons the same size; gravity 49 is top with horizontal centre, and padding is half the
     * padding resource.
     */
    public Button createKindButton(String label, int code, int codes[], int lines, android.view.View.OnClickListener clicker, BitmapDrawable icon)
    {
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(-2, -2);
        Button button = new Button(new ContextThemeWrapper(this, StyleIds.buttonStyle));
        int iconSize = (int)(float)(TypedValue.applyDimension(1, getResources().getInteger(IntegerRes.iconSizeRes), getResources().getDisplayMetrics()) / 1.5D);
        icon.setBounds(0, 0, iconSize, iconSize);
        button.setLayoutParams(params);
        button.setText(label);
        button.setMaxEms(5);
        button.setMinEms(5);
        button.setLines(lines);
        button.setMinLines(lines);
        button.setTextColor(getResources().getColor(ColorIds.buttonTextColor));
        button.setGravity(49);
        int padding = getResources().getInteger(IntegerRes.buttonPaddingRes) / 2;
        button.setPadding(0, padding, 0, padding);
        button.setBackgroundResource(DrawableRes.buttonBackground);
        button.setCompoundDrawables(null, icon, null, null);
        button.setOnClickListener(clicker);
        return button;
    }

    /**
     * The label always comes from the generic POI resource; resId only selects the icon.
     */
    public Button createPoiButton(int resId, int lines, android.view.View.OnClickListener clicker)
    {
        int defaultCodes[] = { 0
        };
        return createKindButton(getString(ResourceIds2.poiButtonLabel), 0, defaultCodes, lines, clicker, IconFactory.createIcon(this, resId));
    }

    /**
     * One button per child kind, labelled by its second-level name and searching that single kind
     * code.
     */
    void addKind2Buttons(ArrayList kindList, int lines)
    {
        NDB_KIND_INFO kind;
        for(Iterator iterator = kindList.iterator(); iterator.hasNext(); addKindItemButton(kind.kind2_name, kind.kind_code, lines))
            kind = (NDB_KIND_INFO)iterator.next();

    }

    /**
     * One button per child kind, labelled by its third-level name.
     */
    void addKind3Buttons(ArrayList kindList, int lines)
    {
        NDB_KIND_INFO kind;
        for(Iterator iterator = kindList.iterator(); iterator.hasNext(); addKindItemButton(kind.kind3_name, kind.kind_code, lines))
            kind = (NDB_KIND_INFO)iterator.next();

    }

    void addKindItemButton(String kindName, int kindCode, int lines)
    {
        int codes[] = { kindCode
        };
        addButtonForKind(kindName, kindCode, codes, lines, IconFactory.createIcon(this, kindCode));
    }

    /**
     * Every click shows the alert, marks this button alone as selected and searches these codes;
     * unless a restore is replaying the click it also resets the zoom and queues selection of the
     * first mark.
     */
    void addButtonForKind(final String label, final int qcode, final int codes[], int lines, BitmapDrawable icon)
    {
        ErrorReporter.log((new StringBuilder("Add button:")).append(label).append(",").append(qcode).toString());
        Button btn = createKindButton(label, qcode, codes, lines, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showAlertFull(defaultTitle, kindName, label);
                clearKindSelection();
                view.setSelected(true);
                startSearchFor(UIInfoSearchKindResult.this, codes);
                if(!skipTabReset)
                {
                    zoomLevel = 0;
                    pendingPick = true;
                    selectedPick = null;
                }
                skipTabReset = false;
            }
        }, icon);
        kindButtonLayout.addView(btn);
    }

    static void startSearchFor(UIInfoSearchKindResult activity, int codes[])
    {
        activity.searchByKinds(codes);
    }

    static void refreshMenuVisibility(UIInfoSearchKindResult activity)
    {
        activity.updateMenuVisibility();
    }

    /**
     * Builds the favorite from the POI last loaded by selectPoi.
     */
    @Override
    public FavoriteItem getFavItem()
    {
        return new FavoriteItem(poiItem);
    }

    void loadBrandMap()
    {
        ubcodeMap = HistoryManager.getInstance().getFavoriteMap();
    }

    @Override
    public String getContentId()
    {
        return null;
    }

    /**
     * POI mode uses the distance stored in the search result; otherwise it measures from the last
     * known position to wgs84Position, and returns an empty string when neither is available.
     */
    String getDistanceText()
    {
        if(isPoiMode())
            return FormatUtils.formatDistance(poiItem.result.distance);
        if(wgs84Position != null)
        {
            return FormatUtils.formatDistance(CitusApi.calcDistanceByWGS84(CurrentLocation.getLastPosition(this), wgs84Position));
        } else
        {
            return "";
        }
    }

    /**
     * Returns 2 lines if any second-level name has five or more characters, else 1.
     */
    int getKind2LineCount(ArrayList kindList)
    {
        int lines = 1;
        for(Iterator iterator = kindList.iterator(); iterator.hasNext();)
        {
            NDB_KIND_INFO kInfo = (NDB_KIND_INFO)iterator.next();
            if(kInfo.kind2_name.length() >= 5)
            {
                lines = 2;
                break;
            }
        }

        return lines;
    }

    /**
     * Same rule as getKind2LineCount, applied to third-level names.
     */
    int getKind3LineCount(ArrayList kindList)
    {
        int lines = 1;
        for(Iterator iterator = kindList.iterator(); iterator.hasNext();)
        {
            NDB_KIND_INFO kInfo = (NDB_KIND_INFO)iterator.next();
            if(kInfo.kind3_name.length() >= 5)
            {
                lines = 2;
                break;
            }
        }

        return lines;
    }

    /**
     * Returns the first selected button's index, or 0 when none is selected or the row is empty.
     */
    int getSelectedTabIndex()
    {
        if(kindButtonLayout != null && kindButtonLayout.getChildCount() > 0)
        {
            for(int i = 0; i < kindButtonLayout.getChildCount(); i++)
                if(kindButtonLayout.getChildAt(i).isSelected())
                    return i;

        }
        return 0;
    }
    /**
     * Makes the selection panel invisible (4) while keeping its layout space.
     */
    void hideResultList()
    {
        overlayLayout.setVisibility(4);
    }

    /**
     * Fresh launch only: a quick select starts by clicking its first category, and the mode starts
     * as list mode 64 when a map menu exists, else 0.
     */
    void initDefaults() 
    {
    	if(quickSelect)
            clickFirstKindButton();
    	
    	if(showMapMenu)
            displayMode = 64;
    	else
    		displayMode = 0;
    	tabIndex = 0;
        clearCaches();
        HistoryManager.reset();
    }

    /**
     * Restores zoom, mode, tab and highlight, then replays the saved tab's click with skipTabReset
     * set so the click keeps the restored zoom and selection. The selection itself is kept by
     * HistoryManager, not in the bundle.
     */
    void restoreState2(Bundle state)
    {
        zoomLevel = state.getInt("zoomLevel");
        displayMode = state.getInt("displayMode");
        tabIndex = state.getInt("tabIndex");
        poiHighlight = state.getInt("poiHighlight");
        selectedPick = HistoryManager.loadSelection();
        clearKindSelection();
        View tab = kindButtonLayout.getChildAt(tabIndex);
        if(tab != null)
            tab.setSelected(true);
        skipTabReset = true;
        Button selection = (Button)kindButtonLayout.getChildAt(tabIndex);
        if(selection != null)
            selection.performClick();
    }

    boolean hasSingleKind()
    {
        return kindInfos != null && kindInfos.length == 1;
    }

    /**
     * Binds all views used later; searchEdit is hidden, and pickHandler holds the views of the
     * selected-POI panel.
     */
    @Override
    public void prepareLayout()
    {
        super.prepareLayout();
        resultListView = (ListView)findViewById(ResourceIds.resultList);
        searchEdit = (EditText)findViewById(ResourceIds.searchEdit);
        searchEdit.setVisibility(8);
        kindButtonLayout = (LinearLayout)findViewById(ResourceIds.kindButtons);
        listContainer = (LinearLayout)findViewById(ResourceIds.listContainer);
        progressBar = (ProgressBar)findViewById(ResourceIds.progressBar);
        noResultText = (TextView)findViewById(ResourceIds.noResultText);
        errorText = (TextView)findViewById(ResourceIds.errorText);
        oilBannerLayout = (RelativeLayout)findViewById(ResourceIds.oilBanner);
        ViewGroup setLayout = (ViewGroup)findViewById(ResourceIds.poiInfoLayout);
        pickHandler = PoiItemView.bindBasicViews(getApplicationContext(), setLayout); 
    }

    /**
     * A new adapter is created for each result set; refreshOilPrices and fetchPostResults later
     * replace its items in place.
     */
    public void showPoiList(ArrayList arrays)
    {
        listAdapter = new FavoriteListAdapter(this, arrays);
        listAdapter.enableRating();
        resultListView.setAdapter(listAdapter);
    }

    /**
     * The banner opens the real-time oil screen when station info is known and otherwise retries
     * the oil price request.
     */
    @Override
    public void bindClickListeners()
    {
        super.bindClickListeners();
        resultListView.setOnItemClickListener(itemClickListener);
        oilBannerLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if(oilInfo != null)
                {
                    Intent intent = UIInfoRealTimeOil.createIntent(UIInfoSearchKindResult.this, oilInfo);
                    startActivity(intent);
                } else
                {
                    OilPriceManager.getInstance().refresh(UIInfoSearchKindResult.this, infoListener);
                }
            }            
        });
    }

    /**
     * Maps a state to visibilities: 0 shows the list, 100 the spinner, 3 the container with a
     * no-result or error text, and any other value hides all five views. State 3 needs a non-null
     * kindName.
     */
    public void setListState(int state)
    {
        int listVisibility = 8;
        int progressVisibility = 8;
        int noResultVisibility = 8;
        int errorVisibility = 8;
        int listContainerVisibility = 8;
        switch(state)
        {
        default:
            break;
        case 0:
            listVisibility = 0;
            break;
        case 3:
            listContainerVisibility = 0;
            if(kindName.equals(getString(ResourceIds2.nearbySearchLabel)))
                noResultVisibility = 0;
            else
                errorVisibility = 0;
            break;
        case 100:
            progressVisibility = 0;
            listVisibility = 8;
            break;
        }
        listContainer.setVisibility(listContainerVisibility);
        resultListView.setVisibility(listVisibility);
        progressBar.setVisibility(progressVisibility);
        noResultText.setVisibility(noResultVisibility);
        errorText.setVisibility(errorVisibility);
    }

    /**
     * Runs when the map surface is created, so marks and the selection are redrawn after the
     * surface is rebuilt.
     */
    void refreshOnSurface()
    {
        ArrayList poiList = resultList;
        if(poiList != null && !poiList.isEmpty())
        {
            if(displayMode == 512 || displayMode == 516)
            {
                showPoiMarkers();
                selectPickedPoi();
            }
        }
    }

    void readZoomLevel()
    {
        zoomLevel = CitusApi.Map.getZf();
    }

    /**
     * Redraws all preview marks. With nothing selected and pendingPick set, index 0 becomes the
     * selection: for three previews, marks 2 and 1 are added unselected and mark 0 selected. Marks
     * are added from the end backwards.
     */
    void showPoiMarkers()
    {
        int gasIndex = selectedPick != null ? selectedPick.sourceIndex : -1;
        if(gasIndex == -1 && pendingPick)
        {
            selectedPick = new MapPickInfoCopy();
            pendingPick = false;
            gasIndex = 0;
        }
        CitusApi.Map.clearGasStationMark();
        int gasType = 0;
        int x = 0;
        int y = 0;
        HashMap brandMap = HistoryManager.getInstance().getFavoriteMap();
        for(int i = previewPois.size() - 1; i >= 0; i--)
        {
            PoiInfo info = (PoiInfo)previewPois.get(i);
            // Each preview's pin type comes from its brand code through the category registry.
            pinType = CategoryRegistry.mapTypeCode(((PoiInfo)previewPois.get(i)).result.brd_code);
            GasStationInfo brand = null;
            if(brandMap != null && brandMap.get(info.getUbCode()) != null)
                brand = (GasStationInfo)brandMap.get(info.getUbCode());
            if(i == gasIndex)
            {
                gasType = pinType;
                targetName = info.title;
                x = info.result.x;
                y = info.result.y;
            } else
            {
                CitusApi.Map.addGasStationMark(i, pinType, info.result.x, info.result.y, false);
            }
        }

        // The selected mark is added last so it is drawn on top
        if(gasIndex >= 0)
            CitusApi.Map.addGasStationMark(gasIndex, gasType, x, y, true);

        // Fits the view to all marks, then reuses the saved zoom, or reads the fitted zoom when
        // none is saved, so later redraws keep it.
        CitusApi.Map.zoomAllGasStationMark();
        if(zoomLevel <= 0)
            readZoomLevel();
        CitusApi.Map.setZf(zoomLevel);
        if(gasIndex >= 0)
            selectPoi(gasIndex);
    }

    /**
     * Order matters: the flags and buttons must exist before a restore replays a tab click or
     * initDefaults clicks the first button; the direct kindInfos search covers launches that are
     * not quick-select.
     */
    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        initSearchFlags();
        setTitleFromKind();
        setSearchText();
        initKindButtons();
        if(state != null)
            restoreState2(state);
        else
            initDefaults();
        searchWithKindInfos();
        applyDisplayMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Keeps the first menu instance so setMenuMode and updateMenuVisibility can change it
        // later.
        if(optionMenu == null)
            optionMenu = menu;
        updateOptionMenuState();
        return true;
    }

    @Override
    public void onDestroy()
    {
        CitusApi.Map.clearGasStationMark();
        super.onDestroy();
    }

    /**
     * Item ids double as mode values: 512 returns to list mode 64; 64 opens the parking map for
     * nearby searches or shows the map for range searches, using 516 when station data is not yet
     * loaded; 516 requests station data.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        switch(item.getItemId())
        {
        case 512:
            displayMode = 64;
            applyDisplayMode();
            setMenuMode(displayMode);
            break;
        case 64:
            if(nearbySearch)
                openParkingMap();
            else
            if(rangeSearch)
            {
                if(ubcodeMap == null)
                    displayMode = 516;
                else
                    displayMode = 512;
                applyDisplayMode();
            }
            setMenuMode(displayMode);
            break;
        case 516:
            displayMode = 516;
            sendPostResults();
            break;
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshOilPrices();
    }

    /**
     * The selection goes to HistoryManager because the pick object is not put in the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("tabIndex", getSelectedTabIndex());
        outState.putInt("displayMode", displayMode);
        outState.putInt("zoomLevel", zoomLevel);
        outState.putInt("poiHighlight", poiHighlight);
        HistoryManager.saveSelection(selectedPick);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the launch extras; the coordinates default to -1 and kindInfos stays null when no
     * array was sent.
     */
    @Override
    public void onRestoreExtras(Bundle extras)
    {
        if(extras == null)
            return;
        quickSelect = extras.getBoolean("bQuickSelect", false);
        showMapMenu = extras.getBoolean("mShowMapViewMeun", false);
        kindName = extras.getString("kind_name", null);
        titleName = extras.getString("set_title_name", null);
        projectLat = extras.getInt("mProjectLat", -1);
        projectLon = extras.getInt("mProjectLon", -1);
        // The Parcelable array is copied element by element into a typed array.
        android.os.Parcelable objs[] = extras.getParcelableArray("kindInfos");
        if(objs != null)
        {
            kindInfos = new ParcelableKindInfo[objs.length];
            for(int i = 0; i < objs.length; i++)
                kindInfos[i] = (ParcelableKindInfo)objs[i];

        }
        logKindInfo();
    }

    void logKindInfo()
    {
        if(quickSelect)
            ErrorReporter.log((new StringBuilder("QuickSelect:")).append(quickSelect).append(",Kind1Name:").append(kindName).toString());
        else
            ErrorReporter.log((new StringBuilder("QuickSelect:")).append(quickSelect).append(",KindName:").append(kindName).append(",KindInfo:").append(kindInfos[0].kind_code).toString());
    }

    @Override
    protected boolean shouldRequestWindowFeature()
    {
        return true;
    }
    
    /**
     * Handles only the single-kind case: a top-level kind (no second or third index) gets a
     * whole-kind button and its child kinds, a second-level kind gets its third-level children,
     * and any other combination adds no buttons.
     */
    void addKindButtonsFromInfo()
    {
        if(hasSingleKind())
        {
            NDB_KIND_INFO kindInfo = kindInfos[0];
            int kind2Idx = kindInfo.kind2_idx;
            boolean singleKind = kind2Idx == -1 && kindInfo.kind3_idx == -1;
            boolean twinKind = kind2Idx != -1 && kindInfo.kind3_idx == -1;
            int kindCode = kindInfo.kind_code;
            if(singleKind)
            {
                ArrayList kinds2 = PoiKindSearch.getChildKinds(kindCode);
                int kind2Lines = getKind2LineCount(kinds2);
                addKindLayoutButton(kindButtonLayout, kindInfo.kind_code, kind2Lines);
                addKind2Buttons(kinds2, kind2Lines);
            } else
            if(twinKind)
            {
                ArrayList kind2List = PoiKindSearch.getKindChildren(kindCode);
                int kinds3Lines = getKind3LineCount(kind2List);
                addKindLayoutButton(kindButtonLayout, kindInfo.kind_code, kinds3Lines);
                addKind3Buttons(kind2List, kinds3Lines);
            }
        }
    }

    @Override
    public int getLayoutId()
    {
        return LayoutIds.resultLayout;
    }

    /**
     * Quick-select buttons come from the named category's subcategories minus the hotel category,
     * in map order; a subcategory whose id is not an integer is skipped, so it gets no button.
     */
    void addKindButtonsFromMap()
    {
        LinkedHashMap kindMap = CategoryFilter.removeHotelCategory(this, CategoryRegistry.getInstance(getApplicationContext()).findCategory(kindName).subcategories);
        int lines = getLineCountForMap(kindMap);
        for(Iterator iterator = kindMap.entrySet().iterator(); iterator.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            CategoryRegistry.Subcategory subcategory = (CategoryRegistry.Subcategory)entry.getValue();
            String key = (String)entry.getKey();
            int codes[] = subcategory.parseCodes();
            try
            {
                int typeId = Integer.parseInt(subcategory.subcategoryId);
                addButtonForKind(key, typeId, codes, lines, IconFactory.createIcon(this, typeId));
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Surface lifecycle calls are forwarded to the map engine with the holder's surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
        refreshOnSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
    }

    @Override
    public void refreshMap()
    {
    }

    @Override
    public String getActivityName()
    {
        return getString(ResourceIds2.activityTitle);
    }

    /**
     * Maps the pressed point to a mark index; a hit records the pick and its index, selects it and
     * clears the engine flag, while a miss (negative) changes nothing.
     */
    @Override
    public void onLongPressMove(int x, int y)
    {
        int currentSelected = CitusApi.Map.getGasStationResultOnPick(x, y);
        new StringBuilder("currentSelected:").append(currentSelected);
        if(currentSelected >= 0)
        {
            pickInfo = CitusApi.getPickOnMap(x, y);
            selectedPick = new MapPickInfoCopy(pickInfo);
            selectedPick.sourceIndex = currentSelected;
            poiHighlight = currentSelected;
            selectPoi(currentSelected);
            clearFlags2();
        }
    }

    void showSelectedPoi()
    {
        overlayLayout.setVisibility(0);
        updateSelectedPoiInfo();
    }

    /**
     * Asks the server for rank data for the given roads and rebuilds the rows with it; it returns
     * early when offline or when there are no results.
     */
    public void fetchPostResults(final ArrayList roads)
    {
        if(!AppUtils.isNetworkConnected(this))
            return;
        ArrayList resultList = this.resultList;
        if(resultList == null || resultList.isEmpty())
            return;
        (new AsyncTask() {

            @Override
            protected PoiRankResult doInBackground(Object params[])
            {
                RoadListRequest jsonBody = new RoadListRequest("", roads);
                PoiRankResult result = ServerApi.getPoiSearchList(UIInfoSearchKindResult.this, jsonBody);
                return result;
            }

            synchronized void applyResults(PoiRankResult result)
            {
                (new StringBuilder("GetPostResult:")).append(result.getResultCode());
                // Only result code 1 updates the rows; other codes leave the list as it is.
                if(result.getResultCode() == 1)
                {
                    HashMap rankMap = result.getRankMap();
                    // Uses the activity's poiList at completion time, so a newer search's list
                    // gets the rank data.
                    ArrayList newList = buildPostPoiList(poiList, rankMap);
                    if(listAdapter != null)
                    {
                        listAdapter.setItems(newList);
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                    result.getResultCode();
            }

            void finishFetch(PoiRankResult result)
            {
                super.onPostExecute(result);
                setProgressBarIndeterminate(false);
                setProgressBarIndeterminateVisibility(false);
                applyResults(result);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                finishFetch((PoiRankResult)result);
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                setProgressBarIndeterminate(true);
                setProgressBarIndeterminateVisibility(true);
            }
        }).execute(new Object[0]);
    }
    
    @Override
    protected void onTouchDown()
    {
        CitusApi.Map.clearFlag();
    }
    /**
     * Builds road items for every kept POI but passes only the previews, then lets brandListener
     * switch to mode 512 and select the remembered POI.
     */
    void sendPostResults()
    {
        if(!AppUtils.isNetworkConnected(this))
        {
            Toast.makeText(this, ResourceIds2.networkErrorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList roadList = new ArrayList();
        PoiInfo info;
        for(Iterator iterator = poiList.iterator(); iterator.hasNext(); roadList.add(new RoadListRequest.RoadItem(info.bodyInfo.ubcode, info.bodyInfo.roadid_and_se)))
            info = (PoiInfo)iterator.next();

        HistoryManager.getInstance().requestStations(this, roadList, previewList, brandListener);
    }

    
    /**
     * Reads the zoom on every touch change so later redraws keep it; a touch clears the selection
     * and hides the panel, otherwise a remaining selection is shown again.
     */
    @Override
    protected void updateTouchState(boolean isTouching)
    {
        super.updateTouchState(isTouching);
        readZoomLevel();
        if(isTouching)
            selectedPick = null;
        if(selectedPick != null)
            showSelectedPoi();
        else
        {
        	poiHighlight = -1;
            hideResultList();
        }
    }
    
    /**
     * Chooses the panel icon in order: a ready bitmap, a resource id other than -1, the cached
     * icon for the POI's kind and brand, then the default icon when a pick exists or a placeholder
     * when none does.
     */
    public void updateIconImage() 
    {
        if(icon != null)
        {
        	pickHandler.iconView.setImageBitmap(icon);
        } 
        else if(iconDisplayType != -1)
        {
        	pickHandler.iconView.setImageResource(iconDisplayType);
        } 
        else 
        {
            Bitmap resultBitmap = null;
            if(poiItem != null && poiItem.kindInfo != null)
            {
                resultBitmap = IconCache.iconOrFallback(poiItem.kindInfo.kind_code, poiItem.result.brd_code);
            }
            if(resultBitmap != null)
            {
            	pickHandler.iconView.setImageBitmap(resultBitmap);
            }
            else if(BaseActivity.isNotNull(selectedPick))
            {
            	pickHandler.iconView.setImageResource(DrawableRes.defaultPoiIcon);
            }
            else
            {
            	pickHandler.iconView.setImageResource(DrawableRes.placeholderIcon);
            }
        }
    }
}
