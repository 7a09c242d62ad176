/*
 * Exercises the visit plan for seeded outlets and the outlet menu opened on plan row 0: each item
 * either starts a screen, checked through the intent it carries, or refuses with a toast or an
 * alert. New documents are Schet rows created before their screen starts, so doc() can read their
 * type and outlet through the Id_Doc extra. The order item passes several gates in turn, and
 * orderWaitsForPhotosNearnessPaymentsAndBlock clears them one at a time to reach the next.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The visit plan and the outlet menu that a tap on a planned outlet opens. */
@RunWith(RobolectricTestRunner.class)
public class PlanVisitovTest {

    /**
     * The address doubles as the plan comment, so whichever of the two a plan row displays, the
     * text identifies the outlet.
     */
    static void outlet(String id, String adress) {
        row("TorgTochkiKontragenta", "_id", id, "Adress", adress, "PriceTypeID", "1", "PhotoDir", "ph" + id);
        row("PlanVisitov", "TorgTochka", id, "Comentar", adress);
    }

    static PlanVisitov plan() {
        return Robolectric.buildActivity(PlanVisitov.class).setup().get();
    }

    @Test
    public void outletsWithTodaysDocumentsShowGreen() {
        // Only documents dated today that hold lines move an outlet's text from text1a to text1b:
        // A has an order line and B a payment line today, D's order is from yesterday and C has
        // none.
        outlet("A", "A order today");
        outlet("B", "B payment today");
        outlet("C", "C nothing");
        outlet("D", "D order yesterday");
        long a = row("Schet", "KontragentID", "A", "DocDateFilter", today(0));
        row("Schet_Nomenklatura", "SchetID", a, "Summa", "10", "SummaUpr", "0");
        long b = row("Schet", "KontragentID", "B", "DocDateFilter", today(0));
        row("Schet_Pay", "SchetID", b, "Summa", "5");
        long d = row("Schet", "KontragentID", "D", "DocDateFilter", today(-1));
        row("Schet_Nomenklatura", "SchetID", d, "Summa", "10", "SummaUpr", "0");

        PlanVisitov plan = plan();
        assertEquals(Arrays.asList("", "", "C nothing", "D order yesterday"), texts(plan, R.id.text1a));
        assertEquals(Arrays.asList("A order today", "B payment today", "", ""), texts(plan, R.id.text1b));
    }

    /**
     * Gives the document's type and outlet as a one-item list string such as [1 A]; an id of -1
     * finds no row and gives [].
     */
    static String doc(Intent i) {
        return col("select DocType || ' ' || KontragentID from Schet where _id=?", String.valueOf(i.getIntExtra("Id_Doc", -1))).toString();
    }

