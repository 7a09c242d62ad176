/*
 * Starts MainActivity and checks its tabs and the password gate in front of settings.
 * settingsAfterTyping makes the whole round trip: the settings button starts Password for a
 * result, digits are clicked on a real Password instance, its result intent is handed back to
 * MainActivity, and the helper returns the activity MainActivity starts next. The tests show one
 * code leading to Settings and another leading to Settings_user with a toast.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThreeTabsWithTheVisitPlanFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The labels are compared exactly, and the first one ends with a space.
        assertEquals(Arrays.asList("Клієнти ", "Документи", "Сервіс"), Tabs.labels(main.getTabHost()));
        Intent first = Tabs.intent(main.getTabHost(), 0);
        assertEquals(PlanVisitov.class.getName(), first.getComponent().getClassName());
        PlanVisitov plan = Robolectric.buildActivity(PlanVisitov.class, first).setup().get();
        // On a fresh database the visit plan opened from the first tab has no rows.
        assertEquals(0, ((ListView) plan.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void settingsAskThePasswordAndOpenAdminOrUserSettings() {
        assertEquals(Settings.class.getName(), settingsAfterTyping("4826").getComponent().getClassName());

        // Any other code still opens the user settings, with a toast telling the user they are not
        // an administrator.
        assertEquals(Settings_user.class.getName(), settingsAfterTyping("1111").getComponent().getClassName());
        assertEquals("Ви не адміністратор!!!", ShadowToast.getTextOfLatestToast());
    }

    private Intent settingsAfterTyping(String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onButtonClick_Settings(null);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Password.class.getName(), asked.intent.getComponent().getClassName());

        Password keypad = Robolectric.buildActivity(Password.class, asked.intent).setup().get();
        for (char digit : password.toCharArray()) {
            // Each button id is looked up by the name "Press" plus the character, so the password
            // may only hold characters that have such a button.
            keypad.findViewById(keypad.getResources().getIdentifier("Press" + digit, "id", keypad.getPackageName())).performClick();
        }
        keypad.onPressOK(null);
        // receiveResult hands the keypad's result to MainActivity as an activity result, and that
        // result decides which screen starts next.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(keypad).getResultIntent());
        return shadowOf(main).getNextStartedActivity();
    }
}
