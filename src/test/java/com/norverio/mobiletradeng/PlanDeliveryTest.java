/*
 * Runs the delivery-mode screens against seeded rows: with the DeliveryMode constant true, the
 * main screen's first tab is the delivery plan, which lists PlanDelivery rows for one plan date at
 * a time. A new delivery made from a plan row writes a Schet row first, then DocDataDelivery edits
 * that row in place as its fields change. The plan's document links and its outlet menu find the
 * same row through the Id_Doc extra.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Delivery mode: the delivery plan by date and number, the delivery document, and the lists that show it. */
@RunWith(RobolectricTestRunner.class)
public class PlanDeliveryTest {

    /**
     * Seeds an outlet whose address is the name plus a street, and one plan row for it; DocData is
     * tomorrow for every row, so DataPlan alone decides which day shows it.
     */
    static void delivery(String tt, String name, String list, String number, String date) {
        row("TorgTochkiKontragenta", "_id", tt, "Adress", name + ", вул. Садова 1");
        row("PlanDelivery", "TorgTochkaID", tt, "TorgTochkaName", name, "ListNumber", list, "DocNumber", number, "DocData", today(1), "DataPlan", date);
    }

    /**
     * Reads one column expression of the document's Schet row; with no Id_Doc extra the id is -1,
     * the list is empty and get(0) throws.
     */
    static String schet(String col, Intent doc) {
        return Seed.col("select " + col + " from Schet where _id=?", String.valueOf(doc.getIntExtra("Id_Doc", -1))).get(0);
    }

    @Test
    public void deliveryIsMadeFromThePlanAndFilledIn() {
        row("Const", "_id", "DeliveryMode", "Value", "true");
        row("Const", "_id", "LastLatitude", "Value", "50.0");
        row("Const", "_id", "LastLongitude", "Value", "30.0");
        delivery("T1", "Магазин 1", "1", "D-100", today(0));
        delivery("T2", "Магазин 2", "2", "D-200", today(0));
        delivery("T3", "Магазин 3", "1", "D-300", today(1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent first = Tabs.intent(main.getTabHost(), 0);
        assertEquals(PlanDelivery.class.getName(), first.getComponent().getClassName());

        PlanDelivery plan = Robolectric.buildActivity(PlanDelivery.class, first).setup().get();
        assertEquals(Arrays.asList("Магазин 1", "Магазин 2"), texts(plan, R.id.text1a));
        // Plus shows tomorrow's plan, where only Магазин 3 is planned, and minus brings back
        // today's.
        plan.onChangeArrivalPlus(null);
        assertEquals(Arrays.asList("Магазин 3"), texts(plan, R.id.text1a));
        plan.onChangeArrivalMinus(null);
        ((EditText) plan.findViewById(R.id.SearchТТEditText)).setText("200");
        plan.onSearchTT(null);
        assertEquals(Arrays.asList("Магазин 2"), texts(plan, R.id.text1a));
        plan.onClearTT(null);
        assertEquals(Arrays.asList("D-100", "D-200"), texts(plan, R.id.textA3));

        menu(plan, 0, 0); // Нова доставка
        Intent doc = started(plan, DocDataDelivery.class);
        // A delivery is type 7 and takes the plan row's outlet and document number as KontragentID
        // and OrderNum.
        assertEquals("7 T1 D-100", schet("DocType || ' ' || KontragentID || ' ' || OrderNum", doc));
        // Rerunning the search reloads the list, and the outlet that now has a document shows its
        // name in text1b instead of text1a.
        plan.onSearchTT(null);
        assertEquals(Arrays.asList("Магазин 1", ""), texts(plan, R.id.text1b));

        DocDataDelivery delivery = Robolectric.buildActivity(DocDataDelivery.class, doc).setup().get();
        assertEquals("Магазин 1, вул. Садова 1", ((EditText) delivery.findViewById(R.id.TT_NAME)).getText().toString());
        assertEquals("Фіксація візиту", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming the visit dialog records a NewOrderPointsGPS row for T1 with its address;
        // settle() lets that work finish before the query.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("T1 Магазин 1, вул. Садова 1"), col("select TT_ID || ' ' || TTNAme from NewOrderPointsGPS"));
        // Ticking PayNow and then IgnoreDebt leaves PayNow cleared, and the Schet row stores the
        // two flags as 0 and 1.
        delivery.findViewById(R.id.PayNow).performClick();
        delivery.findViewById(R.id.IgnoreDebt).performClick();
        assertFalse(((CheckBox) delivery.findViewById(R.id.PayNow)).isChecked());
        assertEquals("0 1", schet("PayNow || ' ' || IgnoreDebt", doc));
        ((EditText) delivery.findViewById(R.id.CommentEditText)).setText("двері зліва");
        delivery.onChangeComment(null);
        // The payment sum comes from the keypad: its mytext result 150 is written to SummaPay.
        delivery.onChangeSummaPay(null);
        shadowOf(delivery).receiveResult(started(delivery, Keys.class), Activity.RESULT_OK, new Intent().putExtra("mytext", "150"));
        assertEquals("двері зліва 150", schet("Comment || ' ' || SummaPay", doc));

        String id = String.valueOf(doc.getIntExtra("Id_Doc", -1));
        // Both the all-documents link and the outlet's documents menu item open a list whose _id
        // column is this delivery.
        plan.onTextView_AllDocs(null);
        assertEquals(id, column(DocumentsTest.list(started(plan, Documents.class)).getListAdapter(), "_id"));
        menu(plan, 0, 1); // the outlet's documents
        assertEquals(id, column(DocumentsTest.list(started(plan, Documents.class)).getListAdapter(), "_id"));
    }
}
