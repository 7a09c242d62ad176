/*
 * Presses "new day" on MainActivity and checks what the import leaves in the database and on
 * screen. With default settings the demo-mode alert appears, demo data is loaded, and the first
 * tab lists today's outlets. With DeliveryMode the first tab becomes PlanDelivery and that plan is
 * filled. With a licence that fails its check, nothing is imported. Because setUp runs AsyncTask
 * work inline and newDay idles the main looper, the whole import with its dialogs and toasts has
 * finished when newDay returns.
 */
package com.norverio.mobiletradeng;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "New day" from the start screen: the demo import (nkt, dkt in delivery mode) and the licence checks in front of it. */
@RunWith(RobolectricTestRunner.class)
public class NewDayTest {
    /**
     * Writable handle on the app's database, opened in setUp and read by count.
     */
    SQLiteDatabase db;

    /** The AsyncTasks' background work runs at once on the caller's thread; their progress steps wait in the main looper. */
    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = DataAdapter.ConnectDataBase(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    MainActivity newDay() {
        return newDay(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Static overload that presses the button again on an existing activity, so one test can run
     * two imports on the same screen.
     */
    static MainActivity newDay(MainActivity main) {
        main.onMyButtonClick_NewDay(null);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns the first column of the first row as a long, so the query must return at least one
     * row, as an aggregate does.
     */
    long count(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    /** Messages of the alerts shown so far (the progress dialog is one too). */
    List<String> alerts() {
        // Every shown dialog is cast to AlertDialog, so a shown dialog of any other type fails the
        // test here.
        List<String> messages = new ArrayList<String>();
        for (Dialog d : ShadowDialog.getShownDialogs()) messages.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        return messages;
    }

    @Test
    public void demoNewDayImportsTheDemoDataAndListsTodaysOutlets() {
        MainActivity main = newDay();
        TabHost host = main.getTabHost();

        assertTrue(alerts().contains(main.getString(R.string.ProgramWillWorkInDemoMode)));
        // The demo path must not show the no-connection alert.
        assertFalse(alerts().contains("Немає зєднання з сервером!"));
        assertEquals("Дані оновлено!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Клієнти ", "Документи", "Сервіс"), Tabs.labels(host));
        // After the import, the tab tagged tab_test6 is the current one.
        assertEquals("tab_test6", host.getCurrentTabTag());

        // Today's outlets are those whose Info or Info2 equals the value from GetDayOfWeek.
        String today = DataAdapter.GetDayOfWeek();
        PlanVisitov plan = Robolectric.buildActivity(PlanVisitov.class, Tabs.intent(host, 0)).setup().get();
        ListAdapter rows = plan.getListAdapter();
        assertTrue(rows.getCount() > 0);
        // The list size must equal the number of matching outlets, and the loop below checks that
        // each listed TorgTochka is one of them.
        assertEquals(count("select count(*) from TorgTochkiKontragenta where Info=? or Info2=?", today, today), rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            Cursor row = (Cursor) rows.getItem(i);
            assertEquals(1, count("select count(*) from TorgTochkiKontragenta where _id=? and (Info=? or Info2=?)", row.getString(row.getColumnIndexOrThrow("TorgTochka")), today, today));
        }

        // These are fixed counts the demo data must give: four items that are not folders, two
        // top-level folders, eight positive prices joined to existing items and price types, 1250
        // in outlet money, two lines on a DocType 9 document for TT002, and one unread message.
        // PlanDelivery stays empty outside delivery mode.
        assertEquals(4, count("select count(*) from Nomenklatura where EtoPapka='false'"));
        assertEquals(2, count("select count(*) from Nomenklatura where EtoPapka='true' and RoditelID='0'"));
        assertEquals(8, count("select count(*) from Prices join Nomenklatura on Nomenklatura._id=Prices.NomenklaturaID join Project_PriceType on Project_PriceType._id=Prices.PriceTypeID where PriceValue > 0"));
        assertEquals(1250, count("select sum(Summa) from TorgTochkiMoney join TorgTochkiKontragenta on TorgTochkiKontragenta._id=TorgTochka_ID"));
        assertEquals(2, count("select count(*) from Schet_Nomenklatura join Schet on Schet._id=SchetID where DocType=9 and KontragentID='TT002'"));
        assertEquals(1, count("select count(*) from Messages where IsReaded='false'"));
        assertEquals(0, count("select count(*) from PlanDelivery"));
    }

    @Test
    public void deliveryModeNewDayLoadsTheDeliveryPlan() {
        Exchange.set("DeliveryMode", "true");
        MainActivity main = newDay();

        assertEquals("Дані оновлено!!!", ShadowToast.getTextOfLatestToast());
        // In delivery mode the first tab opens PlanDelivery instead of the visit plan, and two
        // plan rows join to imported outlets.
        assertEquals(PlanDelivery.class.getName(), Tabs.intent(main.getTabHost(), 0).getComponent().getClassName());
        assertEquals(2, count("select count(*) from PlanDelivery join TorgTochkiKontragenta on TorgTochkiKontragenta._id=TorgTochkaID"));
        assertEquals(4, count("select count(*) from Nomenklatura where EtoPapka='false'"));
    }

    @Test
    public void aLicenceThatFailsItsCheckImportsNothing() {
        Exchange.set("License", "000000");
        MainActivity main = newDay();
        // This licence value fails the check and brings up the wrong-licence alert.
        assertTrue(alerts().contains(main.getString(R.string.WrongLicense)));

        Exchange.set("LicenseCorp", "CORP-1");
        // With LicenseCorp also set, the same button ends with the
        // cannot-connect-to-licence-server toast instead.
        newDay(main);
        assertEquals(main.getString(R.string.CannotConnectLicenseServer), ShadowToast.getTextOfLatestToast());

        // Neither attempt imports any items or outlets.
        assertEquals(0, count("select count(*) from Nomenklatura"));
        assertEquals(0, count("select count(*) from TorgTochkiKontragenta"));
    }
}
