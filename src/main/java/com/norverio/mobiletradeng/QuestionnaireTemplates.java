/*
 * Lists the questionnaire templates stored in the local database, sorted by name, and starts a new
 * questionnaire for the outlet passed in the intent when one is tapped. The tapped template's
 * DocNumber and DocDate go to DataAdapter.NewQuestionnaire, and the editor DocDataQuestionnaire is
 * then opened for the last row of Schet. When that editor returns RESULT_OK, the result is passed
 * back to this screen's caller and this screen closes.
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

public class QuestionnaireTemplates extends ListActivity {
	private EventsData events;
	private SQLiteDatabase dbSQL;
	private Cursor listCursor;
	private Cursor otherCursor;
	boolean FromDoc;
	public String id_TT;
	public String DocNumber;
	public String DocDate;
	public Integer Id_Doc;
	Integer ID_Pocket;
	
 	@Override
      public void onCreate(Bundle savedInstanceState) {
  	      super.onCreate(savedInstanceState);
  	      setContentView(R.layout.questionnaire_templates);  
  	      Bundle extras = getIntent().getExtras();
	      // The caller must supply extras, since getExtras() is dereferenced directly; getInt
	      // returns 0 for an absent key.
	      Id_Doc = extras.getInt("Id_Doc");
	      id_TT = extras.getString("id_TT");
	      FromDoc = extras.getBoolean("FromDoc");
	      ID_Pocket = extras.getInt("ID_Pocket");
  	      
  	      
		  events = DataAdapter.ConnectDataBase(this); 
		  dbSQL =events.getWritableDatabase();
		  
		  // SimpleCursorAdapter needs the _id column even though only DocNumber and Name are
		  // displayed.
		  listCursor = dbSQL.rawQuery("select _id, DocNumber, Name, DocDate from QuestionnaireTemplates ORDER BY Name;", null);
		  startManagingCursor(listCursor);
		  
	// используем SimpleCursorAdapter для отображения информации 
		  SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.questionnaire_templates_row, listCursor, 
		  	          new String[] {"DocNumber","Name"},	            
		  	          new int[] {R.id.text3, R.id.text4});
		  setListAdapter(adapter);  
	 }

	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// The list is backed by listCursor itself, so the clicked position is also the cursor row.
		listCursor.moveToPosition(position);
		String DocNumber = listCursor.getString(listCursor.getColumnIndexOrThrow("DocNumber"));
		String DocDate = listCursor.getString(listCursor.getColumnIndexOrThrow("DocDate"));
		if (DataAdapter.NewQuestionnaire(events, id_TT, DocNumber, DocDate)){
	        Cursor otherCursor = dbSQL.rawQuery("select _id from Schet ;", null);
	 	    // The Schet query has no ORDER BY, so the id used is from whichever row SQLite returns
	 	    // last.
	 	    otherCursor.moveToLast();
	 	    Intent intent = new Intent(l.getContext(), DocDataQuestionnaire.class); 	
	 	    intent.putExtra("Id_Doc", otherCursor.getInt(otherCursor.getColumnIndexOrThrow("_id")));
        	intent.putExtra("id_TT", id_TT);
			// Request code 1 is the value onActivityResult checks for.
			startActivityForResult(intent, 1);  
			otherCursor.close();
		}
		
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	     // Any other request code, or a cancelled editor, leaves this list open so another
	     // template can be chosen.
	     if(requestCode == 1){
	    	 if(resultCode == RESULT_OK){
	    		 setResult(RESULT_OK,data);
	    		 finish();
	    	 }
	    }
	 }

}
