/*
 * Checks DocData's "Основні" tab and the extra tab for new clients. In orderHeader, checkboxes,
 * list pickers, the date dialog, text fields and the amount pad each write straight into Schet or
 * Schet_Nomenklatura, and each write is read back with Seed.value. Filling one order from another
 * copies its lines. In newClient, an outlet marked NewClient gives its order a "Новая ТТ" tab, the
 * order starts filled from SalesTemplates, and DocDataNewClient writes into Schet_NewClient.
 */
package com.norverio.mobiletradeng;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.*;

/** The order editor's "Основні" tab and the new-client tab. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Static, so DocData can be opened on any order id.
     */
    static DocData edit(int doc) {
        return Robolectric.buildActivity(DocData.class, new Intent(MyApp.context, DocData.class).putExtra("Id_Doc", doc)).setup().get();
    }

    static String text(android.app.Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void orderHeader() {
        shop();
        row("Const", "_id", "TwoTypeOrder", "Value", "false");
        int doc = order("TT1");
        line(doc, "N1", "Молоко", 3, 0, 30, 0);
        DocData order = edit(doc);
        // FinCout starts checked on a new order.
        assertTrue(((CheckBox) order.findViewById(R.id.FinCout)).isChecked());

        // The seven boxes and WithoutPay each set their column to 1. Deleted shows up as DocState
        // 1, and SelfDelivery also appends "самовивіз" to DocNumber.
        for (int box : new int[]{R.id.PayNow, R.id.PayWithDiscountNow, R.id.PayWithPrint, R.id.OperatorProcessing, R.id.SelfDelivery, R.id.IgnoreDebt, R.id.Deleted})
            order.findViewById(box).performClick();
        order.findViewById(R.id.WithoutPay).performClick();
        ok();
        assertEquals("1 1 1 1 1 1 1 1 Замовлення № " + doc + " самовивіз",
                value("select PayNow||' '||PayWithDiscountNow||' '||PayWithPrint||' '||OperatorProcessing||' '||SelfDelivery||' '||IgnoreDebt||' '||DocState||' '||WithoutPay||' '||DocNumber from Schet where _id=?", doc));
        // A second click on WithoutPay clears it at once.
        order.findViewById(R.id.WithoutPay).performClick();
        assertEquals("0", value("select WithoutPay from Schet where _id=?", doc));

        order.findViewById(R.id.PriceTypeEditText).performClick();
        PriceTypes prices = open(order, PriceTypes.class);
        tap(prices.getListView(), 1);
        back(order, prices);
        order.findViewById(R.id.WarehouseEditText).performClick();
        Warehouses stores = open(order, Warehouses.class);
        tap(stores.getListView(), 1);
        back(order, stores);
        // Picking the second row of each list shows Опт and Резервний, stored as P2 and W2.
        assertEquals("Опт Резервний", text(order, R.id.PriceTypeEditText) + " " + text(order, R.id.WarehouseEditText));

        order.findViewById(R.id.ArrivalDateEditText).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, 0, 15);
        ok();
        ((EditText) order.findViewById(R.id.CommentEditText)).setText("Дзвонити <до> обіду");
        // The stored comment has < and > removed, as the assertion below shows.
        order.onChangeComment(null);
        ((EditText) order.findViewById(R.id.OrderNumEditText)).setText("77");
        order.onChangeOrderNum(null);
        order.findViewById(R.id.SummaPay).performClick();
        type(order, Keys.class, "150");
        assertEquals("P2 W2 2027-01-15 Дзвонити до обіду 77 150",
                value("select PriceTypeID||' '||WarehouseID||' '||ArrivalDate||' '||Comment||' '||OrderNum||' '||SummaPay from Schet where _id=?", doc));

        // Checking UprCout unchecks FinCout, and after confirming, the line's 3 moves from
        // Kolichestvo to KolichestvoUpr with SummaUpr 3 × 30 = 90.00.
        order.findViewById(R.id.UprCout).performClick();
        assertFalse(((CheckBox) order.findViewById(R.id.FinCout)).isChecked());
        ok();
        assertEquals("0 1 0.0 3.0 90.00", value("select s.CountF||' '||s.CountU||' '||Kolichestvo||' '||KolichestvoUpr||' '||SummaUpr from Schet s join Schet_Nomenklatura n on n.SchetID=s._id where s._id=?", doc));

        order.onSalesHistory(null);
        assertEquals("TT1", started(order, ReportSalesTT.class).getStringExtra("ID_TT"));
        order.onManufacturerPart(null);
        assertEquals(String.valueOf(doc), started(order, ReportManufacturerPart.class).getStringExtra("schetId"));

        int next = order("TT1");
        DocData second = edit(next);
        // A second order for the same outlet, filled from the first, gets its Молоко line with
        // SummaUpr 90.00.
        second.onFillByDocument(null);
        fillFromDocument(second);
        assertEquals("Молоко 90.00", value("select NomenklaturaName||' '||SummaUpr from Schet_Nomenklatura where SchetID=?", next));
    }

    @Test
    public void newClient() {
        shop();
        row("TorgTochkiKontragenta", "_id", "TT2", "Adress", "вул. Нова 5", "PriceTypeID", "P1", "NewClient", 1);
        row("SalesTemplates", "DocNumber", "Ш1", "TorgTochkaID", "TT2", "NomenklaturaID", "N2", "Quantity", "4");
        int doc = order("TT2");
        // The new order for TT2 is filled from its template: 4 Хліб × 12.5 = 50.00.
        assertEquals("Хліб 4.0 0.0 50.00", value("select NomenklaturaName||' '||Kolichestvo||' '||KolichestvoUpr||' '||Summa from Schet_Nomenklatura where SchetID=?", doc));
        db().execSQL("update Schet_NewClient set Client_DataDog='2027-02-28' where SchetID=" + doc);
        DocData order = edit(doc);
        assertEquals(Arrays.asList("Основні", "Новая ТТ", "Замовлено", "Товари"), Tabs.labels(order.getTabHost()));
        DocDataNewClient client = Robolectric.buildActivity(DocDataNewClient.class, Tabs.intent(order.getTabHost(), 1)).setup().get();
        ((EditText) client.findViewById(R.id.Client_Name_EditText)).setText("ТОВ Колос");
        ((EditText) client.findViewById(R.id.Client_EDRPOU_EditText)).setText("12345678");
        ((EditText) client.findViewById(R.id.TT_Phone_EditText)).setText("0441234567");
        ((CheckBox) client.findViewById(R.id.TT_OutCity_EditText)).setChecked(true);
        // onChangeArrivalPlus moves the stored agreement date forward one day, here across a month
        // end, and onChangeData saves the typed fields with the box stored as 1.
        client.onChangeArrivalPlus(null);
        client.onChangeData(null);
        assertEquals("ТОВ Колос 12345678 0441234567 1 2027-03-01",
                value("select Client_Name||' '||Client_EDRPOU||' '||TT_Phone||' '||TT_OutCity||' '||Client_DataDog from Schet_NewClient where SchetID=?", doc));
        ((EditText) client.findViewById(R.id.Client_DataDog_EditText)).setText("");
        // With the date field emptied, the minus button stores yesterday, so an empty date counts
        // as today.
        client.onChangeArrivalMinus(null);
        assertEquals(today(-1), value("select Client_DataDog from Schet_NewClient where SchetID=?", doc));
    }
}
