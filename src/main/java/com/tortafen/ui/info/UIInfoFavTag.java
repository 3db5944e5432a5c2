/*
 * Shows the user's favorites as a searchable list with a tag selector, with the data coming from
 * FavoriteManager. onCreate sets up the views and starts a favorites refresh through
 * NavigationHelper, whose listener calls refreshAll when it completes; onResume also calls
 * refreshAll. refreshAll reloads the tags and items for the selected tab, then either rebuilds the
 * list in refreshListView or switches to the hint layout. Two pieces of state are shared:
 * selectedTab, and the favManager address, which holds the search text. Tab 0 shows all favorites
 * or the keyword matches, and other tabs show a tag's ids. Each list rebuild sends region
 * code/road id pairs to the server in a background task, and a result code of 1 swaps in
 * icon-annotated rows.
 */
package com.tortafen.ui.info;

import app.base.ActionMenuHelper;
import app.base.ListActivityBase;

import app.util.AppConfig;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.DebugUtil;
import app.util.FavoriteManager;
import app.util.FormatUtils;
import app.util.FilePaths;
import app.util.NavigationHelper;
import app.util.ProgressListener;
import app.util.SettingsStore;

import app.adapter.FavoriteListAdapter;

import app.api.ServerApi;

import callback.EmptyCallback;

import app.json.request.RoadListRequest;

import app.license.FeatureFlags;


