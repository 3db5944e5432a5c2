package com.tortafen;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and leaves the TabWidget empty; the trip and location
 * screens read their tab indicators back from the TabWidget, as Android builds them. This shadow takes its place and lets the
 * framework's TabHost run. Both are registered for the start and every test (robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Robolectric's TabSpec shadow builds no indicator; this one lets the framework's TabSpec run. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
