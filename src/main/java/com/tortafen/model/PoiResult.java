/*
 * Collects the parts of a place's detail response (summary, detail, photos, reviews, review
 * averages and coupon info) from an array whose elements each carry one or more named objects.
 * parsingData scans every element and builds each part from the first element that contains its
 * key. isRawDataChanged compares two results by their raw JSON text.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.coupon2.Coupon;

public class PoiResult extends BaseResult {

    private PoiSummary poiInfo;
    private PoiDetail poiDetail;
    private PhotoListResult photos;
    private Reviews reviews;
    private TransitInfo reviewAvg;
    private Coupon cpInfo;

    public PoiResult(String rawData) {
        super(rawData);
    }

    /**
     * Returns false only when both results have raw data and it is equal.
     */
    public static boolean isRawDataChanged(PoiResult first, PoiResult second) {
        // Starts as changed, so a null result or null raw data on either side reports a change;
        // two results with identical text give false.
        boolean isChanged = true;

        if (first != null && second != null) {
            String firstJson = first.getRawData();
            String secondJson = second.getRawData();

            if (firstJson != null && secondJson != null) {
                isChanged = !firstJson.equals(secondJson);
            }
        }

        return isChanged;
    }

    public TransitInfo getReviewAvg() {
        return reviewAvg;
    }

    public PoiDetail getPoiDetail() {
        return poiDetail;
    }

    public PoiSummary getPoiInfo() {
        return poiInfo;
    }

    public PhotoListResult getPhotos() {
        return photos;
    }

    public Reviews getReviews() {
        return reviews;
    }
    
    public Coupon getCpInfo() {
		return cpInfo;
	}

    @Override
    public void parsingData(JSONArray jsonArray) {
        // A null array leaves every part null.
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = (JSONObject) jsonArray.get(i);
                    // Each part is filled only while it is still null, so the first element
                    // holding a key wins and later duplicates are ignored; parts also keep any
                    // value from an earlier call.
                    if (poiInfo == null) {
                        // optJSONObject returns null for a missing key or a non-object value, so
                        // such elements are skipped instead of throwing.
                        JSONObject poiObj = jobj.optJSONObject("GetPOIInfo");
                        if (poiObj != null) {
                            poiInfo = new PoiSummary(poiObj);
                        }
                    }
                    if (poiDetail == null) {
                        JSONObject poiDetObj = jobj.optJSONObject("GetPOIDetail");
                        if (poiDetObj != null) {
                            poiDetail = new PoiDetail(poiDetObj);
                        }
                    }
                    if (photos == null) {
                        JSONObject photosObj = jobj.optJSONObject("GetPhotos");
                        if (photosObj != null) {
                            photos = new PhotoListResult(photosObj);
                        }
                    }
                    if (reviews == null) {
                        JSONObject reviewsObj = jobj.optJSONObject("GetReviews");
                        if (reviewsObj != null) {
                            reviews = new Reviews(reviewsObj);
                        }
                    }
                    if (reviewAvg == null) {
                        JSONObject reviewAvgObj = jobj.optJSONObject("GetReviewAvgInfo");
                        if (reviewAvgObj != null) {
                            reviewAvg = new TransitInfo(reviewAvgObj);
                        }
                    }
                    
                    if (cpInfo == null) {
                    	JSONObject cpInfoObj = jobj.optJSONObject("GetPOICPInfo");
                    	if (cpInfoObj != null) {
                    		cpInfo = new Coupon(cpInfoObj);
                    	}
                    }
                    

                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
