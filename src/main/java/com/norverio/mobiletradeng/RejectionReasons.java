/*
 * Shows every row of the RejectionReasons table as a name and ID list, and hands the tapped reason
 * back to the calling activity. Tapping a row puts that row's RejectionReasonsID and
 * RejectionReasonsName into the result intent with RESULT_OK and closes the screen. Leaving with
 * Back sets no result, so the caller gets the default cancelled result with no data.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class RejectionReasons extends ListActivity {
	
	private EventsData events;
	private Cursor listCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.list_of_items);         
			  
	  	  events = DataAdapter.ConnectDataBase(this);
		  SQLiteDatabase dbSQL =events.getWritableDatabase();
		  // select * must yield _id for the adapter plus the two RejectionReasons columns read on
		  // click.
		  listCursor = dbSQL.rawQuery("select * from RejectionReasons;", null);
		  startManagingCursor(listCursor);
		  SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.nomenklatura_row, listCursor, 
		  	          new String[] {"RejectionReasonsName","RejectionReasonsID"},	            
		  	          new int[] {R.id.text1, R.id.text2});
		  setListAdapter(adapter);  
	  }
	  
	  @Override
	  public void onListItemClick(ListView l, View v, int position, long id) {
		  // Positions in the list map one to one onto cursor rows because the adapter wraps this
		  // cursor.
		  listCursor.moveToPosition(position);
	      Intent data = new Intent();
	      data.putExtra("RejectionReasonsID",listCursor.getString(listCursor.getColumnIndexOrThrow("RejectionReasonsID")));
	      data.putExtra("RejectionReasonsName",listCursor.getString(listCursor.getColumnIndexOrThrow("RejectionReasonsName")));
		  setResult(RESULT_OK, data);
		  finish(); 
	   }
}
