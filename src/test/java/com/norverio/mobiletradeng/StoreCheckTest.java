/*
 * Drives the store-check screens under Robolectric against rows seeded straight into the app
 * database. The first test goes from the outlet's template list to a new document, enters a
 * quantity through the Keys pad, then comments, marks and closes it, checking the Schet rows after
 * each step. The second opens an already sent document (DocState 2) and checks that taps, saving a
 * comment, marking and the pause/stop lifecycle leave it unchanged. Tab contents are built as
 * separate activities from the intents the TabHost specs hold, and results of started screens are
 * handed back by the Seed helpers.
 */
package com.norverio.mobiletradeng;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreCheckTest {
    @Test
    public void storeCheckFromTemplateCountedCommentedDeletedAndClosed() {
        row("Project_PriceType", "_id", "P1", "Name", "Роздріб");
        row("TorgTochkiKontragenta", "_id", "TT1", "Adress", "Київ, Хрещатик 1", "PriceTypeID", "P1");
        // Two templates are seeded so the count of 2 below proves both are listed, while only
        // SC1's two items (N1, N2) should reach the document.
        row("StoreCheckTemplate", "Name", "Напої", "DocNumber", "SC1");
        row("StoreCheckTemplate", "Name", "Соки", "DocNumber", "SC2");
        row("StoreCheckTemplate_Nomenklatura", "StoreCheckTemplateID", "SC1", "NomenklaturaID", "N1", "NomenklaturaName", "Вода 0,5");
        row("StoreCheckTemplate_Nomenklatura", "StoreCheckTemplateID", "SC1", "NomenklaturaID", "N2", "NomenklaturaName", "Квас 1л");
        row("StoreCheckTemplate_Nomenklatura", "StoreCheckTemplateID", "SC2", "NomenklaturaID", "N3", "NomenklaturaName", "Сік");

        // the newest document was deleted, so the next one gets a higher id than last _id + 1
        db().delete("Schet", "_id=?", new String[]{String.valueOf(row("Schet", "DocType", 1))});
        // the outlet menu of the visit plan starts the templates so
        StoreCheckTemplates templates = Robolectric.buildActivity(StoreCheckTemplates.class, new Intent()
                .putExtra("id_TT", "TT1").putExtra("FromDoc", false).putExtra("ID_Pocket", 0)).setup().get();
        assertEquals(2, templates.getListAdapter().getCount());
        assertEquals("Напої", texts(templates, R.id.text4).get(0));
        // Row 0 is "Напої", the template with DocNumber SC1.
        tap(templates, 0);

        DocDataStoreCheck doc = next(templates, DocDataStoreCheck.class);
        String id = String.valueOf(doc.getIntent().getIntExtra("Id_Doc", 0));
        // The new document has DocType 2, the outlet as KontragentID, the template's DocNumber in
        // OrderNum and DocState 0.
        assertEquals("2|TT1|SC1|0", firstRow("select DocType, KontragentID, OrderNum, DocState from Schet where _id=?", id));
        // The document opens on tab index 1, the goods tab, not on the first one.
        assertEquals(1, doc.getTabHost().getCurrentTab());
        assertEquals("[Основні, Товари]", Tabs.labels(doc.getTabHost()).toString());
        // startsWith because the outlet field holds the address followed by a newline and further
        // text.
        assertTrue(((EditText) doc.findViewById(R.id.TT_NAME)).getText().toString().startsWith("Київ, Хрещатик 1\n"));

        // The goods tab is started from the intent kept in spec 1, so it runs as its own activity
        // next to the document.
        DocDataSelected_StoreCheck goods = Robolectric.buildActivity(DocDataSelected_StoreCheck.class, Tabs.intent(doc.getTabHost(), 1)).setup().get();
        // Only SC1's two items are listed; SC2's "Сік" is left out.
        assertEquals(2, goods.getListAdapter().getCount());
        assertEquals("Квас 1л", texts(goods, R.id.text1).get(1));
        tap(goods, 1);
        Keys keys = next(goods, Keys.class);
        // Keys "1" then "2" then "OK" enter the quantity 12 for row 1, "Квас 1л".
        tap(keys, "1");
        tap(keys, "2");
        tap(keys, "OK");
        // Returning the pad's result is what makes the goods screen write the quantity to the
        // database and refresh its row.
        back(goods, keys);
        assertEquals("12", firstRow("select KolichestvoUpr from Schet_Nomenklatura where SchetID=? and NomenklaturaID='N2'", id));
        assertEquals("12", texts(goods, R.id.text2).get(1));
        // With 12 units entered, one total shows 12.00 and the other stays 0.00; both are pinned
        // as formatted text.
        assertEquals("12.00", ((EditText) goods.findViewById(R.id.PaySummaWithoutEditText)).getText().toString());
        assertEquals("0.00", ((EditText) goods.findViewById(R.id.PaySummaEditText)).getText().toString());

        ((EditText) doc.findViewById(R.id.CommentEditText)).setText("Полиця порожня");
        // The comment typed before marking and closing must be written to Schet when the document
        // closes.
        tap(doc, "Видалений");
        tap(doc, "Закрити документ");
        assertTrue(doc.isFinishing());
        // After "Видалений" and closing, DocState is 1 and the typed comment is stored.
        assertEquals("1|Полиця порожня", firstRow("select DocState, Comment from Schet where _id=?", id));
    }

    @Test
    public void sentStoreCheckKeepsItsLinesCommentAndState() {
        row("TorgTochkiKontragenta", "_id", "TT1", "Adress", "Київ", "PriceTypeID", "P1");
        // A document with DocState 2 and comment "Було", opened below by its _id alone.
        row("Schet", "_id", 7, "DocType", 2, "DocState", 2, "KontragentID", "TT1", "Comment", "Було", "PriceTypeID", "P1", "WarehouseID", "0");
        row("Schet_Nomenklatura", "SchetID", 7, "NomenklaturaName", "Вода", "Kolichestvo", 0, "KolichestvoUpr", 3, "Summa", 0, "SummaUpr", 0, "Valid", "0");

        // The controller is kept so the document can later be paused and stopped, covering any
        // saving done in those callbacks.
        ActivityController<DocDataStoreCheck> controller = Robolectric.buildActivity(DocDataStoreCheck.class, new Intent().putExtra("Id_Doc", 7)).setup();
        DocDataStoreCheck doc = controller.get();
        DocDataSelected_StoreCheck goods = Robolectric.buildActivity(DocDataSelected_StoreCheck.class, Tabs.intent(doc.getTabHost(), 1)).setup().get();
        tap(goods, 0);
        // On a document with DocState 2 a tap on a line starts no Keys pad.
        assertNull(shadowOf(goods).getNextStartedActivity());

        ((EditText) doc.findViewById(R.id.CommentEditText)).setText("Нове");
        tap(doc, "Зберегти коментар");
        tap(doc, "Видалений");
        controller.pause().stop();
        // Saving the comment, marking and pause/stop all leave DocState 2 and the old comment in
        // place.
        assertEquals("2|Було", firstRow("select DocState, Comment from Schet where _id=7"));
    }
}
