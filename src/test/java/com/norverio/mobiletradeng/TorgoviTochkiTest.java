/*
 * Walks the path from the visit plan to the outlet list: the plan starts TorgoviTochki, whose
 * group filter round-trips through TorgTochkiGroups and whose search narrows the addresses, and a
 * tapped outlet goes into PlanVisitov. The group helper replays the activity-result handshake by
 * hand, building the group screen from the intent the list started and feeding its result code and
 * intent back to the list.
 */
package com.norverio.mobiletradeng;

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

/** Adding an outlet to the visit plan: the outlet list, its group filter and address search. */
@RunWith(RobolectricTestRunner.class)
public class TorgoviTochkiTest {

    /** Picks a group on TorgTochkiGroups (row, or -1 for "Всі точки") and hands it back to the list. */
    static void group(TorgoviTochki list, int row) {
        // Click handlers are called directly with a null View.
        list.onChangeGroups(null);
        Intent request = started(list, TorgTochkiGroups.class);
        TorgTochkiGroups groups = Robolectric.buildActivity(TorgTochkiGroups.class, request).setup().get();
        if (row < 0) groups.onShowAllTT(null); else tap(groups, row);
        assertTrue(groups.isFinishing());
        // The same request intent must be passed back so Robolectric can match it to the request
        // code the list used.
        shadowOf(list).receiveResult(request, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
    }

    @Test
    public void newOutletIsFilteredAndAddedToThePlanOnce() {
        // Info is the outlet's group: outlets 1 and 3 share "Понеділок".
        row("TorgTochkiKontragenta", "_id", "1", "Adress", "вул. Лісова 12", "Info", "Понеділок");
        row("TorgTochkiKontragenta", "_id", "2", "Adress", "вул. Лісова 7", "Info", "Вівторок");
        row("TorgTochkiKontragenta", "_id", "3", "Adress", "пр. Миру 12", "Info", "Понеділок");
        PlanVisitov plan = Robolectric.buildActivity(PlanVisitov.class).setup().get();
        plan.onTextView_NewTT(null);
        Intent open = started(plan, TorgoviTochki.class);
        TorgoviTochki list = Robolectric.buildActivity(TorgoviTochki.class, open).setup().get();
        assertEquals(Arrays.asList("вул. Лісова 12", "вул. Лісова 7", "пр. Миру 12"), texts(list, R.id.text1));

        group(list, 0);
        assertEquals("Понеділок", ((EditText) list.findViewById(R.id.GroupsEditText)).getText().toString());
        assertEquals(Arrays.asList("вул. Лісова 12", "пр. Миру 12"), texts(list, R.id.text1));
        ((EditText) list.findViewById(R.id.SearchТТEditText)).setText("  12 Лісова");
        // Words match in any order and leading spaces are ignored: of the Понеділок outlets only
        // "вул. Лісова 12" holds both "12" and "Лісова".
        list.onSearchTT(null);
        assertEquals(Arrays.asList("вул. Лісова 12"), texts(list, R.id.text1));
        // Choosing all groups keeps the search text, so the list still shows one outlet.
        group(list, -1);
        assertEquals(Arrays.asList("вул. Лісова 12"), texts(list, R.id.text1));
        ((EditText) list.findViewById(R.id.SearchТТEditText)).setText("");
        list.onSearchTT(null);
        assertEquals(3, texts(list, R.id.text1).size());

        tap(list, 2);
        assertTrue(list.isFinishing());
        TorgoviTochki again = Robolectric.buildActivity(TorgoviTochki.class, open).setup().get();
        // Tapping outlet 3 a second time from a fresh list must not add a second plan row.
        tap(again, 2);
        // Exactly one row: TorgTochka 3 with its address as Comentar.
        assertEquals(Arrays.asList("3 пр. Миру 12"), col("select TorgTochka || ' ' || Comentar from PlanVisitov"));
        assertEquals(Arrays.asList("пр. Миру 12"), texts(Robolectric.buildActivity(PlanVisitov.class).setup().get(), R.id.text1a));
    }
}
