/*
 * Shows the day's visit plan as a list of outlets and opens documents for the chosen outlet.
 * RefreshScreen queries the PlanVisitov table joined with today's invoice and payment totals,
 * binds the rows to the list, and reads the user id and the GPS state. A row click stores its
 * position and opens a spinner, and the spinner's listener sends the choice to the debt, order,
 * payment, return, document, photo or questionnaire screens. An order must pass a chain of checks
 * before DataAdapter.NewOrder runs, and the code it returns picks the next step, including a
 * password round trip through onActivityResult. The NMEA listener keeps isGPS up to date, and the
 * order path reads it.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PlanVisitov extends ListActivity {

	/**
	 * Database helper from DataAdapter.ConnectDataBase; every query here opens its database
	 * through it, and it is passed to the DataAdapter methods that create documents.
	 */
	private EventsData events;
	/**
	 * Plan rows bound to the list; replaced on each RefreshScreen call and moved to CurPos
	 * whenever a row's TorgTochka value is needed.
	 */
	private Cursor Cursor1;
	/**
	 * Position of the last clicked row, set in onListItemClick before the spinner opens and read
	 * back by the spinner listener and by onActivityResult.
	 */
	private Integer CurPos;
	/**
	 * User id from the Const row 'UserID', or 1 when that row is missing; used to fetch the order
	 * password and passed as an extra to the photo, store-check and questionnaire screens.
	 */
	private Integer ID_Pocket;
	/**
	 * When true the spinner listener skips its dispatch. onListItemClick sets it true so the call
	 * reporting the preselected Cancel entry does nothing, and each call that reaches the end of
	 * the listener flips it.
	 */
	private boolean FirstTimeSpinner;
	/**
	 * Becomes true when a GGA sentence reports fix quality 1, or when the order path finds that
	 * GPS is not required; the order path refuses to go on while it is false.
	 */
	private boolean isGPS;
	
	  /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.plan_visitov);
			 
			 RefreshScreen();

	    }

	    /**
	     * The two subqueries total today's invoice lines (Summa plus SummaUpr) and today's
	     * payments for each counterparty. The main query puts each plan comment in ComentarGreen
	     * when either total is positive and in ComentarWhite otherwise. A missing total counts as
	     * 0, so an outlet with a payment of 150 today goes green and one with no documents today
	     * stays white.
	     */
	    private void RefreshScreen()
	    {
	    	Date date = Calendar.getInstance().getTime();
	    	// Today's date in year-month-day form, compared as text with Schet.DocDateFilter in
	    	// both subqueries.
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String vPodborDate = sdf.format(date);	    	
	    	
			String SubQuery1 = " select 0 as _id, "
					+ " SUM(Schet_Nomenklatura.Summa + Schet_Nomenklatura.SummaUpr) as SaledCount, "
        		+ " Schet.KontragentID from Schet_Nomenklatura "
        		+ " LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id)"
        		+ " where (Schet.DocDateFilter = '"+vPodborDate+"') "
        		+ " GROUP BY  Schet.KontragentID ";

			String SubQuery2 = " select 0 as _id, "
					+ " SUM(Schet_Pay.Summa) as SaledCount, "
        		+ " Schet.KontragentID from Schet_Pay "
        		+ " LEFT JOIN Schet ON (Schet_Pay.SchetID = Schet._id)"
        		+ " where (Schet.DocDateFilter = '"+vPodborDate+"') "
        		+ " GROUP BY  Schet.KontragentID ";
			
		  events = DataAdapter.ConnectDataBase(this); 		     
		     
			SQLiteDatabase db = events.getReadableDatabase();
			try{
			// PlanVisitov._id is renamed _id because SimpleCursorAdapter needs a column with that
			// name; rows are sorted by the comment text.
			Cursor1 = db.rawQuery("select PlanVisitov._id as _id, PlanVisitov.Comentar AS Comentar, PlanVisitov.TorgTochka AS TorgTochka, "
				+ " CASE WHEN ((CASE WHEN SalesH.SaledCount IS null THEN 0 " 
				+ " ELSE SalesH.SaledCount END > 0) " 
				+ " or (CASE WHEN SalesP.SaledCount IS null THEN 0 " 
				+ " ELSE SalesP.SaledCount END > 0)) THEN ''" 
				+ "         ELSE PlanVisitov.Comentar END AS ComentarWhite, "
				+ " CASE WHEN ((CASE WHEN SalesH.SaledCount IS null THEN 0 " 
				+ " ELSE SalesH.SaledCount END > 0) "  
				+ "  or (CASE WHEN SalesP.SaledCount IS null THEN 0 " 
				+ " ELSE SalesP.SaledCount END > 0)) THEN PlanVisitov.Comentar "
				+ "         ELSE '' END AS ComentarGreen "
				+ " from PlanVisitov "
				+ " LEFT JOIN ( " + SubQuery1 + " ) as SalesH "
				+ "  ON (PlanVisitov.TorgTochka = SalesH.KontragentID) "
				+ " LEFT JOIN ( " + SubQuery2 + " ) as SalesP "
				+ "  ON (PlanVisitov.TorgTochka = SalesP.KontragentID) "
				+ " GROUP BY PlanVisitov._id, PlanVisitov.Comentar, PlanVisitov.TorgTochka, "
				+ " ComentarGreen, ComentarWhite Order BY PlanVisitov.Comentar;", null);
			} 
			catch (Exception e) {
    			Toast.makeText(this, R.string.Mistake,  Toast.LENGTH_SHORT).show();
    		}


	
	        startManagingCursor(Cursor1);
		

			// Maps ComentarWhite and ComentarGreen onto text1a and text1b of each
			// plan_visitov_row; at most one of the two is non-empty in any row.
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(
					this,
					R.layout.plan_visitov_row,
					Cursor1,
					new String[] {"ComentarWhite", "ComentarGreen"},
					new int[] {R.id.text1a, R.id.text1b});
			setListAdapter(adapter);

			// Const holds key/value settings addressed by _id; the 'UserID' value must parse as an
			// integer or parseInt throws.
			Cursor cursor = db.rawQuery("select * from Const where _id='UserID';", null);
			if(cursor.getCount() == 0) {
				ID_Pocket = 1;
			} else {
				cursor.moveToFirst();
				ID_Pocket = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("Value")));
			}
			cursor.close();

		    // The NMEA listener is registered only when the GPS provider reports enabled; if the
		    // check throws or GPS is off, the method returns without a listener and isGPS keeps
		    // its last value.
		    LocationManager lms = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = false;

            try {
                enabled = lms.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                return;
            }

            if (!enabled) {
                return;
            }

            lms.addNmeaListener(nmeaListener);
		
	    }

	    // One listener for the screen: adding it again changes nothing, and onDestroy removes it.
	    private final GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
                // Each NMEA sentence the location service delivers goes to parseNMEA, which may
                // update isGPS.
                public void onNmeaReceived(long timestamp, String s) {
                    parseNMEA(s);
                }
    		};
	    
	    @Override
		protected void onResume()
	    {
			super.onResume(); 
	    }  

	    /**
	     * Removes the listener added in RefreshScreen or in the order path so that no NMEA
	     * callbacks reach the destroyed activity.
	     */
	    @Override
		protected void onDestroy()
	    {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeNmeaListener(nmeaListener);
			super.onDestroy();
	    }

