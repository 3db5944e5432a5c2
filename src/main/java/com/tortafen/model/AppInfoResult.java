/*
 * Holds the app information returned by the server: the latest Android version number, the title
 * and text of a termination dialog, the titles, text and image URL of a discount dialog, and a
 * banner URL. BaseResult's constructor hands the decoded output_data array to parsingData, which
 * fills all of these fields from the first element.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Check APP Version result */
public class AppInfoResult extends BaseResult {
	private int androidVer;
	private String terminationTitle;
	private String terminationContent;
	private String discountTitle;
	private String discountSubTitle;
	private String discountContent;
	private String discountImageUrl;
	private String bannerUrl;

	/** 建構子 */
	public AppInfoResult(String rawData) {
		super(rawData);
	}

	/** 最新版本號 */
	public int getAndroidVer() {
		return androidVer;
	}

	/** 首頁Banner的Url */
	public String getBannerUrl() {
		return bannerUrl;
	}

	/** 折價券內容 */
	public String getDiscountContent() {
		return discountContent;
	}

	/** 折價券內容含的Url */
	public String getDiscountImageUrl() {
		return discountImageUrl;
	}

	/** 折價券副標題 */
	public String getDiscountSubTitle() {
		return discountSubTitle;
	}

	/** 折價券主標題 */
	public String getDiscountTitle() {
		return discountTitle;
	}

	/** 停止服務內容 */
	public String getTerminationContent() {
		return terminationContent;
	}

	/** 停止服務標題 */
	public String getTerminationTitle() {
		return terminationTitle;
	}

	/**
	 * 接收資料後開始解析資料
	 * */
	@Override
	public void parsingData(JSONArray jsonOutput) {
		try {
			// Only index 0 is read, and an empty array makes getJSONObject throw, which leaves
			// every field at null or 0. A null array raises a NullPointerException, which the
			// BaseResult(String) constructor catches.
			JSONObject obj = jsonOutput.getJSONObject(0);
			// Keys are read in this order and each getter throws when its key is absent. One
			// missing key therefore leaves that field and every later field unset, while earlier
			// fields keep their values.
			androidVer = obj.getInt("androidVer");
			terminationTitle = obj.getString("terminationDialogTitle");
			terminationContent = obj.getString("terminationDialogContent");
			discountTitle = obj.getString("discountDialogTitle");
			discountSubTitle = obj.getString("discountDialogSubTitle");
			discountContent = obj.getString("discountDialogContentString");
			discountImageUrl = obj.getString("discountDialogImageUrl");
			bannerUrl = obj.getString("bannerUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