    @Test
    public void outletMenuOpensTheOutletsScreens() {
        outlet("A", "вул. Садова 1");
        row("TorgTochkiInfo", "TorgTochka_ID", "A", "InfoIndex", "1", "InfoProperty", "Телефон", "InfoValue", "555");
        // MaxCount 1 lets one order through; once that order holds a line, the next order request
        // asks for a password on the keypad.
        row("Const", "_id", "MaxCount", "Value", "1");
        PlanVisitov plan = plan();

        menu(plan, 0, 1); // Нове замовлення
        Intent order = started(plan, DocData.class);
        assertEquals("[1 A]", doc(order));
        row("Schet_Nomenklatura", "SchetID", order.getIntExtra("Id_Doc", -1), "Summa", "10", "SummaUpr", "0");

        menu(plan, 0, 1); // MaxCount reached: the order password
        Intent keys = started(plan, Keys.class);
        assertEquals("Пароль замовлення!", keys.getStringExtra("Descr"));
        // A wrong password starts nothing; the value GetPasswordForZakaz(1) returns opens another
        // type-1 order for A.
        shadowOf(plan).receiveResult(keys, Activity.RESULT_OK, new Intent().putExtra("mytext", "1"));
        assertNull(shadowOf(plan).getNextStartedActivity());
        shadowOf(plan).receiveResult(keys, Activity.RESULT_OK, new Intent().putExtra("mytext", FileTransfer.GetPasswordForZakaz(1)));
        assertEquals("[1 A]", doc(started(plan, DocData.class)));

        menu(plan, 0, 4); // Нове повернення
        Intent ret = started(plan, DocDataReturn.class);
        // A return is a type-4 document for A, and it also carries the outlet as id_TT.
        assertEquals("[4 A]", doc(ret));
        assertEquals("A", ret.getStringExtra("id_TT"));

        menu(plan, 0, 3); // Новий сторчек
        Intent check = started(plan, StoreCheckTemplates.class);
        assertEquals("A", check.getStringExtra("id_TT"));
        assertEquals(1, check.getIntExtra("ID_Pocket", 0));

        menu(plan, 0, 5); // Документи торгової точки
        Intent docs = started(plan, AllDocuments.class);
        assertEquals("A", docs.getStringExtra("Id_TT"));
        // AllDocs false limits the document list to outlet A.
        assertFalse(docs.getBooleanExtra("AllDocs", true));

        menu(plan, 0, 6); // Властивості торгової точки
        TorgTochkiInfo info = Robolectric.buildActivity(TorgTochkiInfo.class, started(plan, TorgTochkiInfo.class)).setup().get();
        assertEquals(Arrays.asList("Телефон"), texts(info, R.id.text2));
        assertEquals(Arrays.asList("555"), texts(info, R.id.text3));
        // Нове фото: CapturePhotoTest
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void orderWaitsForPhotosNearnessPaymentsAndBlock() {
        outlet("A", "вул. Садова 1");
        db().execSQL("update TorgTochkiKontragenta set Latitude='50.0', Longitude='30.0', Block='Так', DebtAttention='Борг 500'");
        row("PhotoType", "PhotoTypeID", "1", "PhotoTypeName", "Вітрина");
        // The outlet sits at 50.0, 30.0 and the last fix at 50.01, 30.0, about 1.1 km north, since
        // 0.01 degree of latitude is roughly 1.1 km.
        row("Const", "_id", "LastLatitude", "Value", "50.01");
        row("Const", "_id", "LastLongitude", "Value", "30.0");
        row("PaymentFailures", "Name", "Немає грошей");
        row("TorgTochkiMoney", "TorgTochka_ID", "A", "DocType", "ПРН", "DocNumber", "PH-7", "Personal", "true", "Summa", "100");
        PlanVisitov plan = plan();

        // The order gates fire in this order: a photo of each type taken today, distance to the
        // outlet within 300 m, payment of personal debts, then the supervisor block.
        menu(plan, 0, 1);
        assertEquals("Сделайте фото: Вітрина", ShadowToast.getTextOfLatestToast());
        row("Photos", "PhotoTypeID", "1", "TorgTochka_ID", "A", "Date", today(0));
        menu(plan, 0, 1);
        assertEquals("Ваша відстань до ТТ перевищує 300 м!", alert());
        // At 50.001 the fix is about 110 m away, inside the 300 m limit.
        db().execSQL("update Const set Value='50.001' where _id='LastLatitude'");
        menu(plan, 0, 1);
        assertEquals("Зробіть оплати по PH: PH-7", ShadowToast.getTextOfLatestToast());
        // A type-3 document that pays all 100 of PH-7 clears the debt gate.
        long pay = row("Schet", "DocType", "3", "KontragentID", "A", "DocDateFilter", today(0));
        row("Schet_Pay", "SchetID", pay, "DocNumber", "PH-7", "Summa", "100");
        menu(plan, 0, 1);
        assertEquals("Торгова точка заблокована супервайзером!", alert());
        // The blocked refusal creates no order, so the payment document is the only Schet row.
        assertEquals(Arrays.asList("3"), col("select DocType from Schet"));

        // AlloveBlocked lets the blocked outlet order anyway; the block text travels as the
        // Message extra and the outlet's DebtAttention shows in a custom toast view.
        row("Const", "_id", "AlloveBlocked", "Value", "true");
        menu(plan, 0, 1);
        Intent order = started(plan, DocData.class);
        assertEquals("[1 A]", doc(order));
        assertEquals("Торгова точка заблокована супервайзером!", order.getStringExtra("Message"));
        android.widget.TextView attention = (android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast);
        assertEquals("Борг 500", attention.getText().toString());
    }
}
