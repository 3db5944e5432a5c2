/*
 * Landing screen for the home or company place. The entryType value, sent as the "EntryType" extra
 * by createEntryIntent, decides which titles, icon and texts updateViews shows. prepareLayout
 * looks up the views; onCreate then fills them. The primary button opens UIInfoMain; the secondary
 * button gets no listener here.
 */
package com.tortafen.ui.info;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import com.tortafen.ui.BaseActivity;

public class UIInfoHomeOrCompany extends BaseActivity {
    private ImageView iconView;
    private Button primaryButton;
    private Button secondaryButton;
    private TextView primaryLabel;
    private TextView secondaryLabel;

    public UIInfoHomeOrCompany() {
        super();
    }

    /**
     * setFlags replaces any existing flags with only CLEAR_TOP.
     */
    public static Intent createEntryIntent(Context context, Class cls, int entryType) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("EntryType", entryType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    boolean isHomeType() {
        // Types 1 and 2 mean home; every other value, including 0, falls to company.
        return entryType == 1 || entryType == 2;
    }

    /**
     * Relies on the view fields set in prepareLayout.
     */
    private void updateViews() {
        if (isHomeType()) {
            ActionBar ab = getActionBar();
            ab.setTitle(ResourceIds2.homeTitle);

            iconView.setImageResource(DrawableRes.homeIcon);

            primaryButton.setText(ResourceIds2.homePrimaryButton);
            secondaryButton.setText(ResourceIds2.homeSecondaryButton);

            primaryLabel.setText(ResourceIds2.homePrimaryLabel);
            secondaryLabel.setText(ResourceIds2.homeSecondaryLabel);
        } else {
            ActionBar ab = getActionBar();
            ab.setTitle(ResourceIds2.companyTitle);

            iconView.setImageResource(DrawableRes.companyIcon);

            primaryButton.setText(ResourceIds2.companyPrimaryButton);
            secondaryButton.setText(ResourceIds2.companySecondaryButton);

            primaryLabel.setText(ResourceIds2.companyPrimaryLabel);
            secondaryLabel.setText(ResourceIds2.companySecondaryLabel);
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.uiInfoHomeOrCompany;
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        iconView = (ImageView) findViewById(ResourceIds.homeOrCompanyIcon);
        primaryButton = (Button) findViewById(ResourceIds.primaryButton);
        secondaryButton = (Button) findViewById(ResourceIds.secondaryButton);
        primaryLabel = (TextView) findViewById(ResourceIds.primaryLabel);
        secondaryLabel = (TextView) findViewById(ResourceIds.secondaryLabel);
    }

    @Override
    public void bindClickListeners() {
        // 設定常用地點按鈕
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = UIInfoMain.createIntentWithLabel(UIInfoHomeOrCompany.this, ResourceIds2.infoMainTitle);
                // SINGLE_TOP reuses UIInfoMain instead of starting a new copy when it is already
                // on top.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateViews();
    }

    @Override
    public void onRestoreExtras(Bundle extras) {
    }

    @Override
    public String getActivityName() {
        // Uses the same home or company split as updateViews.
        if (isHomeType()) {
            return getString(ResourceIds2.homeActivityName);
        } else {
            return getString(ResourceIds2.companyActivityName);
        }
    }
}
