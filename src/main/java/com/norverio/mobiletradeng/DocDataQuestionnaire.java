/*
 * Shows a questionnaire document from Schet in two tabs. One is a main tab with the deletion flag,
 * the comment and a trade point line; the other runs DocDataSelected_Questionnaire and is the tab
 * that opens first. onCreate caches DocState and fills the main tab through RefreshScreen. Unless
 * the Const row UnUseGPS holds "true", it then asks whether to store the last saved coordinates as
 * the visit location in NewOrderPointsGPS. The comment is written to Schet on pause, on the save
 * control and on closing; a DocState above 1 blocks those writes, while onStop stamps DocTimeEnd
 * in any state.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataQuestionnaire extends TabActivity
{
	private EventsData events;
	private Integer Id_Doc;
	private Integer DocState = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The helper is opened first because RefreshScreen, the dialog handler and every save
        // method use events.
        events = DataAdapter.ConnectDataBase (this);
		SQLiteDatabase db = events.getWritableDatabase();
		setContentView(R.layout.doc_data_questionnaire);
		// ====================================================================
		// Получаем данные из вызывающей формы
		// ====================================================================
		Bundle extras = getIntent().getExtras();
		Id_Doc = extras.getInt("Id_Doc");
		           
		// ====================================================================

		
		TabHost tabHost = getTabHost();

		Intent dataIntent = new Intent(this, DocDataSelected_Questionnaire.class);
		dataIntent.putExtra("Id_Doc",Id_Doc);
		
		
		TabHost.TabSpec tabSpec = null;
		tabSpec = tabHost
	    .newTabSpec("tab_test1")
	    .setIndicator("Основні")
	    .setContent(R.id.textview4);
	  tabHost.addTab(tabSpec);
	  tabSpec = tabHost
		      .newTabSpec("tab_test2")
		      .setIndicator("Запитання")
		      .setContent(dataIntent);
		  tabHost.addTab(tabSpec);
 
      // Проверяем статус документа в таблице Schet
  		Cursor cursor=	db.rawQuery("select * from Schet where _id="+Id_Doc+";",null);
  		cursor.moveToFirst();
  		DocState=cursor.getInt(cursor.getColumnIndexOrThrow("DocState"));
  		cursor.close();
  		
		// Index 1 is the questions tab, so the screen opens on it rather than on the main tab.
		tabHost.setCurrentTab(1);
	  

		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
		  {
		    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		    tv.setTextColor(Color.parseColor("#FFFFFF"));
		  }

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

		    @Override
		    public void onTabChanged(String tab) {
		    	if (tab.equals("tab_test2")) {
		        }
		        	if (tab.equals("tab_test3")) {
		        }
		    }
		});
		
		// The main tab's views exist once setContentView has run, so they can be filled before
		// that tab is shown; onResume fills them again.
		RefreshScreen();
		
      // Проверяем, используется ли GPS
    Cursor cursor_uses_gps = db.rawQuery("select * from Const where _id='UnUseGPS';",null);
  	// A missing UnUseGPS row counts as GPS in use; only the exact, case-sensitive string "true"
  	// skips the dialog.
  	if (cursor_uses_gps.getCount()==0)
  	{
  		
  	}else{
  		cursor_uses_gps.moveToFirst();
  		if (cursor_uses_gps.getString(cursor_uses_gps.getColumnIndexOrThrow("Value")).equals("true"))
    	{
    		// предприятие не использует GPS, поэтому выходим из процедуры 
  			cursor_uses_gps.close();
  			return;
    	}
  	}
  	cursor_uses_gps.close();
  	

	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("Фіксація візиту");
	builder.setMessage("Зафіксувати поточне місцезнаходження як місце візиту в торгову точку?");
	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	        // сохраняем координаты в таблицу координат заказов NewOrderPointsGPS
	    	SQLiteDatabase db  = events.getWritableDatabase();   
	    	// Coordinates come from the Const rows LastLongitude and LastLatitude. Unless each
	    	// query returns exactly one row, the dialog closes and nothing is stored.
	    	Cursor cursor_LastLongitude = db.rawQuery("select * from Const where _id='LastLongitude';",null);
	    	if (cursor_LastLongitude.getCount()==1)
	    	{
	    		
	    		cursor_LastLongitude.moveToFirst();
		    	
	    	}else{
	    		// если координат в базе нет, то выходим
	    		dialog.dismiss();
	    		return;
	    	}
	    	
    		Cursor cursor_LastLatitude = db.rawQuery("select * from Const where _id='LastLatitude';",null);
    		if (cursor_LastLatitude.getCount()==1){
	    		cursor_LastLatitude.moveToFirst();
		    }else{
		    	// если координат в базе нет, то выходим
		    	dialog.dismiss();
	    		return;
	    	}
    		
    		// == ЗАПОЛНЯЕМ СТРОКУ ==   
    		
    		// Получим TT_ID по KontragentID
    		Cursor cursor=	db.rawQuery("select * from Schet where _id="+Id_Doc+";",null);
	    	cursor.moveToFirst();
	    	// The document's KontragentID is used as the _id into TorgTochkiKontragenta and stored
	    	// as TT_ID, and that row's Adress becomes TTNAme. If no such row exists, getString
	    	// throws.
	    	String TT_ID=cursor.getString(cursor.getColumnIndexOrThrow("KontragentID"));   
    		Cursor Cursor_TT = db.rawQuery("select * from TorgTochkiKontragenta where _id=?",new String[]{String.valueOf(TT_ID)});
    		Cursor_TT.moveToFirst();		
	    	
			ContentValues values = new ContentValues();
	    	values.put("Longitude",  cursor_LastLongitude.getString(cursor_LastLongitude.getColumnIndexOrThrow("Value"))); 
	    	values.put("Latitude", cursor_LastLatitude.getString(cursor_LastLatitude.getColumnIndexOrThrow("Value"))); 
	    	// Time holds date and time and Date holds only the date, both taken when OK is
	    	// pressed.
	    	values.put("Time",   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
	    	values.put("TTNAme", Cursor_TT.getString(Cursor_TT .getColumnIndexOrThrow("Adress"))); 
	    	values.put("TT_ID", TT_ID); 
	    	values.put("Date", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
	    	                
	    	// insertOrThrow raises SQLException if the insert fails, so the dismiss below runs
	    	// only after a row has been stored.
	    	db.insertOrThrow("NewOrderPointsGPS", null, values);

	        dialog.dismiss();
	    }
	});
	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	        dialog.dismiss(); 
	    }
	});
	AlertDialog alert = builder.create();
	alert.show();		
		
    }

    
	public void RefreshScreen()
	{
		SQLiteDatabase db = events.getWritableDatabase();
		// Requeries the Schet row on every call, so changes saved elsewhere show on resume.
		Cursor cursor=	db.rawQuery("select * from Schet where _id="+Id_Doc+";",null);
		cursor.moveToFirst();
		String PriceTypeID=cursor.getString(cursor.getColumnIndexOrThrow("PriceTypeID"));
		String WarehouseID=cursor.getString(cursor.getColumnIndexOrThrow("WarehouseID"));

		// Устанавливаем состояние удаления документа
		CheckBox DeletedCheckBox = (CheckBox) findViewById(R.id.Deleted);
		// Only a stored 1 checks the box; any other value leaves the box as it was.
		if (cursor.getInt(cursor.getColumnIndexOrThrow("DocState"))==1)
		{DeletedCheckBox.setChecked(true);}

		// Показываем комментарий
		EditText CommentEditText = (EditText) findViewById(R.id.CommentEditText);
		CommentEditText.setText(cursor.getString(cursor.getColumnIndexOrThrow("Comment")));

		Cursor cursor_PriceType = db.rawQuery("select * from Project_PriceType where _id=?",new String[]{String.valueOf(PriceTypeID)});
		if (cursor_PriceType.getCount()>0)
		{cursor_PriceType.moveToFirst();}

		Cursor cursor_Warehouse = db.rawQuery("select * from Warehouses where _id=?",new String[]{String.valueOf(WarehouseID)});
		if (cursor_Warehouse.getCount()>0)
		{cursor_Warehouse.moveToFirst();}

		// Адрес торговой точки, день недели и текущая дата
		Cursor Cursor_TT = db.rawQuery("select * from TorgTochkiKontragenta where _id=?",
				new String[]{String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("KontragentID")))});
		// The trade point row is found by the document's KontragentID. The text shown is its
		// Adress, a newline, the result of DataAdapter.GetDayOfWeek(), two spaces and today's date
		// as dd-MM-yyyy.
		Cursor_TT.moveToFirst();
		EditText TT_NAME = (EditText) findViewById(R.id.TT_NAME);
		TT_NAME.setText(Cursor_TT.getString(Cursor_TT.getColumnIndexOrThrow("Adress"))+"\n"+DataAdapter.GetDayOfWeek()
				+"  "+new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
		// All four cursors can be closed here because none of them stays bound to a view.
		cursor.close(); cursor_PriceType.close(); cursor_Warehouse.close(); Cursor_TT.close();
	}
    
	protected void onResume() {
		super.onResume();
		RefreshScreen();
	}
	// сохраняем комментарий при уходе с экрана
    protected void onPause() {
        // super.onPause runs before the guard as the framework requires. The comment is then saved
        // whenever the screen is left, including after finish from onClose or onCloseDocument.
        super.onPause();

    	if (DocState>1){return;}
		EditText CommentEditText = (EditText) findViewById(R.id.CommentEditText);
        String Comment = CommentEditText.getText().toString();
        Comment=FileTransfer.xmlEscapeText( Comment);

		ContentValues values = new ContentValues();
    	values.put("Comment", Comment ); 
        events.getWritableDatabase().update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});
    };   
    public void onClose(View button) {
        finish();
    }
    protected void onStop(){
    	super.onStop();
    	
    	ContentValues values = new ContentValues();
		// Only the time of day is written, and each stop overwrites the previous value.
		values.put("DocTimeEnd", new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
		events.getWritableDatabase().update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});		
    	    	
    }	
    
    public void onCloseDocument(View button) {
    	
    	
    	SQLiteDatabase db = events.getWritableDatabase();

    	
    	// Only states 0 and 1 save the comment here, which are the same states that the DocState>1
    	// guards let through.
    	if ((DocState==0)||(DocState==1))
		{
				EditText CommentEditText = (EditText) findViewById(R.id.CommentEditText);
		        String Comment = CommentEditText.getText().toString();
		        Comment=FileTransfer.xmlEscapeText( Comment);

				ContentValues values = new ContentValues();
		    	values.put("Comment", Comment ); 
		        db.update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});
		        db.update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});
		}

		Integer Id_User=1;
		// When a UserID row exists, its Value replaces the default 1. Integer.parseInt throws
		// NumberFormatException if that Value is not a whole number.
		Cursor cursor_user = db.rawQuery("select * from Const where _id='UserID';",null);
    	if (cursor_user.getCount()==0)
    	{
    	}else
    	{
			cursor_user.moveToFirst();
			Id_User=Integer.parseInt(cursor_user.getString(cursor_user.getColumnIndexOrThrow("Value")));

    	}
    	
    	// finish leads to onPause, which saves the comment again under its own guard.
    	finish();
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (DocState>=2){return;}	

	}


    // сохраняем значение по клику
    public void onChangeComment(View button) {
    	if (DocState>1){return;}
		EditText CommentEditText = (EditText) findViewById(R.id.CommentEditText);
        String Comment = CommentEditText.getText().toString();
        Comment=FileTransfer.xmlEscapeText( Comment);

		ContentValues values = new ContentValues();
    	values.put("Comment", Comment ); 
        events.getWritableDatabase().update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});        

        //------------------------скрываем клавиатуру------------------------------------------------
	    InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(CommentEditText.getWindowToken(),0);            
	    //-------------------------------------------------------------------------------------------   
    }	

    
	public void onChangeDeleted(View button) {
    	if (DocState>1){return;}
		
    	CheckBox Deleted = (CheckBox) findViewById(R.id.Deleted);

        
    	ContentValues values = new ContentValues();
    	// SQLite stores the Boolean as 1 or 0, matching RefreshScreen's test for 1. The cached
    	// DocState is not updated here, but because only 0 or 1 is written, the guards' outcome
    	// would not change.
    	values.put("DocState", Deleted.isChecked() ); 
        events.getWritableDatabase().update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});		
		
	}    
    
    
}
