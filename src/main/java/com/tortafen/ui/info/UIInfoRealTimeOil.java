/*
 * Shows one LocationRecord on a detail screen. createIntent packs the record as a parcelable
 * extra, onRestoreExtras reads it back under the same key, and onCreate calls bindOilData to fill
 * the views that prepareLayout looked up. bindOilData writes latitude, longitude, altitude and
 * bearing into the four price views. It also sets an open or closed status with a formatted date,
 * a distance text and an update time.
 */
package com.tortafen.ui.info;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tortafen.model.LocationRecord;
import com.tortafen.ui.BaseActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class UIInfoRealTimeOil extends BaseActivity {
	
	/**
	 * Stays null when no record was restored; in that case bindOilData returns without touching
	 * any view.
	 */
	LocationRecord oilPriceData;
	
	//Layout Controls
	TextView statusTitle, statusText, addressView, firstPriceView, secondPriceView, thirdPriceView, fourthPriceView, updateTimeView;

	public static Intent createIntent(Context context, LocationRecord data) {
		Intent intent = new Intent(context, UIInfoRealTimeOil.class);
		intent.putExtra("oilPriceData", data);
		return intent;
	}

	public void bindOilData(Context context) {
		if(oilPriceData == null) {
			return;
		}

		// Each view is null-checked on its own, so a layout that lacks some of these ids still has
		// the rest filled.
		if(firstPriceView != null) {
			firstPriceView.setText(String.valueOf(oilPriceData.getLatitude()));
		}

		if(secondPriceView != null) {
			secondPriceView.setText(String.valueOf(oilPriceData.getLongitude()));
		}

		if(thirdPriceView != null) {
			thirdPriceView.setText(String.valueOf(oilPriceData.getAltitude()));
		}

		if(fourthPriceView != null) {
			fourthPriceView.setText(String.valueOf(oilPriceData.getBearing()));
		}

		if(statusTitle != null && statusText != null) {
			// isStraight picks the open or closed title and message; both messages take
			// formatDate(true) as their format argument.
			if(oilPriceData.isStraight()) {
				statusTitle.setText(ResourceIds2.oilStatusOpen);
				statusText.setText(getString(ResourceIds2.oilStatusOpenInfo, oilPriceData.formatDate(true)));
			} else {
				statusTitle.setText(ResourceIds2.oilStatusClosed);
				statusText.setText(getString(ResourceIds2.oilStatusClosedInfo, oilPriceData.formatDate(true)));
			}
		}

		if(addressView != null) {
			addressView.setText(oilPriceData.getDistanceText(UIInfoRealTimeOil.this));
		}

		if(updateTimeView != null) {
			// Active records show getElapsed and the others getDurationMillis. Date treats the
			// long as epoch milliseconds, and the result is formatted with AppUtils.DATE_FORMAT
			// before going into the update-time string.
			long displayDate;
			if(oilPriceData.isActive()) {
				displayDate = oilPriceData.getElapsed();
			} else {
				displayDate = oilPriceData.getDurationMillis();
			}
			String dataTime = new SimpleDateFormat(AppUtils.DATE_FORMAT).format(
					new Date(displayDate)
					);
			updateTimeView.setText(getString(ResourceIds2.oilUpdateTimeFormat, dataTime));
		}
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.infoRealTimeOil;
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();

		//Status
		statusTitle = (TextView) findViewById(ResourceIds.oilStatusTitle);
		statusText = (TextView) findViewById(ResourceIds.oilStatusText);
		//Address
		addressView = (TextView) findViewById(ResourceIds.oilAddress);
		//Prices
		firstPriceView = (TextView) findViewById(ResourceIds.oilFirstPrice);
		secondPriceView = (TextView) findViewById(ResourceIds.oilSecondPrice);
		thirdPriceView = (TextView) findViewById(ResourceIds.oilThirdPrice);
		fourthPriceView = (TextView) findViewById(ResourceIds.oilFourthPrice);
		//Update
		updateTimeView = (TextView) findViewById(ResourceIds.oilUpdateTime);
	}

	@Override
	public void bindClickListeners() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindOilData(UIInfoRealTimeOil.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRestoreExtras(Bundle savedInstanceState) {
		// Reads the record under the same key that createIntent writes; a null bundle leaves
		// oilPriceData null.
		if(savedInstanceState != null) {
			oilPriceData = savedInstanceState.getParcelable("oilPriceData");
		}
	}
}
