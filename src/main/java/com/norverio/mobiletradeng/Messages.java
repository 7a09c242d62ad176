/*
 * Shows one message passed in the extras and lets the user either mark it read or just close.
 * onPressOK sets IsReaded to "true" on the Messages rows whose GlobalID matches the extra, then
 * finishes; onPressNone finishes without writing.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class Messages extends Activity {
	/** Called when the activity is first created. */
	
	private EventsData events;
    String GlobalID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);
		
        
        Bundle bundleextras = getIntent().getExtras(); 
        GlobalID=bundleextras.getString("GlobalID");
        String Text=bundleextras.getString("Message");
		
		EditText MessageEditText= (EditText) findViewById(R.id.MessageEditText);
		MessageEditText.setHint(Text);
		// The text serves as both hint and content, so it still shows as the hint if the user
		// clears the field.
		MessageEditText.setText(Text);
		
		events = DataAdapter.ConnectDataBase(Messages.this);
		
		
    }
    
    public void onPressOK (View v)
	  {
    	  //// делаем отмеку что прочитано
    	SQLiteDatabase dbSQL = events.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("IsReaded", "true");
		dbSQL.update("Messages", values, "GlobalID=?",
				new String[] {GlobalID});
    	  finish();
      }
	
	public void onPressNone (View v)
	  {
		
		
    	  finish();
      }
	
	
	
	
	
}
