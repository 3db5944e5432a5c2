/*
 * Shows the declaration layout as it stands, with no listeners, no extras to restore and a menu
 * resource id of 0, so the layout resource supplies all of the content.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;

import android.os.Bundle;

import com.tortafen.ui.BaseActivity;

public class UIAboutNaviKingDeclare extends BaseActivity {

    @Override
    public void bindClickListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMenuResId(0);
    }

    @Override
    protected void onRestoreExtras(Bundle extras) {
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.aboutNaviKingDeclare;
    }
}
