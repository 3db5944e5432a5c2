package com.tortafen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void loadsTheAppsResources() {
        assertEquals("com.tortafen.naviking3d", RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void aNumberTheCodeGivesStaysThatResourcesId() {
        assertEquals(0x7f0a0653, app.res.Ids.id_add_fivestar_detail_privacy);
        assertEquals("id_add_fivestar_detail_privacy", RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(app.res.Ids.id_add_fivestar_detail_privacy));
    }
}
