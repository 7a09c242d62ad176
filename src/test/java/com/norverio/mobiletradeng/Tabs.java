package com.norverio.mobiletradeng;

import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Robolectric keeps a TabHost's tabs as specs: their labels and the intents that the tabs open. */
public class Tabs {
    public static List<String> labels(TabHost host) {
        List<String> labels = new ArrayList<String>();
        for (TabHost.TabSpec spec : specs(host)) labels.add(shadowOf(spec).getIndicatorLabel());
        return labels;
    }

    public static Intent intent(TabHost host, int index) {
        return shadowOf(specs(host).get(index)).getContentAsIntent();
    }

    /** Read from the shadow's list: stepping setCurrentTab past the last tab would call the screen's tab listener with a null tag. */
    private static List<TabHost.TabSpec> specs(TabHost host) {
        return ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
    }
}
