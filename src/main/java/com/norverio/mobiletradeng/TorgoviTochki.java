/*
 * Lists outlets from TorgTochkiKontragenta sorted by address, narrowed by the group shown in
 * GroupsEditText and by the words typed in SearchТТEditText. RefreshScreen rebuilds the query and
 * cursor. It runs on create, on resume, from the search button, and after a group is picked in
 * TorgTochkiGroups (request code 5). Tapping an outlet adds it to PlanVisitov unless it is already
 * there, then closes the screen.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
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

import java.util.ArrayList;
import java.util.List;

public class TorgoviTochki extends ListActivity {

	private Cursor Cursor1;
	private EventsData events;
	public static final String EXT_COLS = "cols";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torg_tochki);
		((EditText) findViewById(R.id.GroupsEditText)).setText("Всі точки");
		RefreshScreen();
	}

	protected void onResume() {
		super.onResume();
		RefreshScreen();
	}

	public void RefreshScreen() {
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		EditText GroupsEditText = (EditText) findViewById(R.id.GroupsEditText);
		EditText SearchТТ = (EditText) findViewById(R.id.SearchТТEditText);
		String[] words;
		// Splitting on single spaces yields empty tokens for repeated spaces, and the loop skips
		// them; for example "ab  cd" gives "ab", "", "cd", so two LIKE conditions are bound to
		// "%ab%" and "%cd%".
		words = SearchТТ.getText().toString().split(" ");
		// The leading 1 = 1 keeps the bracketed clause valid when no word adds a condition, as
		// with search text made only of spaces.
		String queryTT = " (1 = 1 ";
		List<String> searchArgs = new ArrayList<String>();
		for (String s : words)
			if (!s.equals("")) {
				queryTT += " and lower(Adress) Like ? ";
				searchArgs.add("%" + s + "%");
			}
		queryTT += " ) ";
		// параметры запроса в порядке их появления в тексте
		List<String> args = new ArrayList<String>();
		String query = "";
		if (GroupsEditText.getText().toString()
				.equals(getString(R.string.AllTT))) {
			if (!SearchТТ.getText().toString().equals("")) {
				query = "select * from TorgTochkiKontragenta Where " + queryTT;
				args.addAll(searchArgs);
			} else
				query = "select * from TorgTochkiKontragenta ";
		} else {
			// The group arguments are added before the search arguments because their placeholders
			// come first in the query text.
			query = "select * from TorgTochkiKontragenta Where (info = ? or info2 = ?) ";
			args.add(GroupsEditText.getText().toString());
			args.add(GroupsEditText.getText().toString());
			if (!SearchТТ.getText().toString().equals("")) {
				query += " and " + queryTT;
				args.addAll(searchArgs);
			}
		}

		query += " ORDER BY Adress;";
		// экран
		Cursor1 = dbSQL.rawQuery(query, args.toArray(new String[0]));
		startManagingCursor(Cursor1);
		// создаем адаптер
		ListAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.torg_tochki_row, Cursor1, new String[] { "Adress" },
				new int[] { R.id.text1 });
		// присваиваем адаптер списку
		setListAdapter(adapter);
	}

	public void onListItemClick(ListView parent, View v, int position, long id) {

		Cursor1.moveToPosition(position);
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		// точка уже в плане визитов?
		Cursor cursor = dbSQL
				.rawQuery(
						"select * from PlanVisitov where TorgTochka=?;",
						new String[] { String.valueOf(Cursor1.getString(Cursor1
								.getColumnIndexOrThrow("_id"))) });

		// A match means the outlet is already planned, so no second row is added for it.
		if (cursor.getCount() != 0) {
			cursor.close();
			finish();
		} else {
			ContentValues up = new ContentValues();
			up.put("TorgTochka", Cursor1.getString(Cursor1
					.getColumnIndexOrThrow("_id")));
			up.put("Comentar", Cursor1.getString(Cursor1
					.getColumnIndexOrThrow("Adress")));

			// insertOrThrow raises SQLException on failure, which leaves this handler before
			// cursor.close and finish run.
			dbSQL.insertOrThrow("PlanVisitov", null, up);
			cursor.close();
			finish();
		}
	}

	public void onChangeGroups(View v) {
		Intent intent = new Intent(this, TorgTochkiGroups.class);
		startActivityForResult(intent, 5);
	}

	public void onSearchTT(View v) {
		RefreshScreen();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// onActivityResult runs before onResume, so picking a group is followed by two refreshes.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			((EditText) findViewById(R.id.GroupsEditText)).setText(result
					.getStringExtra("Group"));
			RefreshScreen();
		}
	}
}
