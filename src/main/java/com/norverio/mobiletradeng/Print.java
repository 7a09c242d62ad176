/*
 * Lets the user pick a paired Bluetooth device, registers it as the only entry in a
 * BXLConfigLoader configuration, and prints a receipt for one document from the local SQLite
 * database on a JavaPOS POSPrinter. onCreate fills the device list, reads the document id from the
 * launching intent and attaches this activity as the printer's error, output-complete and status
 * listener. Tapping a list row stores logicalName, which print() later opens, so a device must be
 * chosen before printing; refreshing the device list clears that choice. Printer events arrive
 * through the listener methods and become short Toast messages on the UI thread.
 */
package com.norverio.mobiletradeng;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bxl.config.editor.BXLConfigLoader;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.config.JposEntry;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * Acts as its own list, button and printer-event listener, so every callback shares the
 * posPrinter, bxlConfigLoader and logicalName fields.
 */
public class Print extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, StatusUpdateListener, OutputCompleteListener, ErrorListener {
    /**
     * Used both for the Bluetooth settings screen and for the BLUETOOTH_CONNECT permission
     * request; both results lead back to setBondedDevices().
     */
    private static final int REQUEST_CODE_BLUETOOTH = 1;
    /**
     * Document id from the "Id_Doc" intent extra; it selects the Schet row and its
     * Schet_Nomenklatura lines in print().
     */
    public Integer Id_Doc;

    /**
     * Each list row is built as name + DEVICE_ADDRESS_START + address + DEVICE_ADDRESS_END, and
     * onItemClick splits it with the same two markers, so they must stay in step.
     */
    private static final String DEVICE_ADDRESS_START = " (";
    private static final String DEVICE_ADDRESS_END = ")";

    private BXLConfigLoader bxlConfigLoader;
    private POSPrinter posPrinter;

