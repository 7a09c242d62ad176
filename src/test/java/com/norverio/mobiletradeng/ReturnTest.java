/*
 * Tests the return editor DocDataReturn under Robolectric against the app's own database, seeded
 * by Seed.shop with outlet TT1. Each test creates a return, opens the editor on it and builds the
 * tab and keypad screens from the intents the editor hands out. Results from those screens are
 * passed back by hand, and each effect is checked by querying the Schet and Schet_Nomenklatura
 * rows.
 */
package com.norverio.mobiletradeng;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.*;

/** The return editor: goods taken back, arrival date, fill by document, close. */
@RunWith(RobolectricTestRunner.class)
public class ReturnTest {
    static int newReturn() {
        DataAdapter.NewReturn(DataAdapter.ConnectDataBase(MyApp.context), "TT1");
        // Takes the largest Schet id, so the new return must be the newest row in that table.
        return Integer.parseInt(value("select max(_id) from Schet"));
    }

    static DocDataReturn edit(int doc) {
        // The Id_Doc extra carries the id of the document the editor loads.
        return Robolectric.buildActivity(DocDataReturn.class, new Intent(MyApp.context, DocDataReturn.class).putExtra("Id_Doc", doc)).setup().get();
    }

    @Test
    public void returnGoods() {
        shop();
        int doc = newReturn();
        DocDataReturn ret = edit(doc);
        TabHost host = ret.getTabHost();
        assertEquals(Arrays.asList("Основні", "Повернено", "Товари"), Tabs.labels(host));
        Nomenklatura goods = Robolectric.buildActivity(Nomenklatura.class, Tabs.intent(host, 2)).setup().get();
        tap(goods.getListView(), 0);
        type(goods, Keys.class, "28");
        type(goods, Keys_amount.class, "3");
        DocDataSelected returned = Robolectric.buildActivity(DocDataSelected.class, Tabs.intent(host, 1)).setup().get();
        assertEquals(1, returned.getListAdapter().getCount());
        // Price 28 and quantity 3 went into the KolichestvoUpr column, and TT1 gets 10 % off the
        // group Продукти: 3 × 28 = 84, less 10 % is 75.60.
        assertEquals("75.60", ((EditText) returned.findViewById(R.id.PaySummaEditText)).getText().toString());
        assertEquals("Молоко 0.0 3.0 28.0 75.60", value("select NomenklaturaName||' '||Kolichestvo||' '||KolichestvoUpr||' '||Cena||' '||SummaUpr from Schet_Nomenklatura where SchetID=?", doc));

        ((EditText) ret.findViewById(R.id.ArrivalDateEditText)).setText("2027-03-01");
        // Stepping back from 1 March 2027 crosses a month end into a non-leap February, giving 28
        // February.
        ret.onChangeArrivalMinus(null);
        assertEquals("2027-02-28", value("select ArrivalDate from Schet where _id=?", doc));
        ret.onChangeArrivalPlus(null);
        assertEquals("2027-03-01", value("select ArrivalDate from Schet where _id=?", doc));

        // The first click raises a dialog that ok() confirms; after the second click the stored
        // flag reads 0.
        ret.findViewById(R.id.WithoutPay).performClick();
        ok();
        ret.findViewById(R.id.WithoutPay).performClick();
        assertEquals("0", value("select WithoutPay from Schet where _id=?", doc));

        ((EditText) ret.findViewById(R.id.CommentEditText)).setText("Брак упаковки");
        ((EditText) ret.findViewById(R.id.OrderNumEditText)).setText("П-5");
        // Closing finishes the screen and writes the typed comment and order number to the
        // return's Schet row.
        ret.onCloseDocument(null);
        assertTrue(ret.isFinishing());
        assertEquals("Брак упаковки П-5", value("select Comment||' '||OrderNum from Schet where _id=?", doc));
    }

    @Test
    public void fillByDocument() {
        shop();
        int order = order("TT1");
        // The source order has one Хліб line of 4 at 12.5 with no discount, so its sum is 4 × 12.5
        // = 50.00.
        line(order, "N2", "Хліб", 4, 0, 12.5, 0);
        int doc = newReturn();
        DocDataReturn ret = edit(doc);
        // This starts the document list for a result; fillFromDocument checks it offers one
        // document, taps it and hands the result back.
        ret.onFillByDocument(null);
        fillFromDocument(ret);
        assertEquals("Хліб 4.0 50.00", value("select NomenklaturaName||' '||Kolichestvo||' '||Summa from Schet_Nomenklatura where SchetID=?", doc));
    }
}
