/*
 * Works as a picker over the Project_PriceType table. It lists each row's Name and _id, and
 * tapping a row returns that row's _id in the PriceID extra with RESULT_OK, then closes the
 * screen.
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

public class PriceTypes extends ListActivity{
	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_of_items);
        events = DataAdapter.ConnectDataBase(this);
        SQLiteDatabase db = events.getWritableDatabase(); 	
        listCursor= db.rawQuery("select * from Project_PriceType;", null);       
        startManagingCursor(listCursor);        
        setListAdapter(new SimpleCursorAdapter(this, R.layout.nomenklatura_row, listCursor, new String[] {"Name","_id"}, new int[] {R.id.text1, R.id.text2}));
	 }

	    public void onListItemClick(ListView parent, final View v, int position, long id) {        	
	    	// The list position maps directly to a cursor row because the adapter is bound to this
	    	// same cursor.
	    	listCursor.moveToPosition(position);      	 
	   	  	Intent data = new Intent();
	   	  	data.putExtra( "PriceID", listCursor.getString(listCursor.getColumnIndexOrThrow("_id")));
	   	  	setResult(RESULT_OK, data); 
	   	  	finish();
	    }
	    /**
	     * This handler and the two below it do nothing on this screen.
	     */
	    public void onClearFilter(View target){
	  	       
	  }
	    public void onChangeProductGroups(View target){
 	    	
 	  }
	    public void onSearchProduct(View target){
	      
	  }		
	   /**
	    * Set in onCreate and read again in onListItemClick.
	    */
	   private EventsData events; 
	   private Cursor listCursor;

}
