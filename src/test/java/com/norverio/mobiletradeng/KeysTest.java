/*
 * Drives the Keys number pad under Robolectric and checks what it shows and returns. Each test
 * opens it with an intent, presses keys either by clicking buttons or by calling the handlers with
 * a null view, then checks the EditText text or the result intent's "mytext" extra. Across the
 * tests, PressM types the point, C removes one character, and OK finishes with RESULT_OK.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    /**
     * Builds and fully sets up the pad, passing "old_value" as the starting number and a "Descr"
     * caption, so the field shows oldValue before any key is pressed.
     */
    private Keys open(String oldValue) {
        Intent intent = new Intent(MyApp.context, Keys.class).putExtra("old_value", oldValue).putExtra("Descr", "Кількість");
        return Robolectric.buildActivity(Keys.class, intent).setup().get();
    }

    @Test
    public void digitsPointAndClearEditTheNumberAndOkReturnsIt() {
        Keys keys = open("5");
        EditText number = keys.findViewById(R.id.KeysEditText);
        assertEquals("5", number.getText().toString());
        keys.findViewById(R.id.Press1).performClick();
        keys.findViewById(R.id.Press2).performClick();
        keys.findViewById(R.id.PressM).performClick();
        keys.findViewById(R.id.Press5).performClick();
        // Starting from "5" and pressing 1, 2, point, 5 gives "12.5", so the first digit replaces
        // the starting value instead of being appended to it.
        assertEquals("12.5", number.getText().toString());
        keys.onPressC(null);
        // C removes only the last character and leaves the trailing point in place.
        assertEquals("12.", number.getText().toString());
        keys.findViewById(R.id.PressOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(keys).getResultCode());
        assertEquals("12.", shadowOf(keys).getResultIntent().getStringExtra("mytext"));
    }

    @Test
    public void pointIsTypedOnceAndAfterZero() {
        // Opens with no "old_value" but with "FasovkaFixed" set. Pressing the point twice returns
        // "0.", so a zero is put in front of a leading point and a second point is ignored.
        Keys keys = Robolectric.buildActivity(Keys.class, new Intent(MyApp.context, Keys.class).putExtra("FasovkaFixed", "2")).setup().get();
        keys.onPressM(null);
        keys.onPressM(null);
        keys.onPressOK(null);
        assertEquals("0.", shadowOf(keys).getResultIntent().getStringExtra("mytext"));
    }

    @Test
    public void emptyNumberIsReturnedAsZero() {
        Keys keys = open("7");
        // C on the single digit empties the field, and OK then returns "0" instead of an empty
        // string.
        keys.onPressC(null);
        keys.onPressOK(null);
        assertEquals("0", shadowOf(keys).getResultIntent().getStringExtra("mytext"));
    }
}
