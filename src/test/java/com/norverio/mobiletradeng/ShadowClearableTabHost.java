package com.norverio.mobiletradeng;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Robolectric's TabHost shadow keeps the tabs as specs but leaves clearAllTabs to the framework,
 * which needs the TabWidget that the shadow never sets up. This one clears the kept specs, so a
 * screen that rebuilds its tabs (MainActivity after "New day") can run; robolectric.properties installs it.
 */
@Implements(TabHost.class)
public class ShadowClearableTabHost extends ShadowTabHost {
    @Implementation
    protected void clearAllTabs() {
        ((List<?>) ReflectionHelpers.getField(this, "tabSpecs")).clear();
    }
}
