/*
 * Lists every Nomenklatura item by name with its id and Ostatok value, built once in onCreate from
 * a single managed cursor.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

public class ReportRest extends ListActivity {
	private EventsData events;
	private SQLiteDatabase dbSQL;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_rest);

		events = DataAdapter.ConnectDataBase(this);
		dbSQL = events.getWritableDatabase();
		
		// Grouping by _id keeps one row per item. Only _id, Name and Ostatok are bound, into
		// text1, text2 and text3.
		Cursor Cursor1 = dbSQL.rawQuery(
				"select _id,  Name, Ostatok, RoditelID " +
				"from Nomenklatura GROUP BY _id, Name " +
				"ORDER BY Name;", null);
		startManagingCursor(Cursor1);

		// If creating the adapter throws, the error is ignored and no adapter is set on the list.
		try {
			// Now create a simple cursor adapter
			ListAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.report_rest_row, Cursor1,
					new String[] { "_id", "Name", "Ostatok" }, new int[] {R.id.text1, R.id.text2, R.id.text3 });
			this.setListAdapter(adapter);
		} catch (Exception e) {
		}
	}

	public void onClose(View view) {
		finish();
	}

}