    /**
     * Backing list of arrayAdapter; setBondedDevices clears and refills it in place, then notifies
     * the adapter.
     */
    private final ArrayList<CharSequence> bondedDevices = new ArrayList<CharSequence>();
    private EditText dataEditText;
    private Spinner escapeSequencesSpinner;
    private ArrayAdapter<CharSequence> arrayAdapter;
    /**
     * Name under which the chosen device is registered in the config; null until a row is tapped
     * and reset to null on every device refresh.
     */
    private String logicalName;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print);

        // 페어링된 디바이스 정보를 추가한다.
        setBondedDevices();

        // 디바이스 선택 리스너를 등록한다.
        arrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_single_choice, bondedDevices);
        ListView listView = (ListView) findViewById(R.id.listViewPairedDevices);
        listView.setAdapter(arrayAdapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        // Bundle.getInt returns 0 when the key is absent, so a missing extra means document 0
        // rather than an exception.
        Id_Doc = getIntent().getExtras().getInt("Id_Doc");
        // 버튼에 리스너를 등록한다.
        findViewById(R.id.buttonPrint).setOnClickListener(this);

        // 설정 파일을 준비한다.
        bxlConfigLoader = new BXLConfigLoader(this);
        // If the config file cannot be opened, newFile starts a fresh one so the later addEntry
        // and saveFile calls have a file to work on.
        try {
            bxlConfigLoader.openFile();
        } catch (Exception e) {
            e.printStackTrace();
            bxlConfigLoader.newFile();
        }

        // Listeners are registered once and stay for the activity's lifetime; onDestroy closes the
        // printer.
        posPrinter = new POSPrinter(this);
        posPrinter.addErrorListener(this);
        posPrinter.addOutputCompleteListener(this);
        posPrinter.addStatusUpdateListener(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the device if the activity ends while it is still open; a close failure is only
        // logged.
        super.onDestroy();
        try {
            posPrinter.close();
        } catch (JposException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // The result comes back in onActivityResult, which reloads the paired list so devices
            // paired in settings show up.
            startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), REQUEST_CODE_BLUETOOTH);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the Bluetooth settings request is acted on; any other request code is ignored.
        switch (requestCode) {
            case REQUEST_CODE_BLUETOOTH:
                setBondedDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Refreshes only when the first requested permission was granted; on denial the list stays
        // as it is.
        if (requestCode == REQUEST_CODE_BLUETOOTH && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setBondedDevices();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: row text "Printer (00:11:22:33:44:55)" gives productName "Printer" and portname
        // "00:11:22:33:44:55"; the first " (" and the first ")" bound the address.
        String s = ((TextView) view).getText().toString();
        String productName = s.substring(0, s.indexOf(DEVICE_ADDRESS_START));
        String portname = s.substring(s.indexOf(DEVICE_ADDRESS_START) + DEVICE_ADDRESS_START.length(), s.indexOf(DEVICE_ADDRESS_END));

        // 등록된 모든 디바이스 정보를 삭제한다.
        try {
            // Every existing entry is removed so the config holds only the device picked now; a
            // failure here is logged and the new entry is still added.
            for (JposEntry entry : bxlConfigLoader.getEntries()) {
                bxlConfigLoader.removeEntry(entry.getLogicalName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The logical name comes from the device name, not its address, so two devices mapping
            // to the same name share one logical name.
            logicalName = setProductName(productName);
            bxlConfigLoader.addEntry(logicalName, 2, logicalName, 0, portname);
            // saveFile persists the entry so that posPrinter.open(logicalName) in print() can
            // resolve it.
            bxlConfigLoader.saveFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a device name to one of five fixed names by testing them in order with indexOf; a name
     * containing none of them falls back to retVal's initial value. When that first name matches,
     * a character "I" at index 10 (the eleventh) switches the result to the same name with one
     * more "I".
     */
    private String setProductName(String productName) {
        String retVal = "SPP-R200II";
        if (productName.indexOf("SPP-R200II") < 0) {
            if (productName.indexOf("SPP-R210") < 0) {
                if (productName.indexOf("SPP-R310") < 0) {
                    if (productName.indexOf("SPP-R300") < 0) {
                        if (productName.indexOf("SPP-R400") < 0) {
                            return retVal;
                        } else {
                            retVal = "SPP-R400";
                        }
                    } else {
                        retVal = "SPP-R300";
                    }
                } else {
                    retVal = "SPP-R310";
                }
            } else {
                retVal = "SPP-R210";
            }
        } else {
            // The length check guards substring(10, 11), which would throw for names of ten
            // characters or fewer.
            if (productName.length() > 10) {
                if (productName.substring(10, 11).equals("I")) {
                    retVal = "SPP-R200III";
                }
            }
        }
        return retVal;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonPrint) {
                print();
        }
    }

    private void setBondedDevices() {
        // Clearing logicalName forces a new tap on a row after the list is rebuilt.
        logicalName = null;
        bondedDevices.clear();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // From API 31, without BLUETOOTH_CONNECT the permission is asked for and the list stays
        // empty until it is granted.
        if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_CODE_BLUETOOTH);
            return;
        }
        for (BluetoothDevice bluetoothDevice : bluetoothAdapter.getBondedDevices()) {
            // Row format matches what onItemClick parses: name, space, the address in parentheses.
            bondedDevices.add(bluetoothDevice.getName() + DEVICE_ADDRESS_START + bluetoothDevice.getAddress() + DEVICE_ADDRESS_END);
        }
        // onCreate calls this before arrayAdapter exists, hence the null check; later calls
        // refresh the visible list.
        if (arrayAdapter != null) {
            arrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Right-aligns text in exactly size characters: "%15.15s" pads on the left and cuts anything
     * past 15. Example: leftpad("12.50 грн.", 15) gives five spaces and then the 10-character
     * text. A trailing "\n" inside text counts toward the width and is the first character lost
     * when text is too long.
     */
    private String leftpad(String text, int size) {
        return String.format("%" + size + "." + size + "s", text);
    }

    /**
     * Left-aligns in exactly size characters; rightpad(" x3 шт.", 15) returns the 7-character text
     * followed by 8 spaces.
     */
    private String rightpad(String text, int size) {
        return String.format("%-" + size + "." + size + "s", text);
    }

    private void print() {
        try {

            // JavaPOS needs open, claim and enable in this order before output; claim(0) passes a
            // zero timeout. The finally block closes the printer whichever path is taken.
            posPrinter.open(logicalName);
            posPrinter.claim(0);
            posPrinter.setDeviceEnabled(true);

            posPrinter.setCharacterEncoding(1251);

            // bitmap print parameters are packed into one int
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put((byte) 2);
            buffer.put((byte) 80);
            buffer.put((byte) 1);
            buffer.put((byte) 0);

            // The logo and the three header lines are positioned inside this 600 by 200 page area
            // before pageModePrint(3) is called.
            String rect = "0,0,600,200";
            posPrinter.setPageModePrintArea(rect);
            posPrinter.setPageModePrintDirection(1);
            posPrinter.pageModePrint(1);
            posPrinter.setPageModeHorizontalPosition(30);
            posPrinter.setPageModeVerticalPosition(200);
            // A logo failure is caught on its own, so a missing image only shows a Toast and the
            // receipt continues.
            try {
                posPrinter.printBitmap(buffer.getInt(0), MyApp.context.getFilesDir() + "/MobileTrade/logo.jpg", 200, -1);
            }
            catch (JposException e) {
                e.printStackTrace();
                Toast.makeText(this, "Немає логотипу компанії!!!", Toast.LENGTH_SHORT).show();
            }

            // These stay empty when no Schet row matches Id_Doc, so the header lines then print
            // without text.
            String dateSchetStr="";
            String timeSchetStr="";
            String zakazNumberStr="";

                SQLiteDatabase db = DataAdapter.ConnectDataBase(this).getReadableDatabase();
                Cursor cursor;
                cursor = db.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
                if (cursor.moveToNext()) {
                    // Date and time are taken at the moment of printing, not from the document.
                    dateSchetStr="Дата      "+new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime());
                    timeSchetStr="Час       "+new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
                    String DocType=cursor.getString(cursor.getColumnIndexOrThrow("DocType"));
                    // DocType "1" labels the receipt as an order; any other value labels it as a
                    // return.
                    if (DocType.equals("1")) zakazNumberStr="Замовлення №  "+Id_Doc;
                    else zakazNumberStr="Повернення №  "+Id_Doc;
                }

                //Date and time
            posPrinter.setPageModeHorizontalPosition(300);
            posPrinter.setPageModeVerticalPosition(30);
            posPrinter.printNormal(2, EscapeSequence.getString(0)+dateSchetStr);

                posPrinter.setPageModeHorizontalPosition(300);
                posPrinter.setPageModeVerticalPosition(60);
                posPrinter.printNormal(2, timeSchetStr);

                posPrinter.setPageModeHorizontalPosition(300);
                posPrinter.setPageModeVerticalPosition(90);
                posPrinter.printNormal(2, zakazNumberStr);

                // Called once the header text is placed, before the item body is built and sent as
                // ordinary text.
                posPrinter.pageModePrint(3);
                // Running totals over all lines: SummPosition adds Summa + SummaUpr,
                // SummWithoutDiscountPosition adds Cena × (Kolichestvo + KolichestvoUpr),
                // ColPositionSumm adds both quantities.
                Float SummPosition=0f, SummWithoutDiscountPosition=0f, ColPositionSumm=0f;
                Integer i=0;
                String strPrint="_______________________________________________\n";
                //Get information of Nomenklatura
                cursor = db.rawQuery("select * from Schet_Nomenklatura where SchetID=" + Id_Doc + ";", null);
                while (cursor.moveToNext()) {
                    i++;
                    // Columns are read as strings and parsed with Float.parseFloat, so a
                    // non-numeric value throws NumberFormatException, which the JposException
                    // handler does not catch; the finally block still closes the printer.
                    Float summ=Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("Summa")));
                    Float summUpr=Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("SummaUpr")));
                    // Example: Summa 20 and SummaUpr 5 add 25 here; with Cena 10, Kolichestvo 2
                    // and KolichestvoUpr 1 the undiscounted total gains 30, so a 5.00 discount
                    // line appears later.
                    SummPosition=SummPosition+summ+summUpr;

                    Float summWithoutDiscount=Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("Cena")));
                    Float col=Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("Kolichestvo")));
                    SummWithoutDiscountPosition=SummWithoutDiscountPosition+summWithoutDiscount*(col+Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("KolichestvoUpr"))));

                    ColPositionSumm=ColPositionSumm+Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("Kolichestvo")));
                    ColPositionSumm=ColPositionSumm+Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("KolichestvoUpr")));
                    //Print information of Nomenklatura
                    String NomenklaturaStr;
                    // Names longer than 41 characters are cut to their first 40 and prefixed with
                    // the line number; other names print unchanged apart from swapping Cyrillic
                    // і/І for Latin i/I, which both forms do.
                    if (cursor.getString(cursor.getColumnIndexOrThrow("NomenklaturaName")).length() > 41) {
                        NomenklaturaStr = i.toString() + " " + cursor.getString(cursor.getColumnIndexOrThrow("NomenklaturaName")).substring(0, 40).replace("і", "i").replace("І", "I");
                    } else {
                        NomenklaturaStr = cursor.getString(cursor.getColumnIndexOrThrow("NomenklaturaName")).replace("і", "i").replace("І", "I");
                    }
                    strPrint = strPrint + NomenklaturaStr + "\n";

                    String UpravlenieStr;
                    Float kolichestvoUpr = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("KolichestvoUpr")));

                    // With a positive KolichestvoUpr the line shows that quantity and SummaUpr,
                    // otherwise Kolichestvo and Summa; either way the columns are 15, 15 and 18
                    // characters wide, the last including the newline.
                    if (kolichestvoUpr > 0)
                    {
                        UpravlenieStr = " x" + cursor.getString(cursor.getColumnIndexOrThrow("KolichestvoUpr")) + " шт.";
                        strPrint = strPrint + rightpad(UpravlenieStr, 15) + leftpad(new DecimalFormat("0.00").format(cursor.getFloat(cursor.getColumnIndexOrThrow("CenaWithDiscount"))) + " грн.", 15) + leftpad(cursor.getString(cursor.getColumnIndexOrThrow("SummaUpr")) + " грн.\n", 18);
                    }
                    else
                    {
                        UpravlenieStr = " x" + cursor.getString(cursor.getColumnIndexOrThrow("Kolichestvo")) + " шт.";
                        strPrint = strPrint + rightpad(UpravlenieStr, 15) + leftpad(new DecimalFormat("0.00").format(cursor.getFloat(cursor.getColumnIndexOrThrow("CenaWithDiscount"))) + " грн.", 15) + leftpad(cursor.getString(cursor.getColumnIndexOrThrow("Summa")) + " грн.\n", 18);
                    }
                }
                strPrint=strPrint+"_______________________________________________\n";
                //Print total information
                strPrint=strPrint+"               Загальна кiлькiсть:"+leftpad(new DecimalFormat("0").format(ColPositionSumm)+" шт.\n",14);
                // The undiscounted and discount lines appear only when the undiscounted sum is
                // strictly greater than the charged sum.
                if(SummWithoutDiscountPosition>SummPosition){
                    strPrint=strPrint+"               Сума без знижки:"+leftpad(new DecimalFormat("0.00").format(SummWithoutDiscountPosition)+" грн.\n",17);
                    strPrint=strPrint+"               Знижка:"+leftpad(new DecimalFormat("0.00").format(SummWithoutDiscountPosition-SummPosition)+" грн.\n",26);
                }
                // The grand-total line is the only text placed between EscapeSequence.getString(7)
                // and getString(0).
                strPrint=strPrint+EscapeSequence.getString(7);
                strPrint=strPrint+"               Загальна сума:"+leftpad(new DecimalFormat("0.00").format(SummPosition)+" грн.\n",19);
                strPrint=strPrint+EscapeSequence.getString(0);
                strPrint=strPrint+"\n";
                //Get signatura
                cursor = db.rawQuery("select * from Const where _id='UserName';", null);
                if(cursor.getCount()>0) {
                    cursor.moveToFirst();
                    strPrint=strPrint+"Виписав: "+cursor.getString(cursor.getColumnIndexOrThrow("Value")).replace("і", "i").replace("І", "I")+"\n";
                    strPrint=strPrint+"                                ________________\n";
                    strPrint=strPrint+"                                     пiдпис     \n";

                }
                // Two blank lines end the body, which is then sent to the printer in a single
                // printNormal call.
                strPrint=strPrint+"\n";
                strPrint=strPrint+"\n";
                //Print receipt body
                posPrinter.printNormal(2, strPrint);
            } catch (JposException e) {
            // Any JposException from open, claim or a print call lands here; the user sees a Toast
            // and the finally block still closes the device.
            e.printStackTrace();
            Toast.makeText(this, "Принтер не відповідає!!!", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                posPrinter.close();
            } catch (JposException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * runOnUiThread shows the Toast on the UI thread regardless of which thread delivers the
     * event.
     */
    @Override
    public void outputCompleteOccurred(OutputCompleteEvent outputCompleteEvent) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(Print.this, "complete print", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Of the mapped error texts, only "Power off" leads to an action, closing the printer; the
     * text compared is the one getERMessage returns.
     */
    @Override
    public void errorOccurred(final ErrorEvent errorEvent) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Print.this, "Error status : " + getERMessage(errorEvent.getErrorCodeExtended()), Toast.LENGTH_SHORT).show();

                if (getERMessage(errorEvent.getErrorCodeExtended()).equals("Power off")) {
                    try {
                        posPrinter.close();
                    } catch (JposException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (getERMessage(errorEvent.getErrorCodeExtended()).equals("Cover open")) {

                } else if (getERMessage(errorEvent.getErrorCodeExtended()).equals("Paper empty")) {

                }
            }
        });
    }

    /**
     * Compared strings come from getSUEMessage, so "Cover Open" here needs the capital O used
     * there, unlike getERMessage's "Cover open".
     */
    @Override
    public void statusUpdateOccurred(final StatusUpdateEvent statusUpdateEvent) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(Print.this, "printer status : " + getSUEMessage(statusUpdateEvent.getStatus()), Toast.LENGTH_SHORT).show();

                if (getSUEMessage(statusUpdateEvent.getStatus()).equals("Power off")) {
                    Toast.makeText(Print.this, "check the printer - Power off", Toast.LENGTH_SHORT).show();
                } else if (getSUEMessage(statusUpdateEvent.getStatus()).equals("Cover Open")) {
                    Toast.makeText(Print.this, "check the printer - Cover Open", Toast.LENGTH_SHORT).show();
                } else if (getSUEMessage(statusUpdateEvent.getStatus()).equals("Cover OK")) {

                } else if (getSUEMessage(statusUpdateEvent.getStatus()).equals("Receipt Paper Empty")) {
                    Toast.makeText(Print.this, "check the printer - Receipt Paper Empty", Toast.LENGTH_SHORT).show();
                } else if (getSUEMessage(statusUpdateEvent.getStatus()).equals("Receipt Paper OK")) {

                }
            }
        });
    }

    /**
     * Maps an extended error code to the text errorOccurred compares against: 201, 203 and 2004
     * have names, every other code gives "Unknown".
     */
    private static String getERMessage(int error) {
        String ret;
        switch (error) {
            case 201:
                ret = "Cover open";
                break;
            case 203:
                ret = "Paper empty";
                break;
            case 2004:
                ret = "Power off";
                break;
            default:
                ret = "Unknown";
                break;
        }
        return ret;
    }

    /**
     * Maps a status-update code to text: the eight listed codes have names and any other gives
     * "Unknown". Only some names trigger an extra warning in statusUpdateOccurred; the rest appear
     * only in the generic status Toast.
     */
    private static String getSUEMessage(int status) {
        String ret;
        switch (status) {
            case 2001:
                ret = "Power on";
                break;
            case 2004:
                ret = "Power off";
                break;
            case 11:
                ret = "Cover Open";
                break;
            case 12:
                ret = "Cover OK";
                break;
            case 24:
                ret = "Receipt Paper Empty";
                break;
            case 25:
                ret = "Receipt Paper Near Empty";
                break;
            case 26:
                ret = "Receipt Paper OK";
                break;

            case 1001:
                ret = "Printer Idle";
                break;
            default:
                ret = "Unknown";
                break;
        }
        return ret;
    }
}
