/*
 * Lets the user save a favorite under a name and a set of checked tags; the favorite is either an
 * existing favorite item or a place built from a search result. createIntent packs the extras that
 * onRestoreExtras reads back. onCreate loads all tags, builds a header holding the name field, and
 * fills a checkable list whose state list has one extra leading entry for the header row. The add
 * button opens a dialog that inserts a new tag and rebuilds the list. Saving stores the favorite
 * first to get its row id, then writes the checked tag names onto the favorite and adds that id to
 * each checked tag's id list.
 */
package com.tortafen.ui.info;

import app.base.ActionMenuHelper;
import app.base.ListActivityBase;

import app.adapter.CheckableAdapter;

import app.res2.LayoutIds;
import app.res2.R;
import app.res2.ResourceIds;

import app.settings.SearchFacade;

import app.util.AppConfig;
import util.AppUtils;
import app.util.FavoriteManager;
import app.util.LoadCallback;
import app.util.NavigationHelper;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;
import com.tortafen.model.PoiInfo;
import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.KEditText;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoFavTagAddNewFav extends ListActivityBase { 

	
	public static final boolean DEBUG = AppConfig.debugEnabled;
	private static final String TAG = AppConfig.favoritePrefix + "UIInfoFavTagEditFavData";

	
	protected FavoriteManager favManager;

	private Button saveButton;
	private RelativeLayout emptyView;
	private LinearLayout tagListLayout;
	private LinearLayout emptyTagLayout;
	private CheckableAdapter tagAdapter;

	/**
	 * Tag records, cast to FavoriteTag; once the leading header entry is dropped, checked state i
	 * belongs to tagItems.get(i).
	 */
	ArrayList tagItems;
	private ArrayList selectionList;

	// extra N3 items
	FavoriteItem favItem;
	/**
	 * Set only by getFavName when the default name comes from the search result; when non-null,
	 * persistFav saves this place instead of favItem.
	 */
	PoiInfo ndbFav;
	NDB_RESULT ndbResult;
	/**
	 * Row id returned by persistFav; it stays 0 until an insert succeeds, and saveFav only writes
	 * tag links and finishes when it is above 0.
	 */
	private long rawId;
	private boolean isFromFav;
	private int addFavType;

	/**
	 * Kept so the dialog callback can remove the current header before adding a fresh one.
	 */
	View headerView;

	/**
	 * Set once a tag has been added through the dialog, so cancelAndFinish knows to clean up tags
	 * left empty.
	 */
	boolean changed;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if(optionsMenu == null)
			optionsMenu = menu;

		// 256: save item
		ActionMenuHelper.addActionItems(menu, 256);

		return true;
	}

	/**
	 * 選單項目點擊
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		// The keyboard is hidden before any action, since both handled items can close the screen.
		hideKeyboard(inputField);
		switch (item.getItemId()) {

		case 256: // save
			saveFav();
			break; 

		case android.R.id.home:

			cancelAndFinish();
			
			break; 
		}
		// Returns true for every item, handled or not.
		return true;
	}

	/**
	 * 取消離開 
	 */
	public void cancelAndFinish() {

		// Empty-tag cleanup runs only when a tag was added through the dialog during this visit.
		if (changed)
			FavoriteManager.removeEmptyTags(); 
		finish();
	}

	/**
	 * 清除輸入框的字串 
	 */
	void clearInput() {
		inputField.getEditableText().clear(); 
	}

	/**
	 * 呼叫至現在這個view 
	 */
	public static Intent createIntent(Context context, NDB_RESULT ndbFavData, 
			FavoriteItem favItem, int addFavType, boolean isFavFromMyFav) {
		Intent intent = new Intent(context, UIInfoFavTagAddNewFav.class);
		// These keys must match the ones onRestoreExtras reads, including the "FavItmeN3"
		// spelling; changing only one side loses that value.
		intent.putExtra("FavItmeN3", favItem); 
		intent.putExtra("ndbResult", ndbFavData); 
		intent.putExtra("fav_add_fav_type", addFavType);
		intent.putExtra("fav_is_from_fav", isFavFromMyFav); 

		return intent;
	}

	@Override
	public String getActivityName() {
		return getString(R.string.fav_tag_address_book_activity_title);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Fullscreen flags are set again after each configuration change handled here.
		BaseActivity.setFullscreenFlags(this); 
	}

	/**
	 * Maps checked states to tag names by position, so the list must already be stripped of its
	 * header entry; e.g. states [true, false, true] with tags A, B, C give [A, C].
	 */
	public ArrayList collectCheckedIds(ArrayList checkedStates) {

		ArrayList selected = new ArrayList();
		for (int i=0; i<checkedStates.size(); i++) {
			if ((Boolean) checkedStates.get(i)) {
				selected.add(String.valueOf(((FavoriteTag) (tagItems.get(i))).name));
			}
		}
		return selected;
	}

	// one unchecked state per tag, plus one at index 0
	ArrayList createEmptySelection() {
		ArrayList checkedState = new ArrayList();
		for (int i = 0; i < tagItems.size(); i++) {
			checkedState.add(false);
		}
		// The extra false at index 0 lines up with the header row, so a click at list position pos
		// toggles state pos; e.g. 3 tags give 4 entries.
		checkedState.add(0, false); 
		return checkedState;
	}

	/**
	 * Counts true entries in the adapter's state list, header slot included; with no adapter the
	 * result is 0. saveFav rejects more than 10.
	 */
	public int countChecked() {
		int count = 0;
		ArrayList tmp = new ArrayList();
		if (tagAdapter != null)
			tmp = tagAdapter.getCheckedStates();
		for (Object b : tmp) {
			if((Boolean) b) count ++;
		}
		return count;
	}


	@Override
	public void onPostSetup() {
		// Must run before any save or tag insert, since those writes go through favManager.
		favManager = FavoriteManager.getInstance(this); 
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		tagListLayout = (LinearLayout) findViewById(ResourceIds.tagListLayout);
		emptyView = (RelativeLayout) findViewById(ResourceIds.emptyViewLayout);
		saveButton = (Button) findViewById(ResourceIds.addTagButton);
	}

	@Override
	public void bindClickListeners() {
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard is dismissed whenever the list's scroll state changes.
				hideSoftKeyboard();
			}
		});
		saveButton.setOnClickListener(addButtonListener);
	}

	void loadTags() {
		// refreshList and the save path both index into this list, so it has to be loaded before
		// them.
		tagItems = FavoriteManager.getAllFavorites(false); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onPostSetup();
		setMenuResId(256); 

		loadTags(); 
		
		if (favItem == null && ndbResult == null)  {
			// this is a wrong context since we have no data passed in
			Toast.makeText(this, R.string.fav_add_fav_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;

		}
		// The header must exist before refreshList, which reaches emptyTagLayout inside it;
		// passing null makes the name field start with getFavName's default.
		addHeaderEdit(null);
		refreshList();

		showKeyboardDelayed(inputField);
	}

	/**
	 * Prefers the favorite item's name; otherwise builds a place detail from the search result and
	 * uses its title, and keeping that detail in ndbFav decides how persistFav saves. Returns an
	 * empty string when neither yields a valid name.
	 */
	private String getFavName() {
		String defaultName = ""; 
		if (favItem != null && AppUtils.isValidString(favItem.name)) {
			defaultName = favItem.name;
		} else if (ndbResult != null) {
			PoiInfo detail = SearchFacade.buildDetail(ndbResult);

			if (detail != null && AppUtils.isValidString(detail.title)) {
				defaultName = detail.title;
				ndbFav = detail;
			} 
		}
		return defaultName;
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int pos,
				long id) {

			// pos 0 is the header
			boolean checked = !(Boolean) tagAdapter.getCheckedStates().get(pos);
			tagAdapter.setChecked(pos, checked); 
			tagAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 點擊add按鈕
	 * 
	 */
	View.OnClickListener addButtonListener = new View.OnClickListener() {
		@Override   
		public void onClick(View v) {
			// The new tag title arrives through onFailed; onCompleted does nothing.
			FavoriteManager.showAddTitleDialog (UIInfoFavTagAddNewFav.this, R.string.fav_tag_addnew_tag_title, new LoadCallback() {

				@Override
				public void onCompleted() {

				}

				@Override
				public void onFailed(String title) {

					ArrayList currentTagChecks = new ArrayList();  
					ArrayList changedTagChecks = new ArrayList();  
					String origTagText = inputField.getText().toString();

					// 取得目前選中的id
					if (tagAdapter != null) {
						// The current checks are reused with true inserted right after the header
						// entry, so the list grows by one for the new tag and the first tag row
						// starts checked; e.g. [false, true] becomes [false, true, true].
						changedTagChecks = tagAdapter.getCheckedStates();
						changedTagChecks.add(1, true); // 當加入新的值後，需將第一個為true 
					}

					changed = true;  // 讓dialog取消時，可清空
					// The tag is inserted with an empty favorite list; this favorite is linked to
					// it only when saveFav runs.
					favManager.insertTag(title, currentTagChecks);
					setViewState(134);
					
					// 切換到具編輯狀態移除原本的標頭，用新的取代
					listView.removeHeaderView(headerView);
					addHeaderEdit(origTagText); // 需要回播原本的字串
		    		
					// 依據插入後的確認數量後，將其給設置
					tagItems = FavoriteManager.getAllFavorites(false);
					selectionList = FavoriteManager.toFavoriteItems(UIInfoFavTagAddNewFav.this, tagItems);
			    	
			    	// With no earlier adapter there are no states to carry over, so a plain
			    	// adapter is built and its first row checked instead.
			    	if (changedTagChecks.size() > 0) {
			    		tagAdapter = new CheckableAdapter(UIInfoFavTagAddNewFav.this, selectionList, changedTagChecks);
			    	} else  {
			    		tagAdapter = new CheckableAdapter(UIInfoFavTagAddNewFav.this, selectionList);
				    	checkFirstTag();  
			        	tagAdapter.notifyDataSetChanged();
			    	}
					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			        listView.setAdapter(tagAdapter);
				}
			});
			 
		}
	};

	@Override
	public void onRestoreExtras(Bundle mySavedState) {

		if (mySavedState == null)
			return; 

		favItem = mySavedState.getParcelable("FavItmeN3"); 
		ndbResult = mySavedState.getParcelable("ndbResult");
		addFavType = mySavedState.getInt("fav_add_fav_type");
		isFromFav  = mySavedState.getBoolean("fav_is_from_fav");

	}
	
	// 加入新標籤後，預設勾選第一個項目
	void checkFirstTag(){
 	    // Does nothing when there are no tags or no adapter.
 	    if (tagItems != null && tagItems.size() > 0 && tagAdapter != null) {
 	        tagAdapter.setChecked(0, true);
 	        tagAdapter.notifyDataSetChanged();
 	    }
	}

	/**
	 * 將所勾選的標籤放入系統儲存位置 並更新到favItem
	 */
	public void saveFav() {
		// Order matters: the name and the limit of 10 are checked first, the favorite is stored to
		// obtain rawId, and only then are tag links written, since they need that id.
		String name = inputField.getText().toString();
		if (!AppUtils.isValidString(name)) {
			Toast.makeText(this, R.string.fav_name_required, Toast.LENGTH_SHORT).show();
			return;
		}
		if (countChecked() > 10) {
			Toast.makeText(this, R.string.fav_tag_too_many_selections, Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList checkedTagIds = new ArrayList(); 

		if (tagAdapter != null) {
			checkedTagIds = tagAdapter.getCheckedStates();
			// Minus the empty view, if any 
			if (checkedTagIds.size()-1 == tagItems.size()) {
				// Dropping index 0 makes state i match tagItems.get(i); e.g. 3 tags give 4 states,
				// and removing the first leaves 3.
				checkedTagIds.remove(0);
			}
		}
		persistFav(name);

		// If storing failed, rawId is not positive, so nothing is linked and the screen stays
		// open.
		if (rawId > 0) {
			// we need to update favItem
			favItem = favManager.getFavoriteById(rawId);
			updateFav(checkedTagIds);
			updateTagFavs(checkedTagIds);
			finishWithResult();
		}
	}

	/**
	 * Appends this favorite's row id as a string to a tag's id list when that tag is checked, and
	 * returns the same list.
	 */
	public ArrayList addRawIdIf(ArrayList tagIds, boolean selected) {
		if (selected) {
			tagIds.add(String.valueOf(rawId)); 
		}
		return tagIds;
	}

	void persistFav(String name) {
		// A place built from the search result takes priority over favItem; with neither, a
		// failure toast is shown and rawId is left unchanged.
		if (ndbFav != null) {
			rawId = favManager.insertPoiAddress(ndbFav, name);
		} else if (favItem == null) { 
			new StringBuilder().append("TODO mAddedFavType:").append(addFavType);
			Toast.makeText(this, R.string.fav_add_fav_failed, Toast.LENGTH_SHORT).show();
			return;
		} else {
			favItem.setName(name);
			rawId = favManager.insertFavorite(favItem);
		}
		
		// Runs after either insert branch, but not after the failure return.
		NavigationHelper.refreshRemote(this, false);
		
	}

	void updateFav(ArrayList selectedRawIdList) {
		// The checked states become tag names, which are stored comma-joined on the favorite.
		selectedRawIdList = collectCheckedIds(selectedRawIdList);
		favItem.tagsJson = joinTags(selectedRawIdList);
		favManager.updateRecordById(rawId, favItem);
	}

	// selected item get included
	void updateTagFavs(ArrayList tagCheckedStates) {
		// For each tag, its id list gets this favorite's id when checked and is saved in toString
		// form, e.g. ["3"] plus 12 becomes "[3, 12]"; a tag whose list ends up empty is deleted.
		// States must be aligned with tagItems, which saveFav arranges.
		for (int i=0; i<tagItems.size(); i++) {
			ArrayList selectedRawIdList = ((FavoriteTag)tagItems.get(i)).tags;
			selectedRawIdList = addRawIdIf(selectedRawIdList, (Boolean) tagCheckedStates.get(i));
			if (selectedRawIdList != null && selectedRawIdList.size() > 0) {
				FavoriteManager.updateTagRawIds(
						((FavoriteTag)tagItems.get(i)).tagId, 
						selectedRawIdList.toString());
			} else {
				FavoriteManager.deleteTagById(((FavoriteTag)tagItems.get(i)).tagId);
			}
		}
	}

	void finishWithResult() {
		Intent intent = new Intent();
		// The new row id goes back to the caller under "fav_raw_id".
		intent.putExtra("fav_raw_id", rawId);
		setResult(RESULT_OK, intent);
		finish();
	}

	// 134: tags exist, 135: no tags
	public void setViewState(int state) {
		// 134 hides the empty view but keeps its space, 135 shows both views, and any other value
		// removes both from the layout.
		int emptyViewVisibility = View.VISIBLE;
		int listViewVisibility = View.VISIBLE;
		switch (state) {
		case 134:
			emptyViewVisibility = View.INVISIBLE;
			break;
		case 135:
			break; 
		default:
			emptyViewVisibility = View.GONE;
			listViewVisibility = View.GONE;
			break;
		}

		emptyView.setVisibility(emptyViewVisibility);
		tagListLayout.setVisibility(listViewVisibility);
	}

	boolean handleEditTouch(MotionEvent event) {
		// Touching the clear icon empties the name and rebuilds the list, which also resets every
		// tag check to false.
		if (KEditText.isClearIconTouched(inputField, event)) {

			clearInput(); 
			refreshList();
		}

		showSoftKeyboard(inputField);

		// Returning false lets the edit field handle the touch as usual.
		return false;
	}

	public void refreshList() {
		selectionList = FavoriteManager.toFavoriteItems(this, tagItems); 
		tagAdapter = new CheckableAdapter(this, selectionList, createEmptySelection());

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(tagAdapter);
		
		//當標籤數等於0時，則免繪headerview直接顯示empty view
		if (tagItems.isEmpty()) {
			// emptyTagLayout lives in the header, so addHeaderEdit must have run before this.
			emptyTagLayout.setVisibility(View.INVISIBLE);
			setViewState(135);
		} else {
			emptyTagLayout.setVisibility(View.VISIBLE);
	        tagAdapter.notifyDataSetChanged();
			setViewState(134);
		}
	}

	/**
	 * Builds the header with the name input; an empty name falls back to the default favorite name.
	 */
	void addHeaderEdit(String name) {
		
		LayoutInflater inflater;
		View edit_header;

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new header and repoints headerView, inputField and emptyTagLayout
		// to it.
		headerView = edit_header = inflater.inflate(LayoutIds.layoutFavHeader, null, false);

		ImageView fav_add = (ImageView) headerView.findViewById(ResourceIds.headerAddTagButton);
		fav_add.setOnClickListener(addButtonListener);
		inputField = (KEditText) headerView.findViewById(ResourceIds.nameInput);  
		 
		emptyTagLayout = (LinearLayout) headerView.findViewById(ResourceIds.emptyTagLayout);

		String favName = name;
		// A valid passed name wins; otherwise getFavName's default is used, which may be empty.
		if (AppUtils.isValidString(name))
			favName = name; 
		else  {
			favName = getFavName(); 
		}
		inputField.setText(favName); 
		if (inputField.getText().length() > 0) {
			inputField.setSelection(inputField.getText().length());
			inputField.requestFocus(); 
		}

		inputField.setOnTouchListener((View v, MotionEvent event) -> onEditTouch(v,event));

		// Added only when the list has no header, so the dialog path removes the old one first.
		if (listView.getHeaderViewsCount() < 1)
			listView.addHeaderView(edit_header);
	}

	private boolean onEditTouch(View v, MotionEvent event) {
		return handleEditTouch(event);
	}
	
	public void showSoftKeyboard(final View view) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		imm.viewClicked(view); 
		// Showing the keyboard is posted to run later and skipped if the view has left the window
		// by then.
		view.post(new Runnable() {  
			@Override
			public void run() {  
				if (view.isAttachedToWindow()) {
					imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				}
			}  
		});
	}

	public void hideSoftKeyboard() {
		// Without a focused view there is no window token, so nothing happens.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if(inputField!=null)
			hideKeyboard(inputField);
		super.onDestroy();
	}

	public String joinTags(ArrayList tags) {
		
		// Joins with commas and no spaces; e.g. [A, B] gives "A,B", and an empty list gives an
		// empty string.
		String ret = ""; 
		Iterator strIter = ((ArrayList<String>) tags).iterator(); 
		while (strIter.hasNext()) {
			String str = (String)strIter.next(); 
			if (ret.length() == 0)
				ret += str;
			else
				ret += ("," + str); 
		}
		return ret;
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.layoutFavTagAddNewFav;
	}
}
