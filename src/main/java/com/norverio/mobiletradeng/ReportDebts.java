/*
 * Shows money totals for each trading point, split by three document types, and lets the user open
 * the point's debts or start a new payment from a tapped row. RefreshScreen builds the query and
 * the adapter from the group text box. onCreate calls it, and so does a successful group pick
 * started by onChangeGroups. A row tap saves its position in CurPos and opens a spinner whose
 * listener reads Cursor1 at that position. FirstTimeSpinner is shared by the tap handler and the
 * listener so that the spinner's preset selection is skipped.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

public class ReportDebts extends ListActivity {
	boolean FirstTimeSpinner;
	private Cursor Cursor1;
	Integer CurPos;
	private EventsData events;
	private SQLiteDatabase dbSQL;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_debt);
		
		((EditText)findViewById(R.id.GroupsEditText)).setText("Всі точки");

		// The helper and its writable database are kept for the activity's life, and the payment
		// branch passes both on.
		events = DataAdapter.ConnectDataBase(this);
		dbSQL = events.getWritableDatabase();
		
		FirstTimeSpinner = true;
		RefreshScreen();
	}

	public void RefreshScreen() {
		EditText TT = (EditText)findViewById(R.id.GroupsEditText);		
		String SelectTT;
		String[] SelectArgs;
		// The filter is skipped only when the box text equals the AllTT string resource; any other
		// text is bound as the info parameter.
		if (!TT.getText().toString().equals(getString(R.string.AllTT))) {
			SelectTT = " and (info = ?) ";
			SelectArgs = new String[] { TT.getText().toString() };
		} else {
			SelectTT = "";
			SelectArgs = null;
		}
			
		String SQLStatement;
		// SUM over CASE turns each point's money rows into three columns, one per DocType value,
		// and other types count as zero. Example: 'РН' rows of 100 and 50 plus one 'ТРН' row of 30
		// give SumG 150, SumR 0 and SumY 30. The WHERE on Summa also drops points with no joined
		// money rows, because their Summa is NULL.
		SQLStatement = 
			"select TorgTochkiKontragenta._id as _id, TorgTochkiKontragenta.Adress as Adress, " +
			"SUM(CASE TorgTochkiMoney.DocType WHEN 'РН' THEN TorgTochkiMoney.Summa  ELSE 0 END) AS SumG, " + 
		    "SUM(CASE TorgTochkiMoney.DocType WHEN 'ПРН' THEN TorgTochkiMoney.Summa  ELSE 0 END) AS SumR, " + 
		    "SUM(CASE TorgTochkiMoney.DocType WHEN 'ТРН' THEN TorgTochkiMoney.Summa  ELSE 0 END) AS SumY " +
			"from TorgTochkiKontragenta " +
			"LEFT JOIN TorgTochkiMoney ON (TorgTochkiMoney.TorgTochka_ID = TorgTochkiKontragenta._id) " +
			"WHERE (TorgTochkiMoney.Summa <> '0') "+ SelectTT + 
			"GROUP BY TorgTochkiKontragenta._id, TorgTochkiKontragenta.Adress " +
			"ORDER BY TorgTochkiKontragenta.Adress;";
		
		
		Cursor1 = dbSQL.rawQuery(SQLStatement, SelectArgs);
		// Each refresh opens a new managed cursor, and Cursor1 always refers to the newest one.
		startManagingCursor(Cursor1);

		// Columns bind in order to text1 through text4, so SumY goes to text3 and SumR to text4.
		try {
			// Now create a simple cursor adapter
			ListAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.report_debt_row, Cursor1,
					new String[] { "Adress", "SumG", "SumY", "SumR" }, new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4 });
			this.setListAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onListItemClick(final ListView l, View v, final int position,
			long id) {
		// The listener moves back to CurPos itself before reading, because the adapter also moves
		// this shared cursor while binding rows.
		Cursor1.moveToPosition(position);
		CurPos = position;
		
		Spinner Spinner01 =(Spinner) findViewById(R.id.Spinner01);
	
	    // The listener's switch tests these positions: 0 opens Dolgy, 1 starts a payment and 2
	    // does nothing.
	    String[] items = new String[] {"Борги по документах", "Нова оплата", "Відміна"};
	    ArrayAdapter<String>Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
	
	    Spinner01.setAdapter(Adapter);
	    // The preset selection below fires one event, which is skipped; a choice that fired no
	    // event (cancel, dismiss) or stopped early leaves no stale flag for this row.
	    FirstTimeSpinner = true;
	    Spinner01.setSelection(2);
		Spinner01.setOnItemSelectedListener(new MyOnItemSelectedListener());
		// Opens the dropdown at once, so a row tap leads straight to the choice.
		Spinner01.performClick();
	}

	public void onClose(View view) {
		finish();
	}
	
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			Intent intent;
			
			if (!FirstTimeSpinner) {
				switch (pos) {
				case 0:
					Cursor1.moveToPosition(CurPos);

					intent = new Intent(parent.getContext(), Dolgy.class);
					intent.putExtra("id_TT", Cursor1.getString(Cursor1
							.getColumnIndexOrThrow("_id")));
					intent.putExtra("FromDoc", false);
					startActivity(intent);
					break;
				case 1:
					Cursor1.moveToPosition(CurPos);
					// This early return also skips the flag flip at the end, so FirstTimeSpinner
					// stays false until the next row tap resets it.
					if (!AdditionalFunctions.AllPhotosDone(dbSQL, Cursor1.getString(Cursor1
							.getColumnIndexOrThrow("_id")), ReportDebts.this))
						return;
					
					// When NewPay succeeds, the last row of an unordered Schet query is taken as
					// the new document's id and sent to DocDataPay along with the point id.
					if (DataAdapter.NewPay(events, Cursor1.getString(Cursor1
							.getColumnIndexOrThrow("_id")))) {
						Cursor curFrom;
						curFrom = dbSQL.rawQuery("select _id from Schet " + " ;", null);

						curFrom.moveToLast();
						intent = new Intent(parent.getContext(),
								DocDataPay.class);
						intent.putExtra("Id_Doc", curFrom.getInt(curFrom
								.getColumnIndexOrThrow("_id")));
						intent.putExtra("id_TT", Cursor1.getString(Cursor1
								.getColumnIndexOrThrow("_id")));
						startActivity(intent);

						curFrom.close();
					}
					break;
				}
			}

			// The flag is flipped, not cleared: the skipped preset event sets it to false so the
			// user's pick is handled, and handling that pick sets it back to true.
			FirstTimeSpinner = !FirstTimeSpinner;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	
	public void onChangeGroups(View view) {
		Intent intent = new Intent(this, TorgTochkiGroups.class);
		// Request code 5 is the only one onActivityResult accepts, and the returned Group extra
		// becomes the filter text before the list is rebuilt.
		startActivityForResult(intent, 5);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 5) && (resultCode == RESULT_OK)) {
			((EditText)findViewById(R.id.GroupsEditText)).setText(data.getStringExtra("Group"));
			RefreshScreen();
		}
	}
}
