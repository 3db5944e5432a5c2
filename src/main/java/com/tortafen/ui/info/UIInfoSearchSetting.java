/*
 * Shows the search-setting layout through the base activity's layout hook. Extras are ignored and
 * no click handlers are bound, so all other behaviour comes from BaseActivity.
 */
package com.tortafen.ui.info;

import android.os.Bundle;

import app.res2.LayoutIds;

import com.tortafen.ui.BaseActivity;

public class UIInfoSearchSetting extends BaseActivity {
    @Override
    public int getLayoutId() {
        return LayoutIds.searchSetting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onRestoreExtras(Bundle extras) {
    }

    @Override
    public void bindClickListeners() {

    }


}
