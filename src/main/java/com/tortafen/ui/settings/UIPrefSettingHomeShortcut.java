/*
 * Shows the saved home and company places and opens a screen to enter or view one. updateSummaries
 * loads both places into homeInfo and companyInfo and shows alias, then name, then a not-set text
 * as each button summary. It runs in onCreate and on each onResume, so edits made on the info
 * screens appear on return. A click shows an alert and calls openHomeOrCompany, which relies on
 * the loaded places: an invalid place opens the entry screen, a valid one the info screen.
 */
package com.tortafen.ui.settings;

import app.favorite.FavoritePlace;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import app.util.NavigationHelper;
import app.util.SettingsStore;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.ui.info.UIInfoHomeOrCompany;
import com.tortafen.ui.info.UIInfoHomeOrCompanyInfo;
import com.tortafen.widget.SettingsButtonWidget;

public class UIPrefSettingHomeShortcut extends BaseCommonActivity {
  private final String logTag = "UIPrefSettingHomeShortcut";

  public String titleText;
  SettingsButtonWidget homeButton, companyButton;

  /**
   * Loaded by updateSummaries and read by openHomeOrCompany, so they must be filled before any
   * click.
   */
  FavoritePlace homeInfo, companyInfo;

  /**
   * Static wrapper the click listeners use to reach the private openHomeOrCompany.
   */
  static void navigateToHomeOrCompany(UIPrefSettingHomeShortcut activity, int type) {
    activity.openHomeOrCompany(type);
  }

  private void initTitle() {
    titleText = getString(ResourceIds2.settingsAlertTitle);
  }

  /**
   * Passes the place name, not the alias shown in the summary, together with its address to the
   * info screen. An invalid place goes to the entry screen with only the type.
   */
  private void openHomeOrCompany(int type) {
    entryType = type;
    String title = "", address = "";
    boolean isEmpty = true;
    // Type 2 is home, any other type is the company
    if (type == 2) {
      title = homeInfo.name;
      address = homeInfo.address;
      isEmpty = !homeInfo.isValid();
    }
    else {
      title = companyInfo.name;
      address = companyInfo.address;
      isEmpty = !companyInfo.isValid();
    }
    if (isEmpty) {
      startActivity(UIInfoHomeOrCompany.createEntryIntent(UIPrefSettingHomeShortcut.this, UIInfoHomeOrCompany.class, type));
    }
    else {
      startActivity(UIInfoHomeOrCompanyInfo.createIntent(UIPrefSettingHomeShortcut.this, UIInfoHomeOrCompanyInfo.class,
          title, address, type));
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * updateSummaries needs the buttons that prepareLayout finds, so it must follow super.onCreate.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    updateSummaries();
    initTitle();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        return super.onOptionsItemSelected(menuItem);
    }

    return true;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
  }

  @Override
  public void onRestoreExtras(Bundle savedInstance) {
  }

  @Override
  public void initContent() {
  }

  @Override
  public int getLayoutId() {
    return LayoutIds.homeShortcutLayout;
  }

  @Override
  public void prepareLayout() {
    homeButton = (SettingsButtonWidget) findViewById(ResourceIds.homeShortcutButton);
    companyButton = (SettingsButtonWidget) findViewById(ResourceIds.companyShortcutButton);
  }

  /**
   * For a home with an empty alias and the name X, the summary is X; with both empty it shows the
   * not-set text. Alias and name must be non-null, since their lengths are read directly.
   */
  public void updateSummaries() {
    homeInfo = SettingsStore.getHomeLocation(this);
    companyInfo = SettingsStore.getOfficeLocation(this);
    String strTxt = "";
    String titleHome = homeInfo.alias.length() == 0 ? homeInfo.name : homeInfo.alias;
    String titleCompany = companyInfo.alias.length() == 0 ? companyInfo.name : companyInfo.alias;
    String unsetTitle = getString(ResourceIds2.notSet);
    strTxt = titleHome.length() > 0 ? titleHome : unsetTitle;
    homeButton.setSummary(strTxt);
    strTxt = titleCompany.length() > 0 ? titleCompany : unsetTitle;
    companyButton.setSummary(strTxt);
  }

  @Override
  public void bindClickListeners() {
    homeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        showAlertByTitle(titleText, ResourceIds2.homeShortcutAlertMessage);
        // 2 selects home; the company button passes 4, which openHomeOrCompany treats as the
        // company.
        navigateToHomeOrCompany(UIPrefSettingHomeShortcut.this, 2);
      }
    });

    companyButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        showAlertByTitle(titleText, ResourceIds2.companyShortcutAlertMessage);
        navigateToHomeOrCompany(UIPrefSettingHomeShortcut.this, 4);
      }
    });
  }

  @Override
  public String getActivityName() {
    return getString(ResourceIds2.homeShortcutSettingsName);
  }

  @Override
  public void onResume() {
    super.onResume();
    updateSummaries();
    NavigationHelper.syncHomeAndSettings(this);
  }
}
