package com.norverio.mobiletradeng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test data in the app's own database, the taps a rep makes on list screens, and the hand-over between a screen and the one it opens for a result. */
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

    /** The first row of a query, its columns joined by "|". */
    public static String firstRow(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        StringBuilder s = new StringBuilder();
        if (c.moveToFirst()) for (int i = 0; i < c.getColumnCount(); i++) s.append(i == 0 ? "" : "|").append(c.getString(i));
        c.close();
        return s.toString();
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

    /** Checks that the screen started the class and runs the started screen. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** One column of one row, as text. */
    public static String value(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = db().rawQuery(sql, a)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Outlet TT1 (price type P1, warehouse W1, focus list F1); groups Напої (Сік) and Продукти (Молоко in focus, 12 a pack,
     * and Хліб, stock 5, 2 a pack); a 10 % discount for TT1 on the group Продукти.
     */
    public static void shop() {
        row("Const", "_id", "UnUseGPS", "Value", "true");
        row("Project_PriceType", "_id", "P1", "Name", "Роздріб");
        row("Project_PriceType", "_id", "P2", "Name", "Опт");
        row("Warehouses", "_id", "W1", "Name", "Основний");
        row("Warehouses", "_id", "W2", "Name", "Резервний");
        row("TorgTochkiKontragenta", "_id", "TT1", "Adress", "вул. Садова 1", "PriceTypeID", "P1", "FocusInfoID", "F1", "NewClient", 0);
        row("Nomenklatura", "_id", "G1", "Name", "Продукти", "RoditelID", "0", "EtoPapka", "true");
        row("Nomenklatura", "_id", "G2", "Name", "Напої", "RoditelID", "0", "EtoPapka", "true");
        goods("N1", "Молоко", "G1", 100, 12, "30", 3);
        goods("N2", "Хліб", "G1", 5, 2, "12.5", 2);
        goods("N3", "Сік", "G2", 50, 6, "40", 1);
        row("SalesPriority", "NomenklaturaID", "N1", "FocusInfoID", "F1", "FocusInfo", "Фокус");
        row("DinamicDiscount", "TorgTochkaID", "TT1", "NomenklaturaID", "G1", "PriceTypeID", "0", "Priority", 1, "Discount", 10);
    }

    public static void goods(String id, String name, String group, int stock, int pack, String price, int order) {
        row("Nomenklatura", "_id", id, "Name", name, "RoditelID", group, "EtoPapka", "false", "Ostatok", stock,
                "Fasovka", pack, "VAT", "20", "OrderByID", order, "ShtrihCod", "482" + order, "PhotoName", "photo_" + id);
        row("Prices", "NomenklaturaID", id, "PriceTypeID", "P1", "PriceValue", price);
    }

    /** A new order for the outlet made the way the visit plan makes it; returns its id. */
    public static int order(String outlet) {
        DataAdapter.NewOrder(DataAdapter.ConnectDataBase(MyApp.context), outlet, true);
        return Integer.parseInt(value("select max(_id) from Schet"));
    }

    /** A line as the goods tab writes it. */
    public static long line(int doc, String id, String name, double qty, double qtyU, double price, double discount) {
        double k = price * (1 - discount / 100);
        return row("Schet_Nomenklatura", "SchetID", doc, "NomenklaturaID", id, "NomenklaturaName", name, "Kolichestvo", qty,
                "KolichestvoUpr", qtyU, "Cena", price, "Discount", discount, "CenaWithDiscount", money(k), "Summa", money(qty * k),
                "SummaUpr", money(qtyU * k), "SummaAll", money((qty + qtyU) * k), "VAT", "20", "SummaVatZero", 0, "Valid", "1");
    }

    public static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    /** Builds the screen that {@code from} started for a result. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Hands the result of {@code opened} back to {@code from}. */
    public static void back(Activity from, Activity opened) {
        shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Types {@code text} on the keypad {@code from} opened and presses OK; the keypad is returned (still open if it refused). */
    public static <T extends Activity> T type(Activity from, Class<T> keypad, String text) {
        T keys = open(from, keypad);
        ((EditText) keys.findViewById(R.id.KeysEditText)).setText(text);
        keys.findViewById(R.id.PressOK).performClick();
        if (keys.isFinishing()) back(from, keys);
        return keys;
    }

    /** A column of a list screen's rows, joined with ";". */
    public static String column(ListAdapter list, String name) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor c = (Cursor) list.getItem(i);
            s.append(i > 0 ? ";" : "").append(c.getString(c.getColumnIndexOrThrow(name)));
        }
        return s.toString();
    }

    /** Takes the only document the editor's "fill by document" list offers. */
    public static void fillFromDocument(Activity editor) {
        Documents docs = open(editor, Documents.class);
        assertEquals(1, docs.getListAdapter().getCount());
        tap(docs.getListView(), 0);
        back(editor, docs);
    }

    /** Long-presses row {@code position} of a laid-out list; returns the items of the context menu the screen builds. */
    public static ListView longPress(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Picks {@code item} from a menu's items. */
    public static void pick(ListView items, String item) {
        for (int i = 0; i < items.getCount(); i++)
            if (item.equals(items.getItemAtPosition(i).toString())) items.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the dialog shown last. */
    public static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the roots FileProvider kept from an earlier test, whose files dir was another. */
    public static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Taps row {@code position} of a list screen. */
    public static void tap(ListView list, int position) {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }
}