/**
 * Opens the outlet list screen with no extras.
 */
public void onTextView_NewTT(View view) { // ТТ
	       
			Intent intent = new Intent(this, TorgoviTochki.class);
            startActivity(intent);
		
	}

	/**
	 * Passes AllDocs true and no outlet id, unlike the spinner's documents entry, which passes
	 * false plus Id_TT.
	 */
	public void onTextView_AllDocs(View view) { // Заказы
		   Intent intent = new Intent(this, AllDocuments.class);
		   
		   intent.putExtra("AllDocs", true);
           startActivity(intent);
		
	}	



	/**
	 * A row click only records the position and shows the action spinner; the actual work happens
	 * in MyOnItemSelectedListener once the user picks an entry.
	 */
	public void onListItemClick(ListView parent, View v, int position, long id) {
		
		FirstTimeSpinner = true;
		
		CurPos = Integer.valueOf(position);
		
		SQLiteDatabase db = events.getReadableDatabase();
		
		Spinner spinnerTT = (Spinner)findViewById(R.id.Spinner01);

		ArrayAdapter<CharSequence> adapterTT;
			
		// The questionnaire setting adds an entry at index 8 and pushes Cancel from 8 to 9; the
		// listener's case 8 checks the same setting again, so index 8 acts as Cancel when the
		// setting is off.
		if(AdditionalFunctions.QuestionnaireAllowed(db)) {	//Анкетирование
			
			adapterTT = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, 
					new String[]{ "Борги торгової точки", "Нове замовлення", "Нова оплата", "Новий сторчек", "Нове повернення", 
					"Документи торгової точки", "Властивості торгової точки", "Ново фото", "Нова анкета", getString(R.string.Cancel) });	
		}
		else
		{
			adapterTT = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, 
					new String[]{ "Борги торгової точки", "Нове замовлення", "Нова оплата", "Новий сторчек", "Нове повернення", 
					"Документи торгової точки", "Властивості торгової точки", "Нове фото", getString(R.string.Cancel) });	
			
		}

		// With CheckMode 'true', a three-entry list replaces the normal one, with Cancel
		// preselected at 2, and the method returns before the normal setup. Its positions go
		// through the same switch as the full list. A missing row or any other value keeps the
		// normal list.
		Cursor cursor = db.rawQuery("select * from Const where _id='CheckMode';", null);
			if(cursor.getCount()==0) {
			} else {

				cursor.moveToFirst();
				String val = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				if(val.equals("true") == true) {
					adapterTT = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, 
							new String[]{ "Борги торгової точки", "Інвентаризація", getString(R.string.Cancel)});
					spinnerTT.setAdapter(adapterTT);        	
					spinnerTT.setSelection(2);
					spinnerTT.setOnItemSelectedListener(new MyOnItemSelectedListener());
					spinnerTT.performClick();
					return;
				}
			}
					
		cursor.close();
		
        // The preselected index must match the list built above, 9 with the questionnaire entry
        // and 8 without, so the spinner opens on the Cancel entry.
        spinnerTT.setAdapter(adapterTT);        	
        
		if(AdditionalFunctions.QuestionnaireAllowed(db)) {	//Анкетирование
			spinnerTT.setSelection(9);
		}
		else
		{
			spinnerTT.setSelection(8);
		}
        spinnerTT.setOnItemSelectedListener(new MyOnItemSelectedListener());
        
        // performClick opens the dropdown at once, so a single row tap leads straight to the
        // choice of action.
        spinnerTT.performClick();		
	}

	/**
	 * Handles the return from the password screen (request 4) and request 1; any other code or a
	 * result that is not OK does nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SQLiteDatabase db = events.getReadableDatabase();
		
		// Request 4 comes from order result 0; the entered text must equal
		// FileTransfer.GetPasswordForZakaz(ID_Pocket) before NewOrder is called again with true.
		if (requestCode == 4 && resultCode == RESULT_OK)
		{
			String str_res = data.getStringExtra("mytext");
			String my_pwd = FileTransfer.GetPasswordForZakaz(ID_Pocket);
			

			if(str_res.equals(my_pwd) == true)
			{
		    		// RefreshScreen first runs the list query again, so Cursor1 is a fresh cursor
		    		// that CurPos then places on the same row as before, provided the list order
		    		// has not changed.
		    		RefreshScreen();
		    		Cursor1.moveToPosition(CurPos);
		    		DataAdapter.NewOrder(events, Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")), true);
		    		// The new document is taken to be the last row of this unordered Schet query;
		    		// every branch here that opens a new document finds it the same way.
		    		Cursor cursor1 = db.rawQuery("select _id from Schet ;", null);
					cursor1.moveToLast();
					Intent intent = new Intent(this, DocData.class);
					intent.putExtra("Id_Doc", cursor1.getInt(cursor1.getColumnIndexOrThrow("_id")));
					startActivity(intent);
					cursor1.close();
		    		return;
			
			}
			else
			{
				Toast.makeText(this, "Пароль не правильний! Відправте замовлення в офіс!!!", Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Request 1 skips the password and opens the document found the same way.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
				Cursor cursor = db.rawQuery("select _id from Schet ;", null); 
				cursor.moveToLast();
				Intent intent = new Intent(this, DocData.class);
				intent.putExtra("Id_Doc", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
				startActivity(intent);
				cursor.close();
				return;
		}

	}	 
	
	  /**
	   * Carries out the chosen spinner position for the outlet at CurPos in Cursor1; positions
	   * follow the order of the full menu built in onListItemClick.
	   */
	  private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	        public void onItemSelected(AdapterView<?> parent,
	            View view, int pos, long id) {

			  if(FirstTimeSpinner == false)
			  {
					SQLiteDatabase db = events.getReadableDatabase();
				  	  	switch(pos)
				  	  	{
				  	  	case 0: // Борги
				  	  		Cursor1.moveToPosition(CurPos);
					  		Intent intent = new Intent(parent.getContext(), Dolgy.class);
					  		intent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
					  		intent.putExtra("FromDoc", false);
			            	   		
			            	   		PlanVisitov.this.startActivity(intent);
			            	   		
			          			break;
				  	  	case 1: // Заказ

							// Order creation runs its checks in order and stops at the first
							// failure: GPS requirement, GPS fix, photos, store checks, distance,
							// then unpaid documents.
							Cursor1.moveToPosition(CurPos);
			    		    
			    		    String mySQL = "select * from TorgTochkiKontragenta where _id = ?;";
			    		    Cursor cursor = db.rawQuery(mySQL , new String[] { Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")) });
			    		    cursor.moveToFirst();

							// A non-empty DebtAttention text for the outlet is shown in a long
							// custom toast built from R.layout.toast; it only warns and does not
							// block the order.
							String vDebtAttention = cursor.getString(cursor.getColumnIndexOrThrow("DebtAttention"));
							if(vDebtAttention != null && !vDebtAttention.equals("")) {
								LayoutInflater inflater = getLayoutInflater();
								View layout = inflater.inflate(R.layout.toast,
										(ViewGroup) findViewById(R.id.llToast));
								TextView tvTitleToast = (TextView) layout.findViewById(R.id.tvTitleToast);
								tvTitleToast.setText("Внимание!");
								TextView tvToast = (TextView) layout.findViewById(R.id.tvTextToast);
								tvToast.setText(vDebtAttention);
								Toast toast = new Toast(getApplicationContext());
								toast.setDuration(Toast.LENGTH_LONG);
								toast.setView(layout);
								toast.show();
							}

		            	    // When the Const row 'UnWorkWithoutGPS' is missing or not 'true',
		            	    // isGPS is forced true and the fix test below passes. When it is
		            	    // 'true', GPS must be enabled, and the listener is registered so
		            	    // parseNMEA can report a fix.
		            	    Cursor cursor1 = db.rawQuery("select * from Const where _id='UnWorkWithoutGPS';", null);
							if(cursor1.getCount()==0) {
								isGPS = true;
							} else {

								cursor1.moveToFirst();
								String val1 = cursor1.getString(cursor1.getColumnIndexOrThrow("Value"));
								if(val1.equals("true") == true) {

									LocationManager lms = (LocationManager) parent.getContext().getSystemService(Context.LOCATION_SERVICE);
									boolean enabled = false;

									try {
										enabled = lms.isProviderEnabled(LocationManager.GPS_PROVIDER);
									} catch (Exception ex) {
									}

									if (!enabled) {
										Toast.makeText(parent.getContext(), "Заборонено створювати замовлення при виключеному GPS!", Toast.LENGTH_LONG).show();
										cursor.close();
										cursor1.close();
										// break leaves the position switch, so the flag flip at
										// the end of the listener still runs.
										break;
									} else {
										lms.addNmeaListener(nmeaListener);
									}


								}
								else
								{
									isGPS = true;
								}
							}
							cursor1.close();

							if(isGPS == false) {
								Toast.makeText(PlanVisitov.this, "Заборонено створювати замовлення при відсутності сигналу GPS!", Toast.LENGTH_LONG).show();
								cursor.close();
								break;
							}


			    		    // These exits use return rather than break, so the flag flip at the
			    		    // end is skipped and FirstTimeSpinner stays false until the next row
			    		    // click sets it true.
			    		    if (AdditionalFunctions.AllPhotosDone(db, Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")), PlanVisitov.this) == false)
				  	  		{
				  	  			cursor.close();
				  	  			return;
				  	  		}
			    		    if (AdditionalFunctions.AllStoreChecksDone(db, Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")), PlanVisitov.this) == false)
				  	  		{
				  	  			cursor.close();
				  	  			return;
				  	  		}
			    		    
			    		    // distance to the outlet in metres
			    		    Double vDistanceM = 1000.;
			    		    
			    		    // Coordinates default to 0 when the outlet row has none; only a
			    		    // latitude and longitude that are both strictly positive count as
			    		    // known, and any zero or negative value skips the distance check.
			    		    Float vLatTT = 0.F;
			    		    Float vLongTT = 0.F;
			    		    if(cursor.getString(cursor.getColumnIndexOrThrow("Latitude")) != null) {
			    		    	vLatTT = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("Latitude")));
			    		    }
			    		    if(cursor.getString(cursor.getColumnIndexOrThrow("Longitude")) != null) {
			    		    	vLongTT = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("Longitude")));
			    		    }
			    		    cursor.close();
			    		    
			    		    if(vLongTT > 0.F && vLatTT > 0.F) {

			    		    	// The latest device position comes from the Const rows
			    		    	// 'LastLongitude' and 'LastLatitude'; if either row is missing,
			    		    	// vDistanceM stays at its 1000 m default and the order is refused
			    		    	// below.
			    		    	Cursor cursorGPS = db.rawQuery("select * from Const where _id='LastLongitude';", null);
			    		    	if(cursorGPS.getCount()==1) {
				    				cursorGPS.moveToFirst();
					    		    Cursor cursorGPS1 = db.rawQuery("select * from Const where _id='LastLatitude';", null);
					    		    if(cursorGPS1.getCount()==1) {
					    		    	cursorGPS1.moveToFirst();
					    		    	try {
											Float LastLatitude = Float.parseFloat(cursorGPS1.getString(cursorGPS1.getColumnIndexOrThrow("Value")));
											Float LastLongitude = Float.parseFloat(cursorGPS.getString(cursorGPS.getColumnIndexOrThrow("Value")));
											Float DiffLatitude = vLatTT - LastLatitude;
											Float DiffLongitude = vLongTT - LastLongitude;
											// Flat-earth approximation: 111.195 km per degree of
											// latitude, longitude degrees scaled by cos(latitude),
											// then converted to metres. At latitude 50, a 0.002
											// degree latitude gap gives 222.4 m and a 0.004 degree
											// longitude gap gives 0.004 × 111.195 × 0.643 ≈ 285.9
											// m. Together they give about 362 m, which is over the
											// 300 m limit.
											vDistanceM = Math.sqrt(Math.pow(DiffLatitude * 111.195, 2) + Math.pow(DiffLongitude * 111.195 * Math.cos(Math.toRadians(LastLatitude)), 2)) * 1000.;
										}
										catch (Exception e) {
											// A stored position that does not parse counts as
											// distance 0, so the check passes.
											vDistanceM = 0.;
										}
					    		    	
					    		    }
				    		    	cursorGPS1.close();
				    			}
				    			cursorGPS.close();
			    		    }
			    		    else
			    		    {
			    		    	vDistanceM = 0.;
			    		    }
			    		    
			    		    if(vDistanceM > 300.) {
			    		    	
			    		    	AdditionalFunctions.showErrorAlert("Ваша відстань до ТТ перевищує 300 м!", PlanVisitov.this);
					  			return;
			    		    }
			    		    
		            	    String vTT = Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka"));
		            	    String vPHNumber;
		            	    
		            	    // This check runs only when PaymentFailures has at least one row. It
		            	    // then lists the outlet's personal TorgTochkiMoney documents of the
		            	    // type named in the query, left-joined by DocNumber to today's
		            	    // payments.
		            	    Cursor cursorPF = db.rawQuery("select PaymentFailures._id from PaymentFailures ;", null);
		            	    if(cursorPF.getCount() > 0) {

		            	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		            	    	String vDate = sdf.format(Calendar.getInstance().getTime());	    			    		    
		            	    	
		            	    	Cursor cursorPH = db.rawQuery(
		            	    			"select TorgTochkiMoney._id, TorgTochkiMoney.DocType, TorgTochkiMoney.DocNumber, TorgTochkiMoney.DocDate, "
		            	    			+ " TorgTochkiMoney.Summa, Schet_PayS.Summa as SummaO "
		            	    			+ " from TorgTochkiMoney "
		            	    			+ " LEFT JOIN ("
		            	    			+ "select Schet_Pay.DocNumber, Schet_Pay.Summa "
		            	    			+ "              from Schet_Pay "
		            	    			+ "              LEFT JOIN Schet ON (Schet_Pay.SchetID = Schet._id) "
		            	    			+ "              where (Schet.DocDateFilter = '" + vDate + "') "
		            	    			+ ") as Schet_PayS ON ((TorgTochkiMoney.DocNumber = Schet_PayS.DocNumber)) "
		            	    			+ " where TorgTochka_ID=? and (Personal = 'true') and (TorgTochkiMoney.DocType = 'ПРН') ;", new String[] { vTT });
		            	    	if(cursorPH.getCount() > 0) {
		            	    		while(cursorPH.moveToNext()){
		            	    			// A null SummaO means no payment with that DocNumber was
		            	    			// recorded today; the first such document is named in a
		            	    			// toast and the order stops.
		            	    			if(cursorPH.getString(cursorPH.getColumnIndexOrThrow("SummaO")) == null) {
		            	    				vPHNumber = cursorPH.getString(cursorPH.getColumnIndexOrThrow("DocNumber"));
		            	    				Toast.makeText(PlanVisitov.this, "Зробіть оплати по PH: " + vPHNumber, Toast.LENGTH_LONG).show();
		            	    				cursorPH.close();
		            	    				cursorPF.close();
		            	    				return;
		            	    			}
		            	    		}
		            	    	}
		            	    	cursorPH.close();
		            	    }
		            	    cursorPF.close();
		            		
		            	    // Called with false here and with true after a correct password in
		            	    // onActivityResult; the returned code picks the next step, and codes
		            	    // not listed below do nothing.
		            	    int intConsult = DataAdapter.NewOrder(events, Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")), false);
		            	    switch (intConsult)
		            	    {
		            	    	// Code 0 asks for the order password; the answer comes back to
		            	    	// onActivityResult as request 4.
		            	    	case 0:
		            	    		intent = new Intent(parent.getContext(), Keys.class);
		            	    		intent.putExtra("old_value", "");
		            	    		intent.putExtra("Descr", "Пароль замовлення!");

		            	    		startActivityForResult(intent, 4);
		            	    		break;
		            	    	// Codes 1 and 11 open the new document directly.
		            	    	case 1:
		            	    		cursor = db.rawQuery("select _id from Schet ;", null); 
		        					cursor.moveToLast();
		        					intent = new Intent(parent.getContext(), DocData.class);
		        					intent.putExtra("Id_Doc", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		        					startActivity(intent);
		        					cursor.close();
		            	    		break;
		            	    	// Codes 5 to 8 only show a message and open nothing, while 15 to
		            	    	// 18 open the new document and pass it the same texts through the
		            	    	// Message extra.
		            	    	case 5:
				    		    	AdditionalFunctions.showMessageAlert("Закінчилася ліцензія на алкоголь!", parent.getContext());
		            	    		break;
		            	    	case 6:
				    		    	AdditionalFunctions.showMessageAlert("Закінчилася ліцензія на тютюн!", parent.getContext());
		            	    		break;
		            	    	case 7:
				    		    	AdditionalFunctions.showMessageAlert("Закінчився договір!", parent.getContext());
		            	    		break;
		            	    	case 8:
				    		    	AdditionalFunctions.showMessageAlert("Торгова точка заблокована супервайзером!", parent.getContext());
		            	    		break;
		            	    	case 11:
		            	    		cursor = db.rawQuery("select _id from Schet ;", null); 
		        					cursor.moveToLast();
		        					intent = new Intent(parent.getContext(), DocData.class);
		        					intent.putExtra("Id_Doc", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		        					startActivity(intent);
		        					cursor.close();
		            	    		break;
		            	    	case 15:
		            	    		cursor = db.rawQuery("select _id from Schet ;", null); 
		        					cursor.moveToLast();
		        					intent = new Intent(parent.getContext(), DocData.class);
		        					intent.putExtra("Id_Doc", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		        					intent.putExtra("Message", "Закінчилася ліцензія на алкоголь!");
		        					
		        					startActivity(intent);
		        					cursor.close();
		            	    		break;
		            	    	case 16:
		            	    		cursor = db.rawQuery("select _id from Schet ;", null); 
		        					cursor.moveToLast();
		        					intent = new Intent(parent.getContext(), DocData.class);
		        					intent.putExtra("Id_Doc", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		        					intent.putExtra("Message", "Закінчилася ліцензія на тютюн!");
		        					startActivity(intent);
		        					cursor.close();
		            	    		break;
		            	    	case 17:
		            	    		cursor = db.rawQuery("select _id from Schet ;", null); 
		        					cursor.moveToLast();
		        					intent = new Intent(parent.getContext(), DocData.class);
		        					intent.putExtra("Id_Doc", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		        					intent.putExtra("Message", "Закінчився договір!");
		        					startActivity(intent);
		        					cursor.close();
		            	    		break;
		            	    	case 18:
		            	    		cursor = db.rawQuery("select _id from Schet ;", null); 
		        					cursor.moveToLast();
		        					intent = new Intent(parent.getContext(), DocData.class);
		        					intent.putExtra("Id_Doc", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		        					intent.putExtra("Message", "Торгова точка заблокована супервайзером!");
		        					startActivity(intent);
		        					cursor.close();
		            	    		break;
		            	    }
		          			break;
		          			
					  	  	case 2: // Оплата
				            	    // A payment requires AllPhotosDone only; when NewPay returns
				            	    // true, the new Schet row opens in DocDataPay with the outlet
				            	    // id.
				            	    Cursor1.moveToPosition(CurPos);
				    		    if (AdditionalFunctions.AllPhotosDone(db, Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")), PlanVisitov.this) == false)
					  	  		{
					  	  			return;
					  	  		}

			            	    if(DataAdapter.NewPay(events, Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka"))) == true) {
			    					cursor = db.rawQuery("select _id from Schet ;", null); 
			    					cursor.moveToLast();
			    					intent = new Intent(parent.getContext(), DocDataPay.class);
			    					intent.putExtra("Id_Doc", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
			    		            intent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
			    		            startActivity(intent);
			            	    		cursor.close();
			            	    }			            	    
				  				break;
				  	  	case 3:
							// Opens StoreCheckTemplates for the outlet and passes the user id.
							Cursor1.moveToPosition(CurPos);
					  		intent = new Intent(parent.getContext(), StoreCheckTemplates.class);
			            	intent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
			            	intent.putExtra("FromDoc", false);
							intent.putExtra("ID_Pocket", ID_Pocket);
					  		startActivity(intent);
					  		
					  		break;
				  	  	case 4: // Заказ на возврат
				  	  		// When NewReturn returns true, the new Schet row opens in
				  	  		// DocDataReturn with the outlet id.
				  	  		Cursor1.moveToPosition(CurPos);

			            	    if(DataAdapter.NewReturn(events, Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka"))) == true) {
			    					cursor = db.rawQuery("select _id from Schet ;", null); 
			    					cursor.moveToLast();
			    					intent = new Intent(parent.getContext(), DocDataReturn.class);
			    					intent.putExtra("Id_Doc", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
			    		            intent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
			    		            startActivity(intent);
			            	    		cursor.close();
			            	    }			            	    
				  				break;				  	  		
				  	  	case 5: // Документы
					  		Cursor1.moveToPosition(CurPos);
					  		// The extra key here is Id_TT, while the other screens get id_TT.
					  		intent = new Intent(parent.getContext(), AllDocuments.class);
					  		intent.putExtra("Id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
					  		intent.putExtra("AllDocs", false);
					  		startActivity(intent);
				  				break;
				  	  	case 6: // Свойства кагента
							Cursor1.moveToPosition(CurPos);
			  		        intent = new Intent(parent.getContext(), TorgTochkiInfo.class);
			  		        intent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
							intent.putExtra("FromDoc", false);
			                startActivity(intent);  		        
				  				break;		
				  	  	case 7: // Новое фото
							Cursor1.moveToPosition(CurPos);
			  		        intent = new Intent(parent.getContext(), CapturePhoto.class);
			  		        intent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
							intent.putExtra("FromDoc", false);
							intent.putExtra("ID_Pocket", ID_Pocket);
							startActivity(intent);
				  				break;				  				  	  		
				  	  	case 8: // Новая анкета
							// Index 8 is the questionnaire entry only when this setting is on;
							// otherwise it is Cancel and nothing happens.
							if(AdditionalFunctions.QuestionnaireAllowed(db)) {	//Анкетирование

								Cursor1.moveToPosition(CurPos);
								intent = new Intent(parent.getContext(), QuestionnaireTemplates.class);
								intent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
								intent.putExtra("FromDoc", false);
								intent.putExtra("ID_Pocket", ID_Pocket);
								startActivity(intent);
							}
							break;
				  	  	}     
			  }
			  FirstTimeSpinner = !FirstTimeSpinner;

	        }
	    
	        public void onNothingSelected(AdapterView parent) {
	          // Do nothing.
	        }
	    }

	/**
	 * Reads the fix-quality field of "$GPGGA" sentences and stores whether it equals 1; all other
	 * sentences leave isGPS unchanged.
	 */
	private void parseNMEA(String sentence)
	{
		if (sentence.substring(0,6).equals("$GPGGA"))
		{
			// Each step drops everything up to the next comma, and after six steps (sentence id,
			// time, latitude, N/S, longitude, E/W) tmp starts at the fix-quality field. For
			// "$GPGGA,101010,5000.000,N,03000.000,E,1,07,..." tmp begins with "1", so isGPS
			// becomes true. A 0 (no fix), a 2 (differential fix) or an empty field makes it false.
			String tmp = sentence.substring(sentence.indexOf(",")+1);
			tmp = tmp.substring(tmp.indexOf(",")+1);//время
			tmp = tmp.substring(tmp.indexOf(",")+1);//широта
			tmp = tmp.substring(tmp.indexOf(",")+1);
			tmp = tmp.substring(tmp.indexOf(",")+1);//долгота
			tmp = tmp.substring(tmp.indexOf(",")+1);

			isGPS = tmp.substring(0,1).equals("1");
		}
	}
}
