/*
 * Shows an about screen whose privacy and terms links open their pages in the in-app browser
 * activity. bindClickListeners uses the views that prepareLayout looks up, so it must run after
 * prepareLayout. Each link reads its URL from SettingsStore when clicked and sends it with a
 * localized title to UIBrowser.createIntent.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.SettingsStore;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.UIBrowser;

public class UIAboutNaviKing extends BaseActivity {

    private ImageView logoView;
    private TextView privacyLink;
    private TextView termsLink;

    private void onClickPrivacy(View view) {
        openBrowser(ResourceIds2.privacyTitle, SettingsStore.getDeclarePrivacyPolicyUrl(this));
    }

    private void onClickTerms(View view) {
        openBrowser(ResourceIds2.termsTitle, SettingsStore.getDeclareNaviKingTermsUrl(this));
    }

    /**
     * Both links go through here, and the title is resolved from its resource id at this point, so
     * callers pass ids rather than text.
     */
    private void openBrowser(int titleResId, String url) {
        startActivity(UIBrowser.createIntent(this, getString(titleResId), url));
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        logoView = (ImageView) findViewById(ResourceIds.logo);
        privacyLink = (TextView) findViewById(ResourceIds.privacyLink);
        termsLink = (TextView) findViewById(ResourceIds.termsLink);
    }

    @Override
    public void bindClickListeners() {
        // findViewById gives null when the layout lacks the view, so a missing link simply gets no
        // listener instead of failing.
        if (privacyLink != null) {
            privacyLink.setOnClickListener(view -> onClickPrivacy(view));
        }
        if (termsLink != null) {
            termsLink.setOnClickListener(view -> onClickTerms(view));
        }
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
        return LayoutIds.aboutNaviKing;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.aboutNaviKingTitle);
    }
}
