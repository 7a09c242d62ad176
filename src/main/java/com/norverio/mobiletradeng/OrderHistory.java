/*
 * Lists the Schet_Nomenklatura rows that match the Id_Nomeklatura and Id_TT extras and have a
 * positive Summa or SummaUpr, with one line per document date and number, and puts their totals in
 * a text field above the list. onCreate opens the database and reads the extras, then calls
 * RefreshScreen. RefreshScreen runs the grouped query, sums quantity and amount over the cursor,
 * writes the totals and binds the same cursor to the list. onResume calls RefreshScreen again, so
 * changes made on other screens show up on return.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;

public class OrderHistory extends ListActivity {
	private EventsData events;  
    private SQLiteDatabase dbSQL;
	Cursor listCursor;
	public String Id_TT;
	public String Id_Nomeklatura;
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    events = DataAdapter.ConnectDataBase(this);    
        dbSQL = events.getWritableDatabase();         

	    setContentView(R.layout.order_history);
	    Bundle extras = getIntent().getExtras();	
	    Id_TT=extras.getString("Id_TT");
	    Id_Nomeklatura=extras.getString("Id_Nomeklatura");

	    RefreshScreen();	

		this.getListView().setOnCreateContextMenuListener(this);
	}
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, so the query runs twice when the screen first
		// opens.
		RefreshScreen();

	}			
	public void RefreshScreen(){
		String QuerySQL="";
		QuerySQL= "select Schet._id as _id, Schet_Nomenklatura.NomenklaturaID, Schet_Nomenklatura.NomenklaturaName, substr(Schet.DocDate, 1, 10) as DocDate, Schet.DocNumber as DocNumber, "+
				"SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount,  SUM(Schet_Nomenklatura.Summa + Schet_Nomenklatura.SummaUpr) as SaledSumma from Schet_Nomenklatura "+
				"LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) where (Schet_Nomenklatura.NomenklaturaID = ?) "+
				"AND (Schet.KontragentID = ?)        AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0) )"+
				"GROUP BY Schet.DocDate, Schet.DocNumber;";
		// The placeholders bind in order: Id_Nomeklatura to NomenklaturaID, then Id_TT to
		// Schet.KontragentID.
		listCursor = dbSQL.rawQuery(QuerySQL, new String[] {String.valueOf(Id_Nomeklatura), String.valueOf(Id_TT)});     	
		startManagingCursor(listCursor);   
		float TotalSumma=0;			//ITOGO	
		float TotalKolichestvo=0;	//ITOGO
		// Each row's values are read as strings and parsed. If SaledSumma is null or not a number,
		// the row adds to neither total. If only SaledCount fails, the row's sum has already been
		// added. For example, rows with sums 10.5 and 4 give TotalSumma 14.5.
		while (listCursor.moveToNext()) {
		        try {
		        	TotalSumma=TotalSumma+Float.parseFloat(listCursor.getString(listCursor.getColumnIndexOrThrow("SaledSumma")));
		        	TotalKolichestvo=TotalKolichestvo+Float.parseFloat(listCursor.getString(listCursor.getColumnIndexOrThrow("SaledCount")));
		        } catch (Exception e) {
		        } 
		    }            
		EditText edt = (EditText)findViewById(R.id.TotalLine);	
		edt.setText("Кількість = " + String.valueOf(TotalKolichestvo) + ". Загальна сума = " + String.valueOf(TotalSumma).toString());		
		// The summing loop left the cursor past its last row, so it is moved back to the first row
		// before the adapter reads it.
		listCursor.moveToFirst();            
        // SimpleCursorAdapter needs an _id column, which the query aliases from Schet._id.
        // DocNumber, _id, DocDate, SaledCount and SaledSumma fill text1, text6, text5, text2 and
        // text3 in that order.
        setListAdapter(new SimpleCursorAdapter(this, R.layout.order_history_row, listCursor, new String[] {"DocNumber","_id","DocDate","SaledCount","SaledSumma"}, new int[] {R.id.text1, R.id.text6,R.id.text5,R.id.text2,R.id.text3}));

	}
	public void onClose(View target) {
		finish();    	     	    	    	
	}	
   
}
