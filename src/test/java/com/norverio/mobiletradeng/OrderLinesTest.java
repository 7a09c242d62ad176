/*
 * Checks the menu on each line of an order's "Замовлено" tab against a three-line order. menu taps
 * a line and picks an entry from the spinner by index, and type enters the value on Keys. sums
 * prints name:quantity:discount:sum for every line, so each step's effect on all lines can be
 * seen. The entries are, in turn, discounts for one line or all lines, quantity, rejection reason
 * for a template line, deleting lines, and printing.
 */
package com.norverio.mobiletradeng;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The order's "Замовлено" tab: the menu on a line. */
@RunWith(RobolectricTestRunner.class)
public class OrderLinesTest {
    /**
     * The activity under test, built in orderLines before menu is first used.
     */
    DocDataSelected lines;

    /** Taps a line and picks {@code item} from its menu. */
    void menu(int line, int item) {
        // Idles the main looper after the tap and after the selection, so posted work finishes
        // before the next step.
        tap(lines.getListView(), line);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) lines.findViewById(R.id.Spinner01)).setSelection(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String sums(int doc) {
        return value("select group_concat(NomenklaturaName||':'||Kolichestvo||':'||Discount||':'||Summa, ' ') from Schet_Nomenklatura where SchetID=?", doc);
    }

    @Test
    public void orderLines() {
        shop();
        int doc = order("TT1");
        line(doc, "N1", "Молоко", 3, 0, 30, 0);
        line(doc, "N2", "Хліб", 4, 0, 12.5, 0);
        long template = line(doc, "N3", "Сік", 2, 0, 40, 0);
        db().execSQL("update Schet_Nomenklatura set TemplateNumber='Ш1' where _id=" + template);
        row("RejectionReasons", "RejectionReasonsID", "3", "RejectionReasonsName", "Немає місця");
        lines = Robolectric.buildActivity(DocDataSelected.class, new Intent(MyApp.context, DocDataSelected.class).putExtra("Id_Doc", doc)).setup().get();

        menu(0, 0);
        type(lines, Keys.class, "5");
        // Entry 0 sets a discount on the tapped line only: 3 × 30 less 5% = 85.50.
        assertEquals("Молоко:3.0:5.0:85.50 Хліб:4.0:0.0:50.00 Сік:2.0:0.0:80.00", sums(doc));
        menu(1, 1);
        type(lines, Keys.class, "10");
        // Entry 1 applies 10% to every line: Хліб 4 × 12.5 × 0.9 = 45.00 and Сік 2 × 40 × 0.9 =
        // 72.00.
        assertEquals("Молоко:3.0:10.0:81.00 Хліб:4.0:10.0:45.00 Сік:2.0:10.0:72.00", sums(doc));
        menu(1, 2);
        type(lines, Keys.class, "20");
        // Entry 2 with 20 stores -20 on Хліб, which raises the price: 4 × 12.5 × 1.2 = 60.00.
        assertTrue(sums(doc).contains("Хліб:4.0:-20.0:60.00"));
        row("Const", "_id", "AskPrice", "Value", "true");
        menu(0, 0);
        type(lines, Keys.class, "30");
        // With AskPrice on, entry 0 no longer changes the Молоко line.
        assertTrue(sums(doc).startsWith("Молоко:3.0:10.0:81.00"));
        menu(2, 3);
        type(lines, Keys.class, "5");
        // Entry 3 with 5 sets -5 on every line, raising each by 5%: Сік 2 × 40 × 1.05 = 84.00.
        assertEquals("Молоко:3.0:-5.0:94.50 Хліб:4.0:-5.0:52.50 Сік:2.0:-5.0:84.00", sums(doc));
        menu(0, 4);
        type(lines, Keys.class, "2");
        // Entry 4 sets the quantity to 2, so 2 × 31.50 = 63.00, and the order total is 63.00 +
        // 52.50 + 84.00 = 199.50.
        assertEquals("Молоко:2.0:-5.0:63.00 Хліб:4.0:-5.0:52.50 Сік:2.0:-5.0:84.00", sums(doc));
        assertEquals("199.50", ((EditText) lines.findViewById(R.id.PaySummaEditText)).getText().toString());

        menu(2, 5);
        RejectionReasons reasons = open(lines, RejectionReasons.class);
        tap(reasons.getListView(), 0);
        back(lines, reasons);
        // Entry 5 on the template line opens rejection reasons, and the pick writes the reason's
        // id and name to the line. The total drops to 115.50 = 199.50 − 84.00, so the rejected
        // template line no longer counts.
        assertEquals("3 Немає місця", value("select TemplateStatus||' '||TemplateStatusName from Schet_Nomenklatura where _id=?", template));
        assertEquals("115.50", ((EditText) lines.findViewById(R.id.PaySummaEditText)).getText().toString());

        menu(1, 5);
        // Entry 5 on an ordinary line removes it.
        assertEquals("Молоко:2.0:-5.0:63.00 Сік:2.0:-5.0:84.00", sums(doc));
        menu(0, 6);
        assertEquals("Молоко:2.0:-5.0:63.00", sums(doc));
        // After entry 6 on the first line only Молоко remains, and TotalAmount in Schet reads 2.0,
        // its quantity.
        assertEquals("2.0", value("select TotalAmount from Schet where _id=?", doc));

        menu(0, 7);
        // Entry 7 starts Print for this document.
        assertEquals(doc, started(lines, Print.class).getIntExtra("Id_Doc", 0));
    }
}
