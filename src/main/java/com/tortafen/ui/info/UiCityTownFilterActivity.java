/*
 * Lists the districts of one city in the inherited grid and returns the chosen area to the caller.
 * onRestoreExtras supplies the city index and name, and the grid names come from AdminAreaCache
 * for that index. A tap at position 0 returns the whole city, and a tap at any later position
 * returns that district.
 */
package com.tortafen.ui.info;

import android.os.Bundle;
import android.view.View;

import app.res2.ResourceIds2;
import app.util.AdminAreaCache;

import kr.co.citus.engine.struct.NDB_ADMIN_INFO;

public class UiCityTownFilterActivity extends UiInfoGridActivity {

    int cityIndex;
    String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupAdapter();
    }

    @Override
    public void onRestoreExtras(Bundle extras) {
        if (extras== null){
            return;
        }

        cityName = extras.getString("CityName");
        // With no extras, cityIndex stays 0 and cityName stays null.
        cityIndex = extras.getInt("CityIndexForSelectedTown");
    }

    @Override
    public String[] getCategoryNames() {
        AdminAreaCache.loadAdminAreas(this);
        return AdminAreaCache.getDistrictNames(cityIndex);
    }

    @Override
    public void onCategoryClick(View view, int position, long id) {
        // Position 0 is the whole-city entry. Other positions are passed unchanged as the district
        // index to AdminAreaCache.getDistrict.
        if (position == 0)
            returnCityResult();
        else
            returnTownResult(position);
    }

    /**
     * Packs the display name, the area's admin index and the city name under fixed keys, sets
     * RESULT_OK and closes the screen.
     */
    public void returnResult(String resultName, int resultAdminIdx) {
        android.content.Intent data = new android.content.Intent();
        data.putExtra("ResultName", resultName);
        data.putExtra("ResultCityIdx", resultAdminIdx);
        data.putExtra("CityName", cityName);
        setResult(RESULT_OK, data);
        finish();
    }

    public void returnCityResult() {
        NDB_ADMIN_INFO adminInfo = AdminAreaCache.getAdminArea(cityIndex);
        // The city name comes first, with the "all" string on a second line.
        String resultName = adminInfo.admin1_name + "\n" + getString(ResourceIds2.stringAll);
        returnResult(resultName, adminInfo.admin_idx);
    }

    public void returnTownResult(int townIndex) {
        NDB_ADMIN_INFO adminInfo = AdminAreaCache.getDistrict(cityIndex, townIndex);
        // When no district exists at that index, nothing is returned and the screen stays open.
        if (adminInfo == null)
            return;

        String adminName = adminInfo.admin1_name;
        String adminTown = adminInfo.admin2_name;
        // The city and district names are placed on two lines.
        String resultName = adminName + "\n" + adminTown;
        returnResult(resultName, adminInfo.admin_idx);
    }
}
