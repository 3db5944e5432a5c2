/*
 * Shows a grid of place categories for a project position, followed by one extra entry that opens
 * the full listing. On creation the column count is set, then categories are fetched from
 * CategoryRegistry, any with id "07" are dropped, the rest are converted to menu models, and the
 * extra entry is appended. A tap re-fetches and re-filters the same list to decide whether the
 * last cell or a category was hit. Both paths pass on the projectLat/projectLon that
 * onRestoreExtras read from the intent built by createIntent.
 */
package com.tortafen.ui.info;

import app.util.CategoryRegistry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.model.MenuItem2;
import com.tortafen.ui.BaseActivity;

import app.util.ItemListAdapter;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.SearchFacade;
import drawable.DrawableIds;
import history.HistoryManager;
import favorites.FavoriteLookup;

import java.util.ArrayList;
import java.util.Iterator;

public class UIInfoAroundQuick extends BaseActivity {

	/**
	 * Icon id given to the appended catch-all menu entry.
	 */
	public static final int quickKind = DrawableIds.allItemIcon;
	
	/**
	 * Project coordinates read by onRestoreExtras; they stay -1 when the intent carries no extras,
	 * and are forwarded unchanged to the next screen.
	 */
	int projectLat = -1;
	int projectLon = -1;
	
	GridView gridView;
	
	/**
	 * Opens the screen listing every item around the same project position, after showing the
	 * around title with the all-items message.
	 */
	void openAllItems() {
		
		showAlertByTitle(getString(ResourceIds2.aroundTitle), ResourceIds2.allItems);
		startActivity(UIInfoAroundAll.createIntent(this, projectLat, projectLon));
	}
	
	/**
	 * Static route from the click listener to the private removeHiddenItems, so the listener's
	 * count matches the grid's contents.
	 */
	static void filterList(UIInfoAroundQuick q, ArrayList list) {
		
		q.removeHiddenItems(list);
	}
	
	/**
	 * Keys must match those read in onRestoreExtras, otherwise the coordinates fall back to -1.
	 */
	public static Intent createIntent(Activity inActivity, int inLat, int inLon) {
		
		Intent i = new Intent(inActivity, UIInfoAroundQuick.class);
		i.putExtra("mProjectLat", inLat);
		i.putExtra("mProjectLon", inLon);
		
		return i;
	}
	
	/**
	 * Appends the catch-all entry unless the last entry already carries that label, so repeated
	 * calls add it once; the list must not be empty, since get(size - 1) on an empty list throws
	 * IndexOutOfBoundsException.
	 */
	private void appendAllItem(ArrayList menuList) {
		
		MenuItem2 item = (MenuItem2) menuList.get(menuList.size() - 1);

		if(isNotAllLabel(item.getTitle())) {
			menuList.add(new MenuItem2(getAllLabel(), quickKind));
		}
	}
	
	/**
	 * Removes every category whose id is "07" in place, through the iterator so the loop survives
	 * the removal.
	 */
	private void removeHiddenItems(ArrayList l) {
		
		for (Iterator iterator = l.iterator(); iterator.hasNext();) {

			CategoryRegistry.Category item = (CategoryRegistry.Category) iterator.next();
			
			if("07".equals(item.categoryId)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Three columns when portrait, four otherwise.
	 */
	private void setGridColumns() {
		
		int columns = isPortrait() ? 3 : 4;
		gridView.setNumColumns(columns);
	}

	public String getAllLabel() {
		
		return getString(ResourceIds2.allLabel);
	}
	
	boolean isNotAllLabel(String s) {
		
		return !s.equals(getAllLabel());
	}
	
	/**
	 * Looks up the tapped title in the adapter, checks whether it is a favourite or in history,
	 * and opens the kind search for it with that combined flag; if the adapter is not an
	 * ItemListAdapter the ClassCastException is printed and nothing opens.
	 */
	void openItem(int index) {

		try {

			ItemListAdapter adapter = (ItemListAdapter) gridView.getAdapter();
			String title = adapter.getItemName(index);
			showAlertMessage(getString(ResourceIds2.aroundTitle), title);

			FavoriteLookup fman = FavoriteLookup.getInstance();
			boolean isFavorite = fman.isFavorite(UIInfoAroundQuick.this, title);

			HistoryManager hman = HistoryManager.getInstance();
			boolean itemInHistory = hman.isHistory(UIInfoAroundQuick.this, title);

			startActivity(UIInfoSearchKindResult.IntentFactory.newKindIntent(this, title, projectLat, projectLon, isFavorite || itemInHistory));

		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void prepareLayout() {
		super.prepareLayout();
		
		// gridView is null until this runs, and setGridColumns, loadAdapter and bindClickListeners
		// all dereference it.
		gridView = (GridView) findViewById(ResourceIds.aroundGrid);
	}
	
	@Override
	public void bindClickListeners() {

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int index, long id) {
								
				ArrayList cl = CategoryRegistry.getInstance(getApplicationContext()).getCategories();

				filterList(UIInfoAroundQuick.this, cl);

				// The grid holds the filtered categories plus the catch-all cell, so the only
				// index past the category count is that cell: with 5 categories, index 5 gives
				// plus 6 > 5 and opens all items, while index 4 gives 5 and opens that category.
				int plus = index + 1;

				if (plus > cl.size()) {	//is last item

					openAllItems();

				} else {

					openItem(index);
				}
			}
		});
	}

	/**
	 * Builds the grid from the same filtered list the click handler rebuilds, then appends the
	 * catch-all entry.
	 */
	void loadAdapter() {
		
		ArrayList categoryList = CategoryRegistry.getInstance(getApplicationContext()).getCategories();
		removeHiddenItems(categoryList);

		ArrayList l = SearchFacade.ResultConverter.toModels(categoryList);
		appendAllItem(l);

		ItemListAdapter adapter = new ItemListAdapter(this, l);
		gridView.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Column count is applied before the adapter is attached.
		setGridColumns();
		
		loadAdapter();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onRestoreExtras(Bundle extras) {

		if(extras != null) {
			projectLat = extras.getInt("mProjectLat", -1);
			projectLon = extras.getInt("mProjectLon", -1);
		}
	}

	@Override
	public int getLayoutId() {
		
		return LayoutIds.aroundQuick;
	}
	
	@Override
	public String getActivityName() {
		
		return getString(ResourceIds2.aroundQuickName);
	}
}
