/*
 * Form for registering a new database. onClose requires a non-empty file name and description and
 * shows a short toast, leaving the screen open, if either is blank. Otherwise it inserts both into
 * the DataBases table through GlobalDB and closes.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class NewDatabase  extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_database);
	}
	
	public void onClose (View v)
	  {
		GlobalDB GlobalDB = new GlobalDB(NewDatabase.this);
		
		EditText FileNameEditText= (EditText) findViewById(R.id.FileNameEditText);
	    ContentValues values = new ContentValues();
		values.put("FileName", FileNameEditText.getText().toString());
		// A blank name stops here, before the description is read.
		if (FileNameEditText.getText().toString().equals("")) {Toast.makeText(this, "Вкажіть імя БД!!!", Toast.LENGTH_SHORT).show(); return;}
		
		EditText DecriptionEditText= (EditText) findViewById(R.id.DecriptionEditText);
	    
		values.put("Description", DecriptionEditText.getText().toString());
		if (DecriptionEditText.getText().toString().equals("")) {Toast.makeText(this, "Вкажіть короткий опис БД!!!", Toast.LENGTH_SHORT).show(); return;}
				
		// insertOrThrow raises SQLException when the row cannot be inserted, for example on a
		// constraint conflict.
		GlobalDB.getWritableDatabase().insertOrThrow("DataBases", null, values);
		GlobalDB.close();
		finish();
	  }
}
