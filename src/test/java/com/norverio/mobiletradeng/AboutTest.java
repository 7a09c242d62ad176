/*
 * Opens About the way a user does, by clicking "Про програму" on MainActivity and building About
 * from the intent it started. It then checks the shown name and version and that "Закрити"
 * finishes the screen.
 */
package com.norverio.mobiletradeng;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, opened from the start screen's service tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void showsNameAndVersionAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsTest.click(main, "Про програму");
        // Robolectric only records the started intent and does not launch it, so the test builds
        // About from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        assertTrue(SettingsTest.shows(about, "Торговий агент"));
        assertTrue(SettingsTest.shows(about, "Версія 1.0"));
        SettingsTest.click(about, "Закрити");
        assertTrue(about.isFinishing());
    }
}
