/*
 * Lists store-check templates from StoreCheckTemplate sorted by name. Tapping one asks
 * DataAdapter.NewStoreCheck to create a store check for the outlet in id_TT from that template's
 * DocNumber and Name. On success it opens DocDataStoreCheck on the new Schet row with request code
 * 1. When that screen returns RESULT_OK, the result is passed on to this screen's caller and this
 * screen closes.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class StoreCheckTemplates extends ListActivity {
	private Cursor Cursor1, Cursor3;
    public  String DocDate;
    public  String DocNumber;
    public Integer Id_Doc;
    public String id_TT;
    boolean FromDoc;
    Integer ID_Pocket;
    private EventsData events;
    private SQLiteDatabase dbSQL;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.storecheck_templates);
      
        // getExtras returns null when the starting Intent carries no extras, so this screen must
        // be started with them; a missing int key reads as 0.
        Bundle extras = getIntent().getExtras();
        Id_Doc = extras.getInt("Id_Doc");
        id_TT = extras.getString("id_TT");
        FromDoc = extras.getBoolean("FromDoc");
        ID_Pocket = extras.getInt("ID_Pocket");
        events    = DataAdapter.ConnectDataBase(this);
		dbSQL     = events.getWritableDatabase();  
		
        String query = "select _id, DocNumber, Name, DocDate from StoreCheckTemplate ORDER BY Name;";
        // экран
        Cursor1 = dbSQL.rawQuery(query, null);
        startManagingCursor(Cursor1);
        // создаем адаптер
        ListAdapter adapter = new SimpleCursorAdapter(this,
                R.layout.storecheck_templates_row, Cursor1, new String[] { "DocNumber" ,"Name"},
                new int[] {R.id.text3,R.id.text4});         
        // присваиваем адаптер списку
        setListAdapter(adapter);      
	}
    
    public void onListItemClick(ListView parent, View v, int position, long id) {
        // The list position matches the cursor row because the adapter is backed by this same
        // Cursor1.
        Cursor1.moveToPosition(position);
        String TemplateDocNumber = Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocNumber"));
        
        String TemplateName = Cursor1.getString(Cursor1.getColumnIndexOrThrow("Name"));
              
        if (DataAdapter.NewStoreCheck(events, id_TT, TemplateDocNumber, TemplateName))
        {
            Cursor cursor;
            String query         = "select _id from Schet ;"; 
            cursor               = dbSQL.rawQuery(query, null);	

            // The last row of the unfiltered, unsorted Schet query is taken as the document
            // NewStoreCheck just created, and its _id becomes Id_Doc for the editor.
            cursor.moveToLast();
            
            Intent i = new Intent(parent.getContext(),DocDataStoreCheck.class);
            i.putExtra("Id_Doc", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            i.putExtra("id_TT", id_TT);
	        startActivityForResult(i, 1); 
	        
    		// Closing the cursor here is possible because the id has already been copied into the
    		// Intent extras.
    		cursor.close();
        }
    }
 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Проверяем ИД полученного намерения
    	switch (requestCode) {
    	case 1:
    		// Any other result code leaves this screen open on the template list.
    		if (resultCode == RESULT_OK) {
    			setResult(RESULT_OK, data);
    			finish(); 
    		} 
    	} 
    }
    
}
