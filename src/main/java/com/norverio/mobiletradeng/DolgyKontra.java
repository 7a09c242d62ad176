/*
 * Shows a counterparty's debts as plain text. It concatenates the Info of every KontragentMoney
 * row for the Id_Kontr extra, with no separator between rows, into one TextView. onSaveSettings
 * simply closes the screen.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class DolgyKontra extends Activity {

private EventsData events;
Cursor Cursor1;
private String Id_Kontr;

@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dolgy_kontra);
		Bundle extras = getIntent().getExtras();
   	 	Id_Kontr = extras.getString("Id_Kontr");
   	 	events = DataAdapter.ConnectDataBase(this);
	    SQLiteDatabase db=events.getWritableDatabase();
	    
	     
	    Cursor1=db.rawQuery("select * from KontragentMoney where KontragentID=?;", new String[] { String.valueOf(Id_Kontr) });
	    startManagingCursor(Cursor1);
	    
	    String DolgyText = "";
       while (Cursor1.moveToNext()){
    	   // The first argument is the literal four characters backslash, r, backslash, n, not a
    	   // real line break, so stored escape text is turned into newlines.
    	   DolgyText=DolgyText+Cursor1.getString(Cursor1.getColumnIndexOrThrow("Info")).replace("\\r\\n", "\n");
       }	
	    
	    TextView DolgyTextView=(TextView)findViewById(R.id.textdolgy);
	    DolgyTextView.setText(DolgyText);
		
	}


public void onSaveSettings (View v) {
		finish();
	}

public void onClose (View v) {
	
}

}
