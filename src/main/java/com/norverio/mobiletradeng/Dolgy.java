/*
 * Lists a trading point's outstanding debts from TorgTochkiMoney and records payments against them
 * in Schet_Pay. onCreate picks a phone or tablet layout from the Const ScreenType. It builds one
 * query that subtracts today's Schet_Pay sums from each document's balance and binds the rows to a
 * SimpleCursorAdapter. When FromDoc is set, tapping a row opens Keys for an amount, and
 * onActivityResult stores it. For a changed ПРН amount in personal mode with PaymentFailures
 * present, it first asks PaymentFailerTypes for a reason (request 2) and stores the payment with
 * that reason. DocNumber, DocDate, DocType and old_value carry the tapped row from the click to
 * these results.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Dolgy  extends ListActivity {
    /**
     * Managed by the activity through startManagingCursor; onListItemClick moves it to the tapped
     * position to read that row.
     */
    private Cursor Cursor1;
    /**
     * Schet id that every payment row written here is attached to, through SchetID.
     */
    public Integer Id_Doc;
    public String id_TT;
    public  String DocNumber;
    public  String DocDate;
    public  String DocType;
    boolean FromDoc;
    /**
     * Balance of the tapped row, compared with the typed amount. Before request 2 it is
     * overwritten with the typed amount, so case 2 stores what the user entered.
     */
    float old_value=0;
    boolean Personal;
    /**
     * Kept so onActivityResult can write without reopening the database.
     */
    SQLiteDatabase dbSQL;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventsData events = DataAdapter.ConnectDataBase(this);
        SQLiteDatabase db =events.getWritableDatabase();
        dbSQL=db;

        // p_dolgy is used when there is no ScreenType row or its Value equals "Планшет"; dolgy is
        // used for any other value.
        Cursor ConstCur = db.rawQuery("select * from Const where _id='ScreenType';", null);
        if (ConstCur.getCount() == 0) {
            setContentView(R.layout.p_dolgy);
        } else {
            ConstCur.moveToFirst();
            if (ConstCur.getString(ConstCur.getColumnIndexOrThrow("Value")).equals("Планшет"))            //если планшет
            {
                setContentView(R.layout.p_dolgy);
            }else{
                setContentView(R.layout.dolgy);
            }
        }

        
        // getBoolean returns false for a missing key, so without FromDoc no Personal filter is
        // applied and row taps do nothing.
        Bundle extras = getIntent().getExtras();
   	 	this.Id_Doc = extras.getInt("Id_Doc");
   	 	this.id_TT = extras.getString("id_TT");
   	 	this.FromDoc = extras.getBoolean("FromDoc");
        this.Personal=extras.getBoolean("Personal");

        // The filter applies only with FromDoc. Personal true keeps rows marked 'true', empty or
        // NULL, while Personal false keeps 'false' or empty and drops NULL.
        String filter_Personal="";
        if(Personal && FromDoc){
            filter_Personal=" and ((TorgTochkiMoney.Personal = 'true') or (TorgTochkiMoney.Personal = '') " +
                                                " or (TorgTochkiMoney.Personal IS NULL))";
        }
        if(!Personal && FromDoc){
            filter_Personal=" and ((TorgTochkiMoney.Personal = 'false') or (TorgTochkiMoney.Personal = ''))";
        }
        
        // суммы платежей за сегодня по каждому документу, вычитаются из остатка долга
        String Pays = " select 0 as _id, "+
                                    "Schet_Pay.DocNumber as DocNumberPayed, "+
                                    "SUM(  Schet_Pay.Summa  ) as Summa "+
                                    "from Schet_Pay "+
                                    "LEFT JOIN Schet ON (Schet_Pay.SchetID = Schet._id) "+
                                    "where    (Schet.DocDateFilter = '"+new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()).toString()+"') "+
                                    "GROUP BY  DocNumberPayed ";
                                    
        // Pays is joined by document number only. Summa is the balance minus today's payments: for
        // example 1000 with payments of 300 and 200 gives 500, and with no payment the LEFT JOIN
        // yields NULL and Summa stays 1000. SummaA, SummaB and SummaC repeat that balance only in
        // the column for DocType РН, ПРН or ТРН and are '' otherwise, so each row fills one of the
        // three.
        Cursor1=db.rawQuery("select TorgTochkiMoney._id as  _id, TorgTochkiMoney.DocType as DocType, TorgTochkiMoney.DocNumber as DocNumber, "+
               "TorgTochkiMoney.DocDate as DocDate, "+
               " CASE WHEN Pays.Summa IS null THEN "+
               " TorgTochkiMoney.Summa  "+
               "ELSE TorgTochkiMoney.Summa - Pays.Summa END  AS Summa, "+
                "TorgTochkiMoney.SummaDoc as SummaDoc, TorgTochkiMoney.DocPayDate as DocPayDate, TorgTochkiMoney.DaysLost as DaysLost, "+
               " CASE WHEN (TorgTochkiMoney.DocType = 'РН') THEN "+
               " CASE WHEN Pays.Summa IS null THEN "+
               " TorgTochkiMoney.Summa  "+
               "ELSE TorgTochkiMoney.Summa - Pays.Summa END  ELSE ''  "+
               "END AS SummaA, "+
               " CASE WHEN (TorgTochkiMoney.DocType = 'ПРН') THEN "+
               " CASE WHEN Pays.Summa IS null THEN "+
               " TorgTochkiMoney.Summa  "+
               "ELSE TorgTochkiMoney.Summa - Pays.Summa END  ELSE ''  "+
               "END AS SummaB, "+
               " CASE WHEN (TorgTochkiMoney.DocType = 'ТРН') THEN "+
               " CASE WHEN Pays.Summa IS null THEN "+
               " TorgTochkiMoney.Summa  "+
               "ELSE TorgTochkiMoney.Summa - Pays.Summa END  ELSE ''  "+
               "END AS SummaC from TorgTochkiMoney "+
               "LEFT JOIN ( "+ Pays +" ) as Pays " +
               " ON (TorgTochkiMoney.DocNumber = Pays.DocNumberPayed) "+
               "where TorgTochkiMoney.TorgTochka_ID=?"+filter_Personal+";", new String[] { String.valueOf(id_TT) });
        
       // The activity now manages the cursor's lifecycle, so it is not closed here.
       startManagingCursor(Cursor1);


            // Repeats the layout decision for the row layout. The eight columns map in order onto
            // the eight text views, so both arrays must keep the same order.
            if(ConstCur.getCount()==0) {
            setListAdapter(new SimpleCursorAdapter(this, R.layout.p_dolgy_row, Cursor1,
                    new String[] {"SummaA", "SummaB", "SummaC", "DocNumber", "DocDate", "SummaDoc", "DocPayDate","DaysLost" }, new int[] {
                             R.id.text1a, R.id.text1b, R.id.text1c, R.id.text2, R.id.text3, R.id.text5, R.id.text4,R.id.text6}));
            }else{
                ConstCur.moveToFirst();
                if (ConstCur.getString(ConstCur.getColumnIndexOrThrow("Value")).equals("Планшет"))            //если планшет
                {
                    setListAdapter(new SimpleCursorAdapter(this, R.layout.p_dolgy_row, Cursor1,
                            new String[] {"SummaA", "SummaB", "SummaC", "DocNumber", "DocDate", "SummaDoc", "DocPayDate","DaysLost" }, new int[] {
                             R.id.text1a, R.id.text1b, R.id.text1c, R.id.text2, R.id.text3, R.id.text5, R.id.text4,R.id.text6}));
                    }else{
                    setListAdapter(new SimpleCursorAdapter(this, R.layout.dolgy_row, Cursor1,
                            new String[] {"SummaA", "SummaB", "SummaC", "DocNumber", "DocDate", "SummaDoc", "DocPayDate","DaysLost" }, new int[] {
                             R.id.text1a, R.id.text1b, R.id.text1c, R.id.text2, R.id.text3, R.id.text5, R.id.text4,R.id.text6}));
                }
            }
        // Closed only after this second read, since the row layout choice needs ScreenType again.
        ConstCur.close();
   	 	 
    }

    public void onListItemClick(ListView parent, View v, int position, long id) {
    	
    	// position matches the cursor row because the adapter is bound directly to Cursor1.
    	Cursor1.moveToPosition(position);
    	this.DocNumber=Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocNumber"));
    	this.DocDate=Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocDate"));
    	this.DocType=Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocType"));


    	if(FromDoc==true){
    		Intent intent = new Intent(this,Keys.class);
    		// Keys gets the current balance as text, while old_value keeps it as a float for the
    		// later comparison.
    		intent.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Summa")));
    		
			this.old_value=Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Summa"));
    		startActivityForResult(intent, 1); 
    	}
    	
    	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	switch (requestCode) { 


			case 1: 
		    	if (resultCode == RESULT_OK) {

                    // Keys returns the amount in "mytext"; Float.parseFloat throws
                    // NumberFormatException on text that is not a number.
                    String stMoney=data.getStringExtra("mytext");
                    boolean cancel=false;
                    // A reason is asked for only when the amount differs from the balance,
                    // Personal and FromDoc are both set, the document is ПРН, and PaymentFailures
                    // has rows. With a balance of 500, typing 300 opens the reason picker, while
                    // typing 500 is stored directly.
                    if(this.old_value!= Float.parseFloat(stMoney) && this.Personal && this.FromDoc && DocType.equals("ПРН") ){
                        
                        boolean existFailures=false;
                        Cursor cursor=dbSQL.rawQuery("select PaymentFailures._id from PaymentFailures ;", null);
                        if(cursor.getCount()>0){
                            existFailures=true;
                        }
                        if(existFailures){
                            cancel=true;
                        }
                        cursor.close();
                        if(cancel){
                            old_value= Float.parseFloat(stMoney);
                            Intent intentt = new Intent(this, PaymentFailerTypes.class);
                            startActivityForResult(intentt,2);
                        }
                    }
                    // Comma decimal separators are replaced with dots because DecimalFormat uses
                    // the locale's separator: 12.5 formats as "12,50" in a comma locale and is
                    // stored as "12.50".
                    if(!cancel){
										ContentValues newValues = new ContentValues();
		    					 		SQLiteDatabase db=dbSQL;
		    					 		newValues.put("SchetID", Id_Doc);
		    					 		newValues.put("DocNumber", DocNumber);
		    					 		newValues.put("DocDate", DocDate);
		    					 		DecimalFormat df1 = new DecimalFormat( "0.00" );
		    					 		String dd=String.valueOf(df1.format(Float.parseFloat(data.getStringExtra("mytext")))).replaceAll(",", ".");

		    					 		newValues.put("Summa", dd);
		    					 		db.insertOrThrow("Schet_Pay", null, newValues);
									}
		    	} 
			break;
            // If the reason picker is cancelled, the result is not RESULT_OK and no payment row is
            // written.
            case 2:
                 if (resultCode == RESULT_OK) {
                    ContentValues newValues = new ContentValues();
                    SQLiteDatabase db=dbSQL;
                    newValues.put("SchetID", Id_Doc);
                    newValues.put("DocNumber", DocNumber);
                    newValues.put("DocDate", DocDate);
                    DecimalFormat df1 = new DecimalFormat( "0.00" );
                    String dd=String.valueOf(df1.format(old_value)).replaceAll(",", ".");
                    newValues.put("Summa", dd);
                    // The chosen reason id from the picker goes in alongside the typed amount kept
                    // in old_value.
                    newValues.put("PaymentFailureID", data.getStringExtra("PaymentFailureID"));
                    db.insertOrThrow("Schet_Pay", null, newValues);
                }
                break;
		}
    	}
	}
