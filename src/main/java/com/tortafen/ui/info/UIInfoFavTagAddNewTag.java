/*
 * Lets the user create a tag by typing its name and checking which locally stored favorites it
 * should hold. onCreate sets up favManager. initTagList then adds a header with the name field,
 * loads, distance-fills and sorts the favorites, and shows them in a checkable list whose state
 * list has one extra leading entry for the header row. Saving validates the name, collects the
 * checked favorites' extraFlag values in the sorted order, and stores the tag on a background
 * thread, closing with RESULT_OK on success.
 */
package com.tortafen.ui.info;

import app.base.ActionMenuHelper;
import app.base.ListActivityBase;

import app.adapter.CheckableAdapter;

import app.res2.LayoutIds;
import app.res2.R;
import app.res2.ResourceIds;

import app.util.AppConfig;
import util.AppUtils;
import app.util.FavoriteManager;
import app.util.NavigationHelper;
import app.util.SettingsStore;

import com.tortafen.model.FavoriteItem;
import com.tortafen.ui.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class UIInfoFavTagAddNewTag extends ListActivityBase {
	
	public static final boolean DEBUG = AppConfig.debugEnabled;
	private static final String TAG = AppConfig.favoritePrefix + "UIInfoFavTagAddNewTag";

	
	protected FavoriteManager favManager; 

	private CheckableAdapter tagAdapter;
	/**
	 * Favorites in sorted display order; after the header entry, state i+1 belongs to
	 * favItems.get(i).
	 */
	private ArrayList favItems;
	/**
	 * Display items built from favItems in the same order.
	 */
	private ArrayList tagNames;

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
		
		if(inputField != null)
			hideKeyboard(inputField);
		switch (item.getItemId()) {

		case 256: // save
			saveTag(); 
			break;
			 
		case android.R.id.home:
			// Leaving through home saves nothing.
			finish(); 
			break; 
		}
		return true; 

	}

	/**
	 * 列舉出所勾選的favItem raw id；暫時移除 index 0 的狀態，完成後再補回
	 */ 
	private ArrayList collectSelectedIds() {
		 ArrayList<String> selectedRawIdList = new ArrayList();  
		 if (tagAdapter == null)
			 return selectedRawIdList;
		 ArrayList<Boolean> tagCheckedStates = tagAdapter.getCheckedStates();
		 
		 boolean emptyShifted = false;
		 
		 // 當是因長度與tag list 庫的數量相同時，則要先緩將第一個移除不考慮
		 if (tagCheckedStates.size()-1 == favItems.size()) {
			 // E.g. three favorites with extraFlag 7, 8, 9 and states [false, true, false, true]:
			 // removing index 0 leaves [true, false, true], which gives ["7", "9"].
			 tagCheckedStates.remove(0);
			 emptyShifted = true; 
		 }
		 
		 // 再將整個list內容跑過一次新增tagRawId
		 for (int i=0; i<tagCheckedStates.size(); i++) {
			String tag = String.valueOf(((FavoriteItem)favItems.get(i)).extraFlag);
			if (tagCheckedStates.get(i))
				selectedRawIdList.add(tag);
		}
		 
		 // 當empty有動到，需要回播到checkedStates
		 if (emptyShifted) {
			 // The leading false is put back so the list again has one entry per favorite plus
			 // one.
			 tagCheckedStates.add(0, false);
		 }
		
		new StringBuilder().append("selectedRawIdList.toString():").append(selectedRawIdList.toString()); 
		return selectedRawIdList;
	}



	ArrayList createEmptySelection() {
		ArrayList checkedState = new ArrayList();
		for (int i = 0; i < favItems.size(); i++) {
			checkedState.add(false); 
		}
		// The extra false at index 0 matches the header row, since click positions count it; e.g.
		// 3 favorites give 4 entries.
		checkedState.add(0, false); 
		return checkedState;
	}
 
	/**
	 * 儲存至本地端
	 */
	void saveTag() {
		String name = inputField.getText().toString();
		// 相當於無，回播出提示 
		
		if (name != null && name.length() == 0) {
			Toast.makeText(this, R.string.fav_tag_name_required, Toast.LENGTH_SHORT).show();
			return;
		} else if (name != null && name.contains(",")) {
			Toast.makeText(this, R.string.fav_tag_comma_not_allow, Toast.LENGTH_SHORT).show();
			return;
		} else if (name != null && name.length() > 15) {
			Toast.makeText(this, R.string.fav_tag_too_long, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 再來判斷若同名，則也是回播提示 
		if (favManager.hasTitle(name)) { 
			Toast.makeText(this, R.string.fav_tag_already_exist, Toast.LENGTH_SHORT).show();
			return; 
		}
		ArrayList selectedRawIdList = collectSelectedIds();
		if (selectedRawIdList.size() == 0) { 
			Toast.makeText(this, R.string.fav_tag_no_selected, Toast.LENGTH_SHORT).show();
			return;
		}
		saveTagInBackground(name, selectedRawIdList); 
	}

	void saveTagInBackground (final String tagName, final ArrayList selectedRawIdList) { 
		// The insert runs off the main thread on a new cached thread pool; the toast and finish
		// happen in onPostExecute on the main thread.
		new AsyncTask() {
			@Override
			protected void onPreExecute() {	
			}
			protected Boolean saveInBackground(Void ... args) {
				
				long rowId = favManager.insertTag(tagName, selectedRawIdList);
				 
				// A row id above 0 counts as a successful insert.
				boolean success = rowId > 0 ? true : false;

				// replaceTagList is evaluated first in this expression, so it runs even when
				// insertTag failed; both must succeed for a true result.
				success = favManager.replaceTagList (tagName, selectedRawIdList) && success; 
				
				return success;
			}
			protected void showResult(Boolean success) {
				if (success) {
					Toast.makeText(UIInfoFavTagAddNewTag.this, R.string.fav_tag_created, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					// The caller gets RESULT_OK with no extras, and the remote refresh is
					// requested after finish.
					finish();

					NavigationHelper.refreshRemote(UIInfoFavTagAddNewTag.this, false); 
				} else {
					Toast.makeText(UIInfoFavTagAddNewTag.this, R.string.fav_tag_add_failed, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			protected Boolean doInBackground(Object[] params) {
				Boolean result = saveInBackground((Void[]) params);
				return result;
			}
			
			@Override
			protected void onPostExecute(Object result) {
			      showResult((Boolean) result);
			}
		}
		.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
	}
	
	@Override
	public void onRestoreExtras(Bundle storedState) {
	}

	/**
	 * 點擊事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {   
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int pos,
				long id) {
			 
			// The position counts the header row, which is why the state list carries a leading
			// entry.
			boolean checked = !(Boolean) tagAdapter.getCheckedStates().get(pos);
			tagAdapter.setChecked(pos, checked); 
			tagAdapter.notifyDataSetChanged();
		}
	};
	
	
	@Override
	public void prepareLayout() {
		super.prepareLayout();
	}

	@Override
	public void bindClickListeners() { 
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard is dismissed whenever the list's scroll state changes.
				hideSoftKeyboard(); 
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	void showKeyboard() {
		AppUtils.showKeyboardOnLayout(this, inputField);
		
	}
	
	public void hideSoftKeyboard() {
		// A focused view is needed for its window token; otherwise nothing happens.
		if (getCurrentFocus() != null) { 
			 
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       	 	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	public void initTagList() {
		
		addEditHeader();
		favItems = FavoriteManager.getInstance(this).getLocalFavorites(); 
		logFavItems(); 
		// With no favorites no adapter is set, so tagAdapter stays null and saving reports that
		// nothing is selected.
		if(hasItems(favItems)) {  
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View edit_header_layout = inflater.inflate(LayoutIds.layoutTagHeader, null, false);
			
			if (listView.getHeaderViewsCount() < 1)
				inputField = (EditText) edit_header_layout.findViewById(ResourceIds.nameInput);
			inputField.setMaxEms(15);
			 
			inputField.requestFocus(); 

			showKeyboard();
			if (listView.getHeaderViewsCount() < 1)
				listView.addHeaderView(edit_header_layout);

			// Distances are filled and the list sorted before display items and states are built,
			// so positions in both follow the sorted favItems that collectSelectedIds reads.
			FavoriteManager.fillDistances (this, favItems);
			FavoriteManager.sortFavorites (favItems, SettingsStore.getFavSortType(this)); 
			tagNames = FavoriteManager.toDisplayItems(favItems);  
			
			tagAdapter = new CheckableAdapter(this, tagNames, createEmptySelection()); 
			 
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			listView.setAdapter(tagAdapter);
		}
	}
	
	/**
	 * 加入標籤時使用 
	 */
	private void addEditHeader() {
		// Returns early once the field exists, so repeated calls add no second header.
		if (inputField != null) return; 
		
		LayoutInflater inflater;
		View edit_header;

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		edit_header = inflater.inflate(LayoutIds.layoutTagHeader, null, false);

		inputField = (EditText) edit_header.findViewById(ResourceIds.nameInput);
		inputField.setMaxEms(15); 
		if (listView.getHeaderViewsCount() < 1)
			listView.addHeaderView(edit_header);
	}

	private void logFavItems() {
		if (AppConfig.debugEnabled && favItems != null) {
			for (FavoriteItem item : ((ArrayList<FavoriteItem>) favItems) ) {
				boolean verbose = AppConfig.verboseLog;
				new StringBuilder().append("name:").append(item.name).append(", raw id: ").append(item.extraFlag); 
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BaseActivity.setFullscreenFlags(this); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMenuResId(256);  
		onPostSetup(); 	 
		
		initTagList();
		// inputField is already set by addEditHeader inside initTagList.
		showKeyboardDelayed(inputField); 
		
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if(inputField != null)
			hideKeyboard(inputField);
		super.onDestroy(); 
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.layoutTagAddNewTag;
	}

	@Override
	public String getActivityName() {
		return getString(R.string.fav_tag_address_book_activity_title);
	} 
	
	@Override
	public void onPostSetup() {
		favManager = FavoriteManager.getInstance(this); 
	}
}