import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import app.settings.SearchFacade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.model.AccountInfo;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;
import com.tortafen.model.PoiRankResult;
import com.tortafen.model.UserProfile;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.widget.KEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoFavTag extends ListActivityBase
{
	public static final boolean DEBUG = AppConfig.debugLog;
	private static final String TAG;
	static
	{
		TAG = AppConfig.favoritePrefix + "UIInfoFavTag";
	}

	private FrameLayout mainFrame;
	private LinearLayout loadingLayout;
	private LinearLayout footerLayout;
	private Button downloadButton;
	private TextView guestText;
	private TextView updateTimeText;
	private LinearLayout memberLayout;
	private RelativeLayout headerLayout;
	private TextView headerText;

	protected FavoriteManager favManager;

	/**
	 * Favorites for the selected tab, rebuilt by loadFavorites; list rows map to it after
	 * subtracting the header count.
	 */
	private ArrayList favItems;
	/**
	 * Adapter rows derived from favItems, with or without icons.
	 */
	private ArrayList displayItems;
	private HashMap categoryMap;

	/**
	 * First visible row saved on item click and restored by refreshListView when positive;
	 * onCreate sets -1, and tab changes set 0, so neither restores a scroll.
	 */
	private int scrollPosition;
	/**
	 * Index into tabs; 0 is the all-favorites/search tab, and reloadData forces 0 when the index
	 * no longer exists.
	 */
	private int selectedTab;

	ArrayList tabs;

	/**
	 * Exactly one of these two footers is attached at a time, chosen by whether favItems is empty.
	 */
	View emptyFooterView;
	View footerView;
	View searchHeader;

	private FavoriteListAdapter adapter;

	/**
	 * Returns the result of handleSearchTouch, which is always false, so the edit text still
	 * processes the touch itself.
	 */
	private boolean onSearchTouch(View v, MotionEvent event)
	{
		return handleSearchTouch(event);
	}

	private void logFavorites()
	{
		if (!AppConfig.debugLog) return;
		if (favItems == null) return;

		for (FavoriteItem item : (ArrayList<FavoriteItem>) favItems)
		{
			if (AppConfig.verboseLog)
				new StringBuilder().append("name:").append(item.name).append(", raw id: ").append(item.extraFlag);
		}
	}

	/**
	 * Enables every menu item only when favorites are loaded. It returns early until both the menu
	 * and the data exist, which is why onCreateOptionsMenu calls it again.
	 */
	private void updateMenuState()
	{
		if (optionsMenu == null || favItems == null) return;

		boolean shouldEnable = false;

		if (favItems.size() > 0)
		{
			shouldEnable = true;
		}

		for (int i = 0; i < optionsMenu.size(); ++i)
		{
			optionsMenu.getItem(i).setEnabled(shouldEnable);
		}

		// With exactly three items, the icons are swapped by position in the order move, delete,
		// edit.
		if (optionsMenu.size() == 3)
		{
			if (shouldEnable)
			{
				optionsMenu.getItem(0).setIcon(DrawableRes.iconMoveOn);
				optionsMenu.getItem(1).setIcon(DrawableRes.iconDeleteOn);
				optionsMenu.getItem(2).setIcon(DrawableRes.iconEditOn);
			}
			else
			{
				optionsMenu.getItem(0).setIcon(DrawableRes.iconMoveOff);
				optionsMenu.getItem(1).setIcon(DrawableRes.iconDeleteOff);
				optionsMenu.getItem(2).setIcon(DrawableRes.iconEditOff);
			}
		}
	}

	/**
	 * Header tap: with several tabs, a single-choice dialog of the tab labels goes to
	 * tabSelectListener; with only the default tab, a list dialog goes to addTagDialogListener.
	 * Both preselect the current tab.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String ids[] = getTabNames();

			int selected = selectedTab;
			if (tabs.size() > 1)
			{

				AppDialogs.showSingleChoiceDialog(UIInfoFavTag.this, selected, ids, tabSelectListener);
			}
			else
			{
				AppDialogs.showListChoiceDialog(UIInfoFavTag.this, selected, ids, addTagDialogListener);
			}
		}
	};

	/**
	 * Choice 0 only closes the dialog; any other choice opens the add-tag screen under request
	 * code 6516, which onActivityResult handles.
	 */
	DialogInterface.OnClickListener addTagDialogListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case 0:
					break;
				default:
					Intent toAdd = new Intent(UIInfoFavTag.this, UIInfoFavTagAddNewTag.class);
					startActivityForResult(toAdd, 6516);
					break;
			}
			dialog.dismiss();
		}
	};

	DialogInterface.OnClickListener tabSelectListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			clearSearch();

			// setText fires the field's TextWatcher, which runs refreshAll with the old tab before
			// the new tab is assigned and refreshAll runs again.
			inputField.setText("");

			selectedTab = which;
			scrollPosition = 0;

			refreshAll();

			dialog.dismiss();
		}
	};

	/**
	 * Icon types 5, 6, 13, 10 and 9, and items with an empty region code, go straight to the
	 * simple info screen. Other items are looked up by region code and open the POI screen on the
	 * first hit. With no hit, the simple screen opens only if both coordinates are nonzero;
	 * otherwise nothing opens.
	 */
	private void openItem(FavoriteItem favItem)
	{
		if ((favItem.iconType == 5) ||
				(favItem.iconType == 6) ||
				(favItem.iconType == 13) ||
				(favItem.iconType == 10) ||
				(favItem.iconType == 9) ||
				favItem.regionCode.length() == 0)
		{
			openSimpleInfo(favItem);
		}
		else
		{
			ArrayList results = SearchFacade.searchByUbcode(favItem.regionCode);

			if (results != null && results.size() > 0)
			{
				startActivity(PoiInfoActivity2.IntentFactory.createFavIntent(this, UIInfoPOIInfo.class, (NDB_RESULT) results.get(0), favItem.name));
			}
			else if (favItem.latitude != 0 && favItem.longitude != 0)
			{
				openSimpleInfo(favItem);
			}
		}
	}

	private void openSimpleInfo(FavoriteItem favItem)
	{
		Intent intent = new Intent(this, UIInfoFavSimpleInfo.class);
		// The receiving screen must read the item under this exact key, "FavItmeN3".
		intent.putExtra("FavItmeN3", favItem);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id)
		{
			hideKeyboard();

			// Positions include header rows. For example, with the search header present, position
			// 1 maps to favItems index 0 through the offset below.
			if ((favItems == null) || (position > favItems.size()))
			{
				if (DEBUG)
				{
				}

				return;
			}

			// Saved so that the refresh after returning to this screen scrolls back to the same
			// place.
			scrollPosition = listView.getFirstVisiblePosition();

			int offset = listView.getHeaderViewsCount();

			FavoriteItem favItem = (FavoriteItem) favItems.get(position - offset);

			if (favItem != null)
			{
				// The flag counter is bumped and persisted before navigating, so the saved copy
				// reflects the click even if the item then fails to open.
				++favItem.flag;

				if (DebugUtil.isDebugEnabled())
				{
					if (DEBUG)
					{
						new StringBuilder().append("favItem:").append(favItem.flag);
					}
				}
				FavoriteManager.getInstance(UIInfoFavTag.this).saveFavorite(favItem);

				openItem(favItem);
			}
		}
	};

	/**
	 * Builds one RoadItem per favorite from its region code and road id. It sends nothing when
	 * offline or when the list is empty.
	 */
	private void uploadFavItems()
	{
		if (!AppUtils.isNetworkConnected(this)) return;

		ArrayList items = new ArrayList();
		if (favItems != null && favItems.size() > 0)
		{
			for (Iterator iterator = favItems.iterator(); iterator.hasNext(); )
			{
				FavoriteItem item = (FavoriteItem) iterator.next();
				items.add(new RoadListRequest.RoadItem(item.regionCode, item.roadId));
			}
			syncFavorites(items);
		}
	}

	public void syncFavorites(final ArrayList items)
	{
		// Rechecks the network and the item list because this method is public and can be called
		// without uploadFavItems.
		if (!AppUtils.isNetworkConnected(this)) return;

		if (favItems == null || favItems.size() == 0) return;

		AsyncTask<Object, Void, PoiRankResult> task = new AsyncTask()
		{
			@Override
			protected PoiRankResult doInBackground(Object... params)
			{
				RoadListRequest request = new RoadListRequest("", items);
				PoiRankResult result = ServerApi.getPoiSearchList(UIInfoFavTag.this, request);
				return result;
			}

			// Runs on the UI thread through onPostExecute. favItems and adapter are read when the
			// result arrives, so any refresh made while the request ran is reflected.
			protected void handleResult(PoiRankResult result)
			{
				super.onPostExecute(result);
				if (result.getResultCode() == 0x1)
				{
					displayItems = FavoriteManager.toDisplayItemsWithIcons(favItems, result.getRankMap());
					adapter.setItems(displayItems);
					adapter.disableRating();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onPostExecute(Object o)
			{
				handleResult((PoiRankResult) o);
			}
		};
		task.execute();

	}

	/**
	 * The same 258/257 choice drives onCreateOptionsMenu, and both values are item ids handled in
	 * onOptionsItemSelected.
	 */
	void updateMenuType()
	{
		if (FeatureFlags.isEnabled())
		{
			setMenuResId(258);
		}
		else
		{
			setMenuResId(257);
		}
	}

	private Intent createLoginIntent()
	{

		return UILoginMain.createIntent(this, 7);
	}

	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, UIInfoFavTag.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Tab 0 opens the general favorites manager. Other tabs pass the selected tag's id, name and
	 * id list to the tag manager.
	 */
	private void openTabManager()
	{
		if (selectedTab == 0)
		{
			startActivity(new Intent(this, UIInfoFavManager.class));
		}
		else
		{
			startActivity(UIInfoFavTagManager.createIntent(this,
					((FavoriteTag) tabs.get(selectedTab)).tagId,
					((FavoriteTag) tabs.get(selectedTab)).name,
					((FavoriteTag) tabs.get(selectedTab)).tags));
		}
	}

	/**
	 * On tab 0, an empty search address loads every local favorite; otherwise it loads the keyword
	 * matches. Other tabs load the favorites whose ids are in the tag.
	 */
	void loadFavorites()
	{
		if (selectedTab == 0)
		{
			if (favManager.getAddress() == null || favManager.getAddress().length() == 0)
			{
				favItems = favManager.getLocalFavorites();
			}
			else
			{
				favItems = favManager.findByKeyword(favManager.getAddress());
			}
		}
		else
		{
			favItems = favManager.getFavoritesByIds(((FavoriteTag) tabs.get(selectedTab)).tags);

			// An empty tag tab falls back through resetSearch to tab 0, which runs a nested
			// refreshAll. The return skips sorting because that nested call already loaded and
			// sorted tab 0.
			if (favItems.size() == 0)
			{
				resetSearch();
				return;
			}
		}

		FavoriteManager.sortFavorites(favItems, SettingsStore.getFavSortType(this));
	}

	void updateLoginViews()
	{
		if (NavigationHelper.isLoggedIn(this))
		{
			guestText.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			memberLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			guestText.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			memberLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Tags are reloaded first, because deleting a tag can leave selectedTab out of range. For
	 * example, index 3 with only three tags left (0 to 2) is reset to 0.
	 */
	void reloadData()
	{
		tabs = FavoriteManager.getAllFavorites(true);

		if (selectedTab >= tabs.size())
		{
			selectedTab = 0;
		}

		loadFavorites();
		logFavorites();
	}

	/**
	 * Distances are filled before sorting so that a distance-based sort type sees current values.
	 * A new adapter is created on every call.
	 */
	void refreshListView()
	{
		FavoriteManager.fillDistances(this, favItems);
		FavoriteManager.sortFavorites(favItems, SettingsStore.getFavSortType(this));

		if (categoryMap == null)
		{
			displayItems = FavoriteManager.toDisplayItems(favItems);
		}
		else
		{
			displayItems = FavoriteManager.toDisplayItemsWithIcons(favItems, categoryMap);
		}

		// The count check keeps searchHeader from being added again on later refreshes.
		if (listView.getHeaderViewsCount() < 1)
		{
			listView.addHeaderView(searchHeader);
		}

		adapter = new FavoriteListAdapter(this, displayItems);
		adapter.disableRating();
		listView.setAdapter(adapter);

		uploadFavItems();
		if (FeatureFlags.isEnabled())
		{
			headerText.setText(getHeaderTitle());
			headerLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			headerLayout.setVisibility(View.GONE);
		}

		// The other footer is removed first so that the zero-count check lets the right one be
		// attached.
		if (favItems.size() == 0)
		{
			listView.removeFooterView(footerView);
			if (listView != null && listView.getFooterViewsCount() == 0)
			{
				listView.addFooterView(emptyFooterView);
			}
		}
		else
		{
			listView.removeFooterView(emptyFooterView);
			if (listView.getFooterViewsCount() == 0)
			{
				listView.addFooterView(footerView);
			}
		}

		// Restores the scroll only for a positive index that still exists among the rebuilt rows.
		if (scrollPosition > 0)
		{
			if (displayItems != null && displayItems.size() > scrollPosition)
			{
				listView.setSelectionFromTop(scrollPosition, 0);
			}
		}
	}

	public void hideKeyboard()
	{
		if (getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Does nothing when either the local account or the Facebook id is a valid string; otherwise
	 * it opens the login screen.
	 */
	public void onBtnDownloadFav(View v)
	{
		AccountInfo accInfo = SettingsStore.UserInfoPrefs.getLocalKingMember(this);
		UserProfile fbInfo = SettingsStore.UserInfoPrefs.getFacebookMember(this);

		if (AppUtils.isValidString(accInfo.getAccount())
				|| AppUtils.isValidString(fbInfo.getId()))
		{
		}
		else
		{
			Intent intent = createLoginIntent();
			startActivity(intent);
		}
	}

	/**
	 * If there are items, the list is rebuilt and shown (mode 130). On tab 0 with no search text
	 * and no items, the hint layout is shown (131). An empty tag tab or a search with no hits
	 * still rebuilds the list so the empty footer appears, and the layout mode stays as it was.
	 */
	public void refreshAll()
	{
		reloadData();
		updateMenuState();

		if (hasItems(favItems))
		{
			refreshListView();
			setLayoutMode(130);
		}
		else
		{
			boolean isAddressEmpty = favManager.getAddress() == null || favManager.getAddress().length() == 0;

			if (selectedTab == 0 && isAddressEmpty)
			{
				setLayoutMode(131);
			}
			else
			{
				refreshListView();
			}
		}
	}

	// 130 shows the list, 131 shows the hint layout, anything else hides both
	public void setLayoutMode(int mode)
	{
		// visState controls the hint layout and fragVisState controls the list frame. Login views
		// are refreshed on every mode change.
		int visState = View.GONE;
		int fragVisState = View.GONE;

		switch (mode)
		{
			case 130:
				fragVisState = View.VISIBLE;
				break;
			case 131:
				visState = View.VISIBLE;
				break;
		}

		loadingLayout.setVisibility(visState);
		mainFrame.setVisibility(fragVisState);

		updateLoginViews();
	}

	@Override
	public int getLayoutId()
	{
		return LayoutIds.layoutFavTag;
	}


	public void showSoftKeyboard(final View view)
	{
		final InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		imm.viewClicked(view);
		// showSoftInput is posted to run after the pending focus change, and it is skipped if the
		// view has been detached by then.
		view.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (view.isAttachedToWindow())
				{
					imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				}
			}
		});
	}

	void clearInputText()
	{
		inputField.getEditableText().clear();
	}

	/**
	 * Empties the stored search keyword that loadFavorites, getTabNames and getHeaderTitle read.
	 */
	void clearSearch()
	{
		favManager.setAddress("");
	}

	/**
	 * A touch on the clear icon empties the text, which fires the watcher, then forces tab 0 and
	 * refreshes. The keyboard is shown either way.
	 */
	boolean handleSearchTouch(MotionEvent event)
	{
		if (KEditText.isClearIconTouched(inputField, event))
		{
			clearInputText();
			selectedTab = 0;
			refreshAll();
		}
		showSoftKeyboard(inputField);
		return false;
	}

	/**
	 * Prunes stored entries through pruneMissingRawIds before falling back to tab 0.
	 */
	void resetSearch()
	{
		favManager.pruneMissingRawIds();

		selectedTab = 0;
		refreshAll();
	}

	void focusList()
	{
		if (listView != null)
		{
			listView.requestFocus();
		}
	}

	ProgressListener refreshListener = new ProgressListener()
	{
		@Override
		public void onStart()
		{
		}

		// Called on each progress update with the uploaded and total counts to show the sync
		// dialog.
		@Override
		public void onProgress(final long uploaded, final int total)
		{
			FavoriteManager.showSyncDialog(UIInfoFavTag.this, uploaded, total, refreshListener);
		}

		// After a sync finishes, the list, the last-update text and the list focus are refreshed
		// in that order.
		@Override
		public void onComplete()
		{
			refreshAll();
			updateTimeText();

			focusList();
		}
	};

	void initViews()
	{
		LayoutInflater headerInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		searchHeader = headerInflater.inflate(LayoutIds.layoutFavHeader, null, false);
		headerLayout = (RelativeLayout) searchHeader.findViewById(ResourceIds.favTagHeader);
		headerText = (TextView) searchHeader.findViewById(ResourceIds.favTagHeaderText);
		headerLayout.setOnClickListener(tabClickListener);

		searchHeader = headerInflater.inflate(LayoutIds.layoutFavHeader, null, false);
		headerLayout = (RelativeLayout) searchHeader.findViewById(ResourceIds.favTagHeader);
		headerText = (TextView) searchHeader.findViewById(ResourceIds.favTagHeaderText);
		headerLayout.setOnClickListener(tabClickListener);

		// Header visibility follows the feature flag here, and refreshListView applies it again.
		if (FeatureFlags.isEnabled())
		{
			headerLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			headerLayout.setVisibility(View.GONE);
		}

		inputField = (KEditText) searchHeader.findViewById(ResourceIds.searchInput);
		inputField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{
			}

			// Stores the text as the search keyword. Non-empty text forces tab 0, because search
			// results appear only there; both branches update the clear icon and refresh, then
			// return focus to the field.
			@Override
			public void afterTextChanged(Editable s)
			{
				favManager.setAddress(s.toString());

				if (s.length() > 0)
				{
					selectedTab = 0;

					KEditText.updateClearIcon(UIInfoFavTag.this, inputField);
					refreshAll();
				}
				else
				{
					KEditText.updateClearIcon(UIInfoFavTag.this, inputField);
					refreshAll();
				}

				inputField.requestFocus();
			}
		});
		inputField.setOnTouchListener((view1, motionEvent) -> UIInfoFavTag.this.onSearchTouch(view1, motionEvent));
		// Both footers are inflated once here and swapped by refreshListView.
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.layoutFavFooter, null, false);
		emptyFooterView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.layoutFavEmptyFooter, null, false);
	}

	void updateTimeText()
	{
		String result = getUpdateTimeText();

		if (updateTimeText != null)
		{
			updateTimeText.setText(result);
		}
	}

	/**
	 * Uses getLatestId as the timestamp. When it and getCount are both zero, it falls back to the
	 * modification time of favorites.db in seconds; for example, 5,500 ms becomes 5.
	 */
	String getUpdateTimeText()
	{
		long serverTime = FavoriteManager.FavoriteDbMaintenance.getLatestId();
		long syncTime = FavoriteManager.FavoriteDbMaintenance.getCount();

		if (serverTime == 0 && syncTime == 0)
		{
			File savePath = new File(FilePaths.getSaveRootDir(this) + "favorites.db");
			if (savePath.exists())
			{
				serverTime = savePath.lastModified() / 1000L;
			}
		}

		String updateStamp = FormatUtils.formatDateTimeTaipei(serverTime);
		return getString(ResourceIds2.lastUpdateFormat, updateStamp);
	}

	/**
	 * Each label is "name (count)". Tab 0 shows either the local total or the search-result label
	 * with the match count. Other tabs count the tag's ids; for example, a tag holding 3 ids shows
	 * "Name (3)".
	 */
	String[] getTabNames()
	{
		String[] result = new String[tabs.size()];

		for (int i = 0; i < tabs.size(); ++i)
		{
			if (i == 0)
			{
				if (favManager.getAddress() == null || favManager.getAddress().length() == 0)
				{
					result[i] = ((FavoriteTag) tabs.get(i)).name + " (" + favManager.getLocalFavorites().size() + ")";
				}
				else
				{
					result[i] = getString(ResourceIds2.searchResultLabel) + " (" + favManager.findByKeyword(favManager.getAddress()).size() + ")";
				}
			}
			else
			{
				result[i] = ((FavoriteTag) tabs.get(i)).name + " (" + ((FavoriteTag) tabs.get(i)).tags.size() + ")";
			}
		}

		return result;
	}

	/**
	 * Tab 0 counts the loaded favItems, so a search shows its hit count. Other tabs count the
	 * tag's id list.
	 */
	public String getHeaderTitle()
	{
		String name = ((FavoriteTag) tabs.get(selectedTab)).name;
		String size = "" + ((FavoriteTag) tabs.get(selectedTab)).tags.size();

		if (selectedTab == 0)
		{
			if (favManager.getAddress() != null && favManager.getAddress().length() != 0)
			{
				name = getString(ResourceIds2.searchResultLabel);
			}

			size = "" + favItems.size();
		}

		return getString(ResourceIds2.tagHeaderFormat, name, size);
	}

	/**
	 * setLayoutMode and updateLoginViews dereference these views, so they must be bound before any
	 * refreshAll.
	 */
	@Override
	public void prepareLayout()
	{
		super.prepareLayout();

		mainFrame = (FrameLayout) findViewById(ResourceIds.favTagListFrame);
		loadingLayout = (LinearLayout) findViewById(ResourceIds.favTagHintLayout);
		footerLayout = (LinearLayout) findViewById(ResourceIds.favTagFooterLayout);
		memberLayout = (LinearLayout) findViewById(ResourceIds.memberLayout);
		downloadButton = (Button) findViewById(ResourceIds.downloadButton);
		guestText = (TextView) findViewById(ResourceIds.guestText);
		updateTimeText = (TextView) findViewById(ResourceIds.updateTimeText);
	}

	@Override
	public void bindClickListeners()
	{
		listView.setOnItemClickListener(itemClickListener);
		// Any change in scroll state hides the keyboard.
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				hideKeyboard();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
	}

	@Override
	public void onRestoreExtras(Bundle savedInstanceState)
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the add-tag dialog path (6516) resets the search, tab and
		// scroll. The menu path at 258 starts the same screen without a request code, so it gets
		// no reset.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 6516)
			{
				clearSearch();

				inputField.setText("");
				scrollPosition = 0;
				selectedTab = 0;

				refreshAll();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Fullscreen flags are reapplied after a configuration change.
		BaseActivity.setFullscreenFlags(this);
	}

	@Override
	public void onPostSetup()
	{
		this.favManager = FavoriteManager.getInstance(this);
	}

	/**
	 * Order matters here: favManager must exist before clearSearch, and initViews must create the
	 * header and footers before any refreshAll from the refresh listener uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		onPostSetup();

		scrollPosition = -1;
		selectedTab = 0;

		initAnalytics();
		clearSearch();
		initViews();
		updateMenuType();

		NavigationHelper.refreshFavorites(this, 5, refreshListener);
		updateTimeText();
		focusList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Only the first menu object passed in is kept for updateMenuState.
		if (optionsMenu == null)
		{
			optionsMenu = menu;
		}

		if (FeatureFlags.isEnabled())
		{
			ActionMenuHelper.addActionItems(menu, 258);
		}
		else
		{
			ActionMenuHelper.addActionItems(menu, 257);
		}

		updateMenuState();
		return true;
	}

	/**
	 * Always returns true, including for ids it does not handle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);

		hideKeyboard();

		switch (item.getItemId())
		{
			case 258:
				Intent toAdd = new Intent(this, UIInfoFavTagAddNewTag.class);
				startActivity(toAdd);
				break;
			case 257:
				openTabManager();
				break;
			// Picking a sort type saves it immediately. The neutral/positive button refreshes the
			// list, and the negative button writes back the original. For example, starting at 1,
			// picking 2 and then cancelling stores 1 again.
			case 259:
			{
				final int sortType = SettingsStore.getFavSortType(this);

				DialogInterface.OnClickListener onSwitchClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SettingsStore.setFavSortType(UIInfoFavTag.this, which);
					}
				};
				DialogInterface.OnClickListener onPosNeutralClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						refreshAll();
					}
				};
				DialogInterface.OnClickListener onNegativeClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SettingsStore.setFavSortType(UIInfoFavTag.this, sortType);
					}
				};

				AppDialogs.showRadioChoiceDialog(this, sortType, onSwitchClickListener, onPosNeutralClickListener, onNegativeClickListener);
				break;
			}
		}
		return true;
	}

	/**
	 * Calls uploadFavItems again even when refreshAll has already rebuilt the list.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		refreshAll();
		uploadFavItems();
	}

	@Override
	public String getActivityName()
	{
		return getString(ResourceIds2.favoriteTagTitle);
	}

	EmptyCallback placeholderCallback = new EmptyCallback()
	{
	};

}
