/*
 * Loads the app's settings from the Const table into this screen's text fields and checkboxes,
 * lets the user change them, and writes them all back on save. Settings are key/value rows whose
 * _id column holds the key and whose Value column holds the text. onCreate fills each widget from
 * its row, or from a built-in default when the row is missing. Numeric fields are edited through
 * the Keys activity, whose results come back through onActivityResult. Three choice fields use a
 * shared Spinner flow, the date field uses a DatePickerDialog, and onSaveSettings replaces the
 * whole Const table with the current widget values and closes the screen.
 */
package com.norverio.mobiletradeng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Activity behind the project_settings layout; the public on... methods take a View argument so
 * they can be bound as click handlers, and they all share the events helper, the FirstTimeSpinner
 * flag and the dateAndTime calendar.
 */
@SuppressLint("SimpleDateFormat")
public class Settings extends Activity {
	/**
	 * Database helper obtained once in onCreate; onCreate reads through getReadableDatabase, while
	 * onSaveSettings and onButtonClick_DeleteAllOrders write through getWritableDatabase.
	 */
	private EventsData events;
    /**
     * Shared by all three spinner listeners: each onChange... method sets it to true, and every
     * onItemSelected call flips it, so calls alternate between skipped and handled, starting with
     * a skipped one.
     */
    boolean FirstTimeSpinner;

