/*
 * Shows and edits one return document, the Schet row whose _id comes in the Id_Doc extra. The
 * screen has a main form, a DocDataSelected tab and, while DocState is 0 or 1, a Nomenklatura
 * goods tab. onCreate loads the row, builds the tabs and may record the visit location, and
 * RefreshScreen copies the row into the form again on each resume. Each edit handler writes its
 * own column straight back to Schet by _id, and picker screens return through onActivityResult
 * under request codes 1 to 4. The DocState read in onCreate is kept for the activity's life, and
 * when it is above 1 the edit handlers and onActivityResult return without writing.
 */
package com.norverio.mobiletradeng;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataReturn extends TabActivity {

    /**
     * Database helper from DataAdapter.ConnectDataBase; each database access here goes through
     * getWritableDatabase on it, rather than through a database object kept open in a field.
     */
    private EventsData events;
    /**
     * Schet _id of the document shown, taken from the Id_Doc int extra; it keys every update and
     * lookup in this activity.
     */
    private Integer Id_Doc;
    /**
     * Document state as read once in onCreate. Values 0 and 1 allow editing and add the goods tab,
     * and anything above 1 makes the handlers return early. onChangeDeleted writes DocState to the
     * database but does not touch this field, so a change there only counts once the screen is
     * opened again.
     */
    private Integer DocState=0;

    /**
     * Builds the screen for one document and, unless Const turns it off, offers to log the current
     * location as a visit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        events = DataAdapter.ConnectDataBase(this);
        SQLiteDatabase db = events.getWritableDatabase();
        setContentView(R.layout.doc_data_return);
        Bundle extras = getIntent().getExtras();
        Id_Doc = extras.getInt("Id_Doc");

        TabHost tabHost = getTabHost();
        TabHost.TabSpec tabSpec;

        Intent selectedDocIntent = new Intent(this,DocDataSelected.class);
        selectedDocIntent.putExtra("Id_Doc",Id_Doc);

        String SQL = "select * from Schet where _id="+Id_Doc+";";
        Cursor cursor=db.rawQuery(SQL, null);
        // The document row must exist: moveToFirst is not checked, so with no matching row the
        // DocState read throws.
        cursor.moveToFirst();
        DocState=cursor.getInt(cursor.getColumnIndexOrThrow("DocState"));

        // tab1
        tabSpec = tabHost.newTabSpec("tab_test1").setIndicator("Основні").setContent(R.id.textview4);
        tabHost.addTab(tabSpec);
        // tab2
        tabSpec = tabHost.newTabSpec("tab_test2").setIndicator("Повернено").setContent(selectedDocIntent);
        tabHost.addTab(tabSpec);
        // Goods can only be added while DocState is 0 or 1. For higher states the goods tab is
        // left out, so the tab widget has two children instead of three.
        if (DocState==0||DocState==1) {
            Intent goodsIntent = new Intent(this, Nomenklatura.class);
            goodsIntent.putExtra("Id_Doc", Id_Doc);
            // tab3
            tabSpec = tabHost.newTabSpec("tab_test3").setIndicator("Товари").setContent(goodsIntent);
            tabHost.addTab(tabSpec);
        }

        tabHost.setCurrentTab(0);

        // Forces each tab title to white. This runs after all tabs are added, so the goods tab is
        // included when present.
        for (int i=0;i<tabHost.getTabWidget().getChildCount();i++)
        {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#FFFFFF"));
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("tab_test1")) {
                }
                if (tabId.equals("tab_test2")) {
                }
                if (tabId.equals("tab_test3")) {
                }
            }
        });
        // Fills the form now; onResume always follows onCreate and calls RefreshScreen again, so
        // the form is loaded twice on first start.
        RefreshScreen();

        ///////////////////////////////////////////////////
        //Фиксируем гео-коорд-ты (факт посещения)/
        boolean use_gps=true;
        // Location capture stays on unless Const holds a UnUseGPS row whose Value is exactly
        // "true". Any other value, or no row at all, keeps the prompt.
        String SQL2 = "select * from Const where _id='UnUseGPS';";
        Cursor cursor2=db.rawQuery(SQL2, null);
        if(cursor2.getCount()!=0) {
            cursor2.moveToFirst();
            String v=cursor2.getString(cursor2.getColumnIndexOrThrow("Value"));
            if(v.equals("true")) use_gps=false;
        }

        if(use_gps)
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Фіксація візиту"); // заголовок
            ad.setMessage("Зафіксувати поточне місцезнаходження як місце візиту в торгову точку?"); // сообщение
            // On OK, builds one NewOrderPointsGPS row from the last stored coordinates, the
            // current time and the document's outlet.
            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    SQLiteDatabase db = events.getWritableDatabase();
                    String SQL="select * from Const where _id='LastLongitude';";
                    Cursor cursor=db.rawQuery(SQL, null);
                    // LastLongitude and LastLatitude must each exist as exactly one Const row.
                    // Otherwise nothing is inserted and the dialog just closes.
                    if(cursor.getCount()==1) {
                        cursor.moveToFirst();
                        SQL="select * from Const where _id='LastLatitude';";
                        Cursor cursorLat=db.rawQuery(SQL, null);
                        if(cursorLat.getCount()==1) {
                            cursorLat.moveToFirst();

                            SQL="select * from Schet where _id="+Id_Doc.toString()+";";
                            Cursor cursor3=db.rawQuery(SQL, null);
                            cursor3.moveToFirst();
                            // The document's KontragentID is used as the _id in
                            // TorgTochkiKontragenta, and that row's Adress is stored as TTNAme.
                            String CurrentTTId=cursor3.getString(cursor3.getColumnIndexOrThrow("KontragentID"));

                            SQL="select * from TorgTochkiKontragenta where _id='"+CurrentTTId+"';";
                            Cursor cursor4=db.rawQuery(SQL, null);
                            cursor4.moveToFirst();
                            String TTName=cursor4.getString(cursor4.getColumnIndexOrThrow("Adress"));
                            ContentValues cv=new ContentValues();
                            cv.put("Longitude", cursor.getString(cursor.getColumnIndexOrThrow("Value")));
                            cv.put("Latitude", cursorLat.getString(cursorLat.getColumnIndexOrThrow("Value")));
                            // Time holds the full local timestamp and Date only the day; they come
                            // from two separate Calendar.getInstance calls.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            cv.put("Time",format.format(Calendar.getInstance().getTime()));
                            cv.put("TTNAme",TTName);
                            cv.put("TT_ID",CurrentTTId);
                            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                            cv.put("Date",format2.format(Calendar.getInstance().getTime()));
                            // insertOrThrow raises an SQLException when the insert fails instead
                            // of returning -1, and nothing in this handler catches it.
                            db.insertOrThrow("NewOrderPointsGPS", null, cv);
                        }
                    }
                    dialog.dismiss();
                }
            });
            ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            ad.create().show();
        }
        ///////////////////////////////////////////////////
    }

    ////////////////////////////////////////////////////////////
    /// Обновление содержимого экрана
    ////////////////////////////////////////////////////////////
    public void RefreshScreen() {

        String SQL;
        // Reads the Schet row, plus the names it refers to, into the form. Only UprCout, FinCout,
        // Deleted and OperatorProcessing are loaded from flags, and each is only ever set checked
        // here, never cleared.
        SQLiteDatabase db = events.getWritableDatabase();
        SQL = "select * from Schet where _id="+Id_Doc+";";
        Cursor cursor=db.rawQuery(SQL, null);
        cursor.moveToFirst();

        String PriceType= cursor.getString(cursor.getColumnIndexOrThrow("PriceTypeID"));
        String Warehouse= cursor.getString(cursor.getColumnIndexOrThrow("WarehouseID"));
        CheckBox cb_cb = (CheckBox) findViewById(R.id.UprCout);
        if (cursor.getInt(cursor.getColumnIndexOrThrow("CountU"))==1) {
            cb_cb.setChecked(true);
        }
        cb_cb = (CheckBox) findViewById(R.id.FinCout);
        if (cursor.getInt(cursor.getColumnIndexOrThrow("CountF"))==1) {
            cb_cb.setChecked(true);
        }
        cb_cb = (CheckBox) findViewById(R.id.Deleted);
        // The Deleted box is ticked when DocState is 1, which is the value onChangeDeleted stores
        // for a checked box.
        if (cursor.getInt(cursor.getColumnIndexOrThrow("DocState"))==1) {
            cb_cb.setChecked(true);
        }
        cb_cb = (CheckBox) findViewById(R.id.OperatorProcessing);
        if (cursor.getInt(cursor.getColumnIndexOrThrow("OperatorProcessing"))==1) {
            cb_cb.setChecked(true);
        }

        if (cursor.getInt(cursor.getColumnIndexOrThrow("CountU"))==1&&cursor.getInt(cursor.getColumnIndexOrThrow("CountF"))==1) {
            cb_cb = (CheckBox) findViewById(R.id.FinCout);
            cb_cb.setChecked(true);
        }

        EditText commenttext=(EditText)findViewById(R.id.CommentEditText);
        commenttext.setText(cursor.getString(cursor.getColumnIndexOrThrow("Comment")));

        commenttext=(EditText)findViewById(R.id.OrderNumEditText);
        commenttext.setText(cursor.getString(cursor.getColumnIndexOrThrow("OrderNum")));

        commenttext=(EditText)findViewById(R.id.ArrivalDateEditText);
        commenttext.setText(cursor.getString(cursor.getColumnIndexOrThrow("ArrivalDate")));

        commenttext=(EditText)findViewById(R.id.SummaPay);
        commenttext.setText(cursor.getString(cursor.getColumnIndexOrThrow("SummaPay")));

        // PriceTypeID and WarehouseID are text keys, so they are quoted in the SQL. When no
        // matching row exists, the name field keeps whatever it showed before.
        SQL = "select * from Project_PriceType where _id="+ "'"+PriceType+"';";
        Cursor cursor1=db.rawQuery(SQL, null);
        if (cursor1.getCount() != 0) {
            cursor1.moveToFirst();
            commenttext=(EditText)findViewById(R.id.PriceTypeEditText);
            commenttext.setText(cursor1.getString(cursor1.getColumnIndexOrThrow("Name")));
        }

        SQL = "select * from Warehouses where _id="+ "'"+Warehouse+"';";
        Cursor cursor2=db.rawQuery(SQL, null);
        if (cursor2.getCount() != 0) {
            cursor2.moveToFirst();
            commenttext=(EditText)findViewById(R.id.WarehouseEditText);
            commenttext.setText(cursor2.getString(cursor2.getColumnIndexOrThrow("Name")));
        }

        String CurrentTTId=cursor.getString(cursor.getColumnIndexOrThrow("KontragentID"));

        // The outlet row is read without checking moveToFirst, so a KontragentID with no
        // TorgTochkiKontragenta row makes the Adress read throw.
        SQL="select * from TorgTochkiKontragenta where _id='"+CurrentTTId+"';";
        Cursor cursor3=db.rawQuery(SQL, null);
        cursor3.moveToFirst();

        commenttext=(EditText)findViewById(R.id.TT_NAME);
        // Shows the outlet address, then on a new line the weekday from DataAdapter.GetDayOfWeek
        // and today's date as dd-MM-yyyy.
        commenttext.setText(cursor3.getString(cursor3.getColumnIndexOrThrow("Adress"))+"\n"+DataAdapter.GetDayOfWeek()+"  "+new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));

    }

    /**
     * Reloads the form on each return to the foreground, so values written by child screens or by
     * other tabs show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RefreshScreen();
    }
    /**
     * Saves the comment whenever the screen leaves the foreground, unless DocState is above 1. As
     * in onChangeComment and onCloseDocument, the text goes through FileTransfer.xmlEscapeText
     * before it is stored.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(DocState>1) return;

        EditText commenttext=(EditText)findViewById(R.id.CommentEditText);
        String Comment= FileTransfer.xmlEscapeText(commenttext.getText().toString());

        ContentValues cv = new ContentValues();
        cv.put("Comment", Comment);
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});

    }
    /**
     * Closes the screen without saving anything itself; finishing still runs onPause, which stores
     * the comment.
     */
    public void onClose(View view) {

        finish();
    }
    ////////////////////////////////////////////////////////////
    /// Сохранение в БД текущее время завершения оформления заказа
    ////////////////////////////////////////////////////////////
    @Override
    protected void onStop()
    {
        super.onStop();
        // There is no DocState check here, so DocTimeEnd is rewritten as HH:mm:ss on every stop.
        // That includes the times a child screen started with startActivityForResult covers this
        // one.
        ContentValues cv = new ContentValues();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        cv.put("DocTimeEnd",format.format(Calendar.getInstance().getTime()));
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
    }

    /**
     * Stores the comment and the order number from the form when DocState is 0 or 1, then closes.
     * The UserID read from Const defaults to 1 when no row exists, and Integer.parseInt throws on
     * a non-numeric Value.
     */
    public void onCloseDocument(View view) {

        String SQL;
        SQLiteDatabase db = events.getWritableDatabase();

        if(DocState==0||DocState==1) {

            EditText commenttext = (EditText) findViewById(R.id.CommentEditText);
            String Comment = FileTransfer.xmlEscapeText(commenttext.getText().toString());

            ContentValues cv = new ContentValues();
            cv.put("Comment", Comment);
            db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});

            commenttext = (EditText) findViewById(R.id.OrderNumEditText);
            cv = new ContentValues();
            cv.put("OrderNum", commenttext.getText().toString());
            db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});

        }

        Integer UserID=1;
        SQL = "select * from Const where _id='UserID';";
        Cursor cursor=db.rawQuery(SQL, null);
        if (cursor.getCount()==0) {
            UserID=1;
        } else {
            cursor.moveToFirst();
            String v;
            v=cursor.getString(cursor.getColumnIndexOrThrow("Value"));
            UserID=Integer.parseInt(v);
        }

        finish();
    }

    ////////////////////////////////////////////////////////////
    /// Сумма расчета (наличкой)
    ////////////////////////////////////////////////////////////
    public void onChangeSummaPay(View view) {
        EditText etSumma;
        etSumma = (EditText) findViewById(R.id.SummaPay);
        // Keys is opened with the current text as old_value. Its result comes back under request
        // code 3 as the mytext extra.
        Intent intent = new Intent(this, Keys.class);
        intent.putExtra("old_value", etSumma.getText().toString());
        startActivityForResult(intent, 3);

    }


    ////////////////////////////////////////////////////////////
    /// Обработчик нажатия кнопки "Комментарий"
    ////////////////////////////////////////////////////////////
    public void onChangeComment(View view) {
        // Saves the comment when its button is pressed, hides the soft keyboard and moves focus on
        // to the arrival date field.
        if(DocState>1) return;
        EditText commenttext=(EditText)findViewById(R.id.CommentEditText);
        String Comment= FileTransfer.xmlEscapeText(commenttext.getText().toString());

        ContentValues cv = new ContentValues();
        cv.put("Comment", Comment);
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});

        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // прячем клавиатуру
        imm.hideSoftInputFromWindow(commenttext.getWindowToken(), 0);

        commenttext=(EditText)findViewById(R.id.ArrivalDateEditText);
        commenttext.requestFocus();
    }
    ////////////////////////////////////////////////////////////
    /// Обработчик нажатия кнопки "Номер заказа"
    ////////////////////////////////////////////////////////////
    public void onChangeOrderNum(View view) {
        if(DocState>1) return;
        EditText commenttext=(EditText)findViewById(R.id.OrderNumEditText);

        ContentValues cv = new ContentValues();
        cv.put("OrderNum", commenttext.getText().toString());
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});

        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // прячем клавиатуру
        imm.hideSoftInputFromWindow(commenttext.getWindowToken(), 0);

        commenttext=(EditText)findViewById(R.id.ArrivalDateEditText);
        commenttext.requestFocus();
    }

    public void onFillByDocument(View view) {

        // Filling from another document is refused for states above 1. onActivityResult also
        // refuses when this document already has lines.
        if(DocState>1) return;

        Intent intent = new Intent(this,Documents.class);
        intent.putExtra("SelectMode", true);
        intent.putExtra("AllDocs", true);
        intent.putExtra("DocType", "1");
        // Documents opens in selection mode over all orders. The chosen SchetID returns under
        // request code 4.
        startActivityForResult(intent,4);   //Просмотр списка документов

    }

    public void onChangePriceType(View view) {
        // The price type is picked in PriceTypes, and its PriceID extra comes back under request
        // code 1.
        if(DocState>1) return;
        Intent intent = new Intent(this,PriceTypes.class);
        startActivityForResult(intent,1);
    }
    public void onChangeWarehouse(View view) {
        // The warehouse is picked in Warehouses, and its WarehouseID extra comes back under
        // request code 2.
        if(DocState>1) return;
        Intent intent = new Intent(this,Warehouses.class);
        startActivityForResult(intent,2);
    }
    public void onChangeCountU(View view) {
        // Stores the UprCout box as CountU. Unless Const TwoTypeOrder is "true", FinCout is then
        // forced to the opposite value, so exactly one accounting type stays checked. If the
        // document has lines, the user is then offered to move their quantities.
        if(DocState>1) return;

        String SQL;
        CheckBox cb_cb = (CheckBox) findViewById(R.id.UprCout);
        ContentValues cv = new ContentValues();
        cv.put("CountU",cb_cb.isChecked());
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});


        //Если режим учета двух типов товаров, то галочку финансового учета не меняем.
        SQL = "select * from Const where _id='TwoTypeOrder';";
        Cursor cursorX=db.rawQuery(SQL, null);
        if(cursorX.getCount()==1) {
            cursorX.moveToFirst();
            // With TwoTypeOrder set to "true" both boxes are independent, so the method stops
            // right after saving CountU.
            if(cursorX.getString(cursorX.getColumnIndexOrThrow("Value")).equals("true")==true) return;
        }


        CheckBox cb_fin = (CheckBox) findViewById(R.id.FinCout);
        cb_fin.setChecked(!cb_cb.isChecked());
        cv = new ContentValues();
        cv.put("CountF",cb_fin.isChecked());
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});

        SQL="select * from Schet_Nomenklatura where SchetID="+Id_Doc+";";
        Cursor cursor2=db.rawQuery(SQL, null);

        // The dialog appears only when the document has at least one line; with none, only the two
        // flags change.
        if(cursor2.getCount()>0) {

            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Зміна типу торгівлі!");
            ad.setMessage("Перенести набрані товари?");
            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int arg1) {

                    SQLiteDatabase db = events.getWritableDatabase();
                    String SQL2;
                    SQL2="select * from Schet_Nomenklatura where SchetID="+Id_Doc.toString()+";";
                    Cursor cursor2=db.rawQuery(SQL2, null);

                    // For each line, moves Kolichestvo into KolichestvoUpr and sets Kolichestvo to
                    // 0, whichever way the box was toggled. Lines whose Kolichestvo is 0 are left
                    // unchanged.
                    while (cursor2.moveToNext()) {

                        Float Price;
                        Integer Kolichestvo;
                        Float Discount;
                        String VAT;

                        Price=cursor2.getFloat(cursor2.getColumnIndexOrThrow("Cena"));
                        Discount=cursor2.getFloat(cursor2.getColumnIndexOrThrow("Discount"));

                        Kolichestvo=0;
                        Integer KolichestvoUpr=cursor2.getInt(cursor2.getColumnIndexOrThrow("Kolichestvo"));
                        String uid=cursor2.getString(cursor2.getColumnIndexOrThrow("_id"));

                        if(KolichestvoUpr>0) {
                            ContentValues cv2 = new ContentValues();
                            cv2.put("Discount", Discount);
                            cv2.put("Kolichestvo", Kolichestvo);
                            cv2.put("KolichestvoUpr", KolichestvoUpr);

                            DecimalFormat df = new DecimalFormat("0.00");

                            // Sums are recomputed from price, quantity and a percent discount,
                            // with two decimals. Example: Cena 12.5, moved quantity 4 and Discount
                            // 10 give Summa 0.00, SummaUpr and SummaAll of 12.5*4*0.9 = 45.00, and
                            // CenaWithDiscount 11.25. replaceAll turns a locale comma separator
                            // into a point.
                            cv2.put("Summa", String.valueOf(df.format(Price * Kolichestvo * (1.00f-Discount/100.00f))).replaceAll(",", "."));
                            cv2.put("SummaUpr", String.valueOf(df.format(Price * KolichestvoUpr * (1.00f-Discount/100.00f))).replaceAll(",", "."));
                            cv2.put("SummaAll",String.valueOf(df.format(Price * (Kolichestvo + KolichestvoUpr) * (1.00f-Discount/100.00f))).replaceAll(",", "."));
                            cv2.put("CenaWithDiscount",String.valueOf(df.format(Price * (1.00f-Discount/100.00f))).replaceAll(",", "."));
                            VAT = cursor2.getString(cursor2.getColumnIndexOrThrow("VAT"));
                            // SummaVatZero is first reset to 0 and gets the line total only when
                            // VAT is the string "0".
                            cv2.put("SummaVatZero", 0);
                            if (VAT.equals("0"))
                                cv2.put("SummaVatZero",String.valueOf(df.format(Price * (Kolichestvo + KolichestvoUpr) * (1.00f-Discount/100.00f))).replaceAll(",", "."));

                            db.update("Schet_Nomenklatura", cv2, "_id=?", new String[]{uid});
                        }
                    }
                    dialog.dismiss();
                }
            });
            ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            ad.create().show();
        }
    }
    public void onChangeCountF(View view) {
        // Mirror of onChangeCountU. It stores CountF, forces UprCout to the opposite value unless
        // TwoTypeOrder is "true", and offers to move line quantities the other way.
        if(DocState>1) return;

        String SQL;
        CheckBox cb_cb = (CheckBox) findViewById(R.id.FinCout);
        ContentValues cv = new ContentValues();
        cv.put("CountF",cb_cb.isChecked());
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});


        //Если режим учета двух типов товаров, то галочку управленческого учета не меняем.
        SQL = "select * from Const where _id='TwoTypeOrder';";
        Cursor cursorX=db.rawQuery(SQL, null);
        if(cursorX.getCount()==1) {
            cursorX.moveToFirst();
            if(cursorX.getString(cursorX.getColumnIndexOrThrow("Value")).equals("true")==true) return;
        }

        CheckBox cb_upr = (CheckBox) findViewById(R.id.UprCout);
        cb_upr.setChecked(!cb_cb.isChecked());
        cv = new ContentValues();
        cv.put("CountU",cb_upr.isChecked());
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});


        SQL="select * from Schet_Nomenklatura where SchetID="+Id_Doc+";";
        Cursor cursor2=db.rawQuery(SQL, null);

        if(cursor2.getCount()>0) {

            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Зміна типу торгівлі!");
            ad.setMessage("Перенести набрані товари?");
            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int arg1) {

                    SQLiteDatabase db = events.getWritableDatabase();
                    String SQL2;
                    SQL2="select * from Schet_Nomenklatura where SchetID="+Id_Doc.toString()+";";
                    Cursor cursor2=db.rawQuery(SQL2, null);

                    while (cursor2.moveToNext()) {

                        Float Price;
                        Integer KolichestvoUprOld;
                        Float Discount;
                        String VAT;

                        Price=cursor2.getFloat(cursor2.getColumnIndexOrThrow("Cena"));
                        Discount=cursor2.getFloat(cursor2.getColumnIndexOrThrow("Discount"));
                        KolichestvoUprOld=cursor2.getInt(cursor2.getColumnIndexOrThrow("KolichestvoUpr"));
                        // For each line with an Upr quantity, moves KolichestvoUpr into
                        // Kolichestvo and zeroes KolichestvoUpr, then recomputes the sums the same
                        // way. For example, Cena 12.5, KolichestvoUpr 4 and Discount 10 give Summa
                        // 45.00 and SummaUpr 0.00.
                        if(KolichestvoUprOld>0) {
                            Integer Kolichestvo=cursor2.getInt(cursor2.getColumnIndexOrThrow("KolichestvoUpr"));
                            Integer KolichestvoUpr=0;
                            String uid=cursor2.getString(cursor2.getColumnIndexOrThrow("_id"));
                            ContentValues cv2 = new ContentValues();
                            cv2.put("Discount", Discount);
                            cv2.put("Kolichestvo", Kolichestvo);
                            cv2.put("KolichestvoUpr", KolichestvoUpr);
                            DecimalFormat df = new DecimalFormat("0.00");
                            cv2.put("Summa", String.valueOf(df.format(Price * Kolichestvo * (1.00f-Discount/100.00f))).replaceAll(",", "."));
                            cv2.put("SummaUpr", String.valueOf(df.format(Price * KolichestvoUpr * (1.00f-Discount/100.00f))).replaceAll(",", "."));
                            cv2.put("SummaAll",String.valueOf(df.format(Price * (Kolichestvo + KolichestvoUpr) * (1.00f-Discount/100.00f))).replaceAll(",", "."));
                            cv2.put("CenaWithDiscount",String.valueOf(df.format(Price * (1.00f-Discount/100.00f))).replaceAll(",", "."));
                            VAT = cursor2.getString(cursor2.getColumnIndexOrThrow("VAT"));
                            cv2.put("SummaVatZero", 0);
                            if (VAT.equals("0"))
                                cv2.put("SummaVatZero",String.valueOf(df.format(Price * (Kolichestvo + KolichestvoUpr) * (1.00f-Discount/100.00f))).replaceAll(",", "."));
                            db.update("Schet_Nomenklatura", cv2, "_id=?", new String[]{uid});
                        }
                    }
                    dialog.dismiss();
                }
            });
            ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            ad.create().show();
        }

    }
    public void onChangePayNow(View view) {
        // This handler and the checkbox handlers after it write the box's state as a boolean into
        // the Schet column of the same name, which SQLite stores as 1 or 0.
        if(DocState>1) return;
        CheckBox cb_cb = (CheckBox) findViewById(R.id.PayNow);
        ContentValues cv = new ContentValues();
        cv.put("PayNow",cb_cb.isChecked());
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
    }
    public void onChangePayWithDiscountNow(View view) {
        // Same pattern as onChangePayNow, for the PayWithDiscountNow column.
        if(DocState>1) return;
        CheckBox cb_cb = (CheckBox) findViewById(R.id.PayWithDiscountNow);
        ContentValues cv = new ContentValues();
        cv.put("PayWithDiscountNow",cb_cb.isChecked());
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
    }
    public void onPayWithPrint(View view) {
        // Same pattern, for the PayWithPrint column.
        if(DocState>1) return;
        CheckBox cb_cb = (CheckBox) findViewById(R.id.PayWithPrint);
        ContentValues cv = new ContentValues();
        cv.put("PayWithPrint",cb_cb.isChecked());
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
    }
    public void onWithoutPay(View view) {
        // Ticking the box asks for confirmation before anything is saved.
        if(DocState>1) return;
        CheckBox cb_cb = (CheckBox) findViewById(R.id.WithoutPay);

        // Only checking the box asks for confirmation. Clearing it shows no dialog and stores
        // false at once.
        if(cb_cb.isChecked()) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Підтвердження акції"); // заголовок
            ad.setMessage("Товари будуть відвантажені безкоштовно. Ви впевнені в тому, що це замовлення відповідає умовам акції?");
            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                // OK stores the box as it stands, which is checked, since only a check opens this
                // dialog.
                public void onClick(DialogInterface dialog, int arg1) {
                    CheckBox cb_cb = (CheckBox) findViewById(R.id.WithoutPay);
                    ContentValues cv = new ContentValues();
                    cv.put("WithoutPay", cb_cb.isChecked());
                    SQLiteDatabase db = events.getWritableDatabase();
                    db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
                    dialog.dismiss();
                }
            });
            ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    // Cancel unticks the box again and stores false, so declining leaves
                    // WithoutPay false in both the form and the row.
                    CheckBox cb_cb = (CheckBox) findViewById(R.id.WithoutPay);
                    cb_cb.setChecked(false);
                    ContentValues cv = new ContentValues();
                    cv.put("WithoutPay", cb_cb.isChecked());
                    SQLiteDatabase db = events.getWritableDatabase();
                    db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
                    dialog.dismiss();
                }
            });
            ad.create().show();
        } else {
            ContentValues cv = new ContentValues();
            cv.put("WithoutPay", false);
            events.getWritableDatabase().update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
        }
    }
    public void onChangeSelfDelivery(View view) {
        // Same boolean write, for the SelfDelivery column.
        if(DocState>1) return;
        CheckBox cb_cb = (CheckBox) findViewById(R.id.SelfDelivery);
        ContentValues cv = new ContentValues();
        cv.put("SelfDelivery",cb_cb.isChecked());
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
    }
    public void onChangeIgnoreDebt(View view) {
        // Same boolean write, for the IgnoreDebt column.
        if(DocState>1) return;
        CheckBox cb_cb = (CheckBox) findViewById(R.id.IgnoreDebt);
        ContentValues cv = new ContentValues();
        cv.put("IgnoreDebt",cb_cb.isChecked());
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
    }
    public void onChangeOperatorProcessing(View view) {
        // Same boolean write, for OperatorProcessing; RefreshScreen ticks this box when the column
        // is 1.
        if(DocState>1) return;
        CheckBox cb_cb = (CheckBox) findViewById(R.id.OperatorProcessing);
        ContentValues cv = new ContentValues();
        cv.put("OperatorProcessing",cb_cb.isChecked());
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
    }
    public void onChangeArrivalMinus(View view) {
        // Moves the arrival date back one day. The field must hold yyyy-MM-dd, because year, month
        // and day are cut from fixed positions 0-4, 5-7 and 8-10. The month is reduced by 1
        // because Calendar months count from zero, so "03" becomes 2. Shorter or non-numeric text
        // throws.
        if(DocState>1) return;
        EditText etArrivalDate;
        etArrivalDate = (EditText) findViewById(R.id.ArrivalDateEditText);
        Calendar ac=Calendar.getInstance();
        ac.set(Integer.parseInt(etArrivalDate.getText().toString().substring(0, 4)), Integer.parseInt(etArrivalDate.getText().toString().substring(5, 7))-1, Integer.parseInt(etArrivalDate.getText().toString().substring(8, 10)));
        // Calendar.add carries over the month and year ends, so the first day of a month becomes
        // the last day of the month before.
        ac.add(Calendar.DAY_OF_YEAR, -1);
        ContentValues cv = new ContentValues();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        cv.put("ArrivalDate",format.format(ac.getTime()));
        etArrivalDate.setText(format.format(ac.getTime()));
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
    }
    public void onChangeArrivalPlus(View view) {
        // Same as onChangeArrivalMinus, but one day forward; the last day of December rolls into
        // the first of January of the next year.
        if(DocState>1) return;
        EditText etArrivalDate;
        etArrivalDate = (EditText) findViewById(R.id.ArrivalDateEditText);
        Calendar ac=Calendar.getInstance();
        ac.set(Integer.parseInt(etArrivalDate.getText().toString().substring(0, 4)), Integer.parseInt(etArrivalDate.getText().toString().substring(5, 7))-1, Integer.parseInt(etArrivalDate.getText().toString().substring(8, 10)));
        ac.add(Calendar.DAY_OF_YEAR,+1);
        ContentValues cv = new ContentValues();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        cv.put("ArrivalDate",format.format(ac.getTime()));
        etArrivalDate.setText(format.format(ac.getTime()));
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
    }
    public void onChangeDeleted(View view) {
        // A checked box stores DocState as 1 and an unchecked box as 0.
        if(DocState>1) return;
        CheckBox cb_cb = (CheckBox) findViewById(R.id.Deleted);
        ContentValues cv = new ContentValues();
        cv.put("DocState",cb_cb.isChecked());
        SQLiteDatabase db = events.getWritableDatabase();
        db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
    }

    ////////////////////////////////////////////////////////////
    /// Возврат от дочерних Activities
    ////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Every result is ignored when DocState is above 1. The intent is only read under
        // RESULT_OK, because a cancelled child may return no data.
        if(DocState>1) return;
        String SQL;
        Intent data = intent;

        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                ContentValues cv = new ContentValues();
                cv.put("PriceTypeID", data.getStringExtra("PriceID"));
                SQLiteDatabase db = events.getWritableDatabase();
                db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
                // RefreshScreen looks up the new price type's name in Project_PriceType. It then
                // runs again on onResume.
                RefreshScreen();
            }
        }
        if (requestCode == 2) {

            if (resultCode == RESULT_OK) {
                ContentValues cv = new ContentValues();
                cv.put("WarehouseID", data.getStringExtra("WarehouseID"));
                SQLiteDatabase db = events.getWritableDatabase();
                db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
                RefreshScreen();
            }
        }
        if (requestCode == 3) {

            if (resultCode == RESULT_OK) {
                ContentValues cv = new ContentValues();
                // The SummaPay text is stored exactly as Keys returned it and put into the field
                // directly, without reading it back.
                cv.put("SummaPay", data.getStringExtra("mytext"));
                SQLiteDatabase db = events.getWritableDatabase();
                db.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()});
                EditText etSumma;
                etSumma = (EditText) findViewById(R.id.SummaPay);
                etSumma.setText(data.getStringExtra("mytext"));
            }
        }

       if (requestCode == 4) {
            if (resultCode == RESULT_OK) {

                // Integer.parseInt throws if the SchetID extra is missing or not numeric.
                Integer SchetID=Integer.parseInt(data.getStringExtra("SchetID"));

                SQLiteDatabase db = events.getWritableDatabase();
                Cursor cursor;

                //проверка на наличие наименований в текущем документе. если их нет, то заполняем набор. если все же есть, не заполняем и ругаемся.
                SQL="select * from Schet_Nomenklatura where SchetID="+Id_Doc+";";
                cursor=db.rawQuery(SQL, null);
                // Only this document's own lines are checked; any existing line blocks the copy,
                // and the toast explains why.
                if(cursor.getCount()!=0){
                    Toast toast = Toast.makeText(this, "Заповнення доступне тільки в новому документі!",Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                //Копирование данных из старого документа по позициям
                SQL="select * from Schet_Nomenklatura where SchetID="+SchetID+";";
                Cursor cursor2=db.rawQuery(SQL, null);
                while (cursor2.moveToNext()) {

                    // Each source line is copied column by column, read as text, under this
                    // document's Id_Doc. The _id column is not among those copied, and the source
                    // document is left unchanged.
                    ContentValues cv = new ContentValues();
                    cv.put("SchetID", Id_Doc);
                    cv.put("NomenklaturaID", cursor2.getString(cursor2.getColumnIndexOrThrow("NomenklaturaID")));
                    cv.put("NomenklaturaName", cursor2.getString(cursor2.getColumnIndexOrThrow("NomenklaturaName")));
                    cv.put("Kolichestvo", cursor2.getString(cursor2.getColumnIndexOrThrow("Kolichestvo")));
                    cv.put("Cena", cursor2.getString(cursor2.getColumnIndexOrThrow("Cena")));
                    cv.put("Discount", cursor2.getString(cursor2.getColumnIndexOrThrow("Discount")));
                    cv.put("VAT", cursor2.getString(cursor2.getColumnIndexOrThrow("VAT")));
                    cv.put("KolichestvoUpr", cursor2.getString(cursor2.getColumnIndexOrThrow("KolichestvoUpr")));
                    cv.put("CenaWithDiscount", cursor2.getString(cursor2.getColumnIndexOrThrow("CenaWithDiscount")));
                    cv.put("Summa", cursor2.getString(cursor2.getColumnIndexOrThrow("Summa")));
                    cv.put("SummaUpr", cursor2.getString(cursor2.getColumnIndexOrThrow("SummaUpr")));
                    cv.put("SummaAll", cursor2.getString(cursor2.getColumnIndexOrThrow("SummaAll")));
                    cv.put("SummaVatZero", cursor2.getString(cursor2.getColumnIndexOrThrow("SummaVatZero")));
                    cv.put("Valid", cursor2.getString(cursor2.getColumnIndexOrThrow("Valid")));
                    db.insertOrThrow("Schet_Nomenklatura", null, cv);
                }

            }
        }

    }


}
