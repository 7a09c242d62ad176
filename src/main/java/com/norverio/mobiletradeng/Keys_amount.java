/*
 * Numeric keypad screen for entering a quantity, started for a result with the current value and
 * limits in its extras. onCreate copies the extras into fields and pre-fills the field, and the
 * digit buttons append to the text. onPressOK checks the text in this order: it must parse, be at
 * most 100000, not exceed Ostatok when StocksWithoutSales is set, and be a multiple of
 * FasovkaFixed when that is positive. It then multiplies by Fasovka if InPacks is checked and
 * returns the number as text under "mytext".
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DecimalFormat;

public class Keys_amount extends Activity {
	public String old_value;
	/**
	 * True from onCreate until the first digit press, and while true a digit clears the field
	 * first. Backspace and point leave it unchanged.
	 */
	public boolean JustOpened;
	public boolean StocksWithoutSales;
	public String Ostatok;
	/**
	 * Multiplier applied on OK when the InPacks box is checked; it is 1 when the extra is missing
	 * or not an integer, because Integer.parseInt then throws NumberFormatException.
	 */
	public int Fasovka;
	public String FasovkaFixed;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keys_amount);
		
		Bundle bundleextras = getIntent().getExtras(); 
		old_value=bundleextras.getString("old_value");
		String title="Введіть число";
		try {title=bundleextras.getString("Descr");} catch (Exception e) {title="Введіть число";}
		
		
		EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
		KeysEditText.setHint(title);
		KeysEditText.setText(old_value);
		
		String info="";
		try {info=bundleextras.getString("AddInfo");} catch (Exception e) {info="";}
		EditText AddInfoText= (EditText) findViewById(R.id.AddInfo);
		AddInfoText.setText(info);
		
		
		try {Ostatok=bundleextras.getString("Ostatok");
		} catch (Exception e) {
			Ostatok="0";
		}
		
		
		try {FasovkaFixed=bundleextras.getString("FasovkaFixed");
		} catch (Exception e) {
			FasovkaFixed="0";
		}
		
		
		
		try {Fasovka=Integer.parseInt(bundleextras.getString("Fasovka"));
		} catch (Exception e) {
			Fasovka=1;
		}
		
		
		// getBoolean gives false for a missing key, so the stock limit is off unless the caller
		// asks for it.
		try {StocksWithoutSales=bundleextras.getBoolean("StocksWithoutSales");
		} catch (Exception e) {
			StocksWithoutSales=false;
		}
		
			
		
		JustOpened=true;
    }

	
	public void onPressOK (View v)
	  {
						
		
		EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
				
		Float val=0.0f;
				
		// An empty field or a lone point fails to parse and lands in the catch, so it gets the
		// same error toast as a value above 100000.
		try {val=Float.parseFloat(KeysEditText.getText().toString());
			if (val>100000) {
				Toast.makeText(Keys_amount.this, "Ви ввели не коректну кількість!", Toast.LENGTH_LONG).show();
				return; 
			}
			
			} catch (Exception e) {
				Toast.makeText(Keys_amount.this, "Ви ввели не коректну кількість!", Toast.LENGTH_LONG).show();
				return; 
			}
			
			
			// Only a strictly greater value fails: with Ostatok "5", entering 7 is rejected and 5
			// passes.
			if (this.StocksWithoutSales) if (Float.parseFloat(KeysEditText.getText().toString())>Float.parseFloat(Ostatok.toString()))
			{
				Toast.makeText(Keys_amount.this, "Введена вами кількість перевищує залишок!", Toast.LENGTH_LONG).show();
				return;
			}
			
			
			// Float remainder check, applied only when FasovkaFixed is present and positive: with
			// "6", 14 % 6 = 2 is rejected and 12 % 6 = 0 passes. It runs on the number as typed,
			// before the InPacks multiplication.
			if (FasovkaFixed!=null) {if (Float.parseFloat(FasovkaFixed.toString())>0) {if ((Float.parseFloat(KeysEditText.getText().toString())%Float.parseFloat(FasovkaFixed.toString()))>0)
			{
				Toast.makeText(Keys_amount.this, "Введіть кількість кратну "+FasovkaFixed+" !", Toast.LENGTH_LONG).show();
				return;
			}
			}
			}
			
			
			Float Result=Float.parseFloat(KeysEditText.getText().toString());
			// Packs become units here: entering 3 with Fasovka 12 and InPacks checked gives 36.
			CheckBox InPacks=(CheckBox)findViewById(R.id.InPacks); if (InPacks.isChecked()) { Result=Result*Fasovka; }					
					
			Intent returnIntent = new Intent();
	        // DecimalFormat follows the default locale and may print a comma as the separator; the
	        // replace turns "36,00" into "36.00" for the caller.
	        returnIntent.putExtra("mytext","" + String.valueOf(new DecimalFormat("0.00").format(Result).replaceAll(",", ".")));
	        
	    	    
	        setResult(RESULT_OK, returnIntent);     
	        finish();			
	    
	  }
	
	
	
	
	
	
	/**
	 * Each digit handler appends its digit to the current text, and the JustOpened guard makes the
	 * first press start a fresh number.
	 */
	public void onPress1 (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
 if (JustOpened) {KeysEditText.setText(""); JustOpened=false;}
		KeysEditText.setText(KeysEditText.getText().toString()+"1");
 }
	
	
	public void onPress2 (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
	 if (JustOpened) {KeysEditText.setText(""); JustOpened=false;}
	KeysEditText.setText(KeysEditText.getText().toString()+"2"); }
	
	
	
	public void onPress3 (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
	 if (JustOpened) {KeysEditText.setText(""); JustOpened=false;}
	KeysEditText.setText(KeysEditText.getText().toString()+"3"); }
	
	
	
	public void onPress4 (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
	 if (JustOpened) {KeysEditText.setText(""); JustOpened=false;}
	KeysEditText.setText(KeysEditText.getText().toString()+"4"); }
	
	
	
	public void onPress5 (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
	 if (JustOpened) {KeysEditText.setText(""); JustOpened=false;}
	KeysEditText.setText(KeysEditText.getText().toString()+"5"); }
	
	
	
	public void onPress6 (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
	 if (JustOpened) {KeysEditText.setText(""); JustOpened=false;}
	KeysEditText.setText(KeysEditText.getText().toString()+"6"); }
	
	
	
	public void onPress7 (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
	 if (JustOpened) {KeysEditText.setText(""); JustOpened=false;}
	KeysEditText.setText(KeysEditText.getText().toString()+"7"); }
	
	
	
	public void onPress8 (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
	 if (JustOpened) {KeysEditText.setText(""); JustOpened=false;}
	KeysEditText.setText(KeysEditText.getText().toString()+"8"); }
	
	
	
	public void onPress9 (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
	 if (JustOpened) {KeysEditText.setText(""); JustOpened=false;}
	KeysEditText.setText(KeysEditText.getText().toString()+"9"); }
	
	
	
	public void onPress0 (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
	 if (JustOpened) {KeysEditText.setText(""); JustOpened=false;}
	KeysEditText.setText(KeysEditText.getText().toString()+"0"); }
	
	
	
	public void onPressC (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
	 // Removes the last character and does nothing on an empty field.
	 if (KeysEditText.getText().length()>0) KeysEditText.setText(KeysEditText.getText().toString().substring(0, KeysEditText.getText().toString().length()-1)); }
	
	public void onPressM (View v) { EditText KeysEditText= (EditText) findViewById(R.id.KeysEditText);
	// Appends a decimal point; text with more than one point fails Float.parseFloat and is
	// rejected with a toast on OK.
	KeysEditText.setText(KeysEditText.getText().toString()+"."); }
	
}
