/*
 * Reuses the POI info screen with its own layout. After the base onCreate it runs the inherited
 * loading steps in a fixed order, from reading the POI result to setting the favourite title.
 */
package com.tortafen.ui.info;

import android.os.Bundle;

import app.res2.LayoutIds;

public class UIInfoWebPoiInfo extends UIInfoPOIInfo {
    @Override
    public int getLayoutId() {
        return LayoutIds.webPoiInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPoiFromResult();
        setMenuResId(32);
        bindPoiFields();
        loadItineraryList();
        setupHeaderBackground();
        loadPoiInfo();
        loadPoiImage();
        loadFavoriteTitle();
    }
}
