/*
 * Walks the database manager. MainActivity's "Вибір фірми" opens DatabasesManager for a result
 * showing only the primary database. "Нова база даних" is refused on one keypad code and opens
 * NewDatabase on another, where the name and then the description are required. The test returns
 * to the manager, makes the new database the working one through the list and spinner, and
 * delivers the result back to MainActivity, which must switch its connection. One
 * ActivityController is kept for the manager, so it can be paused, stopped, restarted and resumed
 * around NewDatabase as on a real back stack.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company (database) choice from the start screen, and adding a database. */
@RunWith(RobolectricTestRunner.class)
public class DatabasesManagerTest {

    /**
     * getItem moves the adapter's cursor to row i, and the row is read as
     * FileName|Description|IsPrimary. A NULL IsPrimary prints as "null", so an unset flag shows
     * differently from an empty string.
     */
    private static String row(ListView list, int i) {
        Cursor c = (Cursor) list.getAdapter().getItem(i);
        return c.getString(c.getColumnIndexOrThrow("FileName")) + "|" + c.getString(c.getColumnIndexOrThrow("Description"))
                + "|" + c.getString(c.getColumnIndexOrThrow("IsPrimary"));
    }

    @Test
    public void addDatabaseAndSetItWorking() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsTest.click(main, "Вибір фірми");
        Intent toManager = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<DatabasesManager> controller = Robolectric.buildActivity(DatabasesManager.class, toManager).setup();
        DatabasesManager dm = controller.get();
        ListView list = dm.getListView();
        assertEquals(1, list.getCount());
        assertEquals("MobileTrade.db|Основна база даних|Так", row(list, 0));

        SettingsTest.click(dm, "Нова база даних");
        // Code 1 5 8 only shows the not-administrator toast and opens nothing. The second try with
        // 1 5 9 starts NewDatabase.
        SettingsTest.keypad(dm, Password.class, "1", "5", "8");
        assertEquals("Ви не адміністратор!!!", ShadowToast.getTextOfLatestToast());
        SettingsTest.click(dm, "Нова база даних");
        SettingsTest.keypad(dm, Password.class, "1", "5", "9");
        Intent toNew = shadowOf(dm).getNextStartedActivity();
        assertEquals(NewDatabase.class.getName(), toNew.getComponent().getClassName());

        // Pausing and stopping the manager here matches NewDatabase covering it, so the later
        // restart follows the normal lifecycle.
        controller.pause().stop();
        NewDatabase nd = Robolectric.buildActivity(NewDatabase.class, toNew).setup().get();
        // Each missing field is reported in turn: first the name toast, then the description
        // toast. Only with both filled does Додати finish the screen.
        SettingsTest.click(nd, "Додати");
        assertEquals("Вкажіть імя БД!!!", ShadowToast.getTextOfLatestToast());
        ((EditText) nd.findViewById(R.id.FileNameEditText)).setText("Second.db");
        SettingsTest.click(nd, "Додати");
        assertEquals("Вкажіть короткий опис БД!!!", ShadowToast.getTextOfLatestToast());
        ((EditText) nd.findViewById(R.id.DecriptionEditText)).setText("Друга фірма");
        SettingsTest.click(nd, "Додати");
        assertTrue(nd.isFinishing());

        // On a device the managed cursors are requeried on restart; Robolectric's ShadowActivity keeps
        // them aside and does not, so the test does what the platform does.
        controller.restart();
        // The managed cursors are requeried by hand before resume so that the list sees the row
        // NewDatabase added.
        for (Cursor c : shadowOf(dm).getManagedCursors()) c.requery();
        controller.resume();
        // The added database is the second row, and its IsPrimary is still NULL, shown as "null".
        assertEquals(2, list.getCount());
        assertEquals("Second.db|Друга фірма|null", row(list, 1));
        // Clicking row 1 and then choosing spinner position 0 makes Second.db "Так". The old
        // primary's flag becomes an empty string rather than NULL, as the next asserts show. The
        // idle after each step lets posted work run first.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) dm.findViewById(R.id.Spinner01)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list = dm.getListView();
        assertEquals("MobileTrade.db|Основна база даних|", row(list, 0));
        assertEquals("Second.db|Друга фірма|Так", row(list, 1));

        SettingsTest.click(dm, "OK");
        assertTrue(dm.isFinishing());
        // The manager's result code and intent are handed to MainActivity by hand, because
        // separately built activities do not pass results to each other. The toast and the
        // connection's database name then confirm the switch.
        shadowOf(main).receiveResult(toManager, shadowOf(dm).getResultCode(), shadowOf(dm).getResultIntent());
        assertEquals("Фірму змінено", ShadowToast.getTextOfLatestToast());
        assertEquals("Second.db", DataAdapter.ConnectDataBase(main).getDatabaseName());
        assertEquals("[Клієнти  (2), Документи, Сервіс]", Tabs.labels(main.getTabHost()).toString());
    }
}
