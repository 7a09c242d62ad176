package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** Test data in the app's own database, and the taps a rep makes on list screens. */
public class Seed {
    public static SQLiteDatabase db() {
        return DataAdapter.ConnectDataBase(MyApp.context).getWritableDatabase();
    }

    /** Inserts one row: row("Const", "_id", "UserID", "Value", "1"). */
    public static long row(String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return db().insertOrThrow(table, null, cv);
    }

    /** The first column of a query, one string per row. */
    public static List<String> col(String sql, String... args) {
        List<String> out = new ArrayList<String>();
        Cursor c = db().rawQuery(sql, args);
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }

    public static String today(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The text of view id in every row of a list screen. */
    public static List<String> texts(Activity a, int id) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    public static void tap(Activity a, int row) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        View v = list.getAdapter().getView(row, null, list);
        list.performItemClick(v, row, list.getItemIdAtPosition(row));
        settle();
    }

    /** Taps a row, then picks an entry of the Spinner01 menu that the tap opens. */
    public static void menu(Activity a, int row, int item) {
        tap(a, row);
        ((Spinner) a.findViewById(R.id.Spinner01)).setSelection(item);
        settle();
    }

    /** What the screen started (for a result or not), and a check of its class. */
    public static Intent started(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(cls.getName()))
            throw new AssertionError("expected " + cls.getSimpleName() + ", got " + i);
        return i;
    }
}
