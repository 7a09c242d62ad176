/*
 * Shows the questionnaire answers of one document, which are the Schet_Answers rows whose SchetID
 * equals the Id_Doc extra, and lets the user change an answer. onCreate picks the screen layout
 * from the Const ScreenType row, reads Id_Doc and calls RefreshScreen. RefreshScreen is also run
 * by onResume and after an answer is saved; it rebuilds the list, the IsClosed flag and the
 * header. A tap on a row, allowed only while the document's DocState is "0", stores that row's _id
 * in StrID and opens Answers with request code 1. The returned AnswerID and AnswerName are written
 * back to the stored row, so a result is only meaningful after a tap.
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
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataSelected_Questionnaire extends ListActivity {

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
		// With no Const row the "p_" layout is used; if a row exists, any Value other than
		// "Планшет" selects the "s_" layout.
		if (ScreenTypeCursor.getCount() == 0) {// По умолчанию

			setContentView(R.layout.p_doc_data_selected_questionnaire);

		} else {

			ScreenTypeCursor.moveToFirst();
			String ScreenType = ScreenTypeCursor.getString(ScreenTypeCursor
					.getColumnIndexOrThrow("Value"));
			if (ScreenType.equals("Планшет")) {// Для Планшета
				setContentView(R.layout.p_doc_data_selected_questionnaire);
			} else {// Для телефона
				setContentView(R.layout.s_doc_data_selected_questionnaire);
			}
		}
		ScreenTypeCursor.close();

		Bundle extras2 = getIntent().getExtras();
		// getInt yields 0 when the Id_Doc key is absent, and getExtras returns null when the
		// intent carries no extras at all, so the starting intent must supply Id_Doc.
		Id_Doc = extras2.getInt("Id_Doc");

		RefreshScreen();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already refreshed, so a first start queries twice; later resumes re-read
		// rows that other screens may have changed.
		RefreshScreen();
	}

	// ReadList
	public void RefreshScreen() {
		// events is replaced on every refresh, and onActivityResult writes through whichever
		// instance was stored last.
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase mydb = events.getWritableDatabase();

		String query = "select * from Schet_Answers where SchetID=" + Id_Doc
				+ ";";
		Cursor1 = mydb.rawQuery(query, null);

		// The activity deactivates and requeries managed cursors along with its own lifecycle;
		// each refresh adds one more cursor to that set.
		startManagingCursor(Cursor1); // Для Обновления

		// Выбор разметки строки по типу экрана
		Cursor ScreenTypeCursor = mydb.rawQuery(
				"select * from Const where _id='ScreenType';", null);
		if (ScreenTypeCursor.getCount() == 0) {// По умолчанию
			// SimpleCursorAdapter needs an _id column, which select * provides; QuestionName goes
			// to text1 and AnswerName to text2.
			ListAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.p_doc_data_selected_row_questionnaire, Cursor1,
					new String[] { "QuestionName", "AnswerName" },
					new int[] { R.id.text1, R.id.text2 });
			setListAdapter(adapter);
		} else {// По настройке
			ScreenTypeCursor.moveToFirst();
			String ScreenType = ScreenTypeCursor.getString(ScreenTypeCursor
					.getColumnIndexOrThrow("Value"));
			if (ScreenType.equals("Планшет")) {// Для Планшета
				ListAdapter adapter = new SimpleCursorAdapter(this,
						R.layout.p_doc_data_selected_row_questionnaire,
						Cursor1, new String[] { "QuestionName", "AnswerName" },
						new int[] { R.id.text1, R.id.text2 });
				setListAdapter(adapter);
			} else {// Для телефона
				ListAdapter adapter = new SimpleCursorAdapter(this,
						R.layout.s_doc_data_selected_row_questionnaire,
						Cursor1, new String[] { "QuestionName", "AnswerName" },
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
		// Any DocState other than "0", such as "1", marks the document closed, and onListItemClick
		// then ignores taps.
		if (SchetState.equals("0")) {
			IsClosed = false;
		} else {
			IsClosed = true;
		}

		// TT Name
		String QueryTTName = "select * from TorgTochkiKontragenta where _id=?;";

		// The document's KontragentID is used as the _id in TorgTochkiKontragenta, and the header
		// shows that row's Adress.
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
		// SchetStateCursor stays open until its KontragentID has been read for the query above.
		SchetStateCursor.close();
		TTNameCursor.close();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		if (IsClosed)
			return;

		FirstTimeSpinner = true;

		CurPos = position;
		Cursor1.moveToPosition(position);

		// ConnectDataBase
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase mydb = events.getReadableDatabase();
		Cursor1.moveToPosition(CurPos);
		// StrID is overwritten by every tap, and onActivityResult updates whichever row was tapped
		// last.
		StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
		String StrQuestionID = Cursor1.getString(Cursor1
				.getColumnIndexOrThrow("QuestionID"));

		Intent mInText = new Intent(v.getContext(), Answers.class);
		mInText.putExtra("QuestionID", StrQuestionID.toString());
		// Request code 1 is the code that onActivityResult checks for.
		startActivityForResult(mInText, 1);

	}// ListViewItemClick

	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {

		if (requestCode == 1) {
			// When Answers is cancelled, nothing is written and the list keeps its old answer.
			if (resultCode == RESULT_OK) {
				String StrAnswerID = data.getStringExtra("AnswerID");
				String StrAnswerName = data.getStringExtra("AnswerName");

				// Записать изменения в БД
				ContentValues updateValues = new ContentValues();
				updateValues.put("AnswerID", StrAnswerID);
				updateValues.put("AnswerName", StrAnswerName);
				SQLiteDatabase mydb = events.getWritableDatabase();
				// The update matches one row by _id; RefreshScreen then re-queries the rows so the
				// new AnswerName appears in text2.
				mydb.update("Schet_Answers", updateValues, "_id=?",
						new String[] { StrID });

				RefreshScreen();
			}
		}
	}

	
}
