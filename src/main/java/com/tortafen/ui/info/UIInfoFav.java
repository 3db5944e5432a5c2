/*
 * Shows the user's saved favorites as a searchable, sortable list and moves them to and from a
 * server account. refreshList is the hub: it reads the keyword kept in favManager, loads either
 * every local favorite or only the matches, and sorts them by the stored sort type. It then
 * rebuilds the adapter, picks which of the result, empty or loading layouts shows, and asks the
 * server for ranking data that redraws the rows. Typing, clearing the field, onResume and a
 * confirmed sort choice all lead back to refreshList. The download button either opens login or
 * runs AsyncTasks that log in again, download or upload, and report back through dialogs, toasts
 * and refreshList.
 */
package com.tortafen.ui.info;

import app.adapter.FavoriteListAdapter;
import app.api.ServerApi;
import app.base.ActionMenuHelper;
import app.base.ListActivityBase;
import app.json.request.FavoriteRequest;
import app.json.request.RoadListRequest;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.SearchFacade;
import app.util.AppConfig;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.DebugUtil;
import app.util.FavoriteManager;
import app.util.FormatUtils;
import app.util.FilePaths;
import app.util.NavigationHelper;
import app.util.SettingsStore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.model.AccountInfo;
import com.tortafen.model.FavoriteDownload;
import com.tortafen.model.ApiResult;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.PoiRankResult;
import com.tortafen.model.UserProfile;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.widget.KEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import kr.co.citus.engine.struct.NDB_RESULT;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps favItems (the sorted favorites) and displayItems (rows built from them) side by side; a
 * tapped list position indexes favItems directly, so both must come from the same refreshList
 * pass.
 */
public class UIInfoFav extends ListActivityBase {

