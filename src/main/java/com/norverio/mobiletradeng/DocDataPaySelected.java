/*
 * Lists the Schet_Pay payment rows recorded against one Schet document and shows their total. It
 * also lets the user change the amount of a row, delete a row, toggle the document's flags and
 * edit its comment. RefreshScreen rebuilds the list, total, checkboxes and comment from the
 * database; it runs on create, on resume and after each edit or delete. A list tap opens a spinner
 * menu. Its listener either starts Keys for a new amount, which onActivityResult writes back to
 * the row whose _id was kept in StrID, or deletes the row directly. Flag and comment writes go to
 * the Schet row and are skipped once the DocState cached by RefreshScreen is above 1.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DecimalFormat;

public class DocDataPaySelected extends ListActivity {
	public Integer Id_Doc;
	private EventsData events;
	/**
	 * Payment rows from the last RefreshScreen; the list is bound to this cursor, so the spinner
	 * listener can read the tapped row by its list position.
	 */
	private Cursor Cursor1;
	/**
	 * Set to true on every list tap so that the spinner callback triggered by setSelection is
	 * ignored; see onItemSelected.
	 */
	boolean FirstTimeSpinner;
	/**
	 * StrID carries the tapped row's _id from the spinner listener to onActivityResult, which
	 * receives only the entered value.
	 */
	String StrID;
	float	Summa;
	Integer	CurPos;
	private Integer DocState = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_data_pay_selected);
		
		// ====================================================================
		// Получаем данные из вызывающей формы
		// ====================================================================
		
		Bundle extras = getIntent().getExtras();
		Id_Doc = extras.getInt("Id_Doc");
		RefreshScreen();
	}
	protected void onResume() {
		super.onResume();
		
		RefreshScreen();
	}
	public void RefreshScreen() {
		events = DataAdapter.ConnectDataBase (this);
		SQLiteDatabase db = events.getWritableDatabase();
	  // The LEFT JOIN keeps payments with no matching PaymentFailures row. For those rows
	  // PaymentFailuresName is null, and SimpleCursorAdapter shows an empty text4.
	  Cursor1 = db.rawQuery("select Schet_Pay._id, Schet_Pay.DocNumber, Schet_Pay.DocDate, Schet_Pay.Summa, Schet_Pay.SchetID, PaymentFailures.Name as PaymentFailuresName"+
												 "  from Schet_Pay "+
                                                 " LEFT JOIN PaymentFailures"+
                                                 " ON (Schet_Pay.PaymentFailureID = PaymentFailures._id)"+
                                                 "   where SchetID="+Id_Doc+";",null);
		 // Local total that shadows the Summa field. For example, rows of 100.5 and 20 give 120.5,
		 // shown as "120.50" by the 0.00 pattern; with no rows the field shows "0.00".
		 float Summa=0;	 
		  while (Cursor1.moveToNext()){
              // суммируем оплаты
			  Summa+= Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Summa"));
		  }; 
		  
		    EditText SummaEditText = (EditText) findViewById(R.id.PaySummaEditText);
		    SummaEditText.setText(String.valueOf(new DecimalFormat("0.00").format(Summa)));
		    
		    
		    Cursor cursor_document=	db.rawQuery("select * from Schet "+
                       " where _id="+Id_Doc+";",null);
			cursor_document.moveToFirst(); 
			// Cached for the guards in onChangeDeleted, onPayWithPrint, onOperatorProcessing,
			// onPause and onChangeComment. Values above 1 make them return without writing.
			DocState=cursor_document.getInt(cursor_document.getColumnIndexOrThrow("DocState"));
			
				// Устанавливаем состояние удаления документа
				CheckBox DeletedCheckBox = (CheckBox) findViewById(R.id.Deleted);
				// Boxes are only ever set to checked here; a stored 0 leaves the current box state
				// untouched.
				if (cursor_document.getInt(cursor_document.getColumnIndexOrThrow("DocState"))==1)
				{DeletedCheckBox.setChecked(true);}
				
				// Устанавливаем состояние PayWithPrint
				CheckBox PayWithPrintCheckBox = (CheckBox) findViewById(R.id.PayWithPrint);
				if (cursor_document.getInt(cursor_document.getColumnIndexOrThrow("PayWithPrint"))==1)
				{PayWithPrintCheckBox.setChecked(true);} 
				
				// Устанавливаем состояние OperatorProcessing
				CheckBox OperatorProcessingCheckBox = (CheckBox) findViewById(R.id.OperatorProcessing);
				if (cursor_document.getInt(cursor_document.getColumnIndexOrThrow("OperatorProcessing"))==1)
				{OperatorProcessingCheckBox.setChecked(true);}				
							
				// Показываем комментарий
				EditText CommentEditText = (EditText) findViewById(R.id.CommentEditText);
				CommentEditText.setText(cursor_document.getString(cursor_document.getColumnIndexOrThrow("Comment")));
				
				// The while loop left Cursor1 past its last row; CursorAdapter moves the cursor to
				// each position itself, so the cursor can be bound as it is.
				startManagingCursor(Cursor1);

				// Now create a simple cursor adapter show values "DocNumber", "DocDate", "Summa", "PaymentFailuresName" 
			    // and bind to our TextView
			    SimpleCursorAdapter adapterTest = new SimpleCursorAdapter(
						this, R.layout.doc_data_pay_selected_row, Cursor1,
						new String[] { "DocNumber", "DocDate", "Summa",
								"PaymentFailuresName" }, new int[] {R.id.text1,
										R.id.text2, R.id.text3, R.id.text4 });

				setListAdapter(adapterTest);
				
					cursor_document.close();
		
		
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Resetting the flag on every tap makes the selection fired by setSelection(2) below the
		// one that is skipped.
		FirstTimeSpinner=true;
		CurPos=position;
		Cursor1.moveToPosition(CurPos);
		
    	Spinner spinner = (Spinner)findViewById(R.id.Spinner01);
        // Indexes 0, 1 and 2 are change amount, delete row and cancel, matching the cases of the
        // listener's switch; selecting 2 first makes cancel the preselected item.
        spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, new String[] { "Змінити суму", "Видалити строку","Відміна" }));
        spinner.setSelection(2);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        // Opens the dropdown at once, so the menu appears right after the row is tapped.
        spinner.performClick();
    }
	

	 public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * The flag flips after every call. After a tap resets it to true, the first call is
         * skipped, the second acts, and a third would be skipped again.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // первый вызов приходит от setSelection и пропускается
        if (!FirstTimeSpinner)
        {
      	  switch (pos) {
          case 0:
          // изменение суммы через окно ввода
      	   Cursor1.moveToPosition(CurPos);
      	   Summa=Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Summa"));
      	   // Kept in StrID because onActivityResult needs the row's _id to write the new amount.
      	   StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
         	   
		   	   Intent intent = new Intent(parent.getContext(), Keys.class);
	  		    intent.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Summa")));
	  		   // Request code 1 is the only code onActivityResult handles.
	  		   startActivityForResult(intent, 1);      		
               break;
          case 1:
       	   
       	   Cursor1.moveToPosition(CurPos);

           	StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));

           		// Deletes by primary key; RefreshScreen then requeries, so both the list and the
           		// total drop the row.
           		events.getWritableDatabase().delete("Schet_Pay", "_id=?", new String[]{StrID});		
     		
      	   			RefreshScreen();
             break;
          case 2:
        	   Toast.makeText(parent.getContext(), "Отмена",   Toast.LENGTH_LONG).show();
             break;
        }
          
        }
         FirstTimeSpinner=!FirstTimeSpinner;
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        
        if (requestCode == 1) {

            // Only RESULT_OK writes anything. The value arrives as the "mytext" string extra, and
            // Float.parseFloat throws NumberFormatException if that string is not a number.
            if (resultCode == RESULT_OK) { // если вернулось ОК значение и это нужный код
              
            	// Получение данных		
		   	Summa=Float.parseFloat(data.getStringExtra("mytext"));   	
		   	// Updates only the row whose _id was kept in StrID, then refreshes so the total
		   	// includes the new amount.
		   	ContentValues values = new ContentValues();
		   	values.put("Summa", Summa);
			events.getWritableDatabase().update("Schet_Pay", values, "_id=?", new String[]{StrID});    
				RefreshScreen();
        }

        }
        
	}
	public void onChangeDeleted(View button) {
    	// The guard uses the DocState cached by the last RefreshScreen, not a fresh read.
    	if (DocState>1){return;}
		CheckBox Deleted = (CheckBox) findViewById(R.id.Deleted);
    
		ContentValues values = new ContentValues();
    	// SQLite stores the Boolean as 1 or 0, the same values RefreshScreen tests, so checked
    	// means DocState 1. The cached DocState is not updated here, but because only 0 or 1 is
    	// written, the guard's outcome would not change.
    	values.put("DocState", Deleted.isChecked() ); 
        events.getWritableDatabase().update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});			
    }

    public void onPayWithPrint(View button) {
    	if (DocState>1){return;}
		CheckBox PayWithPrint = (CheckBox) findViewById(R.id.PayWithPrint);
        
		ContentValues values = new ContentValues();
    	// Stored as 1 or 0, like DocState above; RefreshScreen checks the box on 1.
    	values.put("PayWithPrint", PayWithPrint.isChecked() ); 
        events.getWritableDatabase().update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});
    }

    public void onOperatorProcessing(View button) {
    	if (DocState>1){return;}
		CheckBox OperatorProcessing = (CheckBox) findViewById(R.id.OperatorProcessing);
        

		ContentValues values = new ContentValues();
    	values.put("OperatorProcessing", OperatorProcessing.isChecked() ); 
        events.getWritableDatabase().update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});
        
    }   
    public void onClose(View button) {
        finish();
    }    
    
    // сохраняем комментарий при уходе с экрана
    protected void onPause() {
        // super.onPause must run before the early return, because the framework requires it in
        // every state.
        super.onPause();
    	// onPause runs on every leave, including finish from onClose, so the typed comment is
    	// saved even without pressing the save control.
    	if (DocState>1){return;}
		EditText CommentEditText = (EditText) findViewById(R.id.CommentEditText);
        String Comment = CommentEditText.getText().toString();
        Comment=FileTransfer.xmlEscapeText( Comment);

		ContentValues values = new ContentValues();
    	values.put("Comment", Comment ); 
        events.getWritableDatabase().update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});
    };    


    // сохраняем значение по клику
    public void onChangeComment(View button) {
    	if (DocState>1){return;}
		EditText CommentEditText = (EditText) findViewById(R.id.CommentEditText);
        String Comment = CommentEditText.getText().toString();
        Comment=FileTransfer.xmlEscapeText( Comment);

		ContentValues values = new ContentValues();
    	values.put("Comment", Comment ); 
        events.getWritableDatabase().update("Schet", values, "_id=?", new String[]{Id_Doc.toString()});        

        //------------------------скрываем клавиатуру------------------------------------------------
	    InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(CommentEditText.getWindowToken(),0);            
	    //-------------------------------------------------------------------------------------------   

        EditText SummaEditText = (EditText) findViewById(R.id.PaySummaEditText);
        // Moving focus to the total field takes it off the comment field after the save.
        SummaEditText.requestFocus();
        
    }	
    
}
