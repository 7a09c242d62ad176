package com.norverio.mobiletradeng;

import android.content.Intent;
import android.widget.TabHost;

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

    private static List<TabHost.TabSpec> specs(TabHost host) {
        int current = host.getCurrentTab();
        List<TabHost.TabSpec> specs = new ArrayList<TabHost.TabSpec>();
        try {
            for (int i = 0; ; i++) {
                host.setCurrentTab(i);
                specs.add(shadowOf(host).getCurrentTabSpec());
            }
        } catch (IndexOutOfBoundsException end) {
            host.setCurrentTab(current);
        }
        return specs;
    }
}
