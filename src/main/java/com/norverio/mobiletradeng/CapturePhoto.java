/*
 * Lets the user pick a photo type, then launches the camera to write a JPEG into the app's private
 * Photos directory. The file name is built from the outlet's PhotoDir, a timestamp and the type
 * name. When the camera returns RESULT_OK, a Photos row with today's date, the type id and the
 * outlet id is inserted, and the activity finishes. The chosen type and the outlet row are kept in
 * fields so they survive the camera round trip.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CapturePhoto extends ListActivity {

	/**
	 * Set on each tap and read back in onActivityResult after the camera returns.
	 */
	public String CurrPhotoTypeID;
	/**
	 * Cursor3 holds the outlet row from the last tap; it stays open until the next tap so the
	 * result handler can read its _id.
	 */
	private Cursor Cursor1, Cursor3;
	public String DocNumber;
	public String DocDate;
	public String id_TT;
	public Integer Id_Doc;
	Integer ID_Pocket;
	boolean FromDoc;

	private SQLiteDatabase dbSQL;
	private EventsData events;

	@Override
	public void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
		setContentView(R.layout.capture_photo);

		Bundle extras = getIntent().getExtras();
		// getInt and getBoolean return 0 and false for absent keys.
		Id_Doc = extras.getInt("Id_Doc");
		id_TT = extras.getString("id_TT");
		FromDoc = extras.getBoolean("FromDoc");

		ID_Pocket = extras.getInt("ID_Pocket");

		events = DataAdapter.ConnectDataBase(this);
		// One writable handle serves both the queries and the insert.
		dbSQL = events.getWritableDatabase();

		Cursor1 = dbSQL
				.rawQuery(
						"select _id, PhotoTypeID, PhotoTypeName  from PhotoType ORDER BY PhotoTypeID;",
						null);

		startManagingCursor(Cursor1);

		String[] from = new String[] { "PhotoTypeName" };
		int[] to_layout = new int[] { R.id.text3 };

		setListAdapter(new SimpleCursorAdapter(this, R.layout.capture_photo_row,
				Cursor1, from, to_layout));

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The directory must exist before its content URI is handed to the camera.
		File dir = new File(MyApp.context.getFilesDir()
				+ "/MobileTrade/Photos");
		// mkdirs also creates the MobileTrade parent if needed.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// the outlet id is bound as a parameter; a missing id is compared as the text "null"
		if (Cursor3 != null)
			Cursor3.close();
		Cursor3 = dbSQL
		 		.rawQuery(
		 				"select * from TorgTochkiKontragenta where _id=?;",
		 				new String[] { String.valueOf(id_TT) });       	
         // Precondition: an outlet row with this _id must exist, or reading PhotoDir below throws.
         Cursor3.moveToFirst();
            
		Cursor1.moveToPosition(position);
		CurrPhotoTypeID = Cursor1.getString(Cursor1
				.getColumnIndexOrThrow("PhotoTypeID"));

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name takes the form PhotoDir_yyyy-MM-dd-HH-mm-ss_TypeName.jpg, so two shots of one
		// type within the same second get the same name. The authority string must match a
		// FileProvider declared for this directory.
		Uri photoUri = FileProvider
				.getUriForFile(this, "com.norverio.mobiletradeng.fileprovider", new File(MyApp.context.getFilesDir()
						+ "/MobileTrade/Photos", Cursor3.getString(Cursor3
						.getColumnIndexOrThrow("PhotoDir"))
						+ "_"
						+ new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
								.format(Calendar.getInstance().getTime()) + "_"
						+ Cursor1.getString(Cursor1
								.getColumnIndexOrThrow("PhotoTypeName"))
						+ ".jpg"));

		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// Lets the camera app write through the content URI.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// Request code 1 is the only one handled in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// On cancel, no row is written and the list stays open for another pick.
			if (resultCode == RESULT_OK)

			{
				setResult(RESULT_OK, data);

				ContentValues cv = new ContentValues();
				// Only the day is stored, not the file name, so the row matches its file only by
				// date, type and outlet.
				cv.put("Date",
						new SimpleDateFormat("yyyy-MM-dd").format(Calendar
								.getInstance().getTime()));
				cv.put("PhotoTypeID", CurrPhotoTypeID);
				cv
						.put(
								"TorgTochka_ID",
								Cursor3
										.getString(Cursor3
												.getColumnIndexOrThrow("_id")));
				// insertOrThrow throws on failure, so finish is then skipped.
				dbSQL.insertOrThrow("Photos", null, cv);
				finish();
			}
		}
	}

	/**
	 * Returns the newest external MediaStore image by DATE_ADDED, or null when the query yields
	 * nothing.
	 */
	private File getLatestSavedImage() {
		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.DISPLAY_NAME };
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.MediaColumns.DATE_ADDED
						+ " DESC");
		File myFile = null;
		if (cursor != null && cursor.moveToFirst())
			myFile = new File(cursor.getString(0));
		return myFile;
	}
}
