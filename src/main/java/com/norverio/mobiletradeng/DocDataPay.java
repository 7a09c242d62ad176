/*
 * Hosts the payment screen for one Schet document as tabs, keyed by the Id_Doc and id_TT extras of
 * the launching Intent. The first tab runs DocDataPaySelected in every state. Two Dolgy tabs
 * follow it only when the document's DocState in Schet is 0: one gets Personal true and the other
 * Personal false. When the activity stops, the document's DocTimeEnd is stamped with the current
 * time through the database helper opened in onCreate.
 */
package com.norverio.mobiletradeng;

import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataPay extends TabActivity
{
	/**
	 * Database helper assigned in onCreate and reused by onStop, so onStop depends on onCreate
	 * having reached the DocState query.
	 */
	private EventsData events;
	private Integer Id_Doc;
	private Integer DocState = 0;	
	private String id_TT;	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_data_pay);
		// ====================================================================
		// Получаем данные из вызывающей формы
		// ====================================================================
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the extra is absent, so a missing Id_Doc makes every query below
		// look up row _id=0.
		Id_Doc = extras.getInt("Id_Doc");
		id_TT = extras.getString("id_TT");
				
		// ====================================================================
		
		
		TabHost tabHost = getTabHost();
					
		Intent dolgyIntent = new Intent(this, Dolgy.class);
		dolgyIntent.putExtra("Id_Doc",Id_Doc);
		dolgyIntent.putExtra("FromDoc",true);
		dolgyIntent.putExtra("Personal", true);
		dolgyIntent.putExtra("id_TT", id_TT);
		
		// Same extras as dolgyIntent except Personal=false, so the two Dolgy tabs differ only in
		// that flag.
		Intent dolgyIntent_other = new Intent(this, Dolgy.class);
		dolgyIntent_other.putExtra("Id_Doc",Id_Doc);
		dolgyIntent_other.putExtra("FromDoc",true);
		dolgyIntent_other.putExtra("Personal", false);
		dolgyIntent_other.putExtra("id_TT", id_TT);
		
		Intent selectedIntent = new Intent(this,  DocDataPaySelected.class);
		selectedIntent.putExtra("Id_Doc",Id_Doc);
		
		TabHost.TabSpec tabSpec = null;
		tabSpec = tabHost
		      .newTabSpec("tab_test2")
		      .setIndicator("Оплачено")
		      .setContent(selectedIntent);
		  // This tab is added before the DocState check, so it is index 0 in every state and
		  // setCurrentTab(0) below always opens it.
		  tabHost.addTab(tabSpec);
		
		
		// Проверяем статус документа в таблице Schet:
		// вкладки с долгами добавляются только при состоянии 0
		events = DataAdapter.ConnectDataBase (this);
		SQLiteDatabase db = events.getWritableDatabase();
		Cursor cursor=	db.rawQuery("select *"+
						" from Schet "+
						" where _id="+Id_Doc+";",null);
		// If no Schet row has this _id, the cursor is empty and the getInt below throws
		// CursorIndexOutOfBoundsException.
		cursor.moveToFirst();
		DocState=cursor.getInt(cursor.getColumnIndexOrThrow("DocState"));
		cursor.close();
		
	
		
		if (DocState==0)
			{
			tabSpec = tabHost
		      .newTabSpec("tab_test3")
		      .setIndicator("Особисті борги")
		      .setContent(dolgyIntent);
		  
				tabHost.addTab(tabSpec);
				tabSpec = tabHost
			      .newTabSpec("tab_test4")
			      .setIndicator("Борги інших ТА")
			      .setContent(dolgyIntent_other);
			  tabHost.addTab(tabSpec);
 
			}
		
		tabHost.setCurrentTab(0);

		// Walks the tabs actually added, one or three depending on DocState, and sets each title
		// white.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
		  {
		    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		    tv.setTextColor(Color.parseColor("#FFFFFF"));
		  }
    }
	
    public void onClose(View button) {
        finish();
    }
    
    protected void onStop(){
    	super.onStop();
    	
    	ContentValues values = new ContentValues();
		// HH:mm:ss keeps only the time of day; for example, a stop at 14:05:09 stores "14:05:09".
		// onStop runs each time the screen leaves view, so the value is replaced by the latest
		// stop.
		values.put("DocTimeEnd", new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
		events.getWritableDatabase().update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});		
    	    	
    }
}
