/*
 * Edits the new-client details attached to one Schet document, stored in the Schet_NewClient row
 * whose SchetID equals the Id_Doc extra. onCreate picks the layout, reads DocState from Schet and
 * fills the form, and RefreshScreen runs again on every resume. SaveNewTT writes every field back
 * in one update, triggered by onChangeData and by onPause. Two buttons step Client_DataDog by one
 * day, and all writes are skipped when DocState is above 1.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataNewClient extends Activity {
	/**
	 * Helper obtained in onCreate; each method opens its database from it.
	 */
	private EventsData events;
	private Cursor Cursor1;
	public Integer Id_Doc;
	/**
	 * Read once in onCreate; a value above 1 blocks SaveNewTT and both date buttons.
	 */
	private Integer DocState = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      //Подключение к базе данных
        events = DataAdapter.ConnectDataBase(this);
		final SQLiteDatabase database = events.getReadableDatabase();
		// Both outcomes of the ScreenType check, and a missing row, load the same layout.
		Cursor Cursor1 = database.rawQuery("select * from Const where _id="+"'ScreenType';", null);	    
		if (Cursor1.getCount() == 0) {setContentView(R.layout.doc_data_new_client);}
		else {
			Cursor1.moveToFirst();	    
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("Планшет")) setContentView(R.layout.doc_data_new_client);
			else setContentView(R.layout.doc_data_new_client);
		}
		Cursor1.close();
        
        
        Bundle extras = getIntent().getExtras();
        Id_Doc = extras.getInt("Id_Doc");
        
		// Needs an existing Schet row with this id; an empty cursor makes getInt throw.
		Cursor1 = database.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
		Cursor1.moveToFirst(); 
	    DocState = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("DocState"));
	    Cursor1.close();
                
		RefreshScreen();
        

        
    } 
    
    @Override
    protected void onResume() {
        super.onResume();
        RefreshScreen();             
    }  
	
	
    
    /**
     * Copies the Schet_NewClient row into the form. The row must already exist, since nothing here
     * inserts it. TT_PayDays is shown in the Client_PayDayDog field, and the TT_OutCity box is
     * only ever checked, never cleared.
     */
    public void RefreshScreen(){
	    SQLiteDatabase database = events.getWritableDatabase();
		Cursor Cursor1;
		Cursor1 = database.rawQuery("select * from Schet_NewClient where SchetID="+Id_Doc+";", null);
	    Cursor1.moveToFirst(); 
	    
	    EditText oText;
	    CheckBox cb;

	    oText = (EditText) findViewById(R.id.Client_Name_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Client_Name")));
	    
		oText = (EditText) findViewById(R.id.Client_INN_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Client_INN")));

		oText = (EditText) findViewById(R.id.Client_Passport_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Client_Passport")));

		oText = (EditText) findViewById(R.id.Client_EDRPOU_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Client_EDRPOU")));

		oText = (EditText) findViewById(R.id.Client_NomSvid_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Client_NomSvid")));

		oText = (EditText) findViewById(R.id.Client_NomDog_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Client_NomDog")));

		oText = (EditText) findViewById(R.id.Client_DataDog_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Client_DataDog")));

		oText = (EditText) findViewById(R.id.Client_Adress_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Client_Adress")));
 
		oText = (EditText) findViewById(R.id.Client_Phone_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Client_Phone")));
		
		oText = (EditText) findViewById(R.id.Client_Person_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Client_Person")));

		
		
		
		//ТТ
		oText = (EditText) findViewById(R.id.TT_NAME_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("TT_NAME")));

		oText = (EditText) findViewById(R.id.TT_Adress_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("TT_Adress")));
 
		oText = (EditText) findViewById(R.id.TT_Phone_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("TT_Phone")));
		
		oText = (EditText) findViewById(R.id.TT_Person_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("TT_Person")));		
		
		oText = (EditText) findViewById(R.id.Comment_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Comment")));		
		
		oText = (EditText) findViewById(R.id.Client_PayDayDog_EditText);
		oText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("TT_PayDays")));	
		
		cb = (CheckBox) findViewById(R.id.TT_OutCity_EditText);
		if (Cursor1.getInt(Cursor1.getColumnIndexOrThrow("TT_OutCity")) == 1)
			cb.setChecked(true);
		Cursor1.close();
		
		
	}
	
    /**
     * Writes all sixteen text fields plus TT_OutCity in one update keyed by SchetID; if no row has
     * that SchetID, the update changes nothing. Afterwards it hides the keyboard and puts focus
     * back on the client name.
     */
    public void SaveNewTT() {
	    if (DocState>1) return;
	    SQLiteDatabase database = events.getWritableDatabase();

		EditText oText;
		
        ContentValues cv = new ContentValues();
        cv.put("Client_Name", ((EditText) findViewById(R.id.Client_Name_EditText)).getText().toString());
        cv.put("Client_INN", ((EditText) findViewById(R.id.Client_INN_EditText)).getText().toString());
        cv.put("Client_Passport", ((EditText) findViewById(R.id.Client_Passport_EditText)).getText().toString());
        cv.put("Client_EDRPOU", ((EditText) findViewById(R.id.Client_EDRPOU_EditText)).getText().toString());
        cv.put("Client_NomSvid", ((EditText) findViewById(R.id.Client_NomSvid_EditText)).getText().toString());
        cv.put("Client_NomDog", ((EditText) findViewById(R.id.Client_NomDog_EditText)).getText().toString());
        cv.put("Client_DataDog", ((EditText) findViewById(R.id.Client_DataDog_EditText)).getText().toString());
        cv.put("Client_Adress", ((EditText) findViewById(R.id.Client_Adress_EditText)).getText().toString());
        cv.put("Client_Phone", ((EditText) findViewById(R.id.Client_Phone_EditText)).getText().toString());
        cv.put("Client_Person", ((EditText) findViewById(R.id.Client_Person_EditText)).getText().toString());

        cv.put("TT_NAME", ((EditText) findViewById(R.id.TT_NAME_EditText)).getText().toString());
        cv.put("TT_Adress", ((EditText) findViewById(R.id.TT_Adress_EditText)).getText().toString());
        cv.put("TT_Phone", ((EditText) findViewById(R.id.TT_Phone_EditText)).getText().toString());
        cv.put("TT_Person", ((EditText) findViewById(R.id.TT_Person_EditText)).getText().toString());        
        cv.put("Comment", ((EditText) findViewById(R.id.Comment_EditText)).getText().toString()); 
        
        oText = (EditText) findViewById(R.id.Client_PayDayDog_EditText);
        cv.put("TT_PayDays", oText.getText().toString()); 
        cv.put("TT_OutCity", ((CheckBox) findViewById(R.id.TT_OutCity_EditText)).isChecked()); 

        database.update("Schet_NewClient", cv, "SchetID=?", new String[]{Id_Doc.toString()});
        
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the pay-days field's window token; any view in the same
		// window gives the same token.
		imm.hideSoftInputFromWindow(oText.getWindowToken(), 0);		
        
		oText = (EditText) findViewById(R.id.Client_Name_EditText);
		oText.requestFocus();	
	}
	
    public void onChangeData(View view) {
    	SaveNewTT();
    }

	@Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps typed text that never went through onChangeData.
        SaveNewTT();	
    } 	
	
	
    /**
     * Moves the contract date back one day, shows it and stores it at once. Calendar.add rolls the
     * larger fields, so the first day of a month becomes the last day of the previous month.
     */
    public void onChangeArrivalMinus(View view){   
        if (DocState>1) return;

	    SQLiteDatabase database = events.getWritableDatabase();

		EditText Date_in = (EditText) findViewById(R.id.Client_DataDog_EditText);
	    
	    Calendar current = Calendar.getInstance();
	    
	    // Expects Client_DataDog as yyyy-MM-dd, with digits at positions 0-3, 5-6 and 8-9. Empty,
	    // shorter or non-numeric text leaves today's date to start from. The month in the text is
	    // 1-based, so "03" becomes Calendar index 2.
	    try {
	    current.set(Integer.parseInt(Date_in.getText().toString().substring(0, 4)),Integer.parseInt(Date_in.getText().toString().substring(5, 7))-1,Integer.parseInt(Date_in.getText().toString().substring(8, 10)));
	    } catch (Exception e) {}

	    current.add(Calendar.DAY_OF_YEAR, -1);
	    
		ContentValues cv = new ContentValues();
    	
	    SimpleDateFormat adf= new SimpleDateFormat("yyyy-MM-dd");    
	    cv.put("Client_DataDog", adf.format(current.getTime()) ); 
	    Date_in.setText(adf.format(current.getTime()));
	    
	    database.update("Schet_NewClient", cv, "SchetID=?", new String[]{Id_Doc.toString()});	
    }	
	
    /**
     * Works like onChangeArrivalMinus but steps one day forward; the last day of December rolls
     * into the next year. Text that cannot be parsed starts from today, so the result is tomorrow.
     */
    public void onChangeArrivalPlus(View view){   
        if (DocState>1) return;

	    SQLiteDatabase database = events.getWritableDatabase();

		EditText Date_in = (EditText) findViewById(R.id.Client_DataDog_EditText);
	    
	    Calendar current = Calendar.getInstance();
	    
	    try {
	    current.set(Integer.parseInt(Date_in.getText().toString().substring(0, 4)),Integer.parseInt(Date_in.getText().toString().substring(5, 7))-1,Integer.parseInt(Date_in.getText().toString().substring(8, 10)));
	    } catch (Exception e) {}

	    current.add(Calendar.DAY_OF_YEAR, +1);
	    
		ContentValues cv = new ContentValues();
    	
	    // The output uses the same yyyy-MM-dd layout the parse above expects, so repeated presses
	    // keep stepping from the stored value.
	    SimpleDateFormat adf= new SimpleDateFormat("yyyy-MM-dd");    
	    cv.put("Client_DataDog", adf.format(current.getTime()) ); 
	    Date_in.setText(adf.format(current.getTime()));
	    
	    database.update("Schet_NewClient", cv, "SchetID=?", new String[]{Id_Doc.toString()});	
    }	
    
}
