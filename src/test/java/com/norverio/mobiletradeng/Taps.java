package com.norverio.mobiletradeng;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the app's database, seeding rows, and tapping screens the way a user does. */
public class Taps {
    public static SQLiteDatabase db() {
        return DataAdapter.ConnectDataBase(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Inserts one row given as column, value, column, value ... */
    public static void insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        db().insertOrThrow(table, null, values);
    }

    /** The first row of a query, its columns joined by "|". */
    public static String row(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        StringBuilder s = new StringBuilder();
        if (c.moveToFirst()) for (int i = 0; i < c.getColumnCount(); i++) s.append(i == 0 ? "" : "|").append(c.getString(i));
        c.close();
        return s.toString();
    }

    /** Taps the list row at the position. */
    public static void tapRow(ListActivity activity, int position) {
        ListView list = activity.getListView();
        View view = list.getAdapter().getView(position, null, list);
        list.performItemClick(view, position, list.getAdapter().getItemId(position));
    }

    /** Text of the view with the id inside the list row at the position. */
    public static String rowText(ListActivity activity, int position, int id) {
        ListView list = activity.getListView();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the view that shows the label. */
    public static void tap(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Picks the item of the screen's Spinner01 menu, as a tap in its opened list does. */
    public static void pick(Activity activity, int position) {
        Spinner menu = (Spinner) activity.findViewById(R.id.Spinner01);
        shadowOf(Looper.getMainLooper()).idle();
        menu.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that the screen started the class and runs the started screen. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the result that the finished screen set back to the screen that started it. */
    public static void answer(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
