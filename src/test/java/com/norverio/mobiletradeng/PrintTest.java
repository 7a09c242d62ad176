/*
 * Prints a seeded two-line order through the Print screen. The screen requests the Bluetooth
 * connect permission and lists bonded devices once it is granted. A tap saves the chosen device to
 * jpos.cfg in the app's files directory, and the print button writes the receipt to a per-device
 * file in windows-1251. The seeded prices and counts let every figure on the receipt be checked by
 * hand.
 */
package com.norverio.mobiletradeng;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printing an order's receipt on a paired Bluetooth printer (the vendor SDK stand-in writes to a file). */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    /**
     * SchetID 1 and Id_Doc 1 assume the order is the first Schet row written, with _id 1.
     */
    @Test
    public void printsOrderOnChosenPrinter() throws Exception {
        SQLiteDatabase db = DataAdapter.ConnectDataBase(MyApp.context).getWritableDatabase();
        SettingsTest.put(db, "Schet", "DocNumber", "Замовлення №  1", "DocType", 1);
        SettingsTest.put(db, "Schet_Nomenklatura", "SchetID", 1, "NomenklaturaName", "Чай зелений", "Kolichestvo", 3,
                "KolichestvoUpr", 0, "Cena", 10, "CenaWithDiscount", 9, "Summa", "27", "SummaUpr", "0");
        SettingsTest.put(db, "Schet_Nomenklatura", "SchetID", 1, "NomenklaturaName", "Кава", "Kolichestvo", 0,
                "KolichestvoUpr", 2, "Cena", 10, "CenaWithDiscount", 10, "Summa", "0", "SummaUpr", "20");
        SettingsTest.put(db, "Const", "_id", "UserName", "Value", "Іван Петренко");

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(printer).setName("SPP-R200III");
        // The device is registered only as bonded, and the list shows its name with the address in
        // brackets.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        // The order's line menu starts Print this way (DocDataSelected, item 7).
        Intent intent = new Intent(MyApp.context, Print.class).putExtra("Id_Doc", Integer.valueOf(1));
        Print print = Robolectric.buildActivity(Print.class, intent).setup().get();
        // it asks for BLUETOOTH_CONNECT and lists the printers once the rep allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(print).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The permission is granted in the shadow application and the result callback is called by
        // hand, as the system would deliver it; settle() lets the device list fill.
        print.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Seed.settle();
        ListView devices = print.findViewById(R.id.listViewPairedDevices);
        assertEquals("SPP-R200III (00:11:22:33:AA:BB)", devices.getAdapter().getItem(0).toString());
        shadowOf(devices).performItemClick(0);
        File files = MyApp.context.getFilesDir();
        // The config file holds the device name and address separated by a space, followed by a
        // newline.
        assertEquals("SPP-R200III 00:11:22:33:AA:BB\n", new String(Files.readAllBytes(new File(files, "jpos.cfg").toPath()), "UTF-8"));

        SettingsTest.click(print, "Друк");
        // The receipt file is named after the address with its colons turned into underscores.
        String receipt = new String(Files.readAllBytes(new File(files, "printer_00_11_22_33_AA_BB.txt").toPath()),
                Charset.forName("windows-1251"));
        assertTrue(receipt, receipt.contains("Замовлення №  1\n"));
        // Units are Kolichestvo plus KolichestvoUpr (3, and 0 + 2), the price is CenaWithDiscount
        // and the line sum is Summa plus SummaUpr (27 and 20). Totals: 3 + 2 = 5 units; at list
        // price 3 × 10 + 2 × 10 = 50.00; 27 + 20 = 47.00; discount 50.00 − 47.00 = 3.00. The grand
        // total sits between escape sequences, and the UserName constant follows the issuer label
        // with its Cyrillic capital І printed as Latin I.
        assertTrue(receipt, receipt.contains(""
                + "_______________________________________________\n"
                + "Чай зелений\n"
                + " x3 шт.              9.00 грн.          27 грн.\n"
                + "Кава\n"
                + " x2 шт.             10.00 грн.          20 грн.\n"
                + "_______________________________________________\n"
                + "               Загальна кiлькiсть:        5 шт.\n"
                + "               Сума без знижки:      50.00 грн.\n"
                + "               Знижка:                3.00 грн.\n"
                + "\u001b|bC               Загальна сума:        47.00 грн.\n"
                + "\u001b|N\n"
                + "Виписав: Iван Петренко\n"
                + "                                ________________\n"));
    }
}
