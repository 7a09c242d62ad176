/*
 * Provides an on-screen numeric keypad that edits one value in KeysEditText and returns it to the
 * caller. onCreate fills the field from the old_value extra and takes its hint from the Descr
 * extra. Each digit button appends its digit, C removes the last character, and OK returns the
 * text in the mytext extra with RESULT_OK and closes the screen.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class Password extends Activity {
	
	public String old_value;
	public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       setContentView(R.layout.password);	       

		    Bundle extras = getIntent().getExtras();
		    // The field starts with old_value, so a caller that passes an empty string gets a
		    // blank field.
		    old_value=extras.getString("old_value");
		    String ODescr = "Введіть число";
		    try{
		    // The hint becomes whatever the Descr extra holds.
		    ODescr=extras.getString("Descr");
		    }
		    catch(Exception e) {  
		    }   
		    EditText edp = (EditText)findViewById(R.id.KeysEditText);
		    edp.setHint(ODescr);
		    edp.setText(old_value);		  

	}
	
	/**
	 * Returns the field's text as typed. An empty field comes back as "0", so the result string is
	 * never empty.
	 */
	public void onPressOK(View target) {  		
		 EditText ed = (EditText)findViewById(R.id.KeysEditText);
	   	  	Intent data = new Intent();
	   	  	data.putExtra( "mytext", ed.getText().toString());		
	   	  	if (ed.getText().toString().equals("")) data.putExtra( "mytext", "0");	
	   	  	setResult(RESULT_OK, data); 
	   	  	finish();			
	}	
	/**
	 * Each digit handler reads the current text, appends its own digit and writes the text back,
	 * so "12" becomes "123" after pressing 3. None of these handlers enforces a length limit.
	 */
	public void onPress1(View target) 
	{
		EditText ed = (EditText)findViewById(R.id.KeysEditText);
		String strEdit=ed.getText().toString();
		strEdit=strEdit+"1";
		ed.setText(strEdit);
	}	
	public void onPress2(View target) 
	{
		EditText ed = (EditText)findViewById(R.id.KeysEditText);
		String strEdit=ed.getText().toString();
		strEdit=strEdit+"2";
		ed.setText(strEdit);
	}	
	public void onPress3(View target) 
	{
		EditText ed = (EditText)findViewById(R.id.KeysEditText);
		String strEdit=ed.getText().toString();
		strEdit=strEdit+"3";
		ed.setText(strEdit);
	}	
	public void onPress4(View target) 
	{
		EditText ed = (EditText)findViewById(R.id.KeysEditText);
		String strEdit=ed.getText().toString();
		strEdit=strEdit+"4";
		ed.setText(strEdit);
    }	
	public void onPress5(View target) 
	{
		EditText ed = (EditText)findViewById(R.id.KeysEditText);
		String strEdit=ed.getText().toString();
		strEdit=strEdit+"5";
		ed.setText(strEdit);
	}	
	public void onPress6(View target) 
	{
		EditText ed = (EditText)findViewById(R.id.KeysEditText);
		String strEdit=ed.getText().toString();
		strEdit=strEdit+"6";
		ed.setText(strEdit);
	}	
	public void onPress7(View target) 
	{
		EditText ed = (EditText)findViewById(R.id.KeysEditText);
		String strEdit=ed.getText().toString();
		strEdit=strEdit+"7";
		ed.setText(strEdit);
	}	
	public void onPress8(View target) 
	{
		EditText ed = (EditText)findViewById(R.id.KeysEditText);
		String strEdit=ed.getText().toString();
		strEdit=strEdit+"8";
		ed.setText(strEdit);
	}	
	public void onPress9(View target) 
	{
		EditText ed = (EditText)findViewById(R.id.KeysEditText);
		String strEdit=ed.getText().toString();
		strEdit=strEdit+"9";
		ed.setText(strEdit);
	}	
	public void onPress0(View target) 
	{
		EditText ed = (EditText)findViewById(R.id.KeysEditText);
		String strEdit=ed.getText().toString();
		strEdit=strEdit+"0";
		ed.setText(strEdit);
	}	
	/**
	 * Removes the final character, so "123" becomes "12". On an empty field the length check skips
	 * the edit and nothing changes.
	 */
	public void onPressC(View target) 
	{
		EditText ed = (EditText)findViewById(R.id.KeysEditText);
		if (ed.getText().length()>0)
		{
			ed.setText(ed.getText().toString().substring(0, ed.getText().toString().length() - 1));    	
		}
	}	

}
