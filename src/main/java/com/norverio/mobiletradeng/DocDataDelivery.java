/*
 * Shows and edits the delivery options of one Schet row, picked by the integer extra Id_Doc.
 * onCreate reads DocState, builds a single tab and fills the form through RefreshScreen. Unless
 * the UnUseGPS constant is "true", it then asks whether to log the visit location into
 * NewOrderPointsGPS. Each edit handler writes straight to the Schet row, and most of them return
 * early when DocState is above 1. The payment checkboxes form an exclusive group through
 * DropAllMarks and SetBoolenAtribute, and child activities return price type, warehouse and sum by
 * request code.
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
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataDelivery extends TabActivity {
	/**
	 * Database helper obtained once in onCreate; every method opens its writable database from it.
	 */
	private EventsData events;
	/**
	 * Primary key of the Schet row being edited; getInt yields 0 when the extra is absent.
	 */
	private Integer Id_Doc;
	/**
	 * Read once in onCreate and never reassigned afterwards; values above 1 make the edit handlers
	 * return without writing.
	 */
	private Integer DocState = 0;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      //Подключение к базе данных
        events = DataAdapter.ConnectDataBase(this);
		final SQLiteDatabase database = events.getWritableDatabase();
        setContentView(R.layout.doc_delivery);       
        
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the starting intent carries no extras, so the caller must
        // always supply Id_Doc.
        Id_Doc = extras.getInt("Id_Doc");
           
        final TabHost tabHost = getTabHost();
        
		// If no row matches, the cursor has no current row and getInt throws, so the caller must
		// pass an existing id.
		Cursor Cursor1 = database.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
	    Cursor1.moveToFirst(); 
	    DocState = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("DocState"));
	    Cursor1.close();
        // Only this one tab is added, and it holds the whole form.
        tabHost.addTab(tabHost.newTabSpec("tab_test1").setIndicator("Основні").setContent(R.id.textview4));
                
        tabHost.setCurrentTab(0);
        // Recolours each tab title white; it runs after addTab so that the indicator views exist.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#FFFFFF"));
        } 
           
            tabHost.setOnTabChangedListener(new OnTabChangeListener() {

                public void onTabChanged(String tabId) {
                        if (tabId.equals("tab_test2")) {

                    }
                        if (tabId.equals("tab_test3")) {

                    }                        	
                        if (tabId.equals("tab_test4")) {
                        	

                    }  
                        
                }

            });
        
		// onResume calls RefreshScreen again right after onCreate, so the form is filled twice on
		// start.
		RefreshScreen();
		
		// Const is a key/value table keyed by a text _id; a row whose Value is "true" skips the
		// visit prompt, while a missing row or any other value shows it.
		Cursor Cursor3 = database.rawQuery("select * from Const where _id="+"'UnUseGPS';", null);
		 if (Cursor3.getCount() != 0) {
			Cursor3.moveToFirst(); 
		 	if (Cursor3.getString(Cursor3.getColumnIndexOrThrow("Value")).equals("true")) {
		 		Cursor3.close();
		 		return;  			
		 	}
		 }		
		 Cursor3.close();
		 

		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  
			builder.setTitle("Фіксація візиту");
			builder.setMessage("Зафіксувати поточне місцезнаходження як місце візиту в торгову точку?");				
			
			// On OK a visit row is inserted only when LastLongitude and LastLatitude each exist
			// exactly once; otherwise nothing is written and the dialog just closes.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
                public void onClick(DialogInterface dialog, int which) {
               	SQLiteDatabase database = events.getWritableDatabase();
	       	    ContentValues cv = new ContentValues();
	        	Cursor Cursor1;
	        	
	        	Cursor1 = database.rawQuery("select * from Const where _id="+"'LastLongitude';", null);
		    	if (Cursor1.getCount() == 1) {
		    		  Cursor1.moveToFirst();
			    	  
			    	Cursor Cursor2 = database.rawQuery("select * from Const where _id="+"'LastLatitude';", null);
			    	if (Cursor2.getCount() == 1) {
			    		  Cursor2.moveToFirst();
				    	  
				    	  // The Schet row's KontragentID serves as the _id in
				    	  // TorgTochkiKontragenta, whose Adress is stored as TTNAme.
				    	  Cursor Cursor3 = database.rawQuery("select * from Schet where _id="+Id_Doc.toString()+";", null);
						  Cursor3.moveToFirst();
						  String TT_id = Cursor3.getString(Cursor3.getColumnIndexOrThrow("KontragentID"));		
			    		  
						  Cursor Cursor4 = database.rawQuery("select * from TorgTochkiKontragenta where _id="+"'"+TT_id+"';", null);
						  Cursor4.moveToFirst();
				    		  
				    	cv.put("Longitude", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
				    		
				    	cv.put("Latitude", Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value")));
				    	  
				    		    // Time holds the full date and time, while Date below holds only
				    		    // the day; both come from the device clock at the moment OK is
				    		    // tapped.
				    		    SimpleDateFormat adf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				    	        Calendar calendar = Calendar.getInstance();
				    	        cv.put("Time", adf.format(calendar.getTime()));
				    	        
			    	            cv.put("TTNAme", Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress")));
			    	        	
						    	cv.put("TT_ID", TT_id);
			                                 
			                    SimpleDateFormat adf1= new SimpleDateFormat("yyyy-MM-dd"); 
			        	        Calendar calendar1 = Calendar.getInstance();
			        	        cv.put("Date", adf1.format(calendar1.getTime()));
	                            
			    	  // insertOrThrow raises SQLException on a constraint failure instead of
			    	  // returning -1, and nothing here catches it.
			    	  database.insertOrThrow("NewOrderPointsGPS", null, cv);
			    	}
		    	}
                    dialog.dismiss(); 
                }
            });
				

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
		
			builder.create().show();		
			

    }
	
	/**
	 * Copies the Schet row into the form: six checkboxes, four text fields and the outlet address.
	 * A box is only ever set to checked here, so a stored 0 leaves it as it already is. The
	 * Deleted box mirrors DocState equal to 1, so states 2 and above leave it unchecked.
	 */
	public void RefreshScreen(){
	    SQLiteDatabase database = events.getWritableDatabase();
		
		Cursor Cursor3;
		
		Cursor3 = database.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
	    Cursor3.moveToFirst(); 
	    
		CheckBox cb = (CheckBox) findViewById(R.id.PayNow); 
	    if (Cursor3.getInt(Cursor3.getColumnIndexOrThrow("PayNow")) == 1)
	    	cb.setChecked(true);
	    
	    cb = (CheckBox) findViewById(R.id.PayWithDiscountNow); 
	    if (Cursor3.getInt(Cursor3.getColumnIndexOrThrow("PayWithDiscountNow")) == 1)
	    	cb.setChecked(true);
	    
	    cb = (CheckBox) findViewById(R.id.Deleted); 
	    if (Cursor3.getInt(Cursor3.getColumnIndexOrThrow("DocState")) == 1)
	    	cb.setChecked(true);
	    
	    cb = (CheckBox) findViewById(R.id.PayWithPrint); 
	    if (Cursor3.getInt(Cursor3.getColumnIndexOrThrow("PayWithPrint")) == 1)
	    	cb.setChecked(true);
	    
	    cb = (CheckBox) findViewById(R.id.IgnoreDebt); 
	    if (Cursor3.getInt(Cursor3.getColumnIndexOrThrow("IgnoreDebt")) == 1)
	    	cb.setChecked(true);
	    
	    cb = (CheckBox) findViewById(R.id.SelfDelivery); 
	    if (Cursor3.getInt(Cursor3.getColumnIndexOrThrow("SelfDelivery")) == 1)
	    	cb.setChecked(true);
	    
	    EditText oText = (EditText) findViewById(R.id.CommentEditText);
	    oText.setText(Cursor3.getString(Cursor3.getColumnIndexOrThrow("Comment")));
	    
	    oText = (EditText) findViewById(R.id.OrderNumEditText);
	    oText.setText(Cursor3.getString(Cursor3.getColumnIndexOrThrow("OrderNum")));
	    
	    oText = (EditText) findViewById(R.id.ArrivalDateEditText);
	    oText.setText(Cursor3.getString(Cursor3.getColumnIndexOrThrow("ArrivalDate")));
	    
	    oText = (EditText) findViewById(R.id.SummaPay);
	    oText.setText(Cursor3.getString(Cursor3.getColumnIndexOrThrow("SummaPay")));
	    

		// The Schet cursor is kept under a second name so that it can be closed after its
		// KontragentID has fed the outlet query.
		Cursor CursorSchet = Cursor3;
		Cursor3 = database.rawQuery("select * from TorgTochkiKontragenta where _id="+
			    "'"+Cursor3.getString(Cursor3.getColumnIndexOrThrow("KontragentID"))+"';", null);
		Cursor3.moveToFirst(); 
		CursorSchet.close();
		
		oText = (EditText) findViewById(R.id.TT_NAME);
		// The outlet's Adress goes into TT_NAME, the same value the visit prompt stores as TTNAme.
		oText.setText(Cursor3.getString(Cursor3.getColumnIndexOrThrow("Adress")));
		Cursor3.close();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        RefreshScreen();             
    }	
	
    @Override
    protected void onPause() {
        super.onPause();
        // Once DocState is above 1 the comment is not saved; otherwise the current text overwrites
        // Comment on every pause.
        if  (DocState>1) {return;}
        //Запоминание комментария в БД
        EditText oText = (EditText) findViewById(R.id.CommentEditText);
        ContentValues cv = new ContentValues();
        cv.put("Comment", oText.getText().toString()); 
	    SQLiteDatabase database = events.getWritableDatabase();
        database.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()}); 
    } 
    
    public void onClose(View view){
    	finish();
    }
    
    /**
     * For states 0 and 1 this saves Comment and OrderNum, then finishes. ArrivalDate and SummaPay
     * text are not written here.
     */
    public void onCloseDocument(View view){
	    SQLiteDatabase database = events.getWritableDatabase();
        
        if ((DocState == 0)||(DocState == 1)) {
	        EditText oText = (EditText) findViewById(R.id.CommentEditText);
	        ContentValues cv = new ContentValues();
	        cv.put("Comment", oText.getText().toString()); 
	        database.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()}); 
	        
	        oText = (EditText) findViewById(R.id.OrderNumEditText);
	        cv = new ContentValues();
	        cv.put("OrderNum", oText.getText().toString()); 
	        database.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()}); 
	        
	        
        }     	
	    
		Cursor Cursor1;
        
        // LastID defaults to 1 when UserID is absent; a non-numeric Value makes parseInt throw
        // NumberFormatException before finish is reached.
        Integer LastID = 1;
    	Cursor1 = database.rawQuery("select * from Const where _id="+"'UserID';", null);
    	if (Cursor1.getCount() == 0) {
    			LastID = 1;
    	}
    	else{
    	    	Cursor1.moveToFirst();
    	    	LastID = Integer.parseInt(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")))+0;
    	    }   	
    			

        
        finish();
        
    }
    
    /**
     * Opens Keys with the current sum as old_value; the entered text comes back under mytext with
     * request code 3.
     */
    public void onChangeSummaPay(View view){


        Intent myIntent = new Intent(this, Keys.class);
        EditText oText = (EditText) findViewById(R.id.SummaPay);
		myIntent.putExtra("old_value", oText.getText().toString());
		startActivityForResult(myIntent, 3);			    	
    	
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For states above 1 results are dropped entirely, even when the child activity returned
        // RESULT_OK.
        if  (DocState>1) {return;}
    	// Request code 1 comes from onChangePriceType and carries PriceID.
    	if (requestCode == 1) {
    		if(resultCode == RESULT_OK){      

    	        ContentValues cv = new ContentValues();
    	        
    			cv.put("PriceTypeID", data.getStringExtra("PriceID")); 
    		    SQLiteDatabase database = events.getWritableDatabase();
    	        database.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()}); 
    	        
    	        RefreshScreen();

    		}
    	}   
    	// Request code 2 comes from onChangeWarehouse and carries WarehouseID.
    	if (requestCode == 2) {
    		if(resultCode == RESULT_OK){      

    	        ContentValues cv = new ContentValues();
    	        
    			cv.put("WarehouseID", data.getStringExtra("WarehouseID")); 
    		    SQLiteDatabase database = events.getWritableDatabase();
    	        database.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()}); 
    	        
    	        RefreshScreen();
    	        
    		}
    	}      	
    	
    	// Code 3 writes the sum and updates only the SummaPay field rather than calling
    	// RefreshScreen.
    	if (requestCode == 3) {
    		if(resultCode == RESULT_OK){      

    	        ContentValues cv = new ContentValues();
    	        
    			cv.put("SummaPay", data.getStringExtra("mytext")); 
    		    SQLiteDatabase database = events.getWritableDatabase();
    	        database.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()}); 
    	        
    		    EditText oText = (EditText) findViewById(R.id.SummaPay);
    		    oText.setText(data.getStringExtra("mytext"));
    	        
    		}
    	}    
    }
    
    /**
     * Stores the comment, closes the soft keyboard and moves focus to the arrival date field.
     */
    public void onChangeComment(View view){
        if  (DocState>1) {return;}
    	
        EditText oText = (EditText) findViewById(R.id.CommentEditText);
        ContentValues cv = new ContentValues();
        cv.put("Comment", oText.getText().toString()); 
	    SQLiteDatabase database = events.getWritableDatabase();
        database.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()}); 
        
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oText.getWindowToken(), 0);
        
        oText = (EditText) findViewById(R.id.ArrivalDateEditText);
        oText.requestFocus();
        
        return;
        
        
    }   
    
    public void onChangePriceType(View view){
        if  (DocState>1) {return;}
    	
		Intent myIntent = new Intent(this, PriceTypes.class);
        
   		startActivityForResult(myIntent, 1);    	
    	
    }   
    
    public void onChangeWarehouse(View view){
        if  (DocState>1) {return;}
    	
		Intent myIntent = new Intent(this, Warehouses.class);
        
   		startActivityForResult(myIntent, 2);    	
    	
    } 

    
    /**
     * Clears all five payment flags in one update and unchecks the matching boxes, leaving Deleted
     * alone. Each handler below calls it first, then re-checks its own box and stores its flag, so
     * at most one of the five stays set after a check. For example, with PayNow set, checking
     * SelfDelivery writes all five as false and then SelfDelivery as true.
     */
    public void DropAllMarks() {
        ContentValues cv = new ContentValues();
		cv.put("PayWithDiscountNow", false);
		cv.put("PayNow", false);
		cv.put("PayWithPrint", false);
		cv.put("IgnoreDebt", false);
		cv.put("SelfDelivery", false);
	    SQLiteDatabase database = events.getWritableDatabase();
        database.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()}); 
		
		CheckBox cb = (CheckBox) findViewById(R.id.PayWithDiscountNow); 
        cb.setChecked(false);
		
        cb = (CheckBox) findViewById(R.id.PayWithPrint); 
        cb.setChecked(false);
		
        cb = (CheckBox) findViewById(R.id.PayNow); 
        cb.setChecked(false);
		
        cb = (CheckBox) findViewById(R.id.IgnoreDebt); 
        cb.setChecked(false);
		
        cb = (CheckBox) findViewById(R.id.SelfDelivery); 
        cb.setChecked(false);
    }
    
    /**
     * Updates one named column of the current Schet row; the column name comes straight from the
     * caller.
     */
    public void SetBoolenAtribute(String Attribute, Boolean Valie) {
        ContentValues cv = new ContentValues();
		cv.put(Attribute, Valie);
	    SQLiteDatabase database = events.getWritableDatabase();
        database.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()}); 

    }    
    
    public void onChangeIgnoreDebt(View view){
        if  (DocState>1) {return;}
        
        
		CheckBox cb = (CheckBox) findViewById(R.id.IgnoreDebt); 
        // Unchecking a box returns before any write, so the stored flag keeps its value until
        // another box in the group is checked.
        if (cb.isChecked() == false) return;
        
        
        DropAllMarks();
		cb.setChecked(true);
        
		SetBoolenAtribute("IgnoreDebt",true);
        
    }    
    
    public void onChangeSelfDelivery(View view){
        if  (DocState>1) {return;}
        
        
		CheckBox cb = (CheckBox) findViewById(R.id.SelfDelivery); 
        if (cb.isChecked() == false) return;
        
        
        DropAllMarks();
		cb.setChecked(true);
        
		SetBoolenAtribute("SelfDelivery",true);
        
    }     
    
    public void onChangePayNow(View view){
        if  (DocState>1) {return;}
        
        
		CheckBox cb = (CheckBox) findViewById(R.id.PayNow); 
        if (cb.isChecked() == false) return;
        
        
        DropAllMarks();
		cb.setChecked(true);
        
		SetBoolenAtribute("PayNow",true);
        
    }    
    
    public void onChangePayWithDiscountNow(View view){
        if  (DocState>1) {return;}
        
        
		CheckBox cb = (CheckBox) findViewById(R.id.PayWithDiscountNow); 
        if (cb.isChecked() == false) return;
        
        
        DropAllMarks();
		cb.setChecked(true);
        
		SetBoolenAtribute("PayWithDiscountNow",true);
        
    }     
    
    public void onPayWithPrint(View view){
        if  (DocState>1) {return;}
        
        
		CheckBox cb = (CheckBox) findViewById(R.id.PayWithPrint); 
        if (cb.isChecked() == false) return;
        
        DropAllMarks();
		cb.setChecked(true);

		SetBoolenAtribute("PayWithPrint",true);
        
    }         
    
    
    /**
     * Writes the checkbox state as DocState, with true stored as 1 and false as 0. The DocState
     * field is not updated, so the edit guards keep using the state read in onCreate.
     */
    public void onChangeDeleted(View view){
        if  (DocState>1) {return;}
    	
		CheckBox cb = (CheckBox) findViewById(R.id.Deleted); 
        
        ContentValues cv = new ContentValues();
		cv.put("DocState", cb.isChecked());
	    SQLiteDatabase database = events.getWritableDatabase();
        database.update("Schet", cv, "_id=?", new String[]{Id_Doc.toString()}); 
        
        
    }  
    
    
}
