/*
 * Base for screens that show a list of names in a grid: it binds the grid, forwards item clicks to
 * onCategoryClick, and sets the column count in onCreate from getColumnCount. Subclasses supply
 * the names and the click handling. They must call setupAdapter themselves once any state that
 * getCategoryNames needs is ready.
 */
package com.tortafen.ui.info;

import app.adapter.StringArrayAdapter;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.ui.BaseActivity;

public abstract class UiInfoGridActivity extends BaseActivity {

	GridView gridView;

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_info_category_grid;
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		gridView = (GridView) findViewById(ResourceIds.category_grid);
	}

	@Override
	public void bindClickListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				onCategoryClick(v, position, id);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because gridView must already be bound by prepareLayout.
		applyColumnCount();
	}

	@Override
	public void onRestoreExtras(Bundle extraBundle) {

	}

	void applyColumnCount() {
		int count = getColumnCount();
		gridView.setNumColumns(count);
	}

	/**
	 * Default of three columns; subclasses override it, for example to depend on orientation.
	 */
	int getColumnCount() {
		return 3;
	}

	boolean shouldShowIcons() {
		return false;
	}

	/**
	 * Builds the adapter from a fresh getCategoryNames call; icons stay off unless shouldShowIcons
	 * is overridden.
	 */
	void setupAdapter() {
		String[] names = getCategoryNames();
		StringArrayAdapter adapter = new StringArrayAdapter(this, names, shouldShowIcons());
		gridView.setAdapter(adapter);
	}

	public abstract void    onCategoryClick(View v, int position, long id);

	public abstract String[] getCategoryNames();
}
