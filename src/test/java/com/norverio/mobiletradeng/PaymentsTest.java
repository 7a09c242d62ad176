/*
 * Drives one outlet's debts screen and its three-tab payment document through Robolectric, seeding
 * rows with Seed's helpers and reading lists back by view id. plan() seeds outlet A with one
 * non-personal debt RN-1 of 1000 and one personal debt PH-1 of 400, then builds the visit plan
 * whose outlet menu starts each screen. pay() runs the tap-then-keypad round trip that writes a
 * paid line. The paid tab is built after the debt tabs, so it reads what they wrote, and the
 * payment's Id_Doc extra ties those lines to one Schet row.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** An outlet's debts and the payment document: debt tabs, paid lines, failure reasons. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * setup() runs the plan's lifecycle through resume, so the rows must be in place before it for
     * outlet A and its debts to appear.
     */
    static PlanVisitov plan() {
        PlanVisitovTest.outlet("A", "вул. Садова 1");
        row("TorgTochkiMoney", "TorgTochka_ID", "A", "DocType", "РН", "DocNumber", "RN-1", "Personal", "false", "Summa", "1000");
        row("TorgTochkiMoney", "TorgTochka_ID", "A", "DocType", "ПРН", "DocNumber", "PH-1", "Personal", "true", "Summa", "400");
        return Robolectric.buildActivity(PlanVisitov.class).setup().get();
    }

    /**
     * Builds the activity from the very intent another screen started, so extras such as id_TT or
     * Id_Doc reach it as they would on a device.
     */
    static <T extends Activity> T open(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Taps a debt row and enters a sum on the keypad that the tap opens. */
    static void pay(Dolgy debts, int row, String sum) {
        tap(debts, row);
        Intent keys = started(debts, Keys.class);
        // The keypad is never built: its result, the sum under the mytext extra, goes straight
        // back to the debts screen as if the keypad had returned it.
        shadowOf(debts).receiveResult(keys, Activity.RESULT_OK, new Intent().putExtra("mytext", sum));
    }

    /**
     * Reads the running total field as text, formatted with two decimals, e.g. "650.00".
     */
    static String total(DocDataPaySelected paid) {
        return ((EditText) paid.findViewById(R.id.PaySummaEditText)).getText().toString();
    }

    @Test
    public void debtsArePaidOnANewPaymentDocument() {
        PlanVisitov plan = plan();
        // Today's payment lowers RN-1 from 1000 to 1000 − 300 = 700, while the 50 paid on PH-1
        // yesterday is not subtracted and PH-1 stays at 400.
        long earlier = row("Schet", "DocType", "3", "KontragentID", "A", "DocDateFilter", today(0));
        row("Schet_Pay", "SchetID", earlier, "DocNumber", "RN-1", "Summa", "300");
        long old = row("Schet", "DocType", "3", "KontragentID", "A", "DocDateFilter", today(-1));
        row("Schet_Pay", "SchetID", old, "DocNumber", "PH-1", "Summa", "50");

        menu(plan, 0, 0); // Борги торгової точки
        Dolgy debts = open(Dolgy.class, started(plan, Dolgy.class));
        assertEquals(Arrays.asList("RN-1", "PH-1"), texts(debts, R.id.text2));
        // Each row fills only one of the two sum columns: RN-1's in text1a, PH-1's in text1b.
        assertEquals(Arrays.asList("700", ""), texts(debts, R.id.text1a));
        assertEquals(Arrays.asList("", "400"), texts(debts, R.id.text1b));

        menu(plan, 0, 2); // Нова оплата
        Intent payment = started(plan, DocDataPay.class);
        assertEquals("A", payment.getStringExtra("id_TT"));
        DocDataPay doc = open(DocDataPay.class, payment);
        // The Personal flag splits the debts: PH-1 (true) appears only on the second tab, RN-1
        // only on the third.
        assertEquals(Arrays.asList("Оплачено", "Особисті борги", "Борги інших ТА"), Tabs.labels(doc.getTabHost()));
        Dolgy personal = open(Dolgy.class, Tabs.intent(doc.getTabHost(), 1));
        assertEquals(Arrays.asList("PH-1"), texts(personal, R.id.text2));
        pay(personal, 0, "400");
        Dolgy others = open(Dolgy.class, Tabs.intent(doc.getTabHost(), 2));
        assertEquals(Arrays.asList("RN-1"), texts(others, R.id.text2));
        pay(others, 0, "250");

        // Built after both payments, the paid tab lists them in entry order with a total of 400 +
        // 250 = 650.00.
        DocDataPaySelected paid = open(DocDataPaySelected.class, Tabs.intent(doc.getTabHost(), 0));
        assertEquals(Arrays.asList("PH-1", "RN-1"), texts(paid, R.id.text1));
        assertEquals(Arrays.asList("400.00", "250.00"), texts(paid, R.id.text3));
        assertEquals("650.00", total(paid));

        // Item 0 on the second line changes RN-1 from 250 to 300, giving 400 + 300 = 700.00;
        // deleting the first line then drops PH-1 and leaves 300.00, which the document's
        // Schet_Pay row stores as a real.
        menu(paid, 1, 0); // Змінити суму
        shadowOf(paid).receiveResult(started(paid, Keys.class), Activity.RESULT_OK, new Intent().putExtra("mytext", "300"));
        assertEquals("700.00", total(paid));
        menu(paid, 0, 1); // Видалити строку
        assertEquals(Arrays.asList("RN-1"), texts(paid, R.id.text1));
        assertEquals("300.00", total(paid));
        assertEquals(Arrays.asList("RN-1 300.0"), col("select DocNumber || ' ' || Summa from Schet_Pay where SchetID=?",
                String.valueOf(payment.getIntExtra("Id_Doc", -1))));

        // With DocState set to 2 directly in the database, the Deleted button leaves the state at
        // 2.
        db().execSQL("update Schet set DocState=2 where _id=" + payment.getIntExtra("Id_Doc", -1));
        paid = open(DocDataPaySelected.class, Tabs.intent(doc.getTabHost(), 0));
        paid.findViewById(R.id.Deleted).performClick();
        assertEquals("2", value("select DocState from Schet where _id=?", payment.getIntExtra("Id_Doc", -1)));
    }

    @Test
    public void personalDebtPaidShortAsksTheReason() {
        // A payment equal to the personal debt starts nothing, while a smaller one on the same row
        // opens the failure reasons; each pay() adds its own line, and only the short line gets
        // the reason.
        PlanVisitov plan = plan();
        row("PaymentFailures", "Name", "Немає грошей");
        row("Const", "_id", "ScreenType", "Value", "Телефон");
        menu(plan, 0, 2);
        DocDataPay doc = open(DocDataPay.class, started(plan, DocDataPay.class));
        Dolgy personal = open(Dolgy.class, Tabs.intent(doc.getTabHost(), 1));
        pay(personal, 0, "400");
        assertNull(shadowOf(personal).getNextStartedActivity());

        pay(personal, 0, "150");
        Intent ask = started(personal, PaymentFailerTypes.class);
        PaymentFailerTypes reasons = open(PaymentFailerTypes.class, ask);
        assertEquals(Arrays.asList("Немає грошей"), texts(reasons, R.id.text1));
        tap(reasons, 0);
        // The reasons screen's own result code and intent are passed back, so the check covers
        // what its tap actually returned.
        shadowOf(personal).receiveResult(ask, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());

        DocDataPaySelected paid = open(DocDataPaySelected.class, Tabs.intent(doc.getTabHost(), 0));
        assertEquals(Arrays.asList("400.00", "150.00"), texts(paid, R.id.text3));
        assertEquals(Arrays.asList("", "Немає грошей"), texts(paid, R.id.text4));
    }
}
