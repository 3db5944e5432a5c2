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
}
