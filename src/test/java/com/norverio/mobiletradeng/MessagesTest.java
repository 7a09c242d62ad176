/*
 * Runs a data exchange that cannot reach any server and checks that unread rows in Messages still
 * open the Messages screen afterwards. Marking them read on that screen stops this from happening.
 * The AsyncTask executor is replaced so background work runs inline. The main looper is idled
 * after each button press, so the exchange's progress steps and any screen start happen before the
 * assertions.
 */
package com.norverio.mobiletradeng;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An unread office message opens after an exchange (progress code 99) until the rep marks it read. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Test
    public void anUnreadMessageOpensAfterAnExchangeUntilItIsMarkedRead() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SQLiteDatabase db = DataAdapter.ConnectDataBase(main).getWritableDatabase();
        int closedPort;
        // Binds a free port and closes it at once, so a connection to it on localhost is refused
        // and the exchange fails without any network.
        try (ServerSocket s = new ServerSocket(0)) { closedPort = s.getLocalPort(); }
        Exchange.set("ServerIPLocal", "127.0.0.1");
        Exchange.set("ServerIPInternet", "127.0.0.1");
        // The local and internet addresses both point at that closed port, so neither route
        // connects.
        Exchange.set("ServerPort", String.valueOf(closedPort));
        // Two rows share one GlobalID, and a single OK on the screen must mark both read, because
        // afterwards no row with IsReaded 'false' remains.
        for (int i = 0; i < 2; i++) {
            ContentValues cv = new ContentValues();
            cv.put("GlobalID", "MSG-7");
            cv.put("Message", "Завтра склад не працює");
            cv.put("IsReaded", "false");
            db.insert("Messages", null, cv);
        }

        main.onButtonClick_SendData(null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Messages.class.getName(), opened.getComponent().getClassName());

        ActivityController<Messages> screen = Robolectric.buildActivity(Messages.class, opened).setup();
        assertEquals("Завтра склад не працює", ((EditText) screen.get().findViewById(R.id.MessageEditText)).getText().toString());
        screen.get().findViewById(R.id.PressOK).performClick();
        assertTrue(screen.get().isFinishing());
        Cursor unread = db.rawQuery("select * from Messages where IsReaded='false'", null);
        assertEquals(0, unread.getCount());
        unread.close();

        main.onButtonClick_SendData(null);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing left unread, a second exchange starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
