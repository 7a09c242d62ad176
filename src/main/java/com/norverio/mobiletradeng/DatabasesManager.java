/*
 * Lists the database files registered in GlobalDB's DataBases table. If the table is empty, one
 * primary entry for MobileTrade.db is seeded first. Tapping a row opens a spinner whose first
 * choice moves the IsPrimary marker to that row. Creating a new database goes through the Password
 * screen and opens NewDatabase only when the returned text matches the value checked in code.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

public class DatabasesManager extends ListActivity {
	/**
	 * Shared with the listener, which reads FileName at CurPos.
	 */
	Cursor Cursor1;
	/**
	 * Set true on every tap so the selection event the spinner fires on its own is skipped.
	 */
	boolean FirstTimeSpinner;

	private GlobalDB GDB;

	@Override
	public void onCreate(Bundle myBundle) {

		super.onCreate(myBundle);
		setContentView(R.layout.databases);

		RefreshScreen();

	}

	public void RefreshScreen() {

		// Each refresh replaces the helper and requeries.
		GDB = new GlobalDB(this);
		Cursor1 = GDB.getReadableDatabase().rawQuery("select * from DataBases;",
				null);
		startManagingCursor(Cursor1);

		String[] from = new String[] { "FileName", "Description", "IsPrimary" };
		int[] to_layout = new int[] { R.id.text1a, R.id.text1b, R.id.text1c };

		setListAdapter(new SimpleCursorAdapter(this, R.layout.databases_row,
				Cursor1, from, to_layout));

		// FIRST BASE
		if (Cursor1.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("FileName", "MobileTrade.db");
			cv.put("Description", "Основна база даних");
			cv.put("IsPrimary", "Так");
			GDB.getWritableDatabase().insertOrThrow("DataBases", null, cv);

			GDB = new GlobalDB(this);
			Cursor1 = GDB.getReadableDatabase().rawQuery(
					"select * from DataBases;", null);
			startManagingCursor(Cursor1);
			setListAdapter(new SimpleCursorAdapter(this, R.layout.databases_row,
					Cursor1, from, to_layout));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onTextView_NewDB(View view) {// NEWDB

		Intent intent = new Intent(this, Password.class);
		intent.putExtra("old_value", "");
		intent.putExtra("Descr", "Пароль!");
		// Request code 4 marks the password check in onActivityResult.
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				// Password must return a "mytext" extra; a missing one throws here.
				if (data.getStringExtra("mytext")
						.equals("159")) {
					startActivity(new Intent(this, NewDatabase.class));
				} else
					Toast.makeText(this, "Ви не адміністратор!!!", Toast.LENGTH_SHORT)
							.show();
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FirstTimeSpinner = true;
		CurPos = position;

		Spinner SpinnerVar = (Spinner) findViewById(R.id.Spinner01);
		ArrayAdapter<CharSequence> adapterVar;
		adapterVar = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, new String[] {
						"Встановити, як робочу", "Відміна" });
		SpinnerVar.setAdapter(adapterVar);

		// Preselects the second, cancelling entry, so the automatic first event does nothing even
		// if it were acted on.
		SpinnerVar.setSelection(1);
		SpinnerVar.setOnItemSelectedListener(new MyOnItemSelectedListener());
		SpinnerVar.performClick();
		return;

	}

	/**
	 * Row index of the last tap; null until the first one.
	 */
	Integer CurPos;

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			if (FirstTimeSpinner == false) {

				ContentValues cv;
				SQLiteDatabase dbSQL = GDB.getReadableDatabase();

				if (pos == 0) {
					cv = new ContentValues();
					// First clears the marker on every row that has it, then reuses cv with the
					// marker set for the tapped FileName, so only rows with that name keep it.
					cv.put("IsPrimary", "");
					dbSQL.update("DataBases", cv, "IsPrimary=?",
							new String[] { "Так" });
					cv.put("IsPrimary", "Так");
					Cursor1.moveToPosition(CurPos);
					dbSQL.update(
							"DataBases",
							cv,
							"FileName=?",
							new String[] { Cursor1.getString(Cursor1
									.getColumnIndexOrThrow("FileName")) });
					RefreshScreen();
				}

			}
			// Trace: a tap sets true; the automatic event is skipped and flips it to false; the
			// user picking entry 0 is then acted on and flips it back to true.
			FirstTimeSpinner ^= true;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Returns RESULT_OK with an empty intent.
	 */
	public void onPressOK(View view) {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

}
