/*
 * Shows every SalesPlans row, ordered by Project, as a list of plan, fact, progress and forecast
 * figures, loaded once through RefreshScreen.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

public class ReportProgress extends ListActivity {
	private SQLiteDatabase dbSQL;	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_progress);

		EventsData events;

		events = DataAdapter.ConnectDataBase(this);
		dbSQL = events.getWritableDatabase();
		RefreshScreen();
	}

	public void RefreshScreen() {
		Cursor cur;
		
		// Every row gets _id 0 only because the cursor adapter needs a column with that name;
		// nothing here looks up rows by id.
		cur = dbSQL.rawQuery("select 0 as _id, SalesPlans.Project as Project, " +
				"SalesPlans.Progress as Progress, SalesPlans.SumPlan as SumPlan, " +
				"SalesPlans.SumFact as SumFact, SalesPlans.SumForecastPr as SumForecastPr, " +
				"SalesPlans.SumForecast as SumForecast " + 
				"from SalesPlans ORDER BY SalesPlans.Project;", null);
		// The adapter binds Project, SumPlan, SumFact, Progress, SumForecast and SumForecastPr to
		// text2 through text7 in that order, so the row layout's views must follow the same order.
		startManagingCursor(cur);
			
		// Now create a simple cursor adapter
		ListAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.report_progress_row, cur, new String[] { 
						"Project", "SumPlan", "SumFact", "Progress", "SumForecast",
							"SumForecastPr" }, new int[] { R.id.text2,
						R.id.text3, R.id.text4, R.id.text5, R.id.text6,
						R.id.text7 });
		this.setListAdapter(adapter);
		
	}

	public void onClose(View view) {
		finish();
	}
}
