/*
 * Seeds three KontragentMoney rows, two for K1 and one for K2. DolgyKontra, opened with Id_Kontr
 * K1, must show only K1's Info texts in R.id.textdolgy, one per line.
 */
package com.norverio.mobiletradeng;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A client's debts text, read from the KontragentMoney table (nothing in the app starts this screen). */
@RunWith(RobolectricTestRunner.class)
public class DolgyKontraTest {
    @Test
    public void showsTheClientsDebtLines() {
        SQLiteDatabase db = DataAdapter.ConnectDataBase(MyApp.context).getWritableDatabase();
        // This Info ends in the literal characters backslash r backslash n. The expected text
        // holds neither those characters nor a second break, only one newline before the next K1
        // line.
        SettingsTest.put(db, "KontragentMoney", "KontragentID", "K1", "Info", "Борг 100 грн.\\r\\n");
        // The K2 row sits between the two K1 rows and must not appear.
        SettingsTest.put(db, "KontragentMoney", "KontragentID", "K2", "Info", "Борг 5 грн.");
        SettingsTest.put(db, "KontragentMoney", "KontragentID", "K1", "Info", "Прострочено 20 грн.");
        Intent intent = new Intent(MyApp.context, DolgyKontra.class).putExtra("Id_Kontr", "K1");
        DolgyKontra screen = Robolectric.buildActivity(DolgyKontra.class, intent).setup().get();
        assertEquals("Борг 100 грн.\nПрострочено 20 грн.", ((TextView) screen.findViewById(R.id.textdolgy)).getText().toString());
    }
}
