/*
 * Lists the file names in the app's files/MobileTrade/ExtFiles folder in sorted order, and lets
 * the user open or delete one through a two-button dialog. onCreate fixes the folder, binds an
 * ArrayAdapter to the fileNames list and fills the list through RefreshScreen. The click handler
 * builds a File from the tapped position. Both dialog actions work on that captured File, and
 * delete refreshes the list afterwards.
 */
package com.norverio.mobiletradeng;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Files from the office: lists files/MobileTrade/ExtFiles, filled by the FTP download; tapping a
 * file offers to open it (ACTION_VIEW) or delete it.
 */
public class ExternalFiles extends ListActivity {

	private File folder;
	/**
	 * The adapter holds this same list object, so RefreshScreen must change it in place with clear
	 * and addAll; if the field were given a new list, the adapter would keep showing the old
	 * names.
	 */
	private final ArrayList<String> fileNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extrenal_files);
		folder = new File(MyApp.context.getFilesDir() + "/MobileTrade/ExtFiles");
		setListAdapter(new ArrayAdapter<String>(this, R.layout.external_files_row, R.id.text1, fileNames));
		RefreshScreen();
	}

	private void RefreshScreen() {
		fileNames.clear();
		// folder.list() returns null when the folder does not exist or cannot be read; in that
		// case the list stays empty.
		String[] names = folder.list();
		if (names != null) {
			// Names are sorted alphabetically, e.g. price.pdf before promo.txt, so row positions
			// follow the order the user sees.
			Arrays.sort(names);
			fileNames.addAll(Arrays.asList(names));
		}
		((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
	}

	public void onListItemClick(ListView parent, View v, int position, long id) {
		// position indexes fileNames directly, which matches the adapter rows because both share
		// the one list.
		final File file = new File(folder, fileNames.get(position));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(file.getName());
		builder.setPositiveButton(R.string.OpenFile, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The MIME type is looked up from the extension only; for an extension MimeTypeMap
				// does not know, the type is null and the intent carries just the file Uri.
				String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.DeleteFile, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The delete result is not checked; RefreshScreen rereads the folder, so a file
				// that was not removed stays listed.
				file.delete();
				RefreshScreen();
			}
		});
		builder.show();
	}
}
