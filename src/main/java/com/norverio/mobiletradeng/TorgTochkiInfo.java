/*
 * Shows the property and value rows stored in TorgTochkiInfo for the outlet whose id arrives in
 * the id_TT extra, ordered by InfoIndex; the list is built once in onCreate and is not refreshed.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

public class TorgTochkiInfo extends ListActivity {
	private Cursor Cursor1;
    public String DocDate;
    public String DocNumber;
    public Integer Id_Doc;
    public String id_TT;
    private EventsData events;
    boolean FromDoc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.info);	  
        // The screen needs extras in its Intent; without any, getExtras returns null and the next
        // line fails.
        Bundle extras = getIntent().getExtras();
        Id_Doc = extras.getInt("Id_Doc");
        id_TT = extras.getString("id_TT");
        FromDoc = extras.getBoolean("FromDoc");
        events    = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL = events.getWritableDatabase();     
        String query = "select _id, TorgTochka_ID, InfoProperty, InfoValue, InfoIndex  from TorgTochkiInfo where TorgTochka_ID=? ORDER BY InfoIndex;";

        // If the id_TT extra is absent, String.valueOf turns the null into the text "null", and
        // that text is bound as the filter value.
        Cursor1 = dbSQL.rawQuery(query, new String[] { String.valueOf(id_TT) });
        startManagingCursor(Cursor1);        
        ListAdapter adapter = new SimpleCursorAdapter(this,
                R.layout.info_row, Cursor1, new String[] {"InfoProperty", "InfoValue" },
                new int[] {R.id.text2,R.id.text3});         
        setListAdapter(adapter);    
	}
}
