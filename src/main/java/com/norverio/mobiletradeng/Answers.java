/*
 * Lists the answer options stored for one question and returns the tapped answer to the caller.
 * The question id comes from the launch extras and filters QuestionnaireTemplate_Answers. On a
 * tap, AnswerID and AnswerName go back with RESULT_OK and the screen closes.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class Answers extends ListActivity {
	/**
	 * Shared with onListItemClick, which moves it to the tapped row before reading.
	 */
	private Cursor Cursor1;

	private EventsData events;

	@Override
	public void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
		setContentView(R.layout.answers);

		Bundle extras = getIntent().getExtras();
		// Extras must be present; with none, this line throws.
		String QuestionID = extras.getString("QuestionID");

		events = DataAdapter.ConnectDataBase(this);

		// the question id is bound as a parameter; a missing id is compared as the text "null"
		Cursor1 = events
				.getWritableDatabase()
				.rawQuery(
						"select * from QuestionnaireTemplate_Answers where QuestionID=?;",
						new String[] { String.valueOf(QuestionID) });
		// Hands the cursor's lifecycle to the activity, which is why it is never closed here.
		startManagingCursor(Cursor1);

		// Only AnswerName is displayed; AnswerID is read from the cursor on click.
		String[] from = new String[] { "AnswerName" };
		int[] to_layout = new int[] { R.id.text4 };

		setListAdapter(new SimpleCursorAdapter(this, R.layout.answers_row,
				Cursor1, from, to_layout));

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// List position equals cursor row because the adapter is backed by this same cursor.
		Cursor1.moveToPosition(position);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("AnswerID", Cursor1.getString(Cursor1
				.getColumnIndexOrThrow("AnswerID")));
		returnIntent.putExtra("AnswerName", Cursor1.getString(Cursor1
				.getColumnIndexOrThrow("AnswerName")));
		// Leaving with Back sets no result, so the caller sees no RESULT_OK.
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
