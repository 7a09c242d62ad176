/*
 * Seeds a shop with two orders for outlet TT1: one left as created and one moved to 2026-01-10
 * with DocState 3. The first test checks several things. The unsent list shows only the newer
 * order with its totals line, and AllDocuments shows five type tabs. The date filter and AllDates
 * change which orders are listed. A tap opens DocData, deleting is refused for the closed order,
 * and a return can be made from an office invoice. The second test checks that the long-press menu
 * still acts on the pressed row after the activity is paused and resumed while the menu is open.
 */
package com.norverio.mobiletradeng;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The documents lists: unsent documents, all documents by type, deleting a working one, and a return made from an office invoice. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * Row ids of the two seeded orders. The list shows each one as "Замовлення № " plus its id, so
     * the asserts compare on these.
     */
    int today, older;

    @Before
    public void setUp() {
        shop();
        today = order("TT1");
        // Reading the totals asserted below, 3 Молоко at 30 gives 90.00 and 2 Хліб at 12.5 gives
        // 25.00. Together they make Сума 115.00 and К-ть 5.0 when both orders are listed.
        line(today, "N1", "Молоко", 3, 0, 30, 0);
        older = order("TT1");
        line(older, "N2", "Хліб", 2, 0, 12.5, 0);
        // DocDateFilter 2026-01-10 lets the date filter pick this order out. With DocState 3, the
        // delete below answers "Документ закритий!!!".
        db().execSQL("update Schet set DocDateFilter='2026-01-10', DocState=3 where _id=" + older);
    }

    static Documents list(Intent intent) {
        return Robolectric.buildActivity(Documents.class, intent).setup().get();
    }

    static String total(Documents docs) {
        return ((EditText) docs.findViewById(R.id.TotalLine)).getText().toString();
    }

    /** An office invoice (type 9) for TT1 with one line. */
    static int invoice(String number) {
        // DocType 9 with DocState 2 lists it under the fourth tab, index 3. Its line of 5 Молоко
        // at 28 gives the 140.00 seen on the return.
        int id = (int) row("Schet", "DocNumber", number, "DocDate", "2026-12-01 09:00:00", "DocDateFilter", "2026-12-01", "KontragentID", "TT1",
                "DocType", 9, "DocState", 2, "PriceTypeID", "P1", "SelfDelivery", 0, "OperatorProcessing", 0);
        line(id, "N1", "Молоко", 5, 0, 28, 0);
        return id;
    }

    @Test
    public void documents() {
        Documents unsent = list(new Intent(MyApp.context, Documents.class).putExtra("UnSendedDocs", true));
        assertEquals("Замовлення № " + today, column(unsent.getListAdapter(), "DocNumber"));
        // Only the newer order is counted: Сума 90.00, Замовлень 1, К-ть 3.0.
        assertEquals("Сума = 90.00. Оплат = 0.0. Замовлень = 1. К-ть = 3.0", total(unsent));

        AllDocuments all = Robolectric.buildActivity(AllDocuments.class, new Intent(MyApp.context, AllDocuments.class).putExtra("AllDocs", true)).setup().get();
        TabHost host = all.getTabHost();
        assertEquals(Arrays.asList("Замовлення", "Оплати", "Повернення", "Розхідні", "Сторчеки"), Tabs.labels(host));
        Documents orders = list(Tabs.intent(host, 0));
        assertEquals("Замовлення № " + today, column(orders.getListAdapter(), "DocNumber"));
        // DatePickerDialog months start at 0, so (2026, 0, 10) is 10 January 2026, the older
        // order's filter date. Confirming it lists that order alone.
        orders.findViewById(R.id.DateEditText).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 0, 10);
        ok();
        assertEquals("Замовлення № " + older, column(orders.getListAdapter(), "DocNumber"));
        // AllDates drops the date filter, so both orders are listed and the totals line adds them
        // up to 115.00.
        orders.findViewById(R.id.AllDates).performClick();
        assertEquals(2, orders.getListAdapter().getCount());
        assertEquals("Сума = 115.00. Оплат = 0.0. Замовлень = 2. К-ть = 5.0", total(orders));
        tap(orders.getListView(), 0);
        assertEquals(today, started(orders, DocData.class).getIntExtra("Id_Doc", 0));
        // With both listed, row 0 is the newer order and row 1 the closed one. The closed one is
        // refused; the newer one is deleted, leaving only the older id in Schet.
        pick(longPress(orders.getListView(), 1), "Видалити");
        assertEquals("Документ закритий!!!", ShadowToast.getTextOfLatestToast());
        pick(longPress(orders.getListView(), 0), "Видалити");
        assertEquals("Замовлення № " + older, column(orders.getListAdapter(), "DocNumber"));
        assertEquals(String.valueOf(older), value("select group_concat(_id) from Schet"));

        invoice("РН-15");
        Documents invoices = list(Tabs.intent(host, 3));
        // AllDates is pressed so the invoice is listed whatever its date.
        invoices.findViewById(R.id.AllDates).performClick();
        pick(longPress(invoices.getListView(), 0), "Створити повернення");
        int ret = started(invoices, DocDataReturn.class).getIntExtra("Id_Doc", 0);
        // The return is DocType 4. It keeps the invoice number as OrderNum and the invoice DocDate
        // as ArrivalDate, and copies its line: 5.0 Молоко summing 140.00.
        assertEquals("4 РН-15 2026-12-01 09:00:00 Молоко 5.0 140.00", value("select DocType||' '||OrderNum||' '||ArrivalDate||' '||NomenklaturaName||' '||Kolichestvo||' '||n.Summa from Schet s join Schet_Nomenklatura n on n.SchetID=s._id where s._id=?", ret));
    }

    /** The menu acts on the long-pressed row even when the list was rebuilt while it was open (the screen went off and on). */
    @Test
    public void menuActsOnPressedRow() {
        invoice("РН-15");
        invoice("РН-16");
        ActivityController<Documents> screen = Robolectric.buildActivity(Documents.class,
                new Intent(MyApp.context, Documents.class).putExtra("AllDocs", true).putExtra("DocType", "9")).setup();
        Documents invoices = screen.get();
        invoices.findViewById(R.id.AllDates).performClick();
        // Row 1 is the second invoice, РН-16. The menu is opened before pause and resume, and the
        // item is picked only after them, so the return must still come from РН-16.
        ListView menu = longPress(invoices.getListView(), 1);
        screen.pause().resume();
        // Idling runs what the resume posted to the main looper before the menu item is picked.
        shadowOf(Looper.getMainLooper()).idle();
        pick(menu, "Створити повернення");
        int ret = started(invoices, DocDataReturn.class).getIntExtra("Id_Doc", 0);
        assertEquals("РН-16", value("select OrderNum from Schet where _id=?", ret));
    }
}
