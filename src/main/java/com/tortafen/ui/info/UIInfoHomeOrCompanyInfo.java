/*
 * Detail screen for the saved home or office location, built on PoiInfoActivity. onCreate loads
 * the location from SettingsStore according to entryType, fills the labels and wires the address
 * button to openAddress. openAddress opens the map at the saved coordinates when both are nonzero.
 * Otherwise it opens the first text-search match, or shows a toast when there is no match. Every
 * launch calls enableSendEntryType before startActivity.
 */
package com.tortafen.ui.info;

import app.util.SettingsStore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import app.settings.SearchFacade;

import app.favorite.FavoritePlace;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.UIMap;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoHomeOrCompanyInfo extends PoiInfoActivity {
    String defaultTitle = "家或公司設定";

    String addressText;
    FavoritePlace addressInfo;

    TextView typeLabel;
    TextView addressLabel;
    TextView extraLabel;
    Button addressButton;
    ImageView typeIcon;
    ImageView extraIcon;

    RelativeLayout contentLayout;

    /**
     * The flags are set to CLEAR_TOP only, replacing any others.
     */
    public static Intent createIntent(Context from, Class to, String address, String region, int entryType) {
        Intent i = new Intent(from, to);
        i.putExtra("homeOrCompanyAddr", address);
        i.putExtra("homeOrCompanyRegion", region);
        i.putExtra("EntryType", entryType);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * These overrides return false or null: this screen supplies no share text, content id or
     * favourite item.
     */
    public boolean isShareEnabled() {
        return false;
    }

    @Override
    public FavoriteItem getFavItem() {
        return null;
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getShareText() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.uiInfoHomeOrCompanyInfo;
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        addressButton = (Button) findViewById(ResourceIds.addressButton);
        typeLabel = (TextView) findViewById(ResourceIds.typeLabel);
        extraLabel = (TextView) findViewById(ResourceIds.extraLabel);
        addressLabel = (TextView) findViewById(ResourceIds.addressLabel);
        typeIcon = (ImageView) findViewById(ResourceIds.typeIcon);
        extraIcon = (ImageView) findViewById(ResourceIds.extraIcon);

        contentLayout = (RelativeLayout) findViewById(ResourceIds.contentLayout);
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is matched in onOptionsItemSelected to open the main screen.
        setMenuResId(65536); // 回首頁鈕
        hideBanner();
        loadAddressInfo();
    }

    void launchScreen(Intent i) {
        // enableSendEntryType always runs before the next screen starts, so the entry type goes
        // with the launch.
        enableSendEntryType();
        startActivity(i);
    }

    private void openMap(final int iconResId) {
        // The saved map coordinates are converted with PROJ_MaptoWGS84 before being passed to the
        // map with the address text and marker icon.
        Intent i = PoiInfoActivity2.IntentFactory.createPositionIntent(
                this,
                UIMap.class,
                CitusApi.PROJ_MaptoWGS84(this.addressInfo.citusX, this.addressInfo.citusY),
                addressText,
                iconResId
        );

        launchScreen(i);
    }

    private void loadAddressInfo() {
        // INVISIBLE hides the extra label and icon but keeps their layout space.
        hideExtraViews();

        // 依據 entry type 取出內容
        if (entryType == 2) {
            this.addressInfo = SettingsStore.getHomeLocation(this);
            typeIcon.setImageResource(DrawableRes.homeMarker);
            typeLabel.setText(ResourceIds2.homeTypeLabel);
        } else {
            this.addressInfo = SettingsStore.getOfficeLocation(this);
            typeLabel.setText(ResourceIds2.companyTypeLabel);
            typeIcon.setImageResource(DrawableRes.companyMarker);
        }

        // 顯示地址
        addressLabel.setText(this.addressInfo.name);
        // 顯示後續處理的 button
        addressText = this.addressInfo.displayAddress.length() == 0 ? this.addressInfo.address : this.addressInfo.displayAddress;
        // addressText is displayAddress unless that is empty, in which case it is the raw address.
        // For example, an empty displayAddress with address "A" gives "A".
        addressButton.setText(addressText);
        addressButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the addressText field at click time.
                openAddress(addressText);
            }
        });
    }

    public void openMainScreen() {
        Intent i = UIInfoMain.createIntentWithLabel(this, ResourceIds2.infoMainTitle);
        // CLEAR_TOP removes any activities above an existing main screen in the task.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        enableSendEntryType();
        startActivity(i);
    }

    @Override
    public String getShareTitle() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handler runs first; this method then always reports the event as handled.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == 65536) {
            openMainScreen();
        }

        return true;
    }

    void hideExtraViews() {
        extraLabel.setVisibility(View.INVISIBLE);
        extraIcon.setVisibility(View.INVISIBLE);
    }

    private void hideBanner() {
        // contentLayout can be null here, so the check is needed.
        if (contentLayout != null) {
            contentLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected TargetPoint getRouteInfo() {
        // Built from the saved location in map coordinates, together with its road id and raw
        // address.
        return new TargetPoint(
                addressInfo.citusX,
                addressInfo.citusY,
                addressInfo.roadId,
                addressInfo.address
        );
    }

    /**
     * The saved place is shown here, not chosen, so the right-hand button goes to it (getRouteInfo)
     * instead of storing a picked place as the entry types 2 and 4 do elsewhere.
     */
    @Override
    public void updateNaviButton() {
        rightButton.setType(hasNaviAction() ? 1 : 0);
    }

    @Override
    public String getActivityName() {
        return "家或公司設定";
    }

    protected void openAddress(final String query) {
        // The text search runs first, but its result is used only when the saved coordinates are
        // missing.
        NDB_RESULT result = SearchFacade.searchFirst(query);

        // 顯示不同地址的圖示
        int iconResId = entryType == 2 ? DrawableRes.homeMarker : DrawableRes.companyMarker;

        // Both coordinates must be nonzero to go straight to the map. If either is 0, for example
        // citusX is 0, the search result is used instead.
        if (addressInfo.citusX != 0 && addressInfo.citusY != 0) {
            openMap(iconResId);

            return;
        }

        // With no search match, a short toast is shown and no screen opens.
        if (null == result) {
            Toast.makeText(this, ResourceIds2.addressNotFound, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent i = PoiInfoActivity2.IntentFactory.createResultIntent(this, UIMap.class, result);
        launchScreen(i);
    }
}
