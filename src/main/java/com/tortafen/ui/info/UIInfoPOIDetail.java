/*
 * Shows the PoiDetail restored from the "mPOIDetail" extra as a table with one row per field,
 * hiding rows whose value is null. prepareLayout looks up each value view and its row,
 * onRestoreExtras stores the detail, and onCreate calls bindDetails to fill the rows. No click
 * handling is set.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import com.tortafen.model.PoiDetail;
import com.tortafen.ui.BaseActivity;

public class UIInfoPOIDetail extends BaseActivity {

	TextView titleView;
	TextView phoneView;
	TextView addressView;
	TextView websiteView;
	TextView categoryView;
	TextView hoursView;
	TextView memoView;

	TableRow titleRow;
	TableRow phoneRow;
	TableRow addressRow;
	TableRow websiteRow;
	TableRow categoryRow;
	TableRow hoursRow;
	TableRow memoRow;

	PoiDetail poi;

	@Override
    public int getLayoutId() {
		return LayoutIds.poi_detail;
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();

		titleView = (TextView) findViewById(ResourceIds.textview_title_value);
		phoneView = (TextView) findViewById(ResourceIds.textview_phone_value);
		addressView = (TextView) findViewById(ResourceIds.textview_address_value);
		websiteView = (TextView) findViewById(ResourceIds.textview_url_value);
		categoryView = (TextView) findViewById(ResourceIds.textview_category_value);
		hoursView = (TextView) findViewById(ResourceIds.textview_time_value);
		memoView = (TextView) findViewById(ResourceIds.textview_info_value);

		titleRow = (TableRow) findViewById(ResourceIds.frontpage);
		phoneRow = (TableRow) findViewById(ResourceIds.phone);
		addressRow = (TableRow) findViewById(ResourceIds.address);
		websiteRow = (TableRow) findViewById(ResourceIds.url);
		categoryRow = (TableRow) findViewById(ResourceIds.category);
		hoursRow = (TableRow) findViewById(ResourceIds.time);
		memoRow = (TableRow) findViewById(ResourceIds.information);
	}

	@Override
	public void bindClickListeners() {
	}

	/**
	 * All rows are hidden first, so a rebind never leaves stale rows visible, and with a null poi
	 * the table stays empty. A field shows its row only when its value is non-null, so an empty
	 * string still shows an empty row.
	 */
	public void bindDetails(Context context) {

		titleRow.setVisibility(View.GONE);
		phoneRow.setVisibility(View.GONE);
		addressRow.setVisibility(View.GONE);
		websiteRow.setVisibility(View.GONE);
		categoryRow.setVisibility(View.GONE);
		hoursRow.setVisibility(View.GONE);
		memoRow.setVisibility(View.GONE);

		if(poi != null) {

			// Values map to rows by position. Time fills the title row, rest time the phone row,
			// credit card info the address row and intro the category row. Guide text fills the
			// hours row and equipment text the memo row.
			if(poi.getTime() != null){
				titleView.setText(poi.getTime());
				titleRow.setVisibility(View.VISIBLE);
			}

			if(poi.getRestTime() != null){
				phoneView.setText(poi.getRestTime());
				phoneRow.setVisibility(View.VISIBLE);
			}

			if(poi.getCreditCardInfo() != null){
				addressView.setText(poi.getCreditCardInfo());
				addressRow.setVisibility(View.VISIBLE);
			}

			if(poi.getUrl() != null){
				websiteView.setText(poi.getUrl());
				websiteRow.setVisibility(View.VISIBLE);
			}

			if(poi.getIntro() != null){
				categoryView.setText(poi.getIntro());
				categoryRow.setVisibility(View.VISIBLE);
			}

			// getGuideText is evaluated twice, once for the null check and once for the text.
			if(poi.getGuideText(context) != null){
				hoursView.setText(poi.getGuideText(context));
				hoursRow.setVisibility(View.VISIBLE);
			}

			if(poi.getEquipmentText() != null){
				memoView.setText(poi.getEquipmentText());
				memoRow.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bindDetails(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		// A null bundle leaves poi unchanged. If nothing set poi before, bindDetails then hides
		// every row.
		if( extras != null ){
			poi = (PoiDetail) extras.getParcelable("mPOIDetail");
		}

	}
}
