/*
 * Shows the distinct Info values of TorgTochkiKontragenta as outlet groups and returns the chosen
 * one to the caller in a "Group" extra with RESULT_OK. RefreshScreen rebuilds the list in both
 * onCreate and onResume, so the query runs twice on first launch. onShowAllTT returns a fixed
 * literal instead of a listed group.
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

public class TorgTochkiGroups extends ListActivity {

	private Cursor Cursor1;
    public Integer Id_Doc;
    public String PriceID;
    private EventsData events;
    
 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torg_tochki_group);
        RefreshScreen();
    }
    
    public void RefreshScreen(){
        events    = DataAdapter.ConnectDataBase(this);
        SQLiteDatabase dbSQL = events.getWritableDatabase();         
        String query = "";
        // The constant 1 as _id supplies the _id column a cursor adapter requires; every row
        // shares it, so clicks rely on the position rather than the id.
        query = "select DISTINCT TorgTochkiKontragenta.Info  as Name, 1 as _id from TorgTochkiKontragenta;";

      
        // экран
        Cursor1 = dbSQL.rawQuery(query, null);
        startManagingCursor(Cursor1);
        // создаем адаптер
        ListAdapter adapter = new SimpleCursorAdapter(this,
                R.layout.nomenklatura_row, Cursor1, new String[] { "Name" },
                new int[] {R.id.text1});       
        // присваиваем адаптер списку
        setListAdapter(adapter);
        
	}

    protected void onResume()
    {
    	super.onResume();
        RefreshScreen();
    }

    public void onListItemClick(ListView parent, View v, int position, long id) {
        Cursor1.moveToPosition(position);
        Intent resultIntent = new Intent();
		resultIntent.putExtra("Group", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Name")));
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
    }
    public void onShowAllTT(View v){
        Intent resultIntent = new Intent();
		// TorgoviTochki treats a Group equal to its R.string.AllTT text as no filter, so this
		// literal clears the filter only while the two texts match.
		resultIntent.putExtra("Group", "Всі точки");
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
    }
    
}
