/*
 * Tests the admin and user settings screens, reached from MainActivity's settings button through
 * the Password keypad. Password 4826 opens Settings and 1 opens Settings_user. The helpers find
 * views by their visible text, run each keypad screen and pass its result back to the screen that
 * started it, choose menu items and dates, and read saved values back from the Const table.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Admin and user settings, opened from the start screen through the password keypad. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Clicks the first label or button of the screen showing this text, as a user would. */
    static void click(Activity a, String label) {
        // The label is the assertion message, so a click that no listener handled names the text
        // that was tapped.
        assertTrue(label, find(a.getWindow().getDecorView(), label).performClick());
        // Idling the main looper runs the work the click posted before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(Activity a, String label) {
        return find(a.getWindow().getDecorView(), label) != null;
    }

    /**
     * Walks the tree depth first and returns the first match in child order; buttons are TextViews
     * and can match, while EditTexts are skipped so typed text is never taken for a label.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().equals(label)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Pairs alternate column name and value, and each value is stored as its String.valueOf text.
     */
    static void put(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        db.insertOrThrow(table, null, cv);
    }

    static String konst(String id) {
        Cursor c = DataAdapter.ConnectDataBase(MyApp.context).getReadableDatabase()
                .rawQuery("select Value from Const where _id=?", new String[]{id});
        // Gives null when Const has no row with this id.
        return c.moveToFirst() ? c.getString(0) : null;
    }

    /** MainActivity's Settings button: the password keypad, then the screen the password opens. */
    private <T extends Activity> T open(String password, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "Налаштування");
        // Splitting on "" gives one string per character, so "4826" becomes the key labels 4, 8, 2
        // and 6, each clicked in turn.
        keypad(main, Password.class, password.split(""));
        // After the password result, MainActivity starts the next screen with a plain start, not
        // one for a result.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Runs the keypad screen that `from` started, presses the keys and OK, and hands its result back. */
    static void keypad(Activity from, Class<? extends Activity> pad, String... keys) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(pad.getName(), intent.getComponent().getClassName());
        Activity k = Robolectric.buildActivity(pad, intent).setup().get();
        for (String key : keys) click(k, key);
        click(k, "OK");
        // The original intent goes back with the pad's result code and data, so the receiving
        // screen's onActivityResult sees its own request.
        shadowOf(from).receiveResult(intent, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
    }

    /** Opens a field's menu (its onClick) and picks the item at pos, after the menu's own preselection. */
    static void choose(Activity a, int field, int spinner, int pos) {
        a.findViewById(field).performClick();
        // Lets the menu's own selection run first, so the following setSelection is the last one
        // the screen handles.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickDate(Activity a, int year, int month, int day) {
        a.findViewById(R.id.DateEditText).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in Calendar: (2027, 2, 5) is saved as 2027-03-05 and (2027,
        // 0, 9) as 2027-01-09.
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the screen, which closes it, and checks the Const rows (id, value pairs). */
    private static void saved(Activity s, String... rows) {
        click(s, "Зберегти");
        assertTrue(s.isFinishing());
        // Rows alternate Const id and expected value; each id is the message of its own check.
        for (int i = 0; i < rows.length; i += 2) assertEquals(rows[i], rows[i + 1], konst(rows[i]));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void adminSettingsShowChangeAndSave() {
        // The IMEI field shows this device id, as the first assertion on the screen expects.
        Secure.putString(MyApp.context.getContentResolver(), Secure.ANDROID_ID, "dev42");
        SQLiteDatabase db = DataAdapter.ConnectDataBase(MyApp.context).getWritableDatabase();
        put(db, "Const", "_id", "UserName", "Value", "Петро");
        // One order with one line, so the delete button's effect can be seen as two empty tables.
        put(db, "Schet", "DocNumber", "1", "DocType", 1);
        put(db, "Schet_Nomenklatura", "SchetID", 1, "NomenklaturaName", "Чай");

        Settings s = open("4826", Settings.class);
        assertEquals("dev42", text(s, R.id.IMEIEditText));
        assertEquals("Петро", text(s, R.id.UserNameEditText));
        // These values show even though no Const rows were seeded for them.
        assertEquals("60", text(s, R.id.KeepDocsEditText));
        assertEquals("13002", text(s, R.id.ServerPortEditText));
        assertEquals("Планшет", text(s, R.id.ScreenTypeEditText));
        assertEquals("UTF-8", text(s, R.id.CodePageTypeEditText));
        assertEquals(s.getString(R.string.FileTransfer), text(s, R.id.ConnectionTypeEditText));
        assertEquals(View.VISIBLE, s.findViewById(R.id.Connection12).getVisibility());
        // With the file-transfer connection type only the Connection12 group shows; picking item 1
        // (FTP-server) swaps the two groups.
        assertEquals(View.GONE, s.findViewById(R.id.Connection22).getVisibility());

        assertEquals("1", text(s, R.id.UserIDEditText));
        s.findViewById(R.id.UserIDEditText).performClick();
        keypad(s, Keys.class, "7");
        s.findViewById(R.id.MinSumEditText).performClick();
        // Keys 2, 5 and 0 on the keypad become a MinSum of 250.
        keypad(s, Keys.class, "2", "5", "0");

        choose(s, R.id.ScreenTypeEditText, R.id.Spinner01, 1);
        choose(s, R.id.ConnectionTypeEditText, R.id.Spinner02, 1);
        assertEquals(View.GONE, s.findViewById(R.id.Connection12).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.Connection22).getVisibility());
        choose(s, R.id.CodePageTypeEditText, R.id.Spinner03, 1);
        pickDate(s, 2027, 2, 5);
        ((CheckBox) s.findViewById(R.id.AskPrice)).setChecked(true);

        click(s, "Видалити всі замовлення");
        assertEquals("Замовлення видалено!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.rawQuery("select * from Schet", null).getCount());
        assertEquals(0, db.rawQuery("select * from Schet_Nomenklatura", null).getCount());

        // KeepDocs keeps its shown value of 60, and the Password row ends up as 4826, the password
        // typed at the start.
        saved(s, "UserID", "7", "MinSum", "250", "KeepDocs", "60", "UserName", "Петро", "ScreenType", "Смартфон",
                "ConnectionType", "FTP-server", "CodePageType", "windows-1251", "ActiveDate", "2027-03-05",
                "AskPrice", "true", "Password", "4826");
    }

    @Test
    public void userSettingsSave() {
        SQLiteDatabase db = DataAdapter.ConnectDataBase(MyApp.context).getWritableDatabase();
        // Each id gets a blank Const row except ActiveDate, whose date the screen must show on
        // opening.
        for (String id : new String[]{"UserID", "UserName", "ScreenType", "PayNowTypeOrder", "OrderNomenklaturaByCode",
                "StocksWithoutSales", "HideWithoutStocks", "ActiveDate"})
            put(db, "Const", "_id", id, "Value", id.equals("ActiveDate") ? "2026-05-04" : "");

        Settings_user s = open("1", Settings_user.class);
        // Password 1 still opens the user settings, but only after a toast saying the user is not
        // an administrator.
        assertEquals("Ви не адміністратор!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("2026-05-04", text(s, R.id.DateEditText));
        ((EditText) s.findViewById(R.id.UserIDEditText)).setText("12");
        ((EditText) s.findViewById(R.id.UserNameEditText)).setText("Олена");
        ((CheckBox) s.findViewById(R.id.PayNowTypeOrder)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.HideWithoutStocks)).setChecked(true);
        choose(s, R.id.ScreenTypeEditText, R.id.Spinner01, 1);
        pickDate(s, 2027, 0, 9);

        // OrderNomenklaturaByCode was seeded blank and never ticked, yet saving writes "false" for
        // it.
        saved(s, "UserID", "12", "UserName", "Олена", "PayNowTypeOrder", "true", "OrderNomenklaturaByCode", "false",
                "HideWithoutStocks", "true", "ScreenType", "Смартфон", "ActiveDate", "2027-01-09");
    }
}
