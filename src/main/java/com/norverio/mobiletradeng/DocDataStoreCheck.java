/*
 * Shows one store-check document from the Schet table on two tabs. The header tab holds the
 * comment, a checkbox bound to DocState and the trading point's address. The goods tab is hosted
 * by DocDataSelected_StoreCheck, which gets the same Id_Doc. onCreate reads Id_Doc and caches
 * DocState; that cached value decides whether onPause, onChangeComment and onChangeDeleted may
 * write, and RefreshScreen reloads the header on create and on every resume. Unless the Const row
 * UnUseGPS holds "true", it offers to record the last stored coordinates as a visit point, and
 * onStop stamps DocTimeEnd each time the screen stops.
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

public class DocDataStoreCheck extends TabActivity {

	/**
	 * Database helper set in onCreate; every method opens the writable database through it, so
	 * none of them may run before onCreate.
	 */
	private EventsData events;
	
	/**
	 * Primary key of the Schet row shown on both tabs, taken from the "Id_Doc" extra; getInt gives
	 * 0 when the extra is absent.
	 */
	private Integer Id_Doc;
	/**
	 * DocState as read once in onCreate. The checkbox writes 0 or 1 to the database but does not
	 * update this field, so a value above 1 keeps comment and checkbox edits blocked for the whole
	 * life of the activity.
	 */
	private Integer DocState=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase db=events.getWritableDatabase();
		
		setContentView(R.layout.doc_data_storecheck);
		
		// The launching intent must carry extras, since getExtras() returns null when none were
		// set.
		Bundle extras = getIntent().getExtras();
		Id_Doc = extras.getInt("Id_Doc");
		
		TabHost tabHost = getTabHost();// The activity TabHost
        TabHost.TabSpec spec;// Resusable TabSpec for each tab
        Intent intent;// Reusable Intent for each tab
		
        // The goods tab is a separate activity given the same document id, so both tabs work on
        // the same Schet row.
        intent = new Intent(this, DocDataSelected_StoreCheck.class);
		intent.putExtra("Id_Doc", Id_Doc);

		// The Schet row must exist: on an empty result moveToFirst returns false and the following
		// getInt throws.
		Cursor cursor3=db.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
		cursor3.moveToFirst();
		
		//запоминаем статус документа
		DocState=cursor3.getInt(cursor3.getColumnIndexOrThrow("DocState"));
		cursor3.close();
        
      //1ста вкладка. Шапка
        spec = tabHost.newTabSpec("tab_test1").setIndicator("Основні").setContent(R.id.textview4);
        tabHost.addTab(spec);

       //2ая вкладка. Чек
        spec = tabHost.newTabSpec("tab_test2").setIndicator("Товари").setContent(intent);
        tabHost.addTab(spec);

        // Opens on the goods tab (index 1) rather than the header.
        tabHost.setCurrentTab(1);
        // The title views exist only after addTab, so the white text colour is applied after both
        // tabs are added.
        for(int i =0 ; i < tabHost.getTabWidget().getChildCount();i++) {
            TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#FFFFFF"));
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            public void onTabChanged(String tabId) {

                if(tabId.equals("tab_test2"))
                {
                }
                if (tabId.equals("tab_test3")) {
                }
            }
            });
		
		//заполнить все поля
		RefreshScreen();
		
		// flag stays true when the UnUseGPS row is missing or its Value is anything but the exact
		// string "true", so the visit prompt is shown by default.
		Cursor cursor=db.rawQuery("select * from Const where _id='UnUseGPS';", null);
		boolean flag=true;
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			if(cursor.getString(cursor.getColumnIndexOrThrow("Value")).equals("true")){
				flag=false;
			}
		}
		cursor.close();

		if(flag){
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle("Фіксація візиту");
		bld.setMessage("Зафіксувати поточне місцезнаходження як місце візиту в торгову точку?");

		// Add the buttons
		bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		// Writes a visit row only when LastLongitude and LastLatitude each exist as exactly one
		// Const row; otherwise it just dismisses without recording anything.
		public void onClick(DialogInterface dialog, int id) {
		// User clicked OK button
		SQLiteDatabase db=events.getWritableDatabase();
		Cursor cursor2=db.rawQuery("select * from Const where _id='LastLongitude';", null);

		if(cursor2.getCount()==1){
		cursor2.moveToFirst();
		Cursor cursor3=db.rawQuery("select * from Const where _id='LastLatitude';", null);
		

		if(cursor3.getCount()==1){
		cursor3.moveToFirst();
		
		// The Schet's KontragentID is used as the key into TorgTochkiKontragenta, whose Adress
		// becomes TTNAme; both lookups assume the row exists.
		Cursor cursor4=db.rawQuery("select * from Schet where _id="+String.valueOf(Id_Doc)+";", null);
		cursor4.moveToFirst();
		String KontragentGUID=cursor4.getString(cursor4.getColumnIndexOrThrow("KontragentID"));
		
		Cursor cursor5=db.rawQuery("select * from TorgTochkiKontragenta where _id=?;", new String[] { String.valueOf(KontragentGUID) });
		cursor5.moveToFirst();
		
		ContentValues newValues = new ContentValues();
		newValues.put("Longitude", cursor2.getString(cursor2.getColumnIndexOrThrow("Value")));
		newValues.put("Latitude", cursor3.getString(cursor3.getColumnIndexOrThrow("Value")));
		// Time gets the full timestamp and Date only the day part (yyyy-MM-dd), both from the
		// device clock in its default time zone.
		SimpleDateFormat dateFormatFULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String CurrentDateFull=dateFormatFULL.format(Calendar.getInstance().getTime()).toString();
		newValues.put("Time",CurrentDateFull);
		newValues.put("TTNAme", cursor5.getString(cursor5.getColumnIndexOrThrow("Adress")));
		newValues.put("TT_ID",KontragentGUID);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	     String CurrentDate=dateFormat.format(Calendar.getInstance().getTime()).toString();
		
		newValues.put("Date",CurrentDate);
		// insertOrThrow throws SQLException on failure instead of returning -1, and nothing here
		// catches it.
		db.insertOrThrow("NewOrderPointsGPS", null, newValues);
			}
		}
		// Reached whether or not a row was inserted, so the dialog always closes on OK.
		dialog.dismiss();
		}
		});
		bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		// User cancelled the dialog
		
		dialog.dismiss();
		}
		});
		// Create and show the dialog
		AlertDialog dialog = bld.create();
		// show() returns at once; onCreate finishes while the dialog waits for an answer, and the
		// insert happens later in the click handler.
		dialog.show();
		}
		
	}

	/**
	 * Reloads the header tab from the Schet row. The checkbox is ticked when DocState is 1 and
	 * left as it is otherwise. The comment field gets the stored Comment, and TT_NAME gets the
	 * trading point's address with today's weekday and date.
	 */
	public void RefreshScreen(){
		
		SQLiteDatabase db=events.getWritableDatabase();
		Cursor cursor3=db.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
		cursor3.moveToFirst();
		
		String PriceTypeID = cursor3.getString(cursor3.getColumnIndexOrThrow("PriceTypeID"));
		String sklad = cursor3.getString(cursor3.getColumnIndexOrThrow("WarehouseID"));
		
		CheckBox cb=(CheckBox)findViewById(R.id.Deleted);
		int status=cursor3.getInt(cursor3.getColumnIndexOrThrow("DocState"));
		if(status==1){
			cb.setChecked(true);
		}
		
		EditText et=(EditText)findViewById(R.id.CommentEditText);
		et.setText(cursor3.getString(cursor3.getColumnIndexOrThrow("Comment")));
		
		Cursor cursor4=db.rawQuery("select * from Project_PriceType where _id=?;", new String[] { String.valueOf(PriceTypeID) });
		if(cursor4.getCount()>0){
		cursor4.moveToFirst();
		
		}
		
		Cursor cursor5=db.rawQuery("select * from Warehouses where _id=?;", new String[] { String.valueOf(sklad) });
		if(cursor5.getCount()>0){
		cursor5.moveToFirst();
		
		}
		
		// Same key as the visit dialog: Schet.KontragentID selects the trading point, and a
		// missing row makes the getString below throw.
		Cursor cursor6=db.rawQuery("select * from TorgTochkiKontragenta where _id=?;", new String[] { String.valueOf(cursor3.getString(cursor3.getColumnIndexOrThrow("KontragentID"))) });
		cursor6.moveToFirst();
		
		EditText TT_NAME=(EditText)findViewById(R.id.TT_NAME);
		
		// Address, a newline, the weekday from DataAdapter.GetDayOfWeek, two spaces, then today's
		// date as dd-MM-yyyy; this is the current date, not the document's date.
		TT_NAME.setText(cursor6.getString(cursor6.getColumnIndexOrThrow("Adress"))
				+"\n"+ DataAdapter.GetDayOfWeek()+"  "+new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
		// All four cursors are closed together only after the last read from cursor3 and cursor6.
		cursor3.close(); cursor4.close(); cursor5.close(); cursor6.close();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate also calls RefreshScreen, so on first launch the fields are loaded twice, once
		// at create and once at resume, with the same values.
		RefreshScreen();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// A document whose cached state is above 1 is treated as read-only, so the comment is not
		// written back.
		if(DocState>1){
			return;
		}
		
		// Saves the comment whenever the activity leaves the foreground, including after finish().
		// The text goes through FileTransfer.xmlEscapeText first, and the row id is passed as a
		// bound argument.
		EditText et=(EditText)findViewById(R.id.CommentEditText);
		String Comment_str=et.getText().toString();
		Comment_str=FileTransfer.xmlEscapeText(Comment_str);
		
		ContentValues newValues = new ContentValues();
		newValues.put("Comment", Comment_str);
		
		SQLiteDatabase db=events.getWritableDatabase();
		db.update("Schet", newValues, "_id=?", new String[] { Id_Doc.toString() });
		
	}
	
	
	public void onClose (View v) {
		// No save is done here; onPause still writes the comment as the activity goes away.
		finish();
	}
	
	@Override
	protected void onStop() {
		// Runs on every stop whatever the DocState, so DocTimeEnd holds only the time (HH:mm:ss)
		// of the last time the screen was left.
		super.onStop();
		
		ContentValues newValues2 = new ContentValues();
		SimpleDateFormat TimeFormat = new SimpleDateFormat("HH:mm:ss");
		newValues2.put("DocTimeEnd", TimeFormat.format(Calendar.getInstance().getTime()).toString());
		
		SQLiteDatabase db=events.getWritableDatabase();
		db.update("Schet", newValues2, "_id=?", new String[] { Id_Doc.toString() });
	}
	
	/**
	 * Saves the comment only for state 0 or 1, reads the UserID constant, then returns to the
	 * previous screen through finish().
	 */
	public void onCloseDocument (View v) {
		SQLiteDatabase db=events.getWritableDatabase();
		
		//Если документ создан или открыт,
		if(DocState==0 || DocState==1)
		{
			EditText et=(EditText)findViewById(R.id.CommentEditText);
			String Comment_str=et.getText().toString();
			Comment_str=FileTransfer.xmlEscapeText(Comment_str);
			ContentValues newValues = new ContentValues();
			
			
			newValues.put("Comment", Comment_str);
			db.update("Schet", newValues, "_id=?", new String[] { Id_Doc.toString() });
			
			
			newValues.put("Comment", Comment_str);
			db.update("Schet", newValues, "_id=?", new String[] { Id_Doc.toString() });
			
		}
		
		//читаем код пользователя
				Cursor c=db.rawQuery("select * from Const where _id='UserID';", null);
            // UserIDN stays 1 when there is no UserID row; a non-numeric Value makes parseInt
            // throw NumberFormatException.
            Integer UserIDN = 1;
            if(c.getCount()==0) {
            }else{
                c.moveToFirst();
                UserIDN = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("Value")));
            }
            
            
			//переходим на основную форму
			finish();
		
		
	}
	
	/**
	 * Explicit save for the comment, with the same escaping and update as onPause, followed by
	 * hiding the soft keyboard.
	 */
	public void onChangeComment (View v) {
		
		if(DocState>1){
			return;
		}
		
		EditText et=(EditText)findViewById(R.id.CommentEditText);
		
		String Comment_str=et.getText().toString();
		Comment_str=FileTransfer.xmlEscapeText(Comment_str);
		
		ContentValues newValues = new ContentValues();
		newValues.put("Comment", Comment_str);
		
		SQLiteDatabase db=events.getWritableDatabase();
		db.update("Schet", newValues, "_id=?", new String[] { Id_Doc.toString() });
		
		//закрываем клавиатуру
		InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit field's window token, so the keyboard opened for that field is the one
		// hidden.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	public void onChangeDeleted (View v) {
		
		if(DocState>1){
			return;
		}
		ContentValues newValues = new ContentValues();
		
		
		CheckBox cb=(CheckBox)findViewById(R.id.Deleted);
		
		// The Boolean is stored by SQLite as 1 or 0, so ticking sets DocState to 1, which
		// RefreshScreen reads back as ticked.
		newValues.put("DocState", cb.isChecked());
		SQLiteDatabase db=events.getWritableDatabase();
		db.update("Schet", newValues, "_id=?", new String[] { Id_Doc.toString() });
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	} //onActivityResult

	
}
