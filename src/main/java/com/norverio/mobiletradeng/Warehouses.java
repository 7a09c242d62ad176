/*
 * Lists every row of Warehouses with its Name and _id, and returns the tapped row's _id to the
 * caller as the "WarehouseID" string extra with RESULT_OK.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class Warehouses extends ListActivity {

	private Cursor Cursor1;
	private EventsData events;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_of_items); 
		events     = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL      = events.getWritableDatabase();
		// The selected columns must include _id, which both the adapter and the click handler read
		// by name.
		String query =  "select * from Warehouses;";
		// экран
		Cursor1 = dbSQL.rawQuery(query, null);
		startManagingCursor(Cursor1);
		// создаем адаптер
        ListAdapter adapter = new SimpleCursorAdapter(this,
                R.layout.nomenklatura_row, Cursor1, new String[] { "Name" ,"_id"},
                new int[] {R.id.text1,R.id.text2});
		// присваиваем адаптер списку
		setListAdapter(adapter);
	}

	public void onListItemClick(ListView parent, View v, int position, long id) {
		Cursor1.moveToPosition(position);
		Intent resultIntent = new Intent();
        // The _id is read with getString, so the caller receives it as text, for example "3", not
        // as a number.
        resultIntent.putExtra("WarehouseID", Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
	}

}
