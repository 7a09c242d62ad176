/*
 * Shows the goods lines of one document, which are the Schet_Nomenklatura rows whose SchetID is
 * Id_Doc, together with totals, and lets the user edit a line's KolichestvoUpr. onCreate picks the
 * layout from the Const ScreenType row, reads Id_Doc and calls RefreshScreen; onResume and
 * onActivityResult call it again. RefreshScreen totals money and quantities across all lines,
 * rebinds the list, sets IsClosed from DocState and fills the header. A tap on a row while the
 * document is open stores the row's _id in StrID and opens Keys with request code 3 and the old
 * value; the returned text is parsed as an integer and written to that row.
 * MyOnItemSelectedListener can start the same edit and shares CurPos, StrID and FirstTimeSpinner
 * with the tap handler.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataSelected_StoreCheck extends ListActivity {

	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
	volatile boolean stopWorker;
	
	private EventsData events;
	private Cursor Cursor1;
	public Integer Id_Doc;
	Integer Kolichestvo;
	Integer KolichestvoUpr;
	float PriceValue;
	float Discount;
	int counter;
	String StrID;
	Integer CurPos;
	String NomenklaturaVAT;
	boolean IsClosed;
	boolean FirstTimeSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ConnectDataBase
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase mydb = events.getReadableDatabase();

		// IsTablet ???
		Cursor ScreenTypeCursor = mydb.rawQuery(
				"select * from Const where _id='ScreenType';", null);
		if (ScreenTypeCursor.getCount() == 0) {// По умолчанию

			setContentView(R.layout.p_doc_data_selected_storecheck);

		} else {

			ScreenTypeCursor.moveToFirst();
			String ScreenType = ScreenTypeCursor.getString(ScreenTypeCursor
					.getColumnIndexOrThrow("Value"));
			if (ScreenType.equals("Планшет")) {// Для Планшета
				setContentView(R.layout.p_doc_data_selected_storecheck);
			} else {// Для телефона
				setContentView(R.layout.s_doc_data_selected_storecheck);
			}
		}
		ScreenTypeCursor.close();

		Bundle extras2 = getIntent().getExtras();
		Id_Doc = extras2.getInt("Id_Doc");

		RefreshScreen();

	}

	@Override
	protected void onResume() {
		super.onResume();
		RefreshScreen();
	}

	// ReadList
	public void RefreshScreen() {
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase mydb = events.getWritableDatabase();

		String query = "select * from Schet_Nomenklatura where SchetID=" //
				+ Id_Doc + ";";

		// Для вывода Суммы
		float sumItog = 0;
		float kolichestvoItog = 0;
		Cursor SummaCursor = mydb.rawQuery(query, null);
		// Every line adds Summa plus SummaUpr to sumItog and Kolichestvo plus KolichestvoUpr to
		// kolichestvoItog, each parsed from text with Float.parseFloat, so a null or non-numeric
		// value throws. For example, lines (Summa 10, SummaUpr 2.5) and (4, 0) give sumItog 16.5.
		// A document with no lines leaves both totals at 0.
		while (SummaCursor.moveToNext()) {
			sumItog += Float.parseFloat(SummaCursor.getString(SummaCursor
					.getColumnIndexOrThrow("Summa")));
			sumItog += Float.parseFloat(SummaCursor
					.getString(SummaCursor
							.getColumnIndexOrThrow("SummaUpr")));
			float ColFloat = 0;
			ColFloat = Float.parseFloat(SummaCursor.getString(SummaCursor
					.getColumnIndexOrThrow("Kolichestvo")));
			float ColFloatBase;
			ColFloatBase = Float.parseFloat(SummaCursor
					.getString(SummaCursor
							.getColumnIndexOrThrow("KolichestvoUpr")));
			kolichestvoItog += ColFloat;
			kolichestvoItog += ColFloatBase;
			if (SummaCursor.getString(SummaCursor.getColumnIndexOrThrow("Valid"))
					.equals("1")) {
				float summaValid = 0, summaUprValid = 0;
				summaValid = Float.parseFloat(SummaCursor.getString(SummaCursor
						.getColumnIndexOrThrow("Summa")));
				summaUprValid = Float.parseFloat(SummaCursor.getString(SummaCursor
						.getColumnIndexOrThrow("SummaUpr")));
			}
		}
		SummaCursor.close();
		// ^Для вывода Суммы

		// Итого
		DecimalFormat dec = new DecimalFormat("0.00");
		EditText EditSummaValue = (EditText) findViewById(R.id.PaySummaEditText);
		EditSummaValue.setText(String.valueOf(dec.format(sumItog).toString()));
		// ^Итого

		// Для вывода количества
		EditText EditPaySummaWithout = (EditText) findViewById(R.id.PaySummaWithoutEditText);
		// The quantity total uses the same format, so 3 units are shown as "3.00" in the field
		// named PaySummaWithoutEditText.
		EditPaySummaWithout.setText(String.valueOf(dec.format(kolichestvoItog).toString()));

		String query2 = "select * from Schet_Nomenklatura where SchetID=" //
				+ Id_Doc + ";";
		// This is a second query over the same rows; Cursor1 is the cursor the list and the tap
		// handlers use.
		Cursor1 = mydb.rawQuery(query2, null);

		startManagingCursor(Cursor1); // Для Обновления

		// Выбор разметки строки по типу экрана
		Cursor ScreenTypeCursor = mydb.rawQuery(
				"select * from Const where _id='ScreenType';", null);
		if (ScreenTypeCursor.getCount() == 0) {// По умолчанию
			// The list shows NomenklaturaName in text1 and the KolichestvoUpr being edited in
			// text2.
			ListAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.p_doc_data_selected_row_storecheck, Cursor1,
					new String[] { "NomenklaturaName", "KolichestvoUpr" },
					new int[] { R.id.text1, R.id.text2 });
			setListAdapter(adapter);
		} else {// По настройке
			ScreenTypeCursor.moveToFirst();
			String ScreenType = ScreenTypeCursor.getString(ScreenTypeCursor
					.getColumnIndexOrThrow("Value"));
			if (ScreenType.equals("Планшет")) {// Для Планшета
				ListAdapter adapter = new SimpleCursorAdapter(this,
						R.layout.p_doc_data_selected_row_storecheck, Cursor1,
						new String[] { "NomenklaturaName", "KolichestvoUpr" },
						new int[] { R.id.text1, R.id.text2 });
				setListAdapter(adapter);
			} else {// Для телефона
				ListAdapter adapter = new SimpleCursorAdapter(this,
						R.layout.s_doc_data_selected_row_storecheck, Cursor1,
						new String[] { "NomenklaturaName", "KolichestvoUpr" },
						new int[] { R.id.text1, R.id.text2 });
				setListAdapter(adapter);
			}
		}
		ScreenTypeCursor.close();

		// DocState
		Cursor SchetStateCursor = mydb.rawQuery("select * from Schet where _id="
				+ Id_Doc + ";", null);
		// The Schet row for Id_Doc must exist, because on an empty cursor the following getString
		// fails.
		SchetStateCursor.moveToFirst();
		String SchetState = SchetStateCursor.getString(SchetStateCursor
				.getColumnIndexOrThrow("DocState"));
		// Any DocState other than "0" blocks editing, both from row taps and, through IsClosed,
		// from every path that starts Keys after a tap.
		if (SchetState.equals("0")) {
			IsClosed = false;
		} else {
			IsClosed = true;
		}

		// TT Name
		String QueryTTName = "select * from TorgTochkiKontragenta where _id=?;";

		// The header shows the Adress of the TorgTochkiKontragenta row whose _id is the document's
		// KontragentID, followed by the weekday and the current date.
		Cursor TTNameCursor = mydb.rawQuery(QueryTTName,
				new String[] { SchetStateCursor.getString(SchetStateCursor
						.getColumnIndexOrThrow("KontragentID")) });
		TTNameCursor.moveToFirst();
		EditText EditTTName = (EditText) findViewById(R.id.TT_NAME);

		// Текущая Дата для отображения шапке документа
		java.util.Calendar c = java.util.Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		java.util.Date date = c.getTime();
		String currentDate = df.format(date);

		EditTTName.setText(TTNameCursor.getString(TTNameCursor
				.getColumnIndexOrThrow("Adress")) + "\n" + DataAdapter.GetDayOfWeek() + "  " + currentDate);
		SchetStateCursor.close();
		TTNameCursor.close();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		if (IsClosed)
			return;

		// Menu
		FirstTimeSpinner = true;

		CurPos = position;// позицию для метода MyOnItemSelectedListener
		Cursor1.moveToPosition(position);
		// ConnectDataBase
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase mydb = events.getReadableDatabase();
		Cursor1.moveToPosition(CurPos);
		StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));

		// The stored quantity is read as an int, and its text form is passed to Keys as old_value.
		KolichestvoUpr = Cursor1.getInt(Cursor1
				.getColumnIndexOrThrow("KolichestvoUpr"));

		Intent mInText = new Intent(v.getContext(), Keys.class);
		mInText.putExtra("old_value", KolichestvoUpr.toString());

		// Request code 3 is the code onActivityResult checks for; MyOnItemSelectedListener reuses
		// it.
		startActivityForResult(mInText, 3);

	}// ListViewItemClick

	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {

		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				// The "mytext" extra must be whole-number text: "12" is stored as 12, while an
				// empty string, "1.5" or a missing extra makes Integer.parseInt throw.
				String KolUprEdit = data.getStringExtra("mytext");
				KolichestvoUpr = Integer.parseInt(KolUprEdit);
				// Записать изменения в БД
				ContentValues updateValues = new ContentValues();
				// Only KolichestvoUpr changes; Summa and SummaUpr are left as they are, so this
				// update alone does not change sumItog.
				updateValues.put("KolichestvoUpr", KolichestvoUpr);
				SQLiteDatabase mydb = events.getWritableDatabase();
				mydb.update("Schet_Nomenklatura", updateValues, "_id=?",
						new String[] { StrID });

				// RefreshScreen recomputes both totals and re-queries the list, so the new
				// quantity appears in text2 and in the quantity total.
				RefreshScreen();
			}
		}// 3

	}

	// Menu Example
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * The handler only acts when FirstTimeSpinner is false and flips the flag on every call.
		 * After a tap sets the flag to true, the first call is skipped and clears it, so the
		 * second call acts. Position 0 then reopens Keys for row CurPos, position 5 shows a cancel
		 * toast, and any other position does nothing. CurPos is null until a row has been tapped,
		 * so position 0 needs an earlier tap.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			if (FirstTimeSpinner != true) {// Called 2 times on click
				switch (pos) {
				case 0:
					Cursor1.moveToPosition(CurPos);
					StrID = Cursor1.getString(Cursor1
							.getColumnIndexOrThrow("_id"));
					KolichestvoUpr = Cursor1.getInt(Cursor1
							.getColumnIndexOrThrow("KolichestvoUpr"));
					Intent mInText = new Intent(parent.getContext(), Keys.class);
					mInText.putExtra("old_value", KolichestvoUpr.toString());
					// The same request code 3 sends the result through the same update of row
					// StrID in onActivityResult.
					startActivityForResult(mInText, 3);
					break;
				case 5:
					Toast.makeText(parent.getContext(), "Отмена",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			FirstTimeSpinner = !FirstTimeSpinner;
		}// Spinner

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}

	}

	
}
