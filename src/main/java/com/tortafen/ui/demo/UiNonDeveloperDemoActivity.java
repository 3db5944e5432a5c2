/*
 * A demo screen built on the POI info activity that shows its own layout and adds test buttons to
 * a container in code. prepareLayout finds the container, and onCreate then creates one full-width
 * button that opens the NMEA log and confirms with a toast. The inherited POI flow is kept: route
 * info wraps the current NDB result, and the prepare hook is left empty.
 */
package com.tortafen.ui.demo;

import nmea.NmeaLog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.model.TargetPoint;
import com.tortafen.ui.info.PoiInfoActivity2;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

public class UiNonDeveloperDemoActivity extends PoiInfoActivity2 {

    /**
     * Looked up in prepareLayout; addButton needs it to be set before any button is added.
     */
    private LinearLayout logContainer;
    /**
     * One shared params object gives every created button full width and its natural height.
     */
    private LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
    );

    @Override
    protected void onPrepare() {

    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        this.logContainer = (LinearLayout) this.findViewById(ResourceIds.demoButtonContainer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupButtons();
    }

    private void setupButtons() {
        createNmeaButton();
    }


    private void createNmeaButton() {
        // Button label and click action, which opens the NMEA log.
        addButton(createButton("Nmea Log - Open", v -> {
            onNmeaClick(v);
        }));
    }

    private void onNmeaClick(View v) {
        NmeaLog.open();
        // The toast only confirms the tap; it does not check whether opening the log worked.
        Toast.makeText(UiNonDeveloperDemoActivity.this, "Nmea Log Open!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRestoreExtras(Bundle extras) {
        super.onRestoreExtras(extras);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.nonDeveloperDemo;
    }

    @Override
    public String getActivityName() {
        return "非開發人員測試頁面";
    }

    @Override
    protected TargetPoint getRouteInfo() {
        // Builds the route target from the inherited ndbResult on each call.
        return new TargetPoint(ndbResult);
    }

    void addButton(Button button) {
        this.logContainer.addView(button);
    }

    Button createButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setLayoutParams(buttonParams);
        // Padding is in pixels: 40 left and right, 20 top and bottom.
        button.setPadding(40, 20, 40, 20);
        return button;
    }
}