   /**
    * Set in onPostSetup, which onCreate calls before anything reads it; also holds the search
    * keyword through setAddress and getAddress.
    */
   protected FavoriteManager favManager;
   private ArrayList favItems;
   private ArrayList displayItems;
   private FavoriteListAdapter favAdapter;
   /**
    * When non-null, refreshList builds rows with icons from this map instead of plain rows.
    */
   private HashMap filterMap;
   private FrameLayout resultLayout;
   private LinearLayout emptyLayout;
   private LinearLayout loadingLayout;
   private Button retryButton;
   private TextView emptyText;
   private TextView titleText;
   private LinearLayout contentLayout;
   /**
    * First visible row, saved when a row is tapped; onCreate sets -1, and refreshList restores it
    * only when it is above 0 and inside the new list.
    */
   private int scrollPosition;
   /**
    * Read from the launching extras, or -1 when the key is absent.
    */
   private int actionAfterLogin;
   /**
    * Hides the keyboard, then treats the tapped position as an index into favItems; positions past
    * the last favorite, such as a footer row, are skipped.
    */
   AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView parent, View view, int position, long id) {
         UIInfoFav.this.hideKeyboard();
         if(getFavItems(UIInfoFav.this) != null && position <= getFavItems(UIInfoFav.this).size() - 1) {
            setScrollPosition(UIInfoFav.this, UIInfoFav.this.listView.getFirstVisiblePosition());
            FavoriteItem item = (FavoriteItem)getFavItems(UIInfoFav.this).get(position);
            if(item != null) {
               // Counts the tap in flag and saves it, so a later sort by count (sort type 2) puts
               // often-opened favorites first.
               ++item.flag;
               if(DebugUtil.isEnabled()) {
                  (new StringBuilder()).append("favItem:").append(item.flag);
               }

               FavoriteManager.getInstance(UIInfoFav.this).saveFavorite(item);
               openFavItemFrom(UIInfoFav.this, item);
            }
         } else if(BaseActivity.debugMode) {
         }

      }
   };
   /**
    * Orders by flag, highest first: flags 5 and 2 give -1, so 5 sorts ahead; Collections.sort is
    * stable, so equal flags keep their order.
    */
   Comparator favCountComparator = new Comparator() {
      public int compare(Object first, Object second) {
         return this.compareByCount((FavoriteItem)first, (FavoriteItem)second);
      }

      public int compareByCount(FavoriteItem first, FavoriteItem second) {
         int firstCount = first.flag;
         int secondCount = second.flag;
         int result;
         if(firstCount == secondCount) {
            result = 0;
         } else if(firstCount > secondCount) {
            result = -1;
         } else {
            result = 1;
         }

         return result;
      }
   };
   /**
    * Orders by score, lowest first: scores 1.5 and 3.0 give -1, so 1.5 sorts ahead.
    */
   Comparator distanceComparator = new Comparator() {
      public int compare(Object first, Object second) {
         return this.compareByScore((FavoriteItem)first, (FavoriteItem)second);
      }

      public int compareByScore(FavoriteItem first, FavoriteItem second) {
         float firstScore = first.score;
         float secondScore = second.score;
         int result;
         if(firstScore == secondScore) {
            result = 0;
         } else if(firstScore > secondScore) {
            result = 1;
         } else {
            result = -1;
         }

         return result;
      }
   };

   /**
    * Enables every menu item only when the list holds at least one favorite; it does nothing until
    * both the menu and the list exist, which is why both onCreateOptionsMenu and refreshList call
    * it.
    */
   private void updateMenuState() {
      if(this.optionsMenu != null && this.favItems != null) {
         boolean enabled = false;
         if(this.favItems.size() > 0) {
            enabled = true;
         }

         for(int i = 0; i < this.optionsMenu.size(); ++i) {
            this.optionsMenu.getItem(i).setEnabled(enabled);
         }

         // With exactly two items, item 0 gets the manage icon and item 1 the sort icon, each in
         // its disabled form when the list is empty.
         if(this.optionsMenu.size() == 2) {
            if(enabled) {
               this.optionsMenu.getItem(0).setIcon(DrawableRes.icManage);
               this.optionsMenu.getItem(1).setIcon(DrawableRes.icSort);
            } else {
               this.optionsMenu.getItem(0).setIcon(DrawableRes.icManageDisabled);
               this.optionsMenu.getItem(1).setIcon(DrawableRes.icSortDisabled);
            }
         }
      }

   }

   /**
    * Sorts favItems in place: type 1 by score, type 2 by tap count, and any other value keeps the
    * order the manager returned.
    */
   private void sortFavs(int sortType) {
      switch(sortType) {
      case 1:
         Collections.sort(this.favItems, this.distanceComparator);
         break;
      case 2:
         Collections.sort(this.favItems, this.favCountComparator);
      }

   }

   /**
    * Some icon types, or an empty regionCode, go straight to the simple info screen. Others look
    * up the region code and open the full place screen for the first match; with no match, they
    * fall back to the simple screen when both coordinates are non-zero.
    */
   private void openFavItem(FavoriteItem item) {
      int iconType = item.iconType;
      if(iconType == 5 || iconType == 6 || iconType == 13 || iconType == 10 || iconType == 9 || item.regionCode.length() == 0) {
         this.openSimpleInfo(item);
      } else {
         ArrayList results = SearchFacade.searchByUbcode(item.regionCode);
         if(results != null && results.size() > 0) {
            this.startActivity(PoiInfoActivity2.IntentFactory.createFavIntent(this, UIInfoPOIInfo.class, (NDB_RESULT)results.get(0), item.name));
         } else if(item.latitude != 0.0D && item.longitude != 0.0D) {
            this.openSimpleInfo(item);
            return;
         }
      }

   }

   private void openSimpleInfo(FavoriteItem item) {
      Intent intent = new Intent(this, UIInfoFavSimpleInfo.class);
      intent.putExtra("FavItmeN3", item);
      // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP: if the screen is already on the task stack,
      // the activities above it are closed.
      intent.addFlags(67108864);
      this.startActivity(intent);
   }

   /**
    * Builds one region code and road id pair per favorite, in list order, and passes them to
    * syncFavs; a null or empty list sends nothing.
    */
   private void syncAllFavs() {
      ArrayList roadItems = new ArrayList();
      if(this.favItems != null && this.favItems.size() > 0) {
         Iterator iterator = this.favItems.iterator();

         while(iterator.hasNext()) {
            FavoriteItem item = (FavoriteItem)iterator.next();
            roadItems.add(new RoadListRequest.RoadItem(item.regionCode, item.roadId));
         }

         this.syncFavs(roadItems);
      }

   }

   /**
    * These static accessors let the anonymous listeners and tasks in this class reach private
    * state through the outer instance.
    */
   static FavoriteListAdapter getAdapter(UIInfoFav activity) {
      return activity.favAdapter;
   }

   static ArrayList getFavItems(UIInfoFav activity) {
      return activity.favItems;
   }

   static ArrayList getDisplayItems(UIInfoFav activity) {
      return activity.displayItems;
   }

   static void setDisplayItems(UIInfoFav activity, ArrayList items) {
      activity.displayItems = items;
   }

   static void setScrollPosition(UIInfoFav activity, int position) {
      activity.scrollPosition = position;
   }

   static void openFavItemFrom(UIInfoFav activity, FavoriteItem item) {
      activity.openFavItem(item);
   }

   private Intent createLoginIntent() {
      Intent intent = UILoginMain.createIntent(this, 7);
      return intent;
   }

   private void openFavManager() {
      this.startActivity(new Intent(this, UIInfoFavManager.class));
   }

   private void logFavItems() {
      if(AppConfig.logEnabled && this.favItems != null) {
         Iterator iterator = this.favItems.iterator();

         while(iterator.hasNext()) {
            FavoriteItem item = (FavoriteItem)iterator.next();
            if(AppConfig.debugEnabled) {
            }

            (new StringBuilder()).append("name:").append(item.name).append(", raw id: ").append(item.extraFlag);
         }

         return;
      }

   }

   /**
    * A logged-in user whose sync is due logs in again first through backupOrUpload with action 1,
    * which then downloads; other logged-in users download directly. Without a login, the login
    * screen opens with action 1 under the backupOrUploadAfterLogin extra.
    */
   private void startBackupOrUpload() {
      if(NavigationHelper.isLoggedIn(this)) {
         if(NavigationHelper.isSyncDue(this)) {
            this.backupOrUpload(this, 1);
            return;
         }

         this.downloadFromServer(this);
         return;
      }

      this.openLogin(1);
   }

   // 130: list with results, 131: no favorites, 133: no favorites match the keyword
   public void showState(int state) {
      // Visibility values are View.VISIBLE (0) and View.GONE (8). Loading starts visible and empty
      // starts gone, so 130 shows only the results, 131 only the empty layout, 133 only the
      // loading layout, and any other state hides all three.
      int loadingVisibility = 0;
      int emptyVisibility = 8;
      int resultVisibility;
      switch(state) {
      case 130:
         resultVisibility = 0;
         loadingVisibility = 8;
         break;
      case 131:
         resultVisibility = 8;
         emptyVisibility = 0;
         loadingVisibility = 8;
         break;
      case 133:
         resultVisibility = 8;
         break;
      default:
         resultVisibility = 8;
         loadingVisibility = 8;
      }

      this.loadingLayout.setVisibility(loadingVisibility);
      this.emptyLayout.setVisibility(emptyVisibility);
      this.resultLayout.setVisibility(resultVisibility);
      // Runs on every state change, so the empty layout's text, button and content follow the
      // current login.
      this.updateEmptyViews();
   }

   void focusList() {
      if(this.listView != null) {
         this.listView.requestFocus();
      }

   }

   /**
    * Does nothing offline or with no favorites. Otherwise it fetches ranking data off the UI
    * thread and, only for result code 1, rebuilds displayItems from favItems with the returned
    * rank map and pushes them into the current adapter.
    */
   public void syncFavs(final ArrayList roadItems) {
      boolean networkAvailable = AppUtils.isNetworkConnected(this);
      if(networkAvailable) {
         if(this.favItems == null || this.favItems.size() == 0) {
            return;
         }

         (new AsyncTask() {
            protected PoiRankResult doInBackground(Object ... params) {
               RoadListRequest request = new RoadListRequest("", roadItems);
               return ServerApi.getPoiSearchList(UIInfoFav.this, request);
            }

            // Reads favItems and the adapter when the task completes, so the newest list from
            // refreshList is the one redrawn.
            protected void onRankResult(PoiRankResult result) {
               super.onPostExecute(result);
               if(result.getResultCode() == 1) {
                  UIInfoFav.setDisplayItems(UIInfoFav.this, FavoriteManager.toDisplayItemsWithIcons(UIInfoFav.getFavItems(UIInfoFav.this), result.getRankMap()));
                  UIInfoFav.getAdapter(UIInfoFav.this).setItems(UIInfoFav.getDisplayItems(UIInfoFav.this));
                  UIInfoFav.getAdapter(UIInfoFav.this).disableRating();
                  UIInfoFav.getAdapter(UIInfoFav.this).notifyDataSetChanged();
               }

            }

            // AsyncTask calls this on the UI thread; it casts the result and hands it to
            // onRankResult.
            protected void onPostExecute(Object result) {
               this.onRankResult((PoiRankResult)result);
            }
         }).execute(new Object[0]);
         return;
      }
   }

   /**
    * Logged in, it hides the message and the retry button and shows the content; logged out, it
    * does the reverse.
    */
   void updateEmptyViews() {
      boolean loggedIn = NavigationHelper.isLoggedIn(this);
      if(loggedIn) {
         this.emptyText.setVisibility(8);
         this.retryButton.setVisibility(8);
         this.contentLayout.setVisibility(0);
      } else {
         this.emptyText.setVisibility(0);
         this.retryButton.setVisibility(0);
         this.contentLayout.setVisibility(8);
      }
   }

   /**
    * A null or empty keyword loads every local favorite, and any other keyword loads only the
    * manager's matches; that choice also decides between the two empty states below.
    */
   public void refreshList() {
      boolean noKeyword;
      if(this.favManager.getAddress() != null && this.favManager.getAddress().length() != 0) {
         noKeyword = false;
      } else {
         noKeyword = true;
      }

      if(noKeyword) {
         this.favItems = FavoriteManager.getInstance(this).getLocalFavorites();
      } else {
         this.favItems = this.favManager.findByKeyword(this.favManager.getAddress());
      }

      this.logFavItems();
      this.updateMenuState();
      if(hasItems(this.favItems)) {
         // Runs before sortFavs, so the sort sees whatever fillDistances writes into the items.
         FavoriteManager.fillDistances(this, this.favItems);
         int sortType = SettingsStore.getFavSortType(this);
         this.sortFavs(sortType);
         if(this.filterMap == null) {
            this.displayItems = FavoriteManager.toDisplayItems(this.favItems);
         } else {
            this.displayItems = FavoriteManager.toDisplayItemsWithIcons(this.favItems, this.filterMap);
         }

         // A new adapter is built on each refresh, which puts the list back at the top; the saved
         // scrollPosition is then reapplied.
         this.favAdapter = new FavoriteListAdapter(this, this.displayItems);
         this.favAdapter.disableRating();
         this.listView.setAdapter(this.favAdapter);
         // Example: scrollPosition 3 with 5 rows selects row 3; with only 3 rows, or with the
         // initial -1, the list does not move.
         if(this.scrollPosition > 0) {
            ArrayList items = this.displayItems;
            if(items != null) {
               int size = this.displayItems.size();
               int position = this.scrollPosition;
               if(size > position) {
                  this.listView.setSelectionFromTop(position, 0);
               }
            }
         }

         this.showState(130);
         // Called after the adapter is set, because the ranking result updates that adapter.
         this.syncAllFavs();
      } else if(noKeyword) {
         this.showState(131);
      } else {
         this.showState(133);
      }
   }

   void updateTitle() {
      String text = this.getLastSyncText();
      if(this.titleText != null) {
         this.titleText.setText(text);
      }

   }

   /**
    * Looks up the views after the base layout; showState and updateEmptyViews use them without
    * null checks, so this must run before either of them.
    */
   public void prepareLayout() {
      super.prepareLayout();
      this.resultLayout = (FrameLayout)this.findViewById(ResourceIds.favResultLayout);
      this.emptyLayout = (LinearLayout)this.findViewById(ResourceIds.favEmptyLayout);
      this.loadingLayout = (LinearLayout)this.findViewById(ResourceIds.favLoadingLayout);
      this.contentLayout = (LinearLayout)this.findViewById(ResourceIds.favContentLayout);
      this.retryButton = (Button)this.findViewById(ResourceIds.favRetryButton);
      this.emptyText = (TextView)this.findViewById(ResourceIds.favEmptyText);
      this.titleText = (TextView)this.findViewById(ResourceIds.favTitleText);
   }

   public void setListeners() {
      this.listView.setOnItemClickListener(this.itemClickListener);
      this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
         }

         public void onScrollStateChanged(AbsListView view, int scrollState) {
            UIInfoFav.this.hideKeyboard();
         }
      });
      // Each edit stores the text as the keyword, redraws the clear icon and refreshes, so the
      // list filters as the user types.
      this.inputField.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable editable) {
            UIInfoFav.this.favManager.setAddress(editable.toString());
            KEditText.updateClearIcon(UIInfoFav.this, UIInfoFav.this.inputField);
            UIInfoFav.this.refreshList();
         }

         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence text, int start, int before, int count) {
         }
      });
      this.inputField.setOnTouchListener(new View.OnTouchListener() {
         public boolean onTouch(View view, MotionEvent event) {
            return UIInfoFav.this.handleTouch(event);
         }
      });
   }

   /**
    * Adds the footer only for a logged-in user; it runs from onCreate, before onResume first sets
    * an adapter through refreshList.
    */
   public void addFooter() {
      if(NavigationHelper.isLoggedIn(this) && this.listView != null) {
         LayoutInflater inflater = (LayoutInflater)this.getSystemService("layout_inflater");
         View footer = inflater.inflate(LayoutIds.favListFooter, null, false);
         this.listView.addFooterView(footer);
      }

   }

   void clearSearch() {
      // Clearing the text fires the TextWatcher, which stores the empty keyword and refreshes.
      this.inputField.getEditableText().clear();
   }

   /**
    * Opens login only when neither the stored account name nor the profile id is valid; either one
    * is enough to go on to startBackupOrUpload.
    */
   public void onBtnDownloadFav(View view) {
      AccountInfo account = SettingsStore.UserInfoPrefs.getLocalKingMember(this);
      UserProfile profile = SettingsStore.UserInfoPrefs.getFacebookMember(this);
      if(!AppUtils.isValidString(account.getAccount()) && !AppUtils.isValidString(profile.getId())) {
         Intent intent = this.createLoginIntent();
         this.startActivity(intent);
      } else {
         this.startBackupOrUpload();
      }
   }

   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      this.updateTitle();
   }

   /**
    * onPostSetup must come first, because the handlers from setListeners and resetFilter both use
    * favManager. Setting scrollPosition to -1 means no row is restored until one has been tapped.
    */
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.onPostSetup();
      this.setListeners();
      this.scrollPosition = -1;
      this.initAnalytics();
      this.resetFilter();
      this.setMenuResId(257);
      this.addFooter();
   }

   /**
    * Keeps only the first menu passed in, so updateMenuState always works on that one.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      if(this.optionsMenu == null) {
         this.optionsMenu = menu;
      }

      ActionMenuHelper.addActionItems(menu, 257);
      this.updateMenuState();
      return true;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      super.onOptionsItemSelected(item);
      int itemId = item.getItemId();
      switch(itemId) {
      case 257:
         this.openFavManager();
         break;
      case 259:
         // The radio choice is saved as soon as it is picked. Confirm refreshes with that choice,
         // and cancel writes back the type read before the dialog opened, so the old order stays.
         final int currentSortType = SettingsStore.getFavSortType(this);
         DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               SettingsStore.setFavSortType(UIInfoFav.this, which);
            }
         };
         DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               UIInfoFav.this.refreshList();
            }
         };
         DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               SettingsStore.setFavSortType(UIInfoFav.this, currentSortType);
            }
         };
         AppDialogs.showRadioChoiceDialog(this, currentSortType, selectListener, confirmListener, cancelListener);
      }

      return true;
   }

   /**
    * Reloads on each return to the screen, so changes made elsewhere, such as in the manager
    * screen, show up here.
    */
   public void onResume() {
      super.onResume();
      this.refreshList();
      this.updateTitle();
      this.focusList();
      (new StringBuilder()).append("mActionAfterLogin:").append(this.actionAfterLogin);
   }

   public void onRestoreExtras(Bundle extras) {
      if(extras != null) {
         this.actionAfterLogin = extras.getInt("backupOrUploadAfterLogin", -1);
      }

   }

   /**
    * Downloads the account's favorites off the UI thread behind a progress dialog; on success the
    * list goes to handleDownload on the UI thread.
    */
   public void downloadFromServer(final Context context) {
      (new AsyncTask() {
         ProgressDialog progress = null;


         protected FavoriteDownload fetchFavorites(Void ... params) {
            String[] favorites = new String[0];
            // Sends an empty favorites array with 1 as the second argument; exportToSd sends 0
            // with a single string.
            FavoriteRequest request = new FavoriteRequest("", 1, favorites);
            return ServerApi.MemberAccountApi.downloadFavorites(UIInfoFav.this, request);
         }

         // An empty server list only shows a notice. With no local favorites the download is saved
         // at once; otherwise the user must confirm overwriting.
         void handleDownload(JSONArray favorites) {
            if(favorites.length() == 0) {
               String title = UIInfoFav.this.getString(ResourceIds2.downloadEmptyTitle);
               String message = UIInfoFav.this.getString(ResourceIds2.downloadEmptyMessage);
               AppUtils.showTitledDialog(UIInfoFav.this, title, message);
            } else if(FavoriteManager.getInstance(context).getFavoriteCount() == 0) {
               this.saveAndRefresh(favorites);
            } else {
               this.confirmOverwrite(favorites);
            }
         }

         protected Object doInBackground(Object[] params) {
            return this.fetchFavorites((Void[])params);
         }

         // Dismisses the progress dialog first; any error code other than 1 shows a failure toast,
         // and otherwise the favorites go to handleDownload.
         protected void handleResult(FavoriteDownload result) {
            int errorCode = result.getErrorCode();
            if(this.progress.isShowing()) {
               this.progress.dismiss();
            }

            if(errorCode != 1) {
               String message = UIInfoFav.this.getString(ResourceIds2.downloadFailed);
               AppUtils.showShortToastAsync(UIInfoFav.this, message);
            } else {
               JSONArray favorites = result.getFavorites();
               this.handleDownload(favorites);
            }
         }

         protected void onPostExecute(Object result) {
            FavoriteDownload download = (FavoriteDownload)result;
            this.handleResult(download);
         }

         protected void onPreExecute() {
            // Created here on the UI thread before the work starts, so the result handler can
            // dismiss it.
            this.progress = AppUtils.createCancelableProgressDialog(context, ResourceIds2.downloading, ResourceIds2.pleaseWait, this);
            this.progress.show();
         }

         void confirmOverwrite(final JSONArray favorites) {
            String uploadTime;
            try {
               // Reads the UploadTime of the first downloaded entry for the message; a missing
               // field or an entry that is not an object gives an empty string.
               uploadTime = favorites.getJSONObject(0).getString("UploadTime");
            } catch (JSONException e) {
               e.printStackTrace();
               uploadTime = "";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(UIInfoFav.this);
            Resources titleResources = UIInfoFav.this.getResources();
            builder.setTitle(titleResources.getString(ResourceIds2.overwriteTitle));
            Resources messageResources = UIInfoFav.this.getResources();
            Object[] formatArgs = new Object[]{uploadTime};
            // Html.fromHtml renders any markup in the formatted resource string.
            Spanned message = Html.fromHtml(messageResources.getString(ResourceIds2.overwriteMessage, formatArgs));
            builder.setMessage(message);
            Resources positiveResources = UIInfoFav.this.getResources();
            String positiveText = positiveResources.getString(ResourceIds2.overwriteConfirm);
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                  saveAndRefresh(favorites);
               }
            };
            builder.setPositiveButton(positiveText, positiveListener);
            Resources negativeResources = UIInfoFav.this.getResources();
            String negativeText = negativeResources.getString(ResourceIds2.overwriteCancel);
            // Cancel only closes the dialog, and the local favorites stay as they are.
            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
               }
            };
            builder.setNegativeButton(negativeText, negativeListener);
            builder.show();
         }

         // Stores the download through the manager and reloads the list so the screen shows it.
         void saveAndRefresh(JSONArray favorites) {
            FavoriteManager.getInstance(UIInfoFav.this).saveRemoteFavorites(favorites, false);
            UIInfoFav.this.refreshList();
         }
      }).execute(new Void[0]);
   }

   /**
    * When both the latest id and the count are 0, it uses the modification time of favorites.db
    * under the save root instead, divided by 1000 (5000 becomes 5) before formatting. If that file
    * is missing too, 0 is formatted.
    */
   String getLastSyncText() {
      long syncTime = FavoriteManager.FavoriteDbMaintenance.getLatestId();
      long count = FavoriteManager.FavoriteDbMaintenance.getCount();
      if(syncTime == 0L && count == 0L) {
         StringBuilder path = (new StringBuilder()).append(FilePaths.getSaveRootDir(this)).append("favorites.db");
         File dbFile = new File(path.toString());
         if(dbFile.exists()) {
            syncTime = dbFile.lastModified() / 1000L;
         }
      }

      Object[] formatArgs = new Object[]{FormatUtils.formatDateTime(syncTime, true)};
      return this.getString(ResourceIds2.lastSyncTime, formatArgs);
   }

   /**
    * Logs in again off the UI thread, with the stored account name and password when the account
    * name is valid and with the encoded profile id otherwise. On success it stores the returned
    * code as the password and the current time as the last update, then continues.
    */
   public void backupOrUpload(final Context context, final int action) {
      (new AsyncTask() {
         ProgressDialog progress = null;


         protected void handleResult(ApiResult result) {
            if(this.progress.isShowing()) {
               this.progress.dismiss();
            }

            // A login call that gives no result fails like a refused one.
            if(result == null || result.getErrorCode() != 1) {
               String message = UIInfoFav.this.getString(ResourceIds2.loginFailed);
               AppUtils.showShortToastAsync(UIInfoFav.this, message);
            } else {
               String code = result.getCode();
               SettingsStore.UserInfoPrefs.setPassword(UIInfoFav.this, code);
               String now = AppUtils.getCurrentTimeString();
               SettingsStore.UserInfoPrefs.setUserInfoLastUpdated(UIInfoFav.this, now);
               // Action 1 continues to a download, and any other action continues to an upload.
               if(action == 1) {
                  UIInfoFav activity = UIInfoFav.this;
                  activity.downloadFromServer(activity);
               } else {
                  UIInfoFav activity = UIInfoFav.this;
                  activity.exportToSd(activity);
               }
            }
         }

         protected Object doInBackground(Object[] params) {
            return this.fetchAuth((Void[])params);
         }

         protected ApiResult fetchAuth(Void ... params) {
            AccountInfo account = SettingsStore.UserInfoPrefs.getLocalKingMember(UIInfoFav.this);
            UserProfile profile = SettingsStore.UserInfoPrefs.getFacebookMember(UIInfoFav.this);
            ApiResult result;
            if(AppUtils.isValidString(account.getAccount())) {
               String accountName = account.getAccount();
               String password = account.getPassword();
               result = ServerApi.AuthApi.loginWithAccount(context, accountName, password);
            } else {
               String profileId = profile.getEncodedId();
               result = ServerApi.AuthApi.loginWithMemberToken(context, profileId);
            }

            return result;
         }

         protected void onPostExecute(Object result) {
            ApiResult apiResult = (ApiResult)result;
            this.handleResult(apiResult);
         }

         protected void onPreExecute() {
            int uploadingText = ResourceIds2.uploading;
            // Action 1 shows the downloading text and any other action the uploading text; -1 goes
            // where the other tasks pass the please-wait text.
            int messageRes = action == 1 ? ResourceIds2.downloading : uploadingText;
            this.progress = AppUtils.createCancelableProgressDialog(context, messageRes, -1, this);
            this.progress.show();
         }
      }).execute(new Void[0]);
   }

   public String getActivityName() {
      return this.getString(ResourceIds2.favoritesTitle);
   }

   public int getLayoutId() {
      return LayoutIds.uiInfoFav;
   }

   /**
    * Uploads the manager's favorite string as one array entry off the UI thread, then reports
    * success or failure in a toast.
    */
   public void exportToSd(final Context context) {
      (new AsyncTask() {
         Dialog progress = null;


         protected FavoriteDownload doExport(Void ... params) {
            String[] favorites = new String[1];
            String favoriteString = FavoriteManager.getInstance(context).getFavoriteString(false);
            favorites[0] = favoriteString;
            FavoriteRequest request = new FavoriteRequest("", 0, favorites);
            FavoriteDownload result;
            // When the manager returns NO_SD_PERMISSION, no request is sent and an empty
            // FavoriteDownload goes to the result handler instead.
            if(!favoriteString.equals("NO_SD_PERMISSION")) {
               result = ServerApi.MemberAccountApi.uploadFavorites(UIInfoFav.this, request);
            } else {
               result = new FavoriteDownload("");
            }

            return result;
         }

         protected Object doInBackground(Object[] params) {
            return this.doExport((Void[])params);
         }

         protected void onExportResult(FavoriteDownload result) {
            int errorCode = result.getErrorCode();
            if(this.progress.isShowing()) {
               this.progress.dismiss();
            }

            // Only error code 1 counts as success.
            if(errorCode != 1) {
               String message = UIInfoFav.this.getString(ResourceIds2.uploadFailed);
               AppUtils.showShortToastAsync(UIInfoFav.this, message);
            } else {
               String message = UIInfoFav.this.getString(ResourceIds2.uploadSucceeded);
               AppUtils.showShortToastAsync(UIInfoFav.this, message);
            }
         }

         protected void onPostExecute(Object result) {
            FavoriteDownload download = (FavoriteDownload)result;
            this.onExportResult(download);
         }

         protected void onPreExecute() {
            this.progress = AppUtils.createCancelableProgressDialog(context, ResourceIds2.uploading, ResourceIds2.pleaseWait, this);
            this.progress.show();
         }
      }).execute(new Void[0]);
   }

   public void showSoftKeyboard(View view) {
      InputMethodManager inputManager = (InputMethodManager)this.getSystemService("input_method");
      // Focus is requested first because showSoftInput acts on the view that has focus.
      view.requestFocus();
      inputManager.showSoftInput(view, 0);
   }

   /**
    * Clears the activities above the login screen and passes the action under the same key that
    * onRestoreExtras reads.
    */
   void openLogin(int action) {
      Intent intent = new Intent(this, UILoginMain.class);
      intent.setFlags(67108864);
      intent.putExtra("backupOrUploadAfterLogin", action);
      this.startActivity(intent);
   }

   public void hideKeyboard() {
      // Skipped when nothing has focus, because the window token comes from the focused view.
      if(super.getCurrentFocus() != null) {
         InputMethodManager inputManager = (InputMethodManager)super.getSystemService("input_method");
         View focused = super.getCurrentFocus();
         IBinder windowToken = focused.getWindowToken();
         inputManager.hideSoftInputFromWindow(windowToken, 0);
      }

   }

   /**
    * Clears the keyword kept in favManager, so the list starts unfiltered when the screen is
    * created.
    */
   void resetFilter() {
      this.favManager.setAddress("");
   }

   /**
    * A touch on the clear icon empties the field and refreshes. It returns false, so the touch is
    * not consumed and the field still handles it as usual.
    */
   boolean handleTouch(MotionEvent event) {
      if(KEditText.isClearIconTouched(this.inputField, event)) {
         this.clearSearch();
         this.refreshList();
      }

      this.showSoftKeyboard(this.inputField);
      return false;
   }

   /**
    * Must run before setListeners and resetFilter, because both use favManager.
    */
   public void onPostSetup() {
      this.favManager = FavoriteManager.getInstance(this);
   }
}
