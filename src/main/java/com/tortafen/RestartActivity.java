/*
 * Shows the restart layout with the action bar hidden where the platform supports that, then
 * finishes at once, so the screen closes as soon as it is created.
 */
package com.tortafen;

import app.base.BaseFragment;
import app.res2.LayoutIds;
import app.res2.ResourceIds2;

import android.os.Bundle;

public class RestartActivity extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_restart);
        try {
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        getString(ResourceIds2.start_now);
        this.finish();
    }
}