    /**
     * Each block below runs the same query shape for one key and takes the first row's Value when
     * at least one row exists. The built-in default shown here is used when the row is absent, so
     * a missing key and a fresh install look the same on screen.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_settings);
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase db = events.getReadableDatabase();

        // The IMEI field is only shown; onSaveSettings writes no Const row for it, so any edit
        // made here is dropped.
        EditText ued = (EditText) findViewById(R.id.IMEIEditText);
        ued.setText(FileTransfer.getIMEI(this));

		// Keys are matched on _id as literal text, so a key stored with different case or spacing
		// counts as missing and gets the default.
		Cursor cur2 = db.rawQuery(
				"select * from Const where _id='UserID';", null);
		ued = (EditText) findViewById(R.id.UserIDEditText);
		if (cur2.getCount() == 0) {
			ued.setText("1");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}

		cur2 = db.rawQuery("select * from Const where _id='MaxCount';", null);
		ued = (EditText) findViewById(R.id.MaxCountEditText);
		if (cur2.getCount() == 0) {
			ued.setText("0");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}

		cur2 = db.rawQuery("select * from Const where _id='MinSum';", null);
		ued = (EditText) findViewById(R.id.MinSumEditText);
		if (cur2.getCount() == 0) {
			ued.setText("0");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}

		cur2 = db.rawQuery("select * from Const where _id='KeepDocs';", null);
		ued = (EditText) findViewById(R.id.KeepDocsEditText);
		if (cur2.getCount() == 0) {
			ued.setText("60");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}

		cur2 = db.rawQuery(
				"select * from Const where _id='MaxCountUnUsed';", null);
		ued = (EditText) findViewById(R.id.MaxCountUnUsedEditText);
		if (cur2.getCount() == 0) {
			ued.setText("0");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}

		cur2 = db.rawQuery("select * from Const where _id='UserName';", null);
		ued = (EditText) findViewById(R.id.UserNameEditText);
		if (cur2.getCount() == 0) {
			ued.setText("User");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}

		cur2 = db.rawQuery("select * from Const where _id='License';", null);
		ued = (EditText) findViewById(R.id.LicenseEditText);
		if (cur2.getCount() == 0) {
			ued.setText("");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}

		cur2 = db.rawQuery("select * from Const where _id='LicenseCorp';", null);
		ued = (EditText) findViewById(R.id.LicenseCorpEditText);
		if (cur2.getCount() == 0) {
			ued.setText("");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}
        cur2 = db.rawQuery("select * from Const where _id='PictureHeight';", null);
        ued = (EditText) findViewById(R.id.PictureHeight);
        if (cur2.getCount() == 0) {
            ued.setText("100");
        } else {
            cur2.moveToFirst();
            ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
        }
        cur2 = db.rawQuery("select * from Const where _id='PictureWeight';", null);
        ued = (EditText) findViewById(R.id.PictureWeight);
        if (cur2.getCount() == 0) {
            ued.setText("100");
        } else {
            cur2.moveToFirst();
            ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
        }
        cur2 = db.rawQuery("select * from Const where _id='Password';", null);
        ued = (EditText) findViewById(R.id.PasswordEditText);
        if (cur2.getCount() == 0) {
            ued.setText("4826");
        } else {
            cur2.moveToFirst();
            ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
        }
		cur2 = db.rawQuery(
				"select * from Const where _id='ServerIPInternet';", null);
		ued = (EditText) findViewById(R.id.ServerIPInternetEditText);
		if (cur2.getCount() == 0) {
			ued.setText("...");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}
		cur2 = db.rawQuery("select * from Const where _id='ServerIPLocal';",
									null);
		ued = (EditText) findViewById(R.id.ServerIPLocalEditText);
		if (cur2.getCount() == 0) {
			ued.setText("...");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}
		cur2 = db.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
		ued = (EditText) findViewById(R.id.UserLocalPhotoEditText);
		if (cur2.getCount() == 0) {
			ued.setText("");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}
		cur2 = db.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
		ued = (EditText) findViewById(R.id.PasswordLocalPhotoEditText);
		if (cur2.getCount() == 0) {
			ued.setText("");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}
		cur2 = db.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
		ued = (EditText) findViewById(R.id.ServerIPLocalPhotoEditText);
		if (cur2.getCount() == 0) {
			ued.setText("...");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}
		cur2 = db.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
		ued = (EditText) findViewById(R.id.ServerIPLocalPortPhotoEditText);
		if (cur2.getCount() == 0) {
			ued.setText("21");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}
		cur2 = db.rawQuery(
				"select * from Const where _id='ServerPort';", null);
		ued = (EditText) findViewById(R.id.ServerPortEditText);
		if (cur2.getCount() == 0) {
			ued.setText("13002");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}
		// Checkbox settings are stored as the strings "true" and "false". Only the exact string
		// "true" checks the box; any other stored text, such as "True" or "1", leaves it
		// unchecked.
		cur2 = db.rawQuery(
				"select * from Const where _id='OrderNomenklaturaByCode';",
				null);
        CheckBox cb = (CheckBox) findViewById(R.id.OrderNomenklaturaByCode);
		if (cur2.getCount() == 0) {
            cb.setChecked(false);
		} else {
			cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
		}
		cur2 = db.rawQuery(
				"select * from Const where _id='TwoTypeOrder';",
				null);
        cb = (CheckBox) findViewById(R.id.TwoTypeOrder);
        if (cur2.getCount() == 0) {
            cb.setChecked(false);
        } else {
            cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        cur2 = db.rawQuery(
                "select * from Const where _id='UprTypeOrder';",
                null);
        cb = (CheckBox) findViewById(R.id.UprTypeOrder);
        if (cur2.getCount() == 0) {
            cb.setChecked(false);
        } else {
            cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        cur2 = db.rawQuery(
                "select * from Const where _id='PayNowTypeOrder';",
                null);
        cb = (CheckBox) findViewById(R.id.PayNowTypeOrder);
        if (cur2.getCount() == 0) {
            cb.setChecked(false);
        } else {
            cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        cur2 = db.rawQuery(
                "select * from Const where _id='MakeOrderToday';",
                null);
        cb = (CheckBox) findViewById(R.id.MakeOrderToday);
        if (cur2.getCount() == 0) {
            cb.setChecked(false);
        } else {
            cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        cur2 = db.rawQuery(
                "select * from Const where _id='AlloveBlocked';",
                null);
        cb = (CheckBox) findViewById(R.id.AlloveBlocked);
        if (cur2.getCount() == 0) {
            cb.setChecked(false);
        } else {
            cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        cur2 = db.rawQuery(
                "select * from Const where _id='UnUseGPS';",
                null);
        cb = (CheckBox) findViewById(R.id.UnUseGPS);
        if (cur2.getCount() == 0) {
            cb.setChecked(false);
        } else {
            cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        cur2 = db.rawQuery(
                "select * from Const where _id='UnWorkWithoutGPS';",
                null);
        cb = (CheckBox) findViewById(R.id.UnWorkWithoutGPS);
        if (cur2.getCount() == 0) {
            cb.setChecked(false);
        } else {
            cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        cur2 = db.rawQuery(
                "select * from Const where _id='UseFotoOrder';",
                null);
        cb = (CheckBox) findViewById(R.id.UseFotoOrder);
        if (cur2.getCount() == 0) {
            cb.setChecked(false);
        } else {
            cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        cur2 = db.rawQuery(
                "select * from Const where _id='StocksWithoutSales';",
                null);
        cb = (CheckBox) findViewById(R.id.StocksWithoutSales);
        if (cur2.getCount() == 0) {
            cb.setChecked(false);
        } else {
            cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        cur2 = db.rawQuery(
                "select * from Const where _id='HideWithoutStocks';",
                null);
        cb = (CheckBox) findViewById(R.id.HideWithoutStocks);
        if (cur2.getCount() == 0) {
            cb.setChecked(false);
        } else {
            cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        cur2 = db.rawQuery(
                "select * from Const where _id='AskPrice';",
                null);
        cb = (CheckBox) findViewById(R.id.AskPrice);
        if (cur2.getCount() == 0) {
            cb.setChecked(false);
        } else {
            cur2.moveToFirst();
            if (cur2
                    .getString(
                            cur2.getColumnIndexOrThrow("Value"))
                    .equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        // The default equals the first entry of the screen-type spinner, so a fresh install shows
        // the same text that picking entry 0 in MyOnItemSelectedListener would write.
        cur2 = db.rawQuery(
				"select * from Const where _id='ScreenType';", null);
		ued = (EditText) findViewById(R.id.ScreenTypeEditText);
		if (cur2.getCount() == 0) {
			ued.setText("Планшет");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}
        // With no stored date the field shows today in yyyy-MM-dd, the same format that
        // onDateChange parses and dateSetListener writes.
        cur2 = db
                .rawQuery(
                        "select * from Const where _id='ActiveDate';",
                        null);
        ued = (EditText) findViewById(R.id.DateEditText);
        if (cur2.getCount() == 0) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date date = new java.util.Date();
            String d = inputFormat.format(date);
            ued.setText(d);
        } else {
            cur2.moveToFirst();
            ued.setText(cur2
                    .getString(cur2.getColumnIndexOrThrow("Value")));
            // The first four characters of the stored value are read as a year. A year below 2016
            // is replaced with today's date; for example, text beginning "2015-" becomes the
            // current date, while "2016-" or later is kept. A value shorter than four characters
            // makes substring throw, and a non-digit start makes parseInt throw.
            int yearInt = Integer.parseInt((ued.getText().toString().substring(
                    0, 4)));
            if (yearInt < 2016) {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                java.util.Date date = new java.util.Date();
                String d = inputFormat.format(date);
                ued.setText(d);
            }
        }
		cur2 = db.rawQuery(
				"select * from Const where _id='ConnectionType';", null);
		ued = (EditText) findViewById(R.id.ConnectionTypeEditText);
		if (cur2.getCount() == 0) {
			// Defaulting to the FileTransfer string means UpdateConnetionType will show rows
			// Connection12 to Connection14 on a fresh install.
			ued.setText(getString(R.string.FileTransfer));
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}
		cur2 = db.rawQuery(
				"select * from Const where _id='CodePageType';", null);
		ued = (EditText) findViewById(R.id.CodePageTypeEditText);
		if (cur2.getCount() == 0) {
			ued.setText("UTF-8");
		} else {
			cur2.moveToFirst();
			ued.setText(cur2.getString(cur2.getColumnIndexOrThrow("Value")));
		}
		// Must come after the ConnectionType field is filled, because UpdateConnetionType decides
		// row visibility purely from that field's text.
		UpdateConnetionType();
		cur2.close();
	}

	/**
	 * Switches between two groups of table rows by comparing the ConnectionType field with the
	 * FileTransfer string resource. A match shows rows Connection12 to Connection14 and hides
	 * Connection22 to Connection25; any other text, including "FTP-server" or an empty field, does
	 * the reverse. It is called from onCreate and after each connection-type pick.
	 */
	public void UpdateConnetionType() {
		EditText ued = (EditText) findViewById(R.id.ConnectionTypeEditText);
		if (ued.getText().toString().equals(getString(R.string.FileTransfer))) {
			TableRow tr = (TableRow) findViewById(R.id.Connection12);
			tr.setVisibility(View.VISIBLE);
			tr = (TableRow) findViewById(R.id.Connection13);
			tr.setVisibility(View.VISIBLE);
			tr = (TableRow) findViewById(R.id.Connection14);
			tr.setVisibility(View.VISIBLE);
			tr = (TableRow) findViewById(R.id.Connection22);
			tr.setVisibility(View.GONE);
			tr = (TableRow) findViewById(R.id.Connection23);
			tr.setVisibility(View.GONE);
			tr = (TableRow) findViewById(R.id.Connection24);
			tr.setVisibility(View.GONE);
			tr = (TableRow) findViewById(R.id.Connection25);
			tr.setVisibility(View.GONE);
		} else {
			TableRow tr = (TableRow) findViewById(R.id.Connection12);
			tr.setVisibility(View.GONE);
			tr = (TableRow) findViewById(R.id.Connection13);
			tr.setVisibility(View.GONE);
			tr = (TableRow) findViewById(R.id.Connection14);
			tr.setVisibility(View.GONE);
			tr = (TableRow) findViewById(R.id.Connection22);
			tr.setVisibility(View.VISIBLE);
			tr = (TableRow) findViewById(R.id.Connection23);
			tr.setVisibility(View.VISIBLE);
			tr = (TableRow) findViewById(R.id.Connection24);
			tr.setVisibility(View.VISIBLE);
			tr = (TableRow) findViewById(R.id.Connection25);
			tr.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Handles picks from Spinner01 and writes the chosen screen type into ScreenTypeEditText.
	 * Position 2, the third entry, writes nothing and only shows a toast, so the field keeps its
	 * old value.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			EditText ued = (EditText) findViewById(R.id.ScreenTypeEditText);

			// The call made while FirstTimeSpinner is true is ignored. After
			// onChangePasswordScreenType sets the flag, the first callback is skipped and the flag
			// becomes false, so the next pick is applied and the flag returns to true.
			if (!FirstTimeSpinner) {
				switch (pos) {
				case 0:
					ued.setText("Планшет");
					break;
				case 1:
					ued.setText("Смартфон");
					break;
				case 2:
					Toast.makeText(parent.getContext(), "Відміна",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			// The flag flips on every call, whether or not the pick was applied, which is what
			// makes skipped and handled calls alternate.
			FirstTimeSpinner = !FirstTimeSpinner;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Handles picks from Spinner02 for the connection type. After setting the text for positions 0
	 * and 1 it calls UpdateConnetionType, so the visible server rows follow the new value at once.
	 * Position 2 changes nothing.
	 */
	public class MyOnItemSelectedListener2 implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			EditText ued = (EditText) findViewById(R.id.ConnectionTypeEditText);

			if (!FirstTimeSpinner) {
				switch (pos) {
				case 0:
					ued.setText(getString(R.string.FileTransfer));
					// The text is set before UpdateConnetionType runs, because that method reads
					// the field to decide which rows to show.
					UpdateConnetionType();
					break;
				case 1:
					ued.setText("FTP-server");
					UpdateConnetionType();
					break;
				case 2:
					Toast.makeText(parent.getContext(), "Відміна",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			FirstTimeSpinner = !FirstTimeSpinner;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Handles picks from Spinner03 and writes either "UTF-8" or "windows-1251" into
	 * CodePageTypeEditText. These are the same two texts that onCreate can show, and position 2
	 * leaves the field unchanged.
	 */
	public class MyOnItemSelectedListener3 implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			EditText ued = (EditText) findViewById(R.id.CodePageTypeEditText);

			if (!FirstTimeSpinner) {
				switch (pos) {
				case 0:
					ued.setText("UTF-8");
					break;
				case 1:
					ued.setText("windows-1251");
					break;
				case 2:
					Toast.makeText(parent.getContext(), "Відміна",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			FirstTimeSpinner = !FirstTimeSpinner;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Sets up Spinner01 with the two screen types plus a third entry and opens its dropdown. The
	 * adapter and listener are rebuilt on each call, and FirstTimeSpinner is reset so the next
	 * callback is skipped.
	 */
	public void onChangePasswordScreenType(View v) {
		FirstTimeSpinner = true;
		Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, new String[] {
						"Планшет", "Смартфон", "Відміна" });
		spinner.setAdapter(adapter);
		// Preselecting the third entry means that closing the dropdown without a real choice lands
		// on the position whose case writes nothing.
		spinner.setSelection(2);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		// performClick opens the dropdown programmatically, so the user sees the choice list right
		// after tapping the field's button.
		spinner.performClick();
	}

	/**
	 * Same flow as onChangePasswordScreenType, but for Spinner02. The first entry is taken from
	 * the FileTransfer resource, so it matches the comparison in UpdateConnetionType exactly.
	 */
	public void onChangeConnectionType(View v) {
		FirstTimeSpinner = true;
		Spinner spinner = (Spinner) findViewById(R.id.Spinner02);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, new String[] {
						getString(R.string.FileTransfer),
						"FTP-server", "Відміна" });
		spinner.setAdapter(adapter);
		spinner.setSelection(2);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener2());
		spinner.performClick();
	}

	/**
	 * Same flow for Spinner03, offering the two code-page names used elsewhere in this class plus
	 * the third entry that writes nothing.
	 */
	public void onChangeCodePageType(View v) {
		FirstTimeSpinner = true;
		Spinner spinner = (Spinner) findViewById(R.id.Spinner03);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, new String[] {
						"UTF-8", "windows-1251",
						"Відміна" });
		spinner.setAdapter(adapter);
		spinner.setSelection(2);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener3());
		spinner.performClick();
	}

	/**
	 * Passes the current text to Keys as "old_value". Request code 1 routes the returned "mytext"
	 * back into UserIDEditText in onActivityResult.
	 */
	public void onChangePasswordID(View v) {
		EditText ued = (EditText) findViewById(R.id.UserIDEditText);
		Intent intent = new Intent(this, Keys.class);
		intent.putExtra("old_value", ued.getText().toString());
		startActivityForResult(intent, 1);

	}

	/**
	 * Request code 2 maps to MaxCountEditText in onActivityResult.
	 */
	public void onChangeMaxCount(View v) {
		EditText ued = (EditText) findViewById(R.id.MaxCountEditText);
		Intent intent = new Intent(this, Keys.class);
		intent.putExtra("old_value", ued.getText().toString());
		startActivityForResult(intent, 2);
	}

	/**
	 * The request codes do not follow field order: MinSum uses 5, KeepDocs uses 4 and
	 * MaxCountUnUsed uses 3. Any new field needs its own unused code and a matching branch in
	 * onActivityResult.
	 */
	public void onChangeMinSum(View v) {
		EditText ued = (EditText) findViewById(R.id.MinSumEditText);
		Intent intent = new Intent(this, Keys.class);
		intent.putExtra("old_value", ued.getText().toString());
		startActivityForResult(intent, 5);
	}

	public void onChangeKeepDocs(View v) {
		EditText ued = (EditText) findViewById(R.id.KeepDocsEditText);
		Intent intent = new Intent(this, Keys.class);
		intent.putExtra("old_value", ued.getText().toString());
		startActivityForResult(intent, 4);
	}

	public void onChangeMaxCountUnUsed(View v) {
		EditText ued = (EditText) findViewById(R.id.MaxCountUnUsedEditText);
		Intent intent = new Intent(this, Keys.class);
		intent.putExtra("old_value", ued.getText().toString());
		startActivityForResult(intent, 3);
	}

	/**
	 * Rewrites the settings table from scratch. All Const rows are deleted, and then one row per
	 * setting is inserted from the current widget text. Any Const key not inserted below is
	 * therefore gone after a save. No transaction wraps the delete and the inserts, so an
	 * exception from insertOrThrow leaves only the rows inserted before it.
	 */
	public void onSaveSettings(View v) {
		SQLiteDatabase db = events.getWritableDatabase();
		// Deleting first lets every setting be written with a plain insert, without updates or
		// conflict handling for keys that already exist.
		db.delete("Const", null, null);
		EditText ued = (EditText) findViewById(R.id.UserIDEditText);
		ContentValues values = new ContentValues();
		values.put("_id", "UserID");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.ServerIPLocalEditText);
		values = new ContentValues();
		values.put("_id", "ServerIPLocal");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.ServerIPInternetEditText);
		values = new ContentValues();
		values.put("_id", "ServerIPInternet");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.ScreenTypeEditText);
		values = new ContentValues();
		values.put("_id", "ScreenType");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.ConnectionTypeEditText);
		values = new ContentValues();
		values.put("_id", "ConnectionType");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.CodePageTypeEditText);
		values = new ContentValues();
		values.put("_id", "CodePageType");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.MaxCountEditText);
		values = new ContentValues();
		values.put("_id", "MaxCount");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.MinSumEditText);
		values = new ContentValues();
		values.put("_id", "MinSum");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.KeepDocsEditText);
		values = new ContentValues();
		values.put("_id", "KeepDocs");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.MaxCountUnUsedEditText);
		values = new ContentValues();
		values.put("_id", "MaxCountUnUsed");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.UserNameEditText);
		values = new ContentValues();
		values.put("_id", "UserName");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.LicenseEditText);
		values = new ContentValues();
		values.put("_id", "License");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.LicenseCorpEditText);
		values = new ContentValues();
		values.put("_id", "LicenseCorp");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.PasswordEditText);
		values = new ContentValues();
		values.put("_id", "Password");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.ServerIPLocalPhotoEditText);
		values = new ContentValues();
		values.put("_id", "ServerIPLocalPhoto");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.ServerIPLocalPortPhotoEditText);
		values = new ContentValues();
		values.put("_id", "ServerIPLocalPhotoPort");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.UserLocalPhotoEditText);
		values = new ContentValues();
		values.put("_id", "UserLocalPhoto");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

		ued = (EditText) findViewById(R.id.PasswordLocalPhotoEditText);
		values = new ContentValues();
		values.put("_id", "PasswordLocalPhoto");
		values.put("Value", ued.getText().toString());
		db.insertOrThrow("Const", null, values);

        ued = (EditText) findViewById(R.id.ServerPortEditText);
        values = new ContentValues();
        values.put("_id", "ServerPort");
        values.put("Value", ued.getText().toString());
        db.insertOrThrow("Const", null, values);

        ued = (EditText) findViewById(R.id.PictureHeight);
        values = new ContentValues();
        values.put("_id", "PictureHeight");
        values.put("Value", ued.getText().toString());
        db.insertOrThrow("Const", null, values);

        ued = (EditText) findViewById(R.id.PictureWeight);
        values = new ContentValues();
        values.put("_id", "PictureWeight");
        values.put("Value", ued.getText().toString());
        db.insertOrThrow("Const", null, values);

        // Checkbox state is saved as the strings "true" and "false", matching the exact "true"
        // comparison that onCreate uses when loading.
        CheckBox cb = (CheckBox) findViewById(R.id.OrderNomenklaturaByCode);
        values = new ContentValues();
		values.put("_id", "OrderNomenklaturaByCode");
		if (cb.isChecked()) {
			values.put("Value", "true");
		} else {
			values.put("Value", "false");
		}
		db.insertOrThrow("Const", null, values);

        cb = (CheckBox) findViewById(R.id.TwoTypeOrder);
        values = new ContentValues();
        values.put("_id", "TwoTypeOrder");
        if (cb.isChecked()) {
            values.put("Value", "true");
        } else {
            values.put("Value", "false");
        }
        db.insertOrThrow("Const", null, values);

        cb = (CheckBox) findViewById(R.id.UprTypeOrder);
        values = new ContentValues();
        values.put("_id", "UprTypeOrder");
        if (cb.isChecked()) {
            values.put("Value", "true");
        } else {
            values.put("Value", "false");
        }
        db.insertOrThrow("Const", null, values);

        cb = (CheckBox) findViewById(R.id.PayNowTypeOrder);
        values = new ContentValues();
        values.put("_id", "PayNowTypeOrder");
        if (cb.isChecked()) {
            values.put("Value", "true");
        } else {
            values.put("Value", "false");
        }
        db.insertOrThrow("Const", null, values);

        cb = (CheckBox) findViewById(R.id.MakeOrderToday);
        values = new ContentValues();
        values.put("_id", "MakeOrderToday");
        if (cb.isChecked()) {
            values.put("Value", "true");
        } else {
            values.put("Value", "false");
        }
        db.insertOrThrow("Const", null, values);

        cb = (CheckBox) findViewById(R.id.AlloveBlocked);
        values = new ContentValues();
        values.put("_id", "AlloveBlocked");
        if (cb.isChecked()) {
            values.put("Value", "true");
        } else {
            values.put("Value", "false");
        }
        db.insertOrThrow("Const", null, values);

        cb = (CheckBox) findViewById(R.id.UnUseGPS);
        values = new ContentValues();
        values.put("_id", "UnUseGPS");
        if (cb.isChecked()) {
            values.put("Value", "true");
        } else {
            values.put("Value", "false");
        }
        db.insertOrThrow("Const", null, values);

        cb = (CheckBox) findViewById(R.id.UnWorkWithoutGPS);
        values = new ContentValues();
        values.put("_id", "UnWorkWithoutGPS");
        if (cb.isChecked()) {
            values.put("Value", "true");
        } else {
            values.put("Value", "false");
        }
        db.insertOrThrow("Const", null, values);

        cb = (CheckBox) findViewById(R.id.StocksWithoutSales);
        values = new ContentValues();
        values.put("_id", "StocksWithoutSales");
        if (cb.isChecked()) {
            values.put("Value", "true");
        } else {
            values.put("Value", "false");
        }
        db.insertOrThrow("Const", null, values);

        cb = (CheckBox) findViewById(R.id.HideWithoutStocks);
        values = new ContentValues();
        values.put("_id", "HideWithoutStocks");
        if (cb.isChecked()) {
            values.put("Value", "true");
        } else {
            values.put("Value", "false");
        }
        db.insertOrThrow("Const", null, values);

        cb = (CheckBox) findViewById(R.id.AskPrice);
        values = new ContentValues();
        values.put("_id", "AskPrice");
        if (cb.isChecked()) {
            values.put("Value", "true");
        } else {
            values.put("Value", "false");
        }
        db.insertOrThrow("Const", null, values);

        cb = (CheckBox) findViewById(R.id.UseFotoOrder);
        values = new ContentValues();
        values.put("_id", "UseFotoOrder");
        if (cb.isChecked()) {
            values.put("Value", "true");
            // When photo use is enabled, the MobileTrade/Catalog folder under the app's files
            // directory is created if it does not exist. mkdirs also creates missing parents, and
            // its boolean result is not checked.
            File fold = new File(
                    MyApp.context.getFilesDir() + "/MobileTrade/Catalog");
            if (!fold.exists()) {
                fold.mkdirs();
            }

        } else {
            values.put("Value", "false");
        }
        db.insertOrThrow("Const", null, values);


        // LastLongitude and LastLatitude have no widgets, so each save resets them to empty
        // strings instead of keeping earlier values.
        values = new ContentValues();
        values.put("_id", "LastLongitude");
        values.put("Value", "");
        db.insertOrThrow("Const", null, values);

        values = new ContentValues();
        values.put("_id", "LastLatitude");
        values.put("Value", "");
        db.insertOrThrow("Const", null, values);

        // ActiveDate is saved exactly as shown, in the yyyy-MM-dd form produced by onCreate or
        // dateSetListener.
        ued = (EditText) findViewById(R.id.DateEditText);
        values = new ContentValues();
        values.put("_id", "ActiveDate");
        values.put("Value", ued.getText().toString());
        db.insertOrThrow("Const", null, values);


        // The screen closes only after every insert has succeeded; an exception above leaves it
        // open.
        finish();
	}

	/**
	 * Copies the "mytext" extra returned by Keys into the field that matches the request code: 1
	 * is UserID, 2 is MaxCount, 3 is MaxCountUnUsed, 4 is KeepDocs and 5 is MinSum. Results other
	 * than RESULT_OK are ignored, so cancelling Keys keeps the old text. Nothing is written to the
	 * database until onSaveSettings runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			EditText ued = (EditText) findViewById(R.id.UserIDEditText);
			ued.setText(intent.getStringExtra("mytext"));
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			EditText ued = (EditText) findViewById(R.id.MaxCountEditText);
			ued.setText(intent.getStringExtra("mytext"));
		}
		if (requestCode == 3 && resultCode == RESULT_OK) {
			EditText ued = (EditText) findViewById(R.id.MaxCountUnUsedEditText);
			ued.setText(intent.getStringExtra("mytext"));
		}
		if (requestCode == 4 && resultCode == RESULT_OK) {
			EditText ued = (EditText) findViewById(R.id.KeepDocsEditText);
			ued.setText(intent.getStringExtra("mytext"));
		}
		if (requestCode == 5 && resultCode == RESULT_OK) {
			EditText ued = (EditText) findViewById(R.id.MinSumEditText);
			ued.setText(intent.getStringExtra("mytext"));
		}
	}

	/**
	 * Empties eight tables in one go, with no confirmation in this method. Const is not among
	 * them, so settings survive. Each delete runs separately, so an exception partway through
	 * leaves the earlier tables already emptied.
	 */
	public void onButtonClick_DeleteAllOrders(View v) {
		SQLiteDatabase db = events.getWritableDatabase();
		db.delete("PositionGPS", null, null);
		db.delete("NewOrderPointsGPS", null, null);
		db.delete("Messages", null, null);
		db.delete("PlanVisitov", null, null);
		db.delete("Schet", null, null);
		db.delete("Schet_Nomenklatura", null, null);
		db.delete("Schet_NewClient", null, null);
		db.delete("Schet_Pay", null, null);
		Toast.makeText(this, "Замовлення видалено!!!", Toast.LENGTH_LONG)
				.show();
	}

    /**
     * Loads the date shown in DateEditText into dateAndTime and then opens the picker on it.
     */
    @SuppressLint("SimpleDateFormat")
    public void onDateChange(View v) {
        EditText ued = (EditText) findViewById(R.id.DateEditText);
        // The text must be in yyyy-MM-dd form: characters 0–3 give the year, 5–6 the month and 8–9
        // the day. One is subtracted from the month because Calendar months are zero-based, so a
        // month part of "03" becomes 2. Shorter or non-numeric text makes substring or parseInt
        // throw.
        dateAndTime.set(Integer.parseInt((ued.getText().toString().substring(0,
                4))), Integer.parseInt((ued.getText().toString().substring(5, 7)))-1,
                Integer.parseInt(ued.getText().toString().substring(8, 10)));
        setDate(v);
    }

    /**
     * Opens on the date held in dateAndTime. The result arrives in dateSetListener, not here.
     */
    public void setDate(View v) {
        new DatePickerDialog(this, dateSetListener, dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH), dateAndTime
                .get(Calendar.DAY_OF_MONTH)).show();

    }

    /**
     * Shared calendar: it starts at the moment the activity was created, onDateChange overwrites
     * it from the field, and dateSetListener stores the user's pick in it.
     */
    private Calendar dateAndTime = Calendar.getInstance();

    /**
     * Receives the picker result, stores it in dateAndTime, and writes it back to DateEditText as
     * yyyy-MM-dd. Writing that same pattern keeps the field parseable by onDateChange and
     * consistent with what onCreate shows. monthOfYear is zero-based and goes straight into
     * Calendar.MONTH, so no adjustment is needed here.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SimpleDateFormat")
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String SDFormat = "yyyy-MM-dd";
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            EditText ued = (EditText) findViewById(R.id.DateEditText);
            SimpleDateFormat inputFormat = new SimpleDateFormat(SDFormat);
            String d = inputFormat.format(dateAndTime.getTime());
            ued.setText(d);
            // Focus moves to the date field so the new value is the one in view after the dialog
            // closes.
            ued.requestFocus();
        }
    };


}
