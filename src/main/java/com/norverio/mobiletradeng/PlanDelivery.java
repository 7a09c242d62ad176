/*
 * Shows the PlanDelivery rows for one day and lets the user shift that day, filter by document
 * number, and start a delivery or open documents for a row. RefreshScreen reruns the query
 * whenever the date or filter changes and reloads ID_Pocket from Const. If the GPS provider is on,
 * it also registers the NMEA listener, whose parseNMEA keeps isGPS current. A row tap opens a
 * spinner, and MyOnItemSelectedListener then either creates a delivery through
 * DataAdapter.NewDelivery or opens Documents for that row's TorgTochka. A delivery may first need
 * a password round trip, which onActivityResult finishes. listCursor, CurPos, events, ID_Pocket
 * and isGPS carry state between these steps.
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PlanDelivery extends ListActivity{
   /**
    * Starts false and is set by parseNMEA from each GGA sentence. A delivery choice also sets it
    * true when UnWorkWithoutGPS is missing or not "true".
    */
   boolean isGPS;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_delivery);
        EditText edP = (EditText)findViewById(R.id.DateEditText);
        // The date field holds yyyy-MM-dd text. The plus and minus handlers parse it by fixed
        // character positions, so this format must be kept.
        SimpleDateFormat sdfp = new SimpleDateFormat("yyyy-MM-dd");		  
		  Calendar calCalendar = Calendar.getInstance();
		  edP.setText(sdfp.format(calCalendar.getTime()));
		  

        // The date field is filled first because RefreshScreen uses its text as the first query
        // argument.
        RefreshScreen();

   }
    public void RefreshScreen()
    {
        SQLiteDatabase db;
        EditText edP = (EditText)findViewById(R.id.DateEditText);

		String SearchTTText="";		
		// The date text is compared with = against PlanDelivery.DataPlan, so it has to match the
		// stored value exactly.
		String[] QueryArgs = new String[] {edP.getText().toString()};
		final EditText SearchTTTTEditText = (EditText)findViewById(R.id.SearchТТEditText);
		// When search text is present, a second argument wraps it in % for a contains match on
		// DocNumber, so "12" matches "A-120". QueryArgs must follow the placeholder order: date
		// first, then pattern.
		if (!SearchTTTTEditText.getText().toString().equals(""))
		{
		    SearchTTText=" AND (PlanDelivery.DocNumber Like ?) ";	    	    	
		    QueryArgs = new String[] {edP.getText().toString(), "%"+SearchTTTTEditText.getText().toString()+"%"};
		}
        // The helper is fetched on each refresh and kept in events, where the spinner listener and
        // onActivityResult read it.
        events = DataAdapter.ConnectDataBase(this);
        db = events.getReadableDatabase(); 		
        try
        {
        	// The left join finds a Schet whose KontragentID and OrderNum equal the row's
        	// TorgTochkaID and DocNumber. If one matches, TorgTochkaName goes to ComentarGreen; if
        	// not, it goes to ComentarWhite, so each row shows the name in only one of the two
        	// views. GROUP BY merges the duplicates that several matching Schet rows would
        	// produce.
        	listCursor = db.rawQuery("select PlanDelivery._id as _id, PlanDelivery.Comentar AS Comentar, PlanDelivery.TorgTochkaID AS TorgTochka,"+
        	"PlanDelivery.ListNumber, PlanDelivery.DocNumber, PlanDelivery.DocData, PlanDelivery.DataPlan, "+
        	"CASE WHEN ((Schet._id > 0) ) "+
        	" THEN '' "+
        	" ELSE PlanDelivery.TorgTochkaName END AS ComentarWhite, "+
        	"CASE WHEN ((Schet._id > 0)) "+
        	" THEN PlanDelivery.TorgTochkaName "+
        	" ELSE '' END AS ComentarGreen "+
        	"from PlanDelivery LEFT JOIN Schet ON ((PlanDelivery.TorgTochkaID = Schet.KontragentID) "+
	    	"AND (PlanDelivery.DocNumber = Schet.OrderNum) ) where (PlanDelivery.DataPlan = ?) "+SearchTTText+
        	"GROUP BY PlanDelivery._id, PlanDelivery.Comentar, PlanDelivery.TorgTochkaID, ComentarGreen, ComentarWhite,"+
        	"PlanDelivery.ListNumber, PlanDelivery.DocNumber, PlanDelivery.DocData "+
       	    "Order BY PlanDelivery.ListNumber, PlanDelivery.TorgTochkaName;", QueryArgs); 
        }
        catch(Exception e){Toast.makeText(this, "Помилка!!!", Toast.LENGTH_SHORT).show();
        }
        startManagingCursor(listCursor);
        
        // ComentarWhite and ComentarGreen fill text1a and text1b, and ListNumber, DocData and
        // DocNumber fill textA1 to textA3.
        setListAdapter(new SimpleCursorAdapter(this, R.layout.plan_delivery_row, listCursor, new String[] {"ComentarWhite","ComentarGreen", "ListNumber","DocData","DocNumber"}, new int[] {R.id.text1a,R.id.text1b,R.id.textA1,R.id.textA2,R.id.textA3}));
        Cursor listSetings;
        // ID_Pocket is the Value of the Const row whose _id is 'UserID', or 1 if that row is
        // missing. onActivityResult passes it to the order password check.
        listSetings = db.rawQuery("select * from Const where _id='UserID';", null);
		if (listSetings.getCount()==0)ID_Pocket=1;
	    else{
	    listSetings.moveToFirst();
	    ID_Pocket=Integer.parseInt(listSetings.getString(listSetings.getColumnIndexOrThrow("Value")));
	    }
		// If GPS is off, or the check throws, the method returns without registering the listener,
		// and isGPS keeps its last value.
		LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        try
        {	boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!gpsEnabled)
				return ;
        }
        catch(Exception e) {return ;}   
		mlocManager.addNmeaListener(nmeaListener);
    }	
    // One listener for the screen: adding it again changes nothing, and onDestroy removes it.
    private final GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {  
            // Every sentence received goes to parseNMEA, which touches nothing but isGPS.
            public void onNmeaReceived(long timestamp, String nmea) {  
                    parseNMEA(nmea);  
            }  
    };
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeNmeaListener(nmeaListener);
        super.onDestroy();
    }
    public void onTextView_NewTT(View target) 
    {
        Intent intent = new Intent(this, TorgoviTochki.class);
        startActivity(intent);

    }
    /**
     * Opens Documents with DocType "7" and the AllDocs flag, without limiting it to a single row.
     */
    public void onTextView_AllDocs(View target) 
    {
        Intent intent = new Intent(this, Documents.class);
        intent.putExtra("AllDocs", true);
        intent.putExtra("DocType", "7");
        startActivity(intent);
    }    
    boolean FirstTimeSpinner;
    Integer CurPos;
    Integer ID_Pocket;
    /**
     * Saves the tapped position in CurPos for the listener and onActivityResult. It then fills the
     * spinner with three entries (0 starts a delivery, 1 opens documents, 2 has no branch),
     * preselects index 2 and opens the dropdown. FirstTimeSpinner is set so the first selection
     * callback after attaching the listener is ignored.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        FirstTimeSpinner=true;
    	CurPos=position;
        Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new String[] {"Нова доставка", "Документи торгової точки","Відміна"}));
        spinner.setSelection(2);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        spinner.performClick();
    }
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {	
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	      
	    	// On the first call after a row tap FirstTimeSpinner is true, and the call only flips
	    	// it to false, so the user's next choice runs this branch. The final flip then sets it
	    	// back to true. The early returns flip it themselves because they skip that final
	    	// flip.
	    	if (!FirstTimeSpinner) {
		    	SQLiteDatabase db = events.getReadableDatabase();
		    	Intent data;
				if (pos == 0) {
					listCursor.moveToPosition(CurPos);
			    	Cursor listSetings;
			        // UnWorkWithoutGPS sets the GPS rule. With no row, deliveries are allowed. A
			        // Value of "true" requires the GPS provider on and a fix reported through
			        // isGPS. Any other value allows deliveries.
			        listSetings = db.rawQuery("select * from Const where _id='UnWorkWithoutGPS';", null);
					if (listSetings.getCount()==0){isGPS=true;}
				    else{
				    listSetings.moveToFirst();
				    if (listSetings.getString(listSetings.getColumnIndexOrThrow("Value")).equals("true"))
					{
				    	final LocationManager mlocManager = (LocationManager)parent.getContext().getSystemService(Context.LOCATION_SERVICE);
				        try
				        {boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					        if (!gpsEnabled)
					                  {	
						    	   Toast.makeText(parent.getContext(), "Заборонено створювати замовлення при виключеному GPS!", Toast.LENGTH_SHORT).show();
						    	   FirstTimeSpinner=!FirstTimeSpinner;
						    	   return ;
					                   
					                  }
				        }
				        catch(Exception e) {Toast.makeText(parent.getContext(), "Заборонено створювати замовлення при виключеному GPS!", Toast.LENGTH_SHORT).show();
					    	   FirstTimeSpinner=!FirstTimeSpinner;return ;} 

				    
				    	// isGPS is read right after this, so it holds the result of the last
				    	// parsed sentence or of an earlier choice, not a fresh fix.
				    	mlocManager.addNmeaListener(nmeaListener);
						


				    }
				    else{isGPS=true;}
				    }
				    if (!isGPS)
				    {Toast.makeText(PlanDelivery.this, "Заборонено створювати доставки при відсутності сигналу GPS!", Toast.LENGTH_SHORT).show();
				                   
				                  }
				    else
				    {		    
						// Passes the selected row's TorgTochka, DocNumber, DocData, ListNumber and
						// DataPlan. A result of 1 opens the document, 0 asks for a password first,
						// and any other value does nothing here.
						int iRes = DataAdapter.NewDelivery(events, listCursor.getString(listCursor.getColumnIndexOrThrow("TorgTochka")),listCursor.getString(listCursor.getColumnIndexOrThrow("DocNumber")),listCursor.getString(listCursor.getColumnIndexOrThrow("DocData")),listCursor.getString(listCursor.getColumnIndexOrThrow("ListNumber")),listCursor.getString(listCursor.getColumnIndexOrThrow("DataPlan")));						
						if (iRes==1)
						{
							// The document opened is the _id of the last row this unordered query
							// returns.
							Cursor cur = db.rawQuery("select _id from Schet ;", null);
							cur.moveToLast();
							data = new Intent(parent.getContext(), DocDataDelivery.class);
							data.putExtra("Id_Doc", cur.getInt(cur.getColumnIndexOrThrow("_id")));
							startActivity(data);		     
						}	
						if (iRes==0)
						    {   
								// Request code 4 sends the keypad answer to onActivityResult,
								// which reads it from the mytext extra.
								data = new Intent(parent.getContext(), Keys.class);
								data.putExtra("old_value", "");
								data.putExtra("Descr", "Пароль замовлення!");
					    	    startActivityForResult(data, 4);	
						    }
				    }	
					
				} else if (pos == 1) {
					// Opens Documents limited to the row's TorgTochka, with the same DocType "7"
					// that onTextView_AllDocs uses without that limit.
					listCursor.moveToPosition(CurPos);
					data = new Intent(parent.getContext(), Documents.class);
					data.putExtra("Id_TT", listCursor.getString(listCursor.getColumnIndexOrThrow("TorgTochka")));
					data.putExtra("DocType", "7");
					startActivity(data);

				}
	    	}
			FirstTimeSpinner=!FirstTimeSpinner;
	    }
	    public void onNothingSelected(AdapterView<?> parent) {
	      // Do nothing.
	    }
	}
    /**
     * Under code 4 the entered text must equal FileTransfer.GetPasswordForZakaz(ID_Pocket); if it
     * doesn't, only a toast appears. On a match the list is reloaded, NewDelivery is called again
     * with its result ignored, and the last _id from the Schet query opens in DocDataDelivery.
     * Under code 1 that same last _id opens in DocData.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	SQLiteDatabase db = events.getReadableDatabase();
    	Cursor cur;
		if (requestCode == 4){
			if (resultCode == RESULT_OK)
			{     
				 String localResults = data.getStringExtra( "mytext");
				 if (!localResults.equals(FileTransfer.GetPasswordForZakaz(ID_Pocket)))
				 {
						Toast.makeText(this, "Пароль не правильний! Відправте замовлення в офіс!!!", Toast.LENGTH_LONG).show();
						
				 }
				 else{
				 
					 // RefreshScreen replaces listCursor, so CurPos has to be applied to the new
					 // cursor before the row is read.
					 RefreshScreen();
					 listCursor.moveToPosition(CurPos);
					 DataAdapter.NewDelivery(events, listCursor.getString(listCursor.getColumnIndexOrThrow("TorgTochka")),listCursor.getString(listCursor.getColumnIndexOrThrow("DocNumber")),listCursor.getString(listCursor.getColumnIndexOrThrow("DocData")),listCursor.getString(listCursor.getColumnIndexOrThrow("ListNumber")),listCursor.getString(listCursor.getColumnIndexOrThrow("DataPlan")));
					   
					 cur = db.rawQuery("select _id from Schet ;", null);
					 cur.moveToLast();
					 Intent dataNew = new Intent(this, DocDataDelivery.class);
					 dataNew.putExtra("Id_Doc", cur.getInt(cur.getColumnIndexOrThrow("_id")));
					 startActivity(dataNew);
				 }
			}	
		}
		
		if (requestCode == 1){
			if (resultCode == RESULT_OK)
			{     
				   cur = db.rawQuery("select _id from Schet ;", null);
				   cur.moveToLast();
				   Intent dataNew = new Intent(this, DocData.class);
				   dataNew.putExtra("Id_Doc", cur.getInt(cur.getColumnIndexOrThrow("_id")));
				   startActivity(dataNew);				   
			}	
		}
	
	}
	/**
	 * Queries external images sorted by DATE_ADDED, newest first, and returns a File for the DATA
	 * path of the first row. It returns null when there is no cursor or no row. managedQuery ties
	 * the cursor to this activity's lifecycle.
	 */
	private File getLatestSavedImage() 
	{
	  String[] projection = new String[]{MediaStore.Images.Media.DATA,
	    MediaStore.Images.Media.DISPLAY_NAME};

	  Cursor thumb = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	    projection, // Which columns to return
	    null,       // Return all rows
	    null,
	    MediaStore.Images.Media.DATE_ADDED + " DESC");

	  if(thumb != null){
	   if (thumb.moveToFirst()) {

	    return new File(thumb.getString(0));
	   }
	  }
	  return null;
	}
	   private EventsData events; 
	   private Cursor listCursor;

        /**
         * Parses the field by position: year from characters 0 to 4, month from 5 to 7 minus one
         * because Calendar months start at zero, day from 8 to 10. It then steps back one day and
         * refreshes, and Calendar carries over month and year ends, so the first day of a month
         * becomes the last day of the previous one. Text not in this shape makes the parsing
         * throw.
         */
        public void onChangeArrivalMinus(View target){
      	   EditText eDdFind = (EditText)findViewById(R.id.DateEditText);     	    	  
     	   Calendar calendarLastArrival = Calendar.getInstance();
    	   calendarLastArrival.set(Integer.parseInt(eDdFind.getText().toString().substring(0, 4)),Integer.parseInt(eDdFind.getText().toString().substring(5, 7))-1,Integer.parseInt(eDdFind.getText().toString().substring(8, 10)));
    	   calendarLastArrival.add(Calendar.DAY_OF_YEAR, -1);

    	   SimpleDateFormat sdfMinus = new SimpleDateFormat("yyyy-MM-dd");    	   
    	   eDdFind.setText(sdfMinus.format(calendarLastArrival.getTime()));    	           	  
    	   RefreshScreen();

    	}
        /**
         * Uses the same position-based parsing as onChangeArrivalMinus, but moves one day forward.
         */
        public void onChangeArrivalPlus(View target){
        	 EditText eDdFind = (EditText)findViewById(R.id.DateEditText);     	    	  
      	     Calendar calendarLastArrival = Calendar.getInstance();
      	   calendarLastArrival.set(Integer.parseInt(eDdFind.getText().toString().substring(0, 4)),Integer.parseInt(eDdFind.getText().toString().substring(5, 7))-1,Integer.parseInt(eDdFind.getText().toString().substring(8, 10)));
    	   calendarLastArrival.add(Calendar.DAY_OF_YEAR, 1);
      	   SimpleDateFormat sdfMinus = new SimpleDateFormat("yyyy-MM-dd");
      	   
      	   eDdFind.setText(sdfMinus.format(calendarLastArrival.getTime()));   
      	    RefreshScreen();
      }
        public void onSearchTT(View target) 
        {
        	RefreshScreen();
        }
        /**
         * Emptying the search field removes the DocNumber filter, because RefreshScreen adds it
         * only for non-empty text.
         */
        public void onClearTT(View target) 
        {
        	EditText SearchTTTTEditText = (EditText)findViewById(R.id.SearchТТEditText);
        	    	SearchTTTTEditText.setText("");        	 

        	    	RefreshScreen();	
        		
        }    
    public void parseNMEA(String NMEAStroka)  
    {  
    	// Only GGA sentences change isGPS. Five cuts at the first comma turn
    	// "$GPGGA,t,lat,N,lon,E,1,..." into "E,1,...", and the character after the next comma is
    	// the fix quality. Only "1" sets isGPS true, so "0" or "2" set it false.
    	if (NMEAStroka.substring(0, 6).equals("$GPGGA"))
    	{  
	        NMEAStroka=NMEAStroka.substring(NMEAStroka.indexOf(",")+1);
	        NMEAStroka=NMEAStroka.substring(NMEAStroka.indexOf(",")+1);
	        NMEAStroka=NMEAStroka.substring(NMEAStroka.indexOf(",")+1);
	        NMEAStroka=NMEAStroka.substring(NMEAStroka.indexOf(",")+1);
	        NMEAStroka=NMEAStroka.substring(NMEAStroka.indexOf(",")+1);
	        if (NMEAStroka.substring(NMEAStroka.indexOf(",")+1).substring(0, 1).equals("1"))
	        {
	        	isGPS=true;
	        }
	        else{isGPS=false;}
	    }
    }
}
