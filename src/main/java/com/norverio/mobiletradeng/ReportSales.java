/*
 * Shows sales and stock reports as a list over the local SQLite database, with a totals line above
 * the list. onChangeFormType opens a spinner. Its listener stores the chosen report's base SQL in
 * ReportQuery, records reportType and calls the matching RefreshScreen method. That method appends
 * its own filter and grouping, runs the query, sums the totals and binds the rows to the list.
 * Picking a new date in the dialog reruns the refresh chosen by reportType. The sales reports read
 * their period from the two date fields, which must hold yyyy-MM-dd text.
 */
package com.norverio.mobiletradeng;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReportSales extends ListActivity 
{
	/**
	 * Opened in onCreate and used by every query.
	 */
	private SQLiteDatabase dbSQL;
	/**
	 * Base SELECT of the chosen report, without the grouping and, for the sales reports, without
	 * the WHERE clause. It stays empty until a report is picked, so each refresh returns at once
	 * before then.
	 */
	private String ReportQuery = "";
	/**
	 * Shared by the From/To handlers, which load a field's date into it, and by the picker
	 * listener, which stores the chosen date back.
	 */
	private Calendar dateAndTime=Calendar.getInstance();
	
	/**
	 * Which field the picker writes: 1 is the From field, 2 the To field.
	 */
	int DateNumber = 1;
	/**
	 * 1 is sales by item, 2 is stock after sales and 3 is sales by brand. The date listener uses
	 * it to pick the refresh method.
	 */
	int reportType = 1;
	/**
	 * When true, the next spinner selection event is ignored.
	 */
	boolean FirstTimeSpinner;	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.report_sales);
	    
    	((EditText)findViewById(R.id.DateFromEditText)).setText(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
    	((EditText)findViewById(R.id.DateToEditText)).setText(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
	        	    
	    dbSQL = DataAdapter.ConnectDataBase(this).getWritableDatabase();	
	    
	}

	

	/**
	 * Runs the report picked in the spinner and writes its heading into the FormType field.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
	

	  public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) 
	  {
		  if (!FirstTimeSpinner)
		  {
			  EditText txt = ((EditText)findViewById(R.id.FormType )); 
			  Cursor cursor;
			  String PriceTypeID;
			  String WarehouseID;

			  switch (pos)
			  {
			  	case 0:  reportType = 1; 
			    txt.setText(getString(R.string.SalesByItems));
			    // The constant 0 fills the _id column that SimpleCursorAdapter needs. Counts and
			    // sums add each Kolichestvo/Summa column to its Upr counterpart. RefreshScreen
			    // adds the WHERE clause.
			    ReportQuery = "select 0 as _id, Schet_Nomenklatura.NomenklaturaID, Schet_Nomenklatura.NomenklaturaName, " +
			  			"SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount, " +
			  			" SUM(Schet_Nomenklatura.Summa + Schet_Nomenklatura.SummaUpr) as SaledSumma " +
			  			"from Schet_Nomenklatura LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) ";
			    
			    RefreshScreen();
			    break;
			  	case 1:  
			  		reportType = 3; 
			  		txt.setText(getString(R.string.SalesByBrands));
				    // RefreshScreen3 groups this query by brand. ActiveTTs counts the distinct
				    // KontragentID values among the matching Schet rows.
				    ReportQuery = "select 0 as _id,  Nomenklatura.Brand AS NomenklaturaName, " +
				  			"SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount, " +
				  			"  SUM(Schet_Nomenklatura.Summa + Schet_Nomenklatura.SummaUpr) as SaledSumma, " +
				  			"count(distinct Schet.KontragentID) as ActiveTTs " +
				  			"from Schet_Nomenklatura LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) " +
				  			"LEFT JOIN Nomenklatura ON (Schet_Nomenklatura.NomenklaturaID = Nomenklatura._id) ";
				    
				    RefreshScreen3();			  		

			  		break;			  		
			  	case 2:  reportType = 2; 
			  		txt.setText(getString(R.string.StocksConsideringSales));
				    
					 
					// This takes the first price type row. With none, "0" matches no Prices row,
					// so no item is listed.
					cursor = dbSQL.rawQuery("select * from Project_PriceType ;", null);
					PriceTypeID = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_id")) : "0";
					cursor.close();

					// The first row is chosen for the warehouse in the same way. Items with no
					// Stocks row for that warehouse fall back to Nomenklatura.Ostatok in the query
					// below.
					cursor = dbSQL.rawQuery("select * from Warehouses ;", null);
					if (cursor.getCount()>0)
					{
						cursor.moveToFirst();
						WarehouseID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
					}
					else
					{
						WarehouseID = "0";
					}	
					cursor.close();				
			  		
			  		// Remaining quantity is the warehouse stock (or Ostatok) minus net sales.
			  		// DocType 1 adds to sales and DocType 4 subtracts, counting only Schet rows
			  		// with DocState not 1 or 2 and OperatorProcessing 0. SaledSumma is that
			  		// quantity times the price. Example: stock 10, DocType 1 lines of 3 and
			  		// DocType 4 lines of 1 give sales of 2, so 8 units, and at price 5 the sum is
			  		// 40. Only items with a positive remainder and a non-zero price are kept.
			  		ReportQuery = 	" select 0 as _id, Nomenklatura._id as NomenklaturaID, " +
			  							"Nomenklatura.Name as NomenklaturaName, " +
			  							"CASE WHEN Stocks.Stock IS null " +
			  								"THEN         Nomenklatura.Ostatok - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END " + 
			  								"ELSE Stocks.Stock - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END " +
			  							"END as SaledCount, " +
			  							"CASE WHEN Stocks.Stock IS null " +
			  								"THEN        Nomenklatura.Ostatok - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END " + 
			  								"ELSE Stocks.Stock - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END " +
			  							"END * Prices.PriceValue  as SaledSumma " +
							"from Nomenklatura " +
							"LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = '" + PriceTypeID + "')) " +
							"LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = '" + WarehouseID + "')) " +
							"LEFT JOIN ( " +
							" select 0 as _id, Schet_Nomenklatura.NomenklaturaID as NomenklaturaID, " +
							"SUM( CASE WHEN Schet.DocType = 1 THEN Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr ELSE " +
							"CASE WHEN Schet.DocType = 4 THEN -Schet_Nomenklatura.Kolichestvo - Schet_Nomenklatura.KolichestvoUpr ELSE 0 END " + 
							" END  ) as SaledCount from Schet_Nomenklatura LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) " +
							"where (Schet.DocState <> 2) and (Schet.DocState <> 1) and Schet.OperatorProcessing = 0 " +
							"GROUP BY  NomenklaturaID " +
							" ) as Sales  ON (Nomenklatura._id = Sales.NomenklaturaID) " +
							"where (CASE WHEN Stocks.Stock IS null " +
							"THEN         Nomenklatura.Ostatok - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END     " +
							"ELSE Stocks.Stock - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END         " +
							"END  > 0) and (Prices.PriceValue <> 0) ";
			  		
			  		RefreshScreen2();				    
					  		break;		
			  }
		  	}
		  // The flag flips on every event, handled or not. onChangeFormType sets it true, so the
		  // event from the preset Cancel entry is skipped and the user's pick is handled. Later
		  // events alternate until the flag is reset. Position 3 matches no case and only flips
		  // the flag.
		  FirstTimeSpinner = !FirstTimeSpinner;		
	  }

	  public void onNothingSelected(AdapterView<?> parent) 
	  {
	  }
	}
	 	
	/**
	 * Rebuilds the spinner each time and presets Cancel (position 3) so the listener can skip the
	 * event that selection causes. performClick then opens the dropdown.
	 */
	public void onChangeFormType(View view)
	{
		FirstTimeSpinner = true;
		
		Spinner spFormType = (Spinner)findViewById(R.id.Spinner01);
		        
		 String[] data = {getString(R.string.SalesByItems), getString(R.string.SalesByBrands), getString(R.string.StocksConsideringSales), getString(R.string.Cancel)};
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, data);
		 spFormType.setAdapter(adapter);
		 spFormType.setSelection(3);
		 spFormType.setOnItemSelectedListener(new MyOnItemSelectedListener());
		 spFormType.performClick();		
	}		

	  
	/**
	 * Opens the picker at dateAndTime, which the caller first loads from the field being edited.
	 */
	public void setDate(View v) 
	{
	    new DatePickerDialog(this, dateSetListener, 
	        dateAndTime.get(Calendar.YEAR), 
	        dateAndTime.get(Calendar.MONTH),
	        dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Writes the picked date into the field chosen by DateNumber and reruns the current report.
	 * Before any report is chosen, the refresh returns because ReportQuery is empty.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	    {
	        dateAndTime.set(Calendar.YEAR, year);
	        dateAndTime.set(Calendar.MONTH, monthOfYear);
	        dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	        
	        if (DateNumber == 1)
	        {
	        	((EditText)findViewById(R.id.DateFromEditText)).setText(new SimpleDateFormat("yyyy-MM-dd").format(dateAndTime.getTime()));
	        }
	        if (DateNumber == 2)
	        {
	        	((EditText)findViewById(R.id.DateToEditText)).setText(new SimpleDateFormat("yyyy-MM-dd").format(dateAndTime.getTime()));
	        	
	        }

	        switch (reportType)
	        {
	        case  1 : RefreshScreen(); break;
	        case  2 : RefreshScreen2(); break;
	        case  3 : RefreshScreen3(); break;
	        }

	    }
	};

	private void setInitialDateTime() 
	{
	}	
	
	/**
	 * Sales by item for the From–To period. It builds an OR of one equality per day on
	 * Schet.DocDateFilter and keeps only DocType 1, plus OperatorProcessing 0 when that option is
	 * set. It then groups by item name, totals the rows and binds them to the list.
	 */
	public void RefreshScreen()
	{
		if (ReportQuery.equals(""))
		{
			return;
		}
		
		String PrefQuery = "";
		
		// With the StocksWithoutSales constant set, only Schet rows with OperatorProcessing 0 are
		// counted.
		if (DataAdapter.GetConstant(this, "StocksWithoutSales"))
		{
			PrefQuery = " and Schet.OperatorProcessing = 0 ";		
		}	
		
		String FirstPeriod = ((EditText)findViewById(R.id.DateFromEditText)).getText().toString();
		
		Calendar dCal = Calendar.getInstance();
		// Fixed offsets 0-4, 5-7 and 8-10 assume yyyy-MM-dd text, and other text throws from
		// parseInt or substring. The month is made zero-based for Calendar.
		dCal.set(Integer.parseInt(FirstPeriod.substring(0, 4)), Integer.parseInt(FirstPeriod.substring(5, 7))-1,  Integer.parseInt(FirstPeriod.substring(8, 10)));
		
		
		String LastPeriod = ((EditText)findViewById(R.id.DateToEditText)).getText().toString();
		
		// Checks year, then month, then day that From is not after To. The day loop below needs
		// this to reach LastPeriod.
		if (Integer.parseInt(FirstPeriod.substring(0, 4)) > Integer.parseInt(LastPeriod.substring(0, 4)) )
    	{
    		Toast.makeText(this, "Период указан не корректно!!!", Toast.LENGTH_LONG).show();
    		return;
    	}
    	if (Integer.parseInt(FirstPeriod.substring(0, 4)) == Integer.parseInt(LastPeriod.substring(0, 4)) 
    			&& Integer.parseInt(FirstPeriod.substring(5, 7)) > Integer.parseInt(LastPeriod.substring(5, 7)))
    	{
    		Toast.makeText(this, "Период указан не корректно!!!", Toast.LENGTH_LONG).show();
    		return;
    	}	
    	if (Integer.parseInt(FirstPeriod.substring(0, 4)) == Integer.parseInt(LastPeriod.substring(0, 4)) 
    			&& Integer.parseInt(FirstPeriod.substring(5, 7)) ==  Integer.parseInt(LastPeriod.substring(5, 7))
    			&& Integer.parseInt(FirstPeriod.substring(8, 10)) >  Integer.parseInt(LastPeriod.substring(8, 10)))
    	{
    		Toast.makeText(this, "Период указан не корректно!!!", Toast.LENGTH_LONG).show();
    		return;
    	}			
		
		String RepParams = "(Schet.DocDateFilter = '" + FirstPeriod + "') ";
				
		// One OR condition per day of the period
		while (!(FirstPeriod.equals(LastPeriod)))
		{
	
			// Adding to DAY_OF_YEAR rolls over into the next month and year. The formatted date is
			// compared as text with LastPeriod. Example: a three-day period yields the first term
			// plus two OR terms.
			dCal.add(Calendar.DAY_OF_YEAR, 1);

			FirstPeriod = new SimpleDateFormat("yyyy-MM-dd").format(dCal.getTime()).toString();
			
			RepParams= RepParams +"or (Schet.DocDateFilter = '" + FirstPeriod + "') ";
			
		}
		
		   // The parentheses keep the OR chain grouped before the AND with PrefQuery.
		   RepParams= "(" +RepParams + ") ";
		
		
		   Cursor cursor = dbSQL.rawQuery(ReportQuery + "where (Schet.DocType = 1) and " + RepParams + PrefQuery + "GROUP BY  NomenklaturaName ORDER BY NomenklaturaName;", null);
		   // The activity manages the cursor's lifecycle, since the adapter keeps using the
		   // cursor.
		   startManagingCursor(cursor);
		   
		   Float TotalSumma = 0f;
		   Integer TotalKolvo = 0;
		   
		   // Both parses share one try. A null or non-integer value skips the rest of that row, so
		   // a row whose sum parses but whose count does not still adds its sum.
		   while (cursor.moveToNext()) 
		   {
			try {
				TotalSumma = TotalSumma +  Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("SaledSumma")));
				TotalKolvo = TotalKolvo +  Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("SaledCount")));
			} catch (Exception e) 
			{
			}
		    }		   
		   DecimalFormat df = new DecimalFormat("0.00");
		   
			((EditText)findViewById(R.id.TotalLine)).setText("Общая сумма = " +  df.format(TotalSumma) + ". Количество = " + String.valueOf(TotalKolvo)); ;
		   
		   // Rewinds the cursor after the totals loop, before it goes to the adapter.
		   cursor.moveToFirst();
		   try 
		   {
		   		   // Maps name, count and sum to text2, text3 and text4 of the row layout.
		   		   setListAdapter(new SimpleCursorAdapter(this, R.layout.report_sales_row ,
		   				   cursor, new String[] {"NomenklaturaName", "SaledCount", "SaledSumma"}, new int[] {R.id.text2, R.id.text3, R.id.text4}));
		   } 	   
		   catch (Exception e) 
		   {
		   }
	}	

	/**
	 * Stock report. Its query already carries its own WHERE clause, so only GROUP BY is appended
	 * and the date fields are not read.
	 */
	public void RefreshScreen2()
	{
		if (ReportQuery.equals(""))
		{
			return;
		}
		
		EditText txtDate = (EditText)findViewById(R.id.DateEditText); 
		
		
		Cursor cursor = dbSQL.rawQuery(ReportQuery +"GROUP BY  NomenklaturaName ORDER BY NomenklaturaName;", null);
		
		startManagingCursor(cursor);
		   Float TotalSumma = 0f;
		   Integer TotalKolvo = 0;
		   
		   while (cursor.moveToNext())  
		   {
			try {
				TotalSumma = TotalSumma +  Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("SaledSumma")));
				TotalKolvo = TotalKolvo +  Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("SaledCount")));
			} catch (Exception e) 
			{
			}
		    }		   
		   DecimalFormat df = new DecimalFormat("0.00");
		   
			((EditText)findViewById(R.id.TotalLine)).setText("Общая сумма = " +  df.format(TotalSumma) + ". Количество = " + String.valueOf(TotalKolvo)); ;
		   
		   cursor.moveToFirst();
		
		
		try 
		   {
		   		   setListAdapter(new SimpleCursorAdapter(this, R.layout.report_sales_row ,
		   				   cursor, new String[] {"NomenklaturaName", "SaledCount", "SaledSumma"}, new int[] {R.id.text2, R.id.text3, R.id.text4}));
		   } 	   
		   catch (Exception e) 
		   {
		   }
	}	
	
	public void onClose(View view)
	{
		this.finish();
	}	
	
	
	/**
	 * Loads the From field into dateAndTime so the picker opens on that date. DateNumber 1 sends
	 * the result back to the From field.
	 */
	public void onFromChangePlus(View view) 
	{
		EditText txtDate = (EditText)findViewById(R.id.DateFromEditText); 
		DateNumber = 1;
		dateAndTime.set(Integer.parseInt(txtDate.getText().toString().substring(0, 4)), Integer.parseInt(txtDate.getText().toString().substring(5, 7))-1,  Integer.parseInt(txtDate.getText().toString().substring(8, 10)));
		setDate(view);
	}
	
	/**
	 * Same steps as onFromChangePlus, but for the To field.
	 */
	public void onToChangePlus(View view) 
	{
		EditText txtDate = (EditText)findViewById(R.id.DateToEditText); 
		DateNumber = 2;
		dateAndTime.set(Integer.parseInt(txtDate.getText().toString().substring(0, 4)), Integer.parseInt(txtDate.getText().toString().substring(5, 7))-1,  Integer.parseInt(txtDate.getText().toString().substring(8, 10)));
		setDate(view);
	}	
	
	/**
	 * Sales by brand, built like RefreshScreen but grouped on Nomenklatura.Brand, with a fourth
	 * column.
	 */
	public void RefreshScreen3()
	{
		if (ReportQuery.equals(""))
		{
			return;
		}
		
		String PrefQuery = "";
		
		if (DataAdapter.GetConstant(this, "StocksWithoutSales"))
		{
			PrefQuery = " and Schet.OperatorProcessing = 0 ";		
		}	
		
		String FirstPeriod = ((EditText)findViewById(R.id.DateFromEditText)).getText().toString();
		
		Calendar dCal = Calendar.getInstance();
		dCal.set(Integer.parseInt(FirstPeriod.substring(0, 4)), Integer.parseInt(FirstPeriod.substring(5, 7))-1,  Integer.parseInt(FirstPeriod.substring(8, 10)));
		
		
		String LastPeriod = ((EditText)findViewById(R.id.DateToEditText)).getText().toString();
		
		// String order matches date order for zero-padded yyyy-MM-dd text, so one compare replaces
		// the separate year, month and day checks.
		if (FirstPeriod.compareTo(LastPeriod) > 0)
		{
			Toast.makeText(this, "Период указан не корректно!!!", Toast.LENGTH_LONG).show();
			return;
		}
	
		String RepParams = "(Schet.DocDateFilter = '" + FirstPeriod + "') ";
				
		// One OR condition per day of the period
		while (!(FirstPeriod.equals(LastPeriod)))
		{
	
			dCal.add(Calendar.DAY_OF_YEAR, 1);

			FirstPeriod = new SimpleDateFormat("yyyy-MM-dd").format(dCal.getTime()).toString();
			
			RepParams= RepParams +"or (Schet.DocDateFilter = '" + FirstPeriod + "') ";
			
		}
		
		   RepParams= "(" +RepParams + ") ";
		
		
		   // Gives one row per brand. Items with no matching Nomenklatura row share a single
		   // NULL-brand row.
		   Cursor cursor = dbSQL.rawQuery(ReportQuery + "where (Schet.DocType = 1) and " + RepParams + PrefQuery + "GROUP BY Nomenklatura.Brand ORDER BY NomenklaturaName;", null);
		   startManagingCursor(cursor);
		   
		   Float TotalSumma = 0f;
		   Integer TotalKolvo = 0;
		   
		   while (cursor.moveToNext()) 
		   {
			try {
				TotalSumma = TotalSumma +  Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("SaledSumma")));
				TotalKolvo = TotalKolvo +  Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("SaledCount")));
			} catch (Exception e) 
			{
			}
		    }		   
		   DecimalFormat df = new DecimalFormat("0.00");
		   
			((EditText)findViewById(R.id.TotalLine)).setText("Общая сумма = " +  df.format(TotalSumma) + ". Количество = " + String.valueOf(TotalKolvo)); ;
		   
		   cursor.moveToFirst();
		   try 
		   {
		   		   // ActiveTTs goes to text5, which only this report fills.
		   		   setListAdapter(new SimpleCursorAdapter(this, R.layout.report_sales_row ,
		   				   cursor, new String[] {"NomenklaturaName", "SaledCount", "SaledSumma", "ActiveTTs"}, new int[] {R.id.text2, R.id.text3, R.id.text4, R.id.text5}));
		   } 	   
		   catch (Exception e) 
		   {
		   }
	}	 	
	
}
