/*
 * Shows the lines of one document (rows of Schet_Nomenklatura whose SchetID equals the "Id_Doc"
 * extra) as a list, with three totals and the outlet address above it. It also lets the user
 * rework a line through a spinner menu. A tap on a row copies that row's values into the
 * activity's fields and opens the menu. The chosen entry either deletes rows at once or opens an
 * entry screen under a request code. onActivityResult then recomputes the line sums from those
 * fields, writes them with db.update and calls RefreshScreen to rebuild the list. The Bluetooth
 * helpers depend on each other's fields, so they must run in the order findBT, openBT,
 * sendDataCP1251, closeBT.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class DocDataSelected extends ListActivity {
    
    /**
     * Database helper from DataAdapter.ConnectDataBase; it is fetched again on each refresh and
     * row tap.
     */
    private EventsData events;
    /**
     * Cursor over this document's rows that backs the list, so a list position is also a cursor
     * position (CurPos). RefreshScreen replaces it, and so do several onActivityResult branches.
     */
    private Cursor Cursor1;
    /**
     * PriceValue through NomenklaturaVAT are a working copy of the tapped row, filled by the menu
     * listener and read in onActivityResult. A result is therefore computed from the values
     * captured when the menu entry was chosen, not from a fresh read.
     */
    float PriceValue;
    float Discount;
    Integer CurPos;
    Integer Kolichestvo;
    Integer KolichestvoUpr;
    String StrID;
    String NomenklaturaVAT;
    /**
     * True when the document's DocState is anything other than "0"; it blocks every row tap.
     */
    boolean IsClosed;
    
    /**
     * Schet._id of the shown document; Bundle.getInt gives 0 when the extra is absent.
     */
    public Integer Id_Doc;
    
    /**
     * Set just before the menu is filled, so the listener callback caused by setSelection is
     * skipped.
     */
    boolean FirstTimeSpinner;
    
    /**
     * Printer connection state: findBT sets mmDevice, and openBT sets the socket and both streams.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Bytes of the incoming line not yet ended by a newline; only the worker thread touches them.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Written on the UI thread by closeBT and read by the worker loop, hence volatile.
     */
    volatile boolean stopWorker;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The helper must exist before the ScreenType setting can be read.
        events = DataAdapter.ConnectDataBase(this);
        
        SQLiteDatabase db1 = events.getReadableDatabase();
	    // No ScreenType row, or a Value equal to "Планшет", selects the p_ layout, and any other
	    // value selects the s_ layout. RefreshScreen applies the same rule to the row layout, so
	    // the screen and its rows stay matched.
	    Cursor C = db1.rawQuery("select * from Const where _id='ScreenType';",null);
	    if(C.getCount() == 0){
	    	setContentView(R.layout.p_doc_data_selected);
	    }else{
	    	C.moveToFirst();
	    	if(C.getString(C.getColumnIndexOrThrow("Value")).equals("Планшет"))
	    		setContentView(R.layout.p_doc_data_selected);
	    	else
	    		setContentView(R.layout.s_doc_data_selected);
	    }
        
        Bundle bundle = this.getIntent().getExtras();
        // Id_Doc must be set before RefreshScreen, because every query there is built from it.
        Id_Doc = bundle.getInt("Id_Doc");
        
        // onResume runs right after onCreate and calls RefreshScreen too, so the screen is filled
        // twice at start.
        RefreshScreen();
        C.close();
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	
    	// Reloads after the entry screens return, so their database changes appear in the list and
    	// totals.
    	RefreshScreen();
    }
    
    public void RefreshScreen(){	
        events = DataAdapter.ConnectDataBase(this);
        
        SQLiteDatabase db = events.getWritableDatabase();
        
        float TotalSum = 0;
	    float TotalKolichestvo = 0;
	    float TotalSumValid = 0;
		
		// First pass over the document's rows, used only to compute the totals.
		Cursor CursorA = db.rawQuery("select * from Schet_Nomenklatura where SchetID="+Id_Doc+";",null);
		while(CursorA.moveToNext()){
			// Only rows whose TemplateStatus is null or "1" are counted. A row given another
			// status through the rejection reasons screen (request 6) drops out of all three
			// totals.
			if(CursorA.getString(CursorA.getColumnIndexOrThrow("TemplateStatus")) == null || CursorA.getString(CursorA.getColumnIndexOrThrow("TemplateStatus")).equals("1")){
				// Sums are stored as text with a dot separator and parsed with Float.parseFloat.
				// Each counted row adds Summa+SummaUpr, and the quantity total adds
				// Kolichestvo+KolichestvoUpr.
				TotalSum += Float.parseFloat(CursorA.getString(CursorA.getColumnIndexOrThrow("Summa")))+Float.parseFloat(CursorA.getString(CursorA.getColumnIndexOrThrow("SummaUpr")));
				TotalKolichestvo += Float.parseFloat(CursorA.getString(CursorA.getColumnIndexOrThrow("Kolichestvo")))+Float.parseFloat(CursorA.getString(CursorA.getColumnIndexOrThrow("KolichestvoUpr")));
				// TotalSumValid counts only rows whose Valid is "1". For example, rows
				// (28.50+19.00, qty 3+2, Valid 1) and (10.00+0, qty 1+0, Valid 0) give totals
				// 57.50, 6.00 and 47.50.
				if(CursorA.getString(CursorA.getColumnIndexOrThrow("Valid")).equals("1")){
					TotalSumValid += Float.parseFloat(CursorA.getString(CursorA.getColumnIndexOrThrow("Summa")))+Float.parseFloat(CursorA.getString(CursorA.getColumnIndexOrThrow("SummaUpr")));
				}
			}
		}
	    EditText PaySummaEditText = (EditText)findViewById(R.id.PaySummaEditText);
	    PaySummaEditText.setText(String.valueOf(new DecimalFormat("0.00").format(TotalSum)));
	    // The field PaySummaWithoutEditText receives the quantity total, not a sum of money.
	    PaySummaEditText = (EditText)findViewById(R.id.PaySummaWithoutEditText);
	    PaySummaEditText.setText(String.valueOf(new DecimalFormat("0.00").format(TotalKolichestvo)));
	    PaySummaEditText = (EditText)findViewById(R.id.PaySummaRealEditText);
	    PaySummaEditText.setText(String.valueOf(new DecimalFormat("0.00").format(TotalSumValid)));
	    
        // A second query gives the adapter its own cursor. startManagingCursor ties it to the
        // activity lifecycle, and each refresh registers a new one.
        Cursor1 = db.rawQuery("select * from Schet_Nomenklatura where SchetID="+Id_Doc+";",null);
        
        startManagingCursor(Cursor1);
        
        // Same layout rule as in onCreate. Both row layouts must define text1a through text7,
        // which are mapped in order to the eight listed columns.
        Cursor C = db.rawQuery("select * from Const where _id='ScreenType';",null);
	    if(C.getCount() == 0){
	    	// Now create a simple cursor adapter and set it to display
	    	SimpleCursorAdapter adapter =  
		        new SimpleCursorAdapter(this, R.layout.p_doc_data_selected_row, Cursor1, new String[] {"TemplateStatusName", 
		        		"NomenklaturaName", "Kolichestvo", 
		        		"KolichestvoUpr", "Cena", "Discount", "CenaWithDiscount", 
		        		"SummaAll"}, new int[] {R.id.text1a, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7});
	    	
		    setListAdapter(adapter);
	    }else{
	    	C.moveToFirst();
	    	if(C.getString(C.getColumnIndexOrThrow("Value")).equals("Планшет")){
	    		// Now create a simple cursor adapter and set it to display
		    	SimpleCursorAdapter adapter =  
			        new SimpleCursorAdapter(this, R.layout.p_doc_data_selected_row, Cursor1, new String[] {"TemplateStatusName", 
			        		"NomenklaturaName", "Kolichestvo", 
			        		"KolichestvoUpr", "Cena", "Discount", "CenaWithDiscount", 
			        		"SummaAll"}, new int[] {R.id.text1a, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7});
		    	
			    setListAdapter(adapter);
	    	}else{
	    		// Now create a simple cursor adapter and set it to display
		    	SimpleCursorAdapter adapter =  
			        new SimpleCursorAdapter(this, R.layout.s_doc_data_selected_row, Cursor1, new String[] {"TemplateStatusName", 
			        		"NomenklaturaName", "Kolichestvo", 
			        		"KolichestvoUpr", "Cena", "Discount", "CenaWithDiscount", 
			        		"SummaAll"}, new int[] {R.id.text1a, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7});
		    	
			    setListAdapter(adapter);
	    	}
	    }
	    
		// Reads the document header; DocState "0" keeps the document editable.
		Cursor CursorC = db.rawQuery("select * from Schet where _id="+Id_Doc+";",null);
	    CursorC.moveToFirst();
	    if(CursorC.getString(CursorC.getColumnIndexOrThrow("DocState")).equals("0"))
	    	IsClosed = false;
	    else
	    	IsClosed = true;
	    
	    // The outlet address is looked up in TorgTochkiKontragenta by the header's KontragentID.
	    // It is shown with the weekday and today's date as dd-MM-yyyy, not with any date stored in
	    // the document.
	    Cursor CursorB = db.rawQuery("select * from TorgTochkiKontragenta where _id='"+CursorC.getString(CursorC.getColumnIndexOrThrow("KontragentID"))+"';",null);
		CursorB.moveToFirst();
	    EditText TT_NAME = (EditText)findViewById(R.id.TT_NAME);
		TT_NAME.setText(CursorB.getString(CursorB.getColumnIndexOrThrow("Adress"))+"\n"+DataAdapter.GetDayOfWeek()+"  "+new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime()));
		
		// All four helper cursors are closed here; Cursor1 stays open for the adapter.
		C.close();
		CursorC.close();
		CursorB.close();
		CursorA.close();
    }
    
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	// A closed document ignores taps, so no menu opens and no row can change.
    	if(IsClosed)
    		return;
    	
    	// Raised before setSelection so the listener ignores the callback that setSelection
    	// causes.
    	FirstTimeSpinner = true;
    	CurPos = position;
    	// The position maps straight onto Cursor1, because the adapter is built on it with no
    	// filtering.
    	Cursor1.moveToPosition(position);
    	
    	events = DataAdapter.ConnectDataBase(this);
    	// When AskPrice is "true", only the first menu entry differs, offering a price change.
    	// Listener case 0 checks the same setting to choose request 5 (price) or request 1
    	// (discount).
    	Cursor C1 = events.getReadableDatabase().rawQuery("select * from Const where _id='AskPrice';",null);
	    if(C1.getCount() > 0){
	    	C1.moveToFirst();
	    	if(C1.getString(C1.getColumnIndexOrThrow("Value")).equals("true")){
	    		Spinner s1 = (Spinner) findViewById(R.id.Spinner01);
	    		ArrayAdapter adapter1 = new ArrayAdapter(this,
	    		        android.R.layout.simple_spinner_dropdown_item, new String[]{"Змінити ціну", "Дати знижку (документ)", "Застосувати націнку (строка)", 
	    						"Застосувати націнку (документ)", "Змінити кількість", "Видалити строку", "Видалити всі крім вибраної",
	    						"Надрукувати чек", "Відміна"});
	    		s1.setAdapter(adapter1);
	    		// Both lists have nine entries, and index 8, the last one, is preselected; the
	    		// listener treats it as cancel and shows a toast.
	    		s1.setSelection(8);
	    		
	    		s1.setOnItemSelectedListener(new MyOnItemSelectedListener());
	    		// Opens the dropdown at once, so a single tap on a row goes straight to the menu.
	    		s1.performClick();
	    		// Closed here because this path returns early.
	    		C1.close();
	    		return;
	    	}
	    }
    	Spinner s1 = (Spinner) findViewById(R.id.Spinner01);
		ArrayAdapter adapter1 = new ArrayAdapter(this,
		        android.R.layout.simple_spinner_dropdown_item, new String[]{"Дати знижку (строка)", "Дати знижку (документ)", "Застосувати націнку (строка)", 
						"Застосувати націнку (документ)", "Змінити кількість", "Видалити строку", "Видалити всі крім вибраної",
						"Надрукувати чек", "Відміна"});
		s1.setAdapter(adapter1);
		s1.setSelection(8);
		
		s1.setOnItemSelectedListener(new MyOnItemSelectedListener());
		s1.performClick();
		C1.close();
	}
    
    /**
     * Maps a menu position to an action. Positions mean the same in both lists, and only entry 0
     * switches between a price and a discount request.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener{
    	  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    		// The first call comes from setSelection and is ignored
    		if(FirstTimeSpinner){
          		FirstTimeSpinner = false;
          		return;
          	}
       	  	// Request codes: 1 row discount, 13 row markup, 4 document discount, 14 document
       	  	// markup, 2 and 3 quantities, 5 price, 6 rejection reason.
       	  	switch(pos){
	       		case 0:{
	       			// Copies the row into the fields before Keys opens, since onActivityResult
	       			// recomputes sums only from those fields.
	       			Cursor1.moveToPosition(CurPos);
		        	  
		        	PriceValue = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Cena"));
		        	Kolichestvo = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Kolichestvo"));
		        	KolichestvoUpr = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"));
		        	StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
		        	NomenklaturaVAT = Cursor1.getString(Cursor1.getColumnIndexOrThrow("VAT"));
		        	Discount = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Discount"));
		        	
		        	// The Keys screen starts with the current Cena under request 5, or with the
		        	// current Discount under request 1.
		        	Cursor C1 = events.getReadableDatabase().rawQuery("select * from Const where _id='AskPrice';",null);
		    	    if(C1.getCount() > 0){
		    	    	C1.moveToFirst();
		    	    	if(C1.getString(C1.getColumnIndexOrThrow("Value")).equals("true")){
		    	    		Intent intent = new Intent(parent.getContext(), Keys.class);
			    	    	intent.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Cena")));
			    	    	startActivityForResult(intent, 5);
		    	    	}else{
		    	    		Intent intent = new Intent(parent.getContext(), Keys.class);
			    	    	intent.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Discount")));
			    	    	startActivityForResult(intent, 1);
		    	    	}
		    	    }else{
		    	    	Intent intent = new Intent(parent.getContext(), Keys.class);
		    	    	intent.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Discount")));
		    	    	startActivityForResult(intent, 1);
		    	    }
		    	    C1.close();
	       		}
	       		break;
	       		case 1:{
	       			// Document discount: the result under request 4 applies one percentage to
	       			// every row of the document.
	       			Intent intent = new Intent(parent.getContext(), Keys.class);
 	    	      	intent.putExtra("old_value", "");
 	    	      	startActivityForResult(intent, 4);
	       		}
	       		break;
	       		case 2:{
	       			// Row markup: the entered percentage is negated in onActivityResult. For
	       			// example, 5 becomes Discount -5, a factor of 1.05, so price 10.00 becomes
	       			// 10.50.
	       			Cursor1.moveToPosition(CurPos);
		        	  
		        	PriceValue = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Cena"));
		        	Kolichestvo = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Kolichestvo"));
		        	KolichestvoUpr = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"));
		        	StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
		        	NomenklaturaVAT = Cursor1.getString(Cursor1.getColumnIndexOrThrow("VAT"));
		        	
		        	Intent intent = new Intent(parent.getContext(), Keys.class);
	    	      	intent.putExtra("old_value", "");
	    	      	startActivityForResult(intent, 13);
	       		}
	       		break;
	       		case 3:{
	       			// Document markup: the negated percentage under request 14 goes to every row.
	       			Intent intent = new Intent(parent.getContext(), Keys.class);
 	    	      	intent.putExtra("old_value", "");
 	    	      	startActivityForResult(intent, 14);
	       		}
	       		break;
	       		case 4:{
	       			// Reads all values the quantity branches need, because they recompute every
	       			// sum of the row.
	       			Cursor1.moveToPosition(CurPos);
		        	  
		        	PriceValue = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Cena"));
		        	Discount = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Discount"));
		        	StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
		        	Kolichestvo = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Kolichestvo"));
		        	KolichestvoUpr = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"));
		        	NomenklaturaVAT = Cursor1.getString(Cursor1.getColumnIndexOrThrow("VAT"));
		        	
		        	// Each quantity above zero gets its own Keys screen: Kolichestvo under request
		        	// 2 and KolichestvoUpr under request 3. A row with both above zero starts both
		        	// screens, and a row with both at zero starts none.
		        	if(Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Kolichestvo")) > 0){
		        		Intent intent = new Intent(parent.getContext(), Keys.class);
	        	      	intent.putExtra("old_value", Kolichestvo.toString());
	        	      	startActivityForResult(intent, 2);
		        	}
		        	if(Cursor1.getInt(Cursor1.getColumnIndexOrThrow("KolichestvoUpr")) > 0){
		        		Intent intent = new Intent(parent.getContext(), Keys.class);
	        	      	intent.putExtra("old_value", KolichestvoUpr.toString());
	        	      	startActivityForResult(intent, 3);
		        	}
	       		}
	       		break;
	       		case 5:{
	       			Cursor1.moveToPosition(CurPos);
		        	  
		        	StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
		        	// A row with a non-empty TemplateNumber is not deleted; the rejection reasons
		        	// screen (request 6) sets its status instead.
		        	if(Cursor1.getString(Cursor1.getColumnIndexOrThrow("TemplateNumber")) != null && !Cursor1.getString(Cursor1.getColumnIndexOrThrow("TemplateNumber")).equals("")){
		        		Intent intent = new Intent(parent.getContext(), RejectionReasons.class);
	        	      	startActivityForResult(intent, 6);
		        	}else{
		        		// Other rows are deleted at once. AdditionalFunctions.SaveQuantity then
		        		// runs with the document id, and the screen is rebuilt.
		        		SQLiteDatabase db = events.getWritableDatabase();
			        	db.delete("Schet_Nomenklatura", "_id=?", new String[] {StrID});
			        	AdditionalFunctions.SaveQuantity(db, Id_Doc.toString());
			        	RefreshScreen();
		        	}
	       		}
	       		break;
	       		case 6:{
	       			Cursor1.moveToPosition(CurPos);
	       			// Keeps the id of the chosen row, the only one that survives.
	       			String AdditionalStrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
	       			
	       			SQLiteDatabase db = events.getWritableDatabase();
        	    	// This local cursor hides the field, so the adapter's cursor is not moved
        	    	// while rows are deleted.
        	    	Cursor Cursor1 = db.rawQuery("select * from Schet_Nomenklatura where SchetID="+Id_Doc+";",null);
        	    	
        			while(Cursor1.moveToNext()){
        				StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
        				// Every other row of the document is deleted, including templated rows.
        				if(!AdditionalStrID.equals(StrID)){
        					db.delete("Schet_Nomenklatura", "_id=?", new String[] {StrID});
        				}
        			}
        			Cursor1.close();
        			AdditionalFunctions.SaveQuantity(db, Id_Doc.toString());
			    	RefreshScreen();
	       		}
	       		break;
	       		case 7:{
	       			// Opens the print screen for this document; return skips the flag flip at the
	       			// end.
	       			Intent intent = new Intent(parent.getContext(), Print.class);
			    	intent.putExtra("Id_Doc", Id_Doc);
			    	startActivity(intent);
	       		}
	       		return;
	       		case 8:{
	       			Toast.makeText(parent.getContext(), "Відміна", Toast.LENGTH_LONG).show();
	       		}
	       		break;
	     	  }
       	  
		  // The flag was false on entry, so this sets it true, and the next onItemSelected call is
		  // ignored.
		  FirstTimeSpinner = !FirstTimeSpinner;
    	  }

    	  public void onNothingSelected(AdapterView<?> arg0) {
    	  }
    	}
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	
    	// Keys returns the typed number in the "mytext" extra; request 14 negates it to turn a
    	// markup into a discount.
    	if((requestCode == 4 || requestCode == 14) && resultCode == RESULT_OK){
    		if(requestCode == 4)
    			Discount = Float.parseFloat(intent.getStringExtra("mytext"));
    		else
    			Discount = Float.parseFloat(intent.getStringExtra("mytext"))*(-1);
    		SQLiteDatabase db = events.getWritableDatabase();
    		// Applies one Discount to every row of the document. The field Cursor1 now holds this
    		// cursor until RefreshScreen sets a managed one.
    		Cursor1 = db.rawQuery("select * from Schet_Nomenklatura where SchetID="+Id_Doc+";",null);
    		while(Cursor1.moveToNext()){
  	    
    	    PriceValue = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Cena"));
    	    Kolichestvo = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Kolichestvo"));
    	    KolichestvoUpr = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"));
    	    StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
    	  
    	    ContentValues updateValues = new ContentValues();
    	    
    	    updateValues.put("Discount", Discount);
    		// Each sum is quantity × price × (1 - Discount/100), formatted as 0.00, with any comma
    		// from the locale replaced by a dot. For example, 3 × 10.00 at 5% gives 28.50, and 2 ×
    		// 10.00 gives 19.00.
    		updateValues.put("Summa", String.valueOf(new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("SummaUpr", String.valueOf(new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("SummaAll", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("CenaWithDiscount", String.valueOf(new DecimalFormat("0.00").format(PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		
    		NomenklaturaVAT = Cursor1.getString(Cursor1.getColumnIndexOrThrow("VAT"));
		    
		    // SummaVatZero is 0 unless the row's VAT is "0", in which case it repeats SummaAll.
		    updateValues.put("SummaVatZero", 0);
    		if(NomenklaturaVAT.equals("0"))
    			updateValues.put("SummaVatZero", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    	  
    		db.update("Schet_Nomenklatura", updateValues, "_id=?", new String[] {StrID});
    		}
    		RefreshScreen();
    	}
    	// New Kolichestvo; the price, discount and other quantity are the values captured in
    	// listener case 4.
    	if(requestCode == 2 && resultCode == RESULT_OK){
    		Kolichestvo = Integer.parseInt(intent.getStringExtra("mytext"));
    		SQLiteDatabase db = events.getWritableDatabase();
    		Cursor1 = db.rawQuery("select * from Schet_Nomenklatura where SchetID="+Id_Doc+";",null);
    		// Re-queries and moves to CurPos to read TemplateNumber, which relies on the row order
    		// being unchanged since the tap.
    		Cursor1.moveToPosition(CurPos);
    	    
    	    ContentValues updateValues = new ContentValues();
    	    
    	    // A templated row cannot drop to zero, so 0 is stored as 1.
    	    if(Cursor1.getString(Cursor1.getColumnIndexOrThrow("TemplateNumber")) != null && !Cursor1.getString(Cursor1.getColumnIndexOrThrow("TemplateNumber")).equals(""))
    	    	if(Kolichestvo == 0)
    	    		Kolichestvo = 1;
    		updateValues.put("Kolichestvo", Kolichestvo);
    		updateValues.put("Summa", String.valueOf(new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("SummaUpr", String.valueOf(new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("SummaAll", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("CenaWithDiscount", String.valueOf(new DecimalFormat("0.00").format(PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		
		    updateValues.put("SummaVatZero", 0);
		    // Only this branch guards NomenklaturaVAT; an exception here leaves SummaVatZero at 0
		    // and the update still runs.
		    try{
			    if(NomenklaturaVAT.equals("0"))
				    updateValues.put("SummaVatZero", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100))).replaceAll(",", "."));
		    }catch(NullPointerException e){
			    e.printStackTrace();
		    }catch(Exception e){
			    e.printStackTrace();
		    }
    	    
		    db.update("Schet_Nomenklatura", updateValues, "_id=?", new String[] {StrID});
    		
    		// Quantity changes call SaveQuantity; the discount and price branches do not.
    		AdditionalFunctions.SaveQuantity(db, Id_Doc.toString());
    		
    		// A templated row then goes to the reasons screen, whose request 6 branch refreshes.
    		// Any other row refreshes right away.
    		if(Cursor1.getString(Cursor1.getColumnIndexOrThrow("TemplateNumber")) != null && !Cursor1.getString(Cursor1.getColumnIndexOrThrow("TemplateNumber")).equals("")){
	    		Intent intent1 = new Intent(this, RejectionReasons.class);
	            startActivityForResult(intent1, 6);
    		}else
    			RefreshScreen();
    	}
    	// Mirror of request 2 for KolichestvoUpr, with the same zero-to-one rule for templated
    	// rows.
    	if(requestCode == 3 && resultCode == RESULT_OK){
    		KolichestvoUpr = Integer.parseInt(intent.getStringExtra("mytext"));
    		SQLiteDatabase db = events.getWritableDatabase();
    		Cursor1 = db.rawQuery("select * from Schet_Nomenklatura where SchetID="+Id_Doc+";",null);
    		Cursor1.moveToPosition(CurPos);
    	    
    	    ContentValues updateValues = new ContentValues();
    	    if(Cursor1.getString(Cursor1.getColumnIndexOrThrow("TemplateNumber")) != null && !Cursor1.getString(Cursor1.getColumnIndexOrThrow("TemplateNumber")).equals(""))
    	    	if(KolichestvoUpr == 0)
    	    		KolichestvoUpr = 1;
    		updateValues.put("KolichestvoUpr", KolichestvoUpr);
    		updateValues.put("Summa", String.valueOf(new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("SummaUpr", String.valueOf(new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("SummaAll", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("CenaWithDiscount", String.valueOf(new DecimalFormat("0.00").format(PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		
    		updateValues.put("SummaVatZero", 0);
    		if(NomenklaturaVAT.equals("0"))
    			updateValues.put("SummaVatZero", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    	    
    		db.update("Schet_Nomenklatura", updateValues, "_id=?", new String[] {StrID});
    		
    		AdditionalFunctions.SaveQuantity(db, Id_Doc.toString());
    		
    		if(Cursor1.getString(Cursor1.getColumnIndexOrThrow("TemplateNumber")) != null && !Cursor1.getString(Cursor1.getColumnIndexOrThrow("TemplateNumber")).equals("")){
    			Intent intent1 = new Intent(this, RejectionReasons.class);
	            startActivityForResult(intent1, 6);
    		}else
    			RefreshScreen();
    	}
    	// Updates only the row StrID captured in listener case 0 or 2; request 13 negates the
    	// entered value.
    	if((requestCode == 1 || requestCode == 13) && resultCode == RESULT_OK){
    		if(requestCode == 1)
    			Discount = Float.parseFloat(intent.getStringExtra("mytext"));
    		else
    			Discount = Float.parseFloat(intent.getStringExtra("mytext"))*(-1);
    	    
    	    ContentValues updateValues = new ContentValues();
    	    
    	    updateValues.put("Discount", Discount);
    		updateValues.put("Summa", String.valueOf(new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("SummaUpr", String.valueOf(new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("SummaAll", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("CenaWithDiscount", String.valueOf(new DecimalFormat("0.00").format(PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		
    		updateValues.put("SummaVatZero", 0);
    		if(NomenklaturaVAT.equals("0"))
    			updateValues.put("SummaVatZero", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    	    
    		SQLiteDatabase db = events.getWritableDatabase();
    		db.update("Schet_Nomenklatura", updateValues, "_id=?", new String[] {StrID});
    		
    		RefreshScreen();
    	}
    	// New price for the row; Cena is rewritten as well, and all sums use the row's captured
    	// Discount.
    	if(requestCode == 5 && resultCode == RESULT_OK){
    		PriceValue = Float.parseFloat(intent.getStringExtra("mytext"));
    	    
    	    ContentValues updateValues = new ContentValues();
    	    
    	    // Writes the row's own Discount, read when the menu entry was chosen.
    	    updateValues.put("Discount", Discount);
    		updateValues.put("Summa", String.valueOf(new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("SummaUpr", String.valueOf(new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("SummaAll", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("CenaWithDiscount", String.valueOf(new DecimalFormat("0.00").format(PriceValue*(1-Discount/100))).replaceAll(",", "."));
    		updateValues.put("Cena", String.valueOf(new DecimalFormat("0.00").format(PriceValue)).replaceAll(",", "."));
    		
    		updateValues.put("SummaVatZero", 0);
    		if(NomenklaturaVAT.equals("0"))
    			updateValues.put("SummaVatZero", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100))).replaceAll(",", "."));
    	    
    		SQLiteDatabase db = events.getWritableDatabase();
    		db.update("Schet_Nomenklatura", updateValues, "_id=?", new String[] {StrID});
    		
    		RefreshScreen();
    	}
    	// Stores the reason's id and name. An id other than "1" removes the row from the totals,
    	// and the name is shown in text1a.
    	if(requestCode == 6 && resultCode == RESULT_OK){
    		ContentValues updateValues = new ContentValues();
    		updateValues.put("TemplateStatus", intent.getStringExtra("RejectionReasonsID"));
    		updateValues.put("TemplateStatusName", intent.getStringExtra("RejectionReasonsName"));
    		SQLiteDatabase db = events.getWritableDatabase();
    		db.update("Schet_Nomenklatura", updateValues, "_id=?", new String[] {StrID});
    	    
    	    RefreshScreen();
    	}
	}
	
	// БЛОК НАСТРОЕК РАБОТЫ BLUETOOTH
	/*
	 * This will find a bluetooth printer device
	 */
	void findBT() {
		try {

			// getDefaultAdapter returns null on a device without Bluetooth.
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(mBluetoothAdapter == null) {
				Toast.makeText(this, "Немає включеного bluetooth адаптера", Toast.LENGTH_LONG).show();
			}
			
			// Asks the system to turn Bluetooth on under request code 0. The method does not wait
			// for an answer and reads the bonded devices at once.
			if(!mBluetoothAdapter.isEnabled()) {
				Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBluetooth, 0);
			}
			 
			// The first bonded device whose name matches one of the two printer names becomes
			// mmDevice. If none matches, a toast reports it and mmDevice keeps its old value.
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			if(pairedDevices.size() > 0) {
				for(BluetoothDevice device : pairedDevices) {
					if(device.getName().equals("Printer UNS-SP1.B")) 
					{
						mmDevice = device;
						Toast.makeText(this, "Підключено bluetooth принтер!", Toast.LENGTH_LONG).show();
						return;
					}else if(device.getName().equals("SPP-R310")){
						mmDevice = device;
						Toast.makeText(this, "Підключено bluetooth принтер!", Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			Toast.makeText(this, "Bluetooth принтер не знайдено!!!", Toast.LENGTH_LONG).show();

		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/*
	 * Tries to open a connection to the bluetooth printer device
	 */
	void openBT() throws IOException {
		try {

			// Standard SerialPortService ID
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			// Needs the mmDevice chosen by findBT.
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			// connect blocks until the link is up or throws; on failure the catch prints the error
			// and the streams keep their old values.
			mmSocket.connect();
			mmOutputStream = mmSocket.getOutputStream();
			mmInputStream = mmSocket.getInputStream();

			// Started only after both streams exist, because the worker reads mmInputStream.
			beginListenForData();

			Toast.makeText(this, "Відкрито bluetooth", Toast.LENGTH_SHORT).show();

		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/*
	 * After opening a connection to bluetooth printer device,
	 * we have to listen and check if a data were sent to be printed.
	 */
	void beginListenForData() {
		try {
			// The Handler is bound to the calling thread's looper, so the worker's toasts run back
			// on that thread.
			final Handler handler = new Handler(); 
			final byte delimiter = 10; //This is the ASCII code for a newline character
		 
			// Resets the line state for the new connection.
			stopWorker = false;
			readBufferPosition = 0;
			// At most 1024 bytes of a line can collect before its newline.
			readBuffer = new byte[1024];
			workerThread = new Thread(new Runnable()
			{
				public void run() {
				// Polls available() in a loop until stopWorker is set or the thread is
				// interrupted.
				while(!Thread.currentThread().isInterrupted() && !stopWorker) {
				 
					try {
						int bytesAvailable = mmInputStream.available();
						if(bytesAvailable > 0) {
							byte[] packetBytes = new byte[bytesAvailable];
							mmInputStream.read(packetBytes);
						
							for(int i = 0; i < bytesAvailable; i++) {
								byte b = packetBytes[i];
								// A newline ends a line: the collected bytes are decoded as
								// US-ASCII, the position resets, and the text is posted as a
								// toast. For example, bytes 'O','K',10 yield "OK".
								if(b == delimiter){
									byte[] encodedBytes = new byte[readBufferPosition];
									System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
									final String data = new String(encodedBytes, "US-ASCII");
									readBufferPosition = 0;
	
										handler.post(new Runnable(){
										public void run() {
											Toast.makeText(getParent().getBaseContext(), data, Toast.LENGTH_LONG).show();
										}});
								}else{
									// Any other byte is added to the current line.
									readBuffer[readBufferPosition++] = b;
								}
							}
						}
					}catch(IOException ex){
						// A read failure, such as the stream closed by closeBT, ends the loop.
						stopWorker = true;
					}
				}
			}
			});
		 
			workerThread.start();
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	 
	/*
	 * This will send data to be printed by the bluetooth printer
	 */
	void sendDataCP1251(String str) throws IOException{
		try{
			String msg = str;
			// The newline ends each call's text as one printer line. CP1251 encodes Cyrillic
			// letters as single bytes.
			msg += "\n";
			mmOutputStream.write(msg.getBytes("CP1251"));
			Toast.makeText(this, "Друкується...", Toast.LENGTH_SHORT).show();
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	 
	/*
	 * Close the connection to bluetooth printer.
	 */
	void closeBT() throws IOException {
		try {
			// The flag is set first so the worker loop stops. The code then closes the output
			// stream, the input stream and finally the socket.
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
			Toast.makeText(this, "Bluetooth закрито", Toast.LENGTH_SHORT).show();
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
