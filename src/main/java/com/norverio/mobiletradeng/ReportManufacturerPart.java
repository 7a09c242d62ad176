/*
 * Lists each manufacturer's share, in percent, of the total item quantity on one Schet document.
 * onCreate reads the document id from the schetId intent extra, which must be present, and then
 * calls RefreshScreen. RefreshScreen runs two grouped queries: the first totals the quantities,
 * and the second divides each manufacturer's sum by one hundredth of that total.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import java.util.Calendar;

public class ReportManufacturerPart extends ListActivity {
	public String schetId;

	boolean FirstTimeSpinner;
	private EventsData events;
	private SQLiteDatabase dbSQL;	
	private String ReportQuery="";
	private Calendar dateAndTime=Calendar.getInstance();

	int DateNumber = 1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_manufacturers);

		events = DataAdapter.ConnectDataBase(this);
		dbSQL = events.getWritableDatabase();
		
		schetId = this.getIntent().getExtras().getString("schetId");
		
		RefreshScreen();
	}

	public void RefreshScreen() {
		float manufPart;
		// The constant 0 as _id gives the cursor adapter the _id column it needs. Kolichestvo and
		// KolichestvoUpr are added per line before being summed for each Manufacturer.
		Cursor cur = dbSQL.rawQuery("select 0 as _id, Nomenklatura.Manufacturer as Manufacturer, SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount from Schet_Nomenklatura LEFT JOIN Nomenklatura ON (Schet_Nomenklatura.NomenklaturaID = Nomenklatura._id) where (Schet_Nomenklatura.SchetID = ?) GROUP BY Manufacturer ORDER BY Manufacturer;", new String[] { schetId });
		startManagingCursor(cur);
		
		float TotalSaled = 0;  
		
		// A sum that can't be parsed as a float, such as NULL, is skipped and does not stop the
		// total.
		while (cur.moveToNext()) { 		
			try {		
				TotalSaled = TotalSaled + Float.parseFloat(cur.getString(cur.getColumnIndexOrThrow("SaledCount")));
			} catch (Exception e1) {
			}
		}
		
		// Dividing by one hundredth of the total gives percent: a total of 250 gives 2.5, so a
		// manufacturer with 50 units shows 20. This value is written into the SQL text, not bound.
		// With a total of 0, SQLite returns NULL for the division and every share comes back
		// empty.
		manufPart = TotalSaled/100;
		Cursor cur2 = dbSQL.rawQuery("select 0 as _id, Nomenklatura.Manufacturer as Manufacturer, SUM((Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) / " + manufPart + ") as ManufacturerPart from Schet_Nomenklatura LEFT JOIN Nomenklatura ON (Schet_Nomenklatura.NomenklaturaID = Nomenklatura._id) where (Schet_Nomenklatura.SchetID = ?) GROUP BY Manufacturer ORDER BY Manufacturer;", new String[] { schetId });
		startManagingCursor(cur2);
		cur2.moveToFirst();
		
		try {
			// Now create a simple cursor adapter
			ListAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.report_manufacturers_row, cur2, new String[] {
							"Manufacturer", "ManufacturerPart" }, new int[] {
							R.id.text2, R.id.text3 });
			this.setListAdapter(adapter);

		} catch (Exception e) {
		}
	}

	public void onClose(View view) {
		finish();
	}
}
