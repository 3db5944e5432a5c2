package com.tortafen.widget.navi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import ares.AresItem;

import com.tortafen.naviking3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceAresPanelTest {

    @Test
    public void theNoticeReachesTheBoundHintWithItsPlaceholderFilled() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceAresPanel panel = new ServiceAresPanel(app, null);
        AresItem item = new AresItem();
        item.url = "http://localhost/area";
        item.suggestHint = "A，B{0}";
        item.replaceText = "x";

        panel.bindData(app, item, false);

        TextView hint = panel.findViewById(R.id.textHint);
        assertEquals("A\n\rBx", hint.getText().toString());
        assertEquals("http://localhost/area", panel.getUrl());
    }
}
