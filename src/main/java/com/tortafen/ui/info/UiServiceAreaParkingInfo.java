/*
 * Browser screen for service-area parking pages that adds one action-bar item for parking details.
 * refreshMenuState rebuilds the menu with that item. onOptionsItemSelected matches its ID, shows
 * an alert and starts a POI info screen for a fixed keyword.
 */
package com.tortafen.ui.info;

import app.res2.DrawableRes;
import app.res2.ResourceIds2;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

public class UiServiceAreaParkingInfo extends UIBrowser {

    public UiServiceAreaParkingInfo() {
        super();
    }

    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, UiServiceAreaParkingInfo.class);
        intent.putExtra("page_title_name", title);
        intent.putExtra("BrowserUrl", url);
        return intent;
    }

    private void openParkingInfo() {
        int message = ResourceIds2.parking_info_alert_message;
        int title = ResourceIds2.parking_info_alert_title;
        showAlert(message, title);

        // The alert is shown and the info screen started together; because the keyword is fixed,
        // every tap opens the same POI.
        startActivity(PoiInfoActivity2.IntentFactory.createFromKeyword(this, UIInfoPOIInfo.class, "BRJX9Q"));
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.service_area_parking_title);
    }

    /**
     * ID used only to recognize the parking item when it is selected.
     */
    final int parkingMenuId = 9999;

    @Override
    public void refreshMenuState() {
        // Clearing first stops repeated refreshes from adding the item more than once.
        optionsMenu.clear();
        optionsMenu.add(Menu.NONE, parkingMenuId, Menu.NONE, ResourceIds2.parking_info_menu_title)
                .setIcon(DrawableRes.parking_info_menu_icon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent handles every item first, and true is returned whichever item was chosen.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == parkingMenuId)
            openParkingInfo();

        return true;
    }
}
