/*
 * Shows and edits one order row of the Schet table, picked by the integer extra Id_Doc, inside a
 * tabbed screen whose first tab is the main form in this layout and whose other tabs host child
 * activities that get the same Id_Doc. onCreate reads the row, builds the tabs, fills the form
 * through RefreshScreen, and may then ask two questions: whether to log the current coordinates as
 * a visit point, and whether the client accepts template items. Nearly every checkbox and field
 * handler writes its value to the same Schet row at once, keyed by Id_Doc, and most of them return
 * early when DocState is above 1. Pickers and other screens are opened with request codes 1 to 6;
 * onActivityResult applies codes 1 to 4 back to the row and then refreshes the form. The fields
 * events, Id_Doc, DocState and dateAndTime are shared by all handlers and dialog callbacks.
 */
package com.norverio.mobiletradeng;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DocData extends TabActivity  {
	/**
	 * Database helper from DataAdapter.ConnectDataBase; each handler opens a writable database
	 * from it, and the template dialog callbacks reconnect and replace it.
	 */
	private EventsData events;
	/**
	 * _id of the Schet row being edited, set once in onCreate; it is the key of every update here
	 * and is passed to the child tabs.
	 */
	private Integer Id_Doc;
	/**
	 * KontragentID of the order, used as the _id in TorgTochkiKontragenta and handed to the sales
	 * history report as ID_TT.
	 */
	private String Id_TT;
	/**
	 * Read once in onCreate from the Schet row. Values 0 and 1 add the products tab, and any value
	 * above 1 makes the editing handlers and onActivityResult return without writing. Later writes
	 * to the column do not change this field.
	 */
	private Integer DocState = 0;
	/**
	 * Date for the arrival date picker: onDateChange loads it from the ArrivalDate text, and
	 * dateSetListener overwrites it with the picked day.
	 */
	private Calendar dateAndTime = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same helper is kept in events, so the dialog callbacks and handlers below can open
		// the database again after onCreate returns.
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase db = events.getWritableDatabase();
		setContentView(R.layout.doc_data);


		Bundle b = getIntent().getExtras();
		// Bundle.getInt gives 0 when the key is absent, so a missing extra makes the screen look
		// up Schet row 0.
		Id_Doc = b.getInt("Id_Doc");
		final String Message = b.getString("Message");

		// An optional text passed by the caller is shown in an alert only when it is non-null and
		// not empty.
		if (Message != null && !Message.equals("")) {
			AdditionalFunctions.showMessageAlert(Message, DocData.this);
		}

		TabHost mTabHost = this.getTabHost();
		Intent in1 = new Intent(this, DocDataSelected.class);
		in1.putExtra("Id_Doc", Id_Doc);
		// Precondition: a Schet row with this _id must exist, because the cursor is read after
		// moveToFirst without checking the count. This cursor stays open until the end of
		// onCreate.
		String selectQuerySchet = "select * from Schet where _id=" + Id_Doc + ";";		
		Cursor cur = db.rawQuery(selectQuerySchet, null);
		cur.moveToFirst();
		DocState = cur.getInt(cur.getColumnIndexOrThrow("DocState"));
		// The first tab shows a view from this activity's own layout rather than a child activity;
		// that view is the main form that RefreshScreen fills.
		mTabHost.addTab(mTabHost.newTabSpec("tab_test1").setIndicator("Основні")
				.setContent(R.id.textview4));
		
        
		Id_TT = cur.getString(cur.getColumnIndexOrThrow("KontragentID"));
        
		// The outlet row must exist as well, since NewClient is read right after moveToFirst.
		String selectQueryTT = "select * from TorgTochkiKontragenta where _id='" + cur.getString(cur.getColumnIndexOrThrow("KontragentID")) + "';";
		Cursor curTT = db.rawQuery(selectQueryTT, null);
		curTT.moveToFirst();
		String newClient = curTT.getString(curTT.getColumnIndexOrThrow("NewClient"));
		
		// Only a NewClient value of exactly "1" adds this tab. Because it goes in before the
		// ordered tab, the indexes passed to setCurrentTab later point to different tabs. Without
		// it, index 1 is the ordered tab; with it, index 1 is this tab.
		if ((newClient!=null) && (newClient.equals("1"))) {
			Intent in4 = new Intent(this, DocDataNewClient.class);
			in4.putExtra("Id_Doc", Id_Doc);
			mTabHost.addTab(mTabHost.newTabSpec("tab_test4").setIndicator("Новая ТТ")
				.setContent(in4));
		}
		
		mTabHost.addTab(mTabHost.newTabSpec("tab_test2").setIndicator("Замовлено")
				.setContent(in1));

		// The products tab is added only for DocState 0 or 1, so a document in a higher state has
		// two or three tabs and no way to add items from here.
		if ((DocState == 0) || (DocState == 1)) {
			
			// The Const row UseFotoOrder picks the products screen. With no row, Nomenklatura is
			// used. With a Value of exactly "true", NomenklaturaCatalog is used. Any other value
			// falls back to Nomenklatura. All three paths use the same tab tag and title.
			String UseFotoOrder = "select * from Const where _id='UseFotoOrder';";
			Cursor curConst = db.rawQuery(UseFotoOrder, null);
			if (curConst.getCount() == 0)  {
				Intent intent3 = new Intent(this, Nomenklatura.class);
				intent3.putExtra("Id_Doc", Id_Doc);
				mTabHost.addTab(mTabHost.newTabSpec("tab_test3")
						.setIndicator("Товари").setContent(intent3));		
			}	
			else {
				curConst.moveToFirst();
				if (curConst.getString(curConst.getColumnIndexOrThrow("Value")).equals("true")) {
					Intent intentCatalog = new Intent(this, NomenklaturaCatalog.class);
					intentCatalog.putExtra("Id_Doc", Id_Doc);
					mTabHost.addTab(mTabHost.newTabSpec("tab_test3")
							.setIndicator("Товари").setContent(intentCatalog));
				}	
				else {
					Intent intent3 = new Intent(this, Nomenklatura.class);
					intent3.putExtra("Id_Doc", Id_Doc);
					mTabHost.addTab(mTabHost.newTabSpec("tab_test3")
							.setIndicator("Товари").setContent(intent3));
				}
			}
			curConst.close();
		}
		
			mTabHost.setCurrentTab(0);
		// Sets the title text of every tab to white, one tab at a time, by looking up the standard
		// title view inside each tab indicator.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title); // Unselected Tabs
			tv.setTextColor(Color.parseColor("#FFFFFF"));
		}


		mTabHost.setOnTabChangedListener( new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
			}
		});
		
		// Fills the main form before any dialog opens; onResume calls RefreshScreen again right
		// after onCreate, so on first start the form is read twice.
		RefreshScreen();
		
		String UnUseGPS = "select * from Const where _id='UnUseGPS';";
		Cursor curUnUseGPS = db.rawQuery(UnUseGPS, null);
		// The visit prompt appears only when the Const row UnUseGPS exists and its Value is not
		// "true". With no such row, no prompt is shown at all.
		if (curUnUseGPS.getCount() != 0)  {
			curUnUseGPS.moveToFirst();
			if (!curUnUseGPS.getString(curUnUseGPS.getColumnIndexOrThrow("Value")).equals("true")) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Фіксація візиту");
				alertDialog.setMessage("Зафіксувати поточне місцезнаходження як місце візиту в торгову точку?");
				alertDialog.setPositiveButton("Так", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	
						SQLiteDatabase db = events.getWritableDatabase();
						String LastLongitude = "select * from Const where _id='LastLongitude';"; 
			    		Cursor curLastLongitude = db.rawQuery(LastLongitude, null);
			    		// Both LastLongitude and LastLatitude must have exactly one Const row
			    		// each. If either has zero rows or more than one, nothing is inserted, and
			    		// the dialog still closes.
			    		if (curLastLongitude.getCount() == 1) {
			    			curLastLongitude.moveToFirst();
			    			String LastLatitude = "select * from Const where _id='LastLatitude';"; 
				    		Cursor curLastLatitude = db.rawQuery(LastLatitude, null);
				    		if (curLastLatitude.getCount() == 1) {
				    			curLastLatitude.moveToFirst();
				    			
				    			// The Schet and outlet rows are read again inside the callback,
				    			// because it runs later on a new database handle; this local Id_TT
				    			// hides the field but comes from the same column.
				    			String selectQuerySchet = "select * from Schet where _id=" + String.valueOf(Id_Doc) + ";";				
				    			Cursor curSchet = db.rawQuery(selectQuerySchet, null);
				    			curSchet.moveToFirst();
				    			
				    			String Id_TT = curSchet.getString(curSchet.getColumnIndexOrThrow("KontragentID"));				    			
				    			String selectQueryTT = "select * from TorgTochkiKontragenta where _id='" + Id_TT + "';";
				    			Cursor curTorgTochki = db.rawQuery(selectQueryTT, null);
				    			curTorgTochki.moveToFirst();
				    			
				    			ContentValues cv = new ContentValues();
				    			
				    			cv.put("Longitude", curLastLongitude.getString(curLastLongitude.getColumnIndexOrThrow("Value")));
				    			cv.put("Latitude", curLastLatitude.getString(curLastLatitude.getColumnIndexOrThrow("Value")));
				    			// Time and Date are both taken from the moment the button is
				    			// pressed, with Locale.US so the digits and separators do not
				    			// depend on the device language.
				    			cv.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));	
				    			cv.put("TTNAme", curTorgTochki.getString(curTorgTochki.getColumnIndexOrThrow("Adress")));
				    			cv.put("TT_ID", Id_TT);
				    			cv.put("Date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
				    			// insertOrThrow throws SQLException if the row cannot be inserted,
				    			// so a failure stops the callback before the cursors are closed
				    			// and before the dialog is dismissed.
				    			db.insertOrThrow("NewOrderPointsGPS", null, cv);
				    			curSchet.close();
								curTorgTochki.close();
				    		}
			    			curLastLatitude.close();
			    		}
						curLastLongitude.close();
			    		dialog.dismiss();

					}
				});
				alertDialog.setNegativeButton("Відміна",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							dialog.dismiss();
						}
					});
				alertDialog.create().show();
			}
		}		
		
		String SelectTemplates = "select Schet_Nomenklatura.TemplateNumber, Schet_Nomenklatura.TemplateStatus from Schet_Nomenklatura"
	    		+ " LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id)"
	    		+ " where Schet._id =" + Id_Doc + ";";		
		Cursor curTemplates = db.rawQuery(SelectTemplates, null);
		// The flag ends true only when the order has at least one item and every item has a
		// non-null, non-empty TemplateNumber. For example, numbers T1 and T2 give true, T1
		// followed by an empty one gives false, and no items at all gives false.
		boolean isFindTemplates = false;
		while (curTemplates.moveToNext()) {
			if (	curTemplates.isNull(curTemplates.getColumnIndexOrThrow("TemplateNumber")) || 
					curTemplates.getString(curTemplates.getColumnIndexOrThrow("TemplateNumber")).equals("")) {
				// a row without a template number cancels the prompt
				isFindTemplates = false;
				break;
			}
			isFindTemplates = true;
		}
		curTemplates.close();
		
		
		if (isFindTemplates) {
			// Brings the second tab to the front before asking; that is the ordered list unless
			// the new-client tab was added.
			mTabHost.setCurrentTab(1);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Шаблонні товари");
			alertDialog.setMessage("Для клієнта внесено товари, обовязкові до замовлення. Клієнт погоджується їх замовляти?");
			alertDialog.setPositiveButton("Так", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					// Reconnects through DataAdapter and stores the new helper in events, so later
					// handlers use it.
					events = DataAdapter.ConnectDataBase(DocData.this);
					SQLiteDatabase db = events.getWritableDatabase();
					String SelectTemplates = "select Schet_Nomenklatura._id, Schet_Nomenklatura.TemplateNumber, Schet_Nomenklatura.TemplateStatus from Schet_Nomenklatura"
				    		+ " LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id)"
				    		+ " where Schet._id =" + String.valueOf(Id_Doc) + ";";		
					Cursor curTemplates = db.rawQuery(SelectTemplates, null);
					while (curTemplates.moveToNext()) {
						// Only items with a non-empty TemplateNumber get TemplateStatus 1 and its
						// display name; items without a template number are left as they are.
						if (	!(curTemplates.getString(curTemplates.getColumnIndexOrThrow("TemplateNumber"))).equals("")) {
						
							ContentValues cv = new ContentValues();
							cv.put("TemplateStatus", "1");
							cv.put("TemplateStatusName", "Погодилися");
							db.update("Schet_Nomenklatura", cv, "_id=?", new String[] { curTemplates.getString(curTemplates.getColumnIndexOrThrow("_id")) } );
						}
					}
					dialog.dismiss();
					// Switches through tabs 2, 1 and 0 in turn so that each child tab is shown and
					// the main form ends in front. TabHost ignores an index at or past the tab
					// count, which happens when only two tabs exist.
					mTabHost.setCurrentTab(2);
					mTabHost.setCurrentTab(1);
					mTabHost.setCurrentTab(0);
				}
			});
			alertDialog.setNegativeButton("Ні",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {	
						events = DataAdapter.ConnectDataBase(DocData.this);
						SQLiteDatabase db = events.getWritableDatabase();
						String SelectTemplates = "select Schet_Nomenklatura._id, Schet_Nomenklatura.TemplateNumber, Schet_Nomenklatura.TemplateStatus from Schet_Nomenklatura"
					    		+ " LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id)"
					    		+ " where Schet._id =" + String.valueOf(Id_Doc) + ";";		
						Cursor curTemplates = db.rawQuery(SelectTemplates, null);
						while (curTemplates.moveToNext()) {
							if (	!(curTemplates.getString(curTemplates.getColumnIndexOrThrow("TemplateNumber"))).equals("")) {
							
								ContentValues cv = new ContentValues();
								// Same pass as the Yes button, but it writes TemplateStatus 2 and
								// the refusal name.
								cv.put("TemplateStatus", "2");
								cv.put("TemplateStatusName", "Відмовилися");
								db.update("Schet_Nomenklatura", cv, "_id=?", new String[] { curTemplates.getString(curTemplates.getColumnIndexOrThrow("_id")) } );
							}
						}
						dialog.dismiss();

						mTabHost.setCurrentTab(2);
						mTabHost.setCurrentTab(1);
						mTabHost.setCurrentTab(0);
					}
				});
			alertDialog.create().show();
		}

		// The cursors opened at the top of onCreate are closed only here, after both dialogs have
		// been set up.
		curUnUseGPS.close();
		cur.close();
		curTT.close();
	}

	/**
	 * Reads the Schet row again and copies it into the main form. Each checkbox is only ever set
	 * to checked when its column equals 1 and is never cleared here, so a box that is already
	 * checked stays checked if the column has since become 0. Price type and warehouse names come
	 * from their lookup tables, and the header is built from the outlet row.
	 */
	public void RefreshScreen() {
		SQLiteDatabase db = events.getWritableDatabase();
		String selectQuerySchet = "select * from Schet where _id=" + Id_Doc + ";";
		Cursor curSchet = db.rawQuery(selectQuerySchet, null);
		curSchet.moveToFirst();
		// Both IDs are read before the lookups below, which build their queries from them as
		// quoted strings.
		String PriceTypeID = curSchet.getString(curSchet.getColumnIndexOrThrow("PriceTypeID"));
		String WarehouseID = curSchet.getString(curSchet.getColumnIndexOrThrow("WarehouseID"));
		
		CheckBox UprCout = (CheckBox) findViewById(R.id.UprCout);
		if (curSchet.getInt(curSchet.getColumnIndexOrThrow("CountU")) == 1) UprCout.setChecked(true);
		
		CheckBox FinCout = (CheckBox) findViewById(R.id.FinCout);
		if (curSchet.getInt(curSchet.getColumnIndexOrThrow("CountF")) == 1) FinCout.setChecked(true);

		CheckBox Deleted = (CheckBox) findViewById(R.id.Deleted);
		// The Deleted box shows DocState equal to 1, the same column that onChangeDeleted writes.
		if (curSchet.getInt(curSchet.getColumnIndexOrThrow("DocState")) == 1) Deleted.setChecked(true);
	
		CheckBox PayNow = (CheckBox) findViewById(R.id.PayNow);
		if (curSchet.getInt(curSchet.getColumnIndexOrThrow("PayNow")) == 1) PayNow.setChecked(true);
		
		CheckBox PayWithDiscountNow = (CheckBox) findViewById(R.id.PayWithDiscountNow);
		if (curSchet.getInt(curSchet.getColumnIndexOrThrow("PayWithDiscountNow")) == 1) PayWithDiscountNow.setChecked(true);	
		
		CheckBox PayWithPrint = (CheckBox) findViewById(R.id.PayWithPrint);
		if (curSchet.getInt(curSchet.getColumnIndexOrThrow("PayWithPrint")) == 1) PayWithPrint.setChecked(true);
		
		CheckBox WithoutPay = (CheckBox) findViewById(R.id.WithoutPay);
		if (curSchet.getInt(curSchet.getColumnIndexOrThrow("WithoutPay")) == 1) WithoutPay.setChecked(true);
		
		
		CheckBox OperatorProcessing = (CheckBox) findViewById(R.id.OperatorProcessing);
		if (curSchet.getInt(curSchet.getColumnIndexOrThrow("OperatorProcessing")) == 1) OperatorProcessing.setChecked(true);

		
		CheckBox IgnoreDebt = (CheckBox) findViewById(R.id.IgnoreDebt);
		if (curSchet.getInt(curSchet.getColumnIndexOrThrow("IgnoreDebt")) == 1) IgnoreDebt.setChecked(true);
		
		CheckBox SelfDelivery = (CheckBox) findViewById(R.id.SelfDelivery);
		if (curSchet.getInt(curSchet.getColumnIndexOrThrow("SelfDelivery")) == 1) SelfDelivery.setChecked(true);
		
		if (curSchet.getInt(curSchet.getColumnIndexOrThrow("CountU")) == 1) 
			if (curSchet.getInt(curSchet.getColumnIndexOrThrow("CountF")) == 1) {
				FinCout.setChecked(true);
			}
		EditText Comment = (EditText) findViewById(R.id.CommentEditText);
		// Text columns go into the fields as stored; a null column leaves the field empty.
		Comment.setText(curSchet.getString(curSchet.getColumnIndexOrThrow("Comment")));

		EditText OrderNum = (EditText) findViewById(R.id.OrderNumEditText);
		OrderNum.setText(curSchet.getString(curSchet.getColumnIndexOrThrow("OrderNum")));
		
		EditText ArrivalDate = (EditText) findViewById(R.id.ArrivalDateEditText);
		ArrivalDate.setText(curSchet.getString(curSchet.getColumnIndexOrThrow("ArrivalDate")));

		EditText SummaPay = (EditText) findViewById(R.id.SummaPay);
		SummaPay.setText(curSchet.getString(curSchet.getColumnIndexOrThrow("SummaPay")));
		
		EditText PriceType = (EditText) findViewById(R.id.PriceTypeEditText);
		String selectQueryPriceType = "select * from Project_PriceType where _id='" + PriceTypeID + "';";
		Cursor curPriceType = db.rawQuery(selectQueryPriceType, null);
		// The name is filled only when a matching Project_PriceType row exists; otherwise the
		// field keeps whatever text it already had.
		if (curPriceType.getCount() > 0) {
			curPriceType.moveToFirst();
	        PriceType.setText(curPriceType.getString(curPriceType.getColumnIndexOrThrow("Name")));
		}
		
		EditText Warehouse = (EditText) findViewById(R.id.WarehouseEditText);
		String selectQueryWarehouse = "select * from Warehouses where _id='" + WarehouseID + "';";
		Cursor curWarehouse = db.rawQuery(selectQueryWarehouse, null);
		// The warehouse field works the same way: it is written only when a Warehouses row matches
		// WarehouseID.
		if (curWarehouse.getCount() > 0) {
			curWarehouse.moveToFirst();
			Warehouse.setText(curWarehouse.getString(curWarehouse.getColumnIndexOrThrow("Name")));
		}
		
		
		EditText TTName = (EditText) findViewById(R.id.TT_NAME);
		String selectQueryTT = "select * from TorgTochkiKontragenta where _id='" + curSchet.getString(curSchet.getColumnIndexOrThrow("KontragentID")) + "';";
		Cursor curTT = db.rawQuery(selectQueryTT, null);
		curTT.moveToFirst();
		// Header text: the outlet address, a line break, the weekday from
		// DataAdapter.GetDayOfWeek, two spaces, then today's date as dd-MM-yyyy. The date is
		// today's, not the order's.
		String NameString = curTT.getString(curTT.getColumnIndexOrThrow("Adress")) + '\n' + DataAdapter.GetDayOfWeek() + "  " + new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
		TTName.setText(NameString);	
		curSchet.close();
		curPriceType.close();
		curTT.close();
		curWarehouse.close();
	}

	@Override
	protected void onResume() {
		// Runs after onActivityResult when a child screen returns, so values just written by the
		// result handler appear on the form.
		super.onResume();
		RefreshScreen();
	}

	protected void onPause() {
		super.onPause();
		// Documents in a state above 1 are not written back, so any text typed into them is
		// dropped when the screen leaves the foreground.
		if (DocState > 1) return;
		
		EditText Comment = (EditText) findViewById(R.id.CommentEditText); 
		String comment = Comment.getText().toString();
		// The comment is stored after FileTransfer.xmlEscapeText, the same way onChangeComment
		// stores it, while OrderNum is stored as typed.
		comment = FileTransfer.xmlEscapeText(comment);

		ContentValues cv = new ContentValues();
		cv.put("Comment", comment);
		EditText OrderNum = (EditText) findViewById(R.id.OrderNumEditText);
		cv.put("OrderNum", OrderNum.getText().toString());
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
	}

	public void onClose(View v) {
		finish();
	}
	
	@Override
	protected void onStop() {
		// DocTimeEnd gets the time of day as HH:mm:ss on every stop, whatever the DocState, so
		// each time the screen is hidden the earlier value is replaced.
		super.onStop();
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = events.getWritableDatabase();
		cv.put("DocTimeEnd", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });	
	}
	
	/**
	 * Opens the Keys screen seeded with the current amount; the result comes back as request code
	 * 3, which onActivityResult ignores when DocState is above 1, even though this handler itself
	 * has no state check.
	 */
	public void onChangeSummaPay(View v) {
		
		EditText SummaPay = (EditText) findViewById(R.id.SummaPay);
		Intent intent = new Intent(this, Keys.class);
		intent.putExtra("old_value", SummaPay.getText().toString());
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Saves the comment at once, hides the soft keyboard, then moves focus to the arrival date
	 * field so the comment field no longer holds it.
	 */
	public void onChangeComment(View v) {
		if (DocState > 1) return;
		
		EditText Comment = (EditText) findViewById(R.id.CommentEditText);
		String comment = Comment.getText().toString();
		comment = FileTransfer.xmlEscapeText(comment);

		ContentValues cv = new ContentValues();
		cv.put("Comment", comment);
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
		
		InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
	    inputManager.hideSoftInputFromWindow(Comment.getWindowToken(),0);
	    
	    EditText editText = (EditText) findViewById(R.id.ArrivalDateEditText);
	    editText.requestFocus();	
	}
	
	/**
	 * Same save, keyboard and focus steps as onChangeComment, but OrderNum is stored without
	 * escaping.
	 */
	public void onChangeOrderNum(View v) {
		if (DocState > 1) return;
		
		EditText OrderNum = (EditText) findViewById(R.id.OrderNumEditText);

		ContentValues cv = new ContentValues();
		cv.put("OrderNum", OrderNum.getText().toString());
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
		
		InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
	    inputManager.hideSoftInputFromWindow(OrderNum.getWindowToken(),0);
	    EditText editText = (EditText) findViewById(R.id.ArrivalDateEditText);
	    editText.requestFocus();	
	}
	
	/**
	 * Opens Documents in selection mode over all documents of DocType "1"; the chosen document
	 * comes back as request code 4 and its items are copied in.
	 */
	public void onFillByDocument(View v) {
		if (DocState > 1) return;
		
		Intent intent = new Intent(this, Documents.class);
		intent.putExtra("SelectMode", true);
		intent.putExtra("AllDocs", true);
		intent.putExtra("DocType", "1");
		startActivityForResult(intent, 4);
	}
	
	/**
	 * Request codes 5 and 6 are not handled in onActivityResult, so these two reports return
	 * nothing into this order.
	 */
	public void onSalesHistory(View v) {
		Intent intent = new Intent(this, ReportSalesTT.class);
		intent.putExtra("ID_TT", Id_TT);
		startActivityForResult(intent, 5);
	}
	
	public void onManufacturerPart(View v) {
		Intent intent = new Intent(this, ReportManufacturerPart.class);
		intent.putExtra("schetId", Id_Doc.toString());
		startActivityForResult(intent, 6);
	}
	
	/**
	 * The picked price type comes back as request code 1 and the picked warehouse as request code
	 * 2.
	 */
	public void onChangePriceType(View v) {
		if (DocState > 1) return;
		
		Intent intent = new Intent(this, PriceTypes.class);
		startActivityForResult(intent, 1);
	}
	
	public void onChangeWarehouse(View v) {
		if (DocState > 1) return;
		
		Intent intent = new Intent(this, Warehouses.class);
		startActivityForResult(intent, 2);
	}
	
	public void onChangeCountU(View v) {
		if (DocState > 1) return;
		
		CheckBox UprCout = (CheckBox) findViewById(R.id.UprCout);

		ContentValues cv = new ContentValues();
		// Putting a Boolean into ContentValues stores 1 or 0 in SQLite, which is what
		// RefreshScreen compares against 1.
		cv.put("CountU", UprCout.isChecked());
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
		
		String TwoTypeOrder = "select * from Const where _id='TwoTypeOrder';";
		Cursor curTwoTypeOrder = db.rawQuery(TwoTypeOrder, null);
		// If the single Const row TwoTypeOrder has Value "true", the two flags are independent and
		// the handler stops after saving CountU. Otherwise the FinCout box is set to the opposite
		// of the UprCout box and saved too.
		if (curTwoTypeOrder.getCount() == 1)  {
			curTwoTypeOrder.moveToFirst();
			if (curTwoTypeOrder.getString(curTwoTypeOrder.getColumnIndexOrThrow("Value")).equals("true")) { curTwoTypeOrder.close(); return; }
		}
		
		CheckBox FinCout = (CheckBox) findViewById(R.id.FinCout);
		FinCout.setChecked(!UprCout.isChecked());

		ContentValues cv1 = new ContentValues();	
		cv1.put("CountF", FinCout.isChecked());						
		db.update("Schet", cv1, "_id=?", new String[] { Id_Doc.toString() });
		
		// The item move dialog appears only when some TwoTypeOrder row exists whose Value is not
		// "true". With no row, the flags are flipped without a dialog.
		if (curTwoTypeOrder.getCount() > 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Зміна типу торгівлі!");
			alertDialog.setMessage("Перенести набрані товари?");
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {		
					SQLiteDatabase db = events.getWritableDatabase();
					String selectQuery = "select * from Schet_Nomenklatura where SchetID=" + String.valueOf(Id_Doc) + ";";
		    		Cursor curNom = db.rawQuery(selectQuery, null);							
		    		// On OK every item with Kolichestvo above 0 is moved into KolichestvoUpr, and
		    		// its sums are recomputed with price times (1 - discount/100). For example,
		    		// quantity 3, Cena 10 and Discount 5 give Summa 0.00, SummaUpr 28.50, SummaAll
		    		// 28.50 and CenaWithDiscount 9.50. The move runs in this direction whichever
		    		// way the box was toggled.
		    		while (curNom.moveToNext())	{
		    			Integer valueF = 0;
		    			
		    			// Items with no quantity in Kolichestvo are skipped, so whatever they hold
		    			// in KolichestvoUpr stays as it is.
		    			if (curNom.getInt(curNom.getColumnIndexOrThrow("Kolichestvo")) <= 0) continue;
		    			
		    			float price = curNom.getFloat(curNom.getColumnIndexOrThrow("Cena"));
		    			float discount = curNom.getFloat(curNom.getColumnIndexOrThrow("Discount"));
		    			Integer valueU = curNom.getInt(curNom.getColumnIndexOrThrow("Kolichestvo"));
		    			String idStr = curNom.getString(curNom.getColumnIndexOrThrow("_id"));
		    			
		    			ContentValues cv = new ContentValues();
		    			cv.put("Discount", discount);
		    			cv.put("Kolichestvo", valueF);
		    			cv.put("KolichestvoUpr", valueU);
		    			
		    			// DecimalFormat follows the device locale, so a comma decimal separator
		    			// may be produced; replaceAll turns it into a dot, and the pattern has no
		    			// grouping, so no other commas can appear.
		    			DecimalFormat precision = new DecimalFormat("0.00");
		    			cv.put("Summa", String.valueOf(precision.format(valueF * price * (1 - discount/100))).replaceAll(",", "."));
		    		
		    			precision = new DecimalFormat("0.00");	
		    			cv.put("SummaUpr", String.valueOf(precision.format(valueU * price * (1 - discount/100))).replaceAll(",", "."));
		    			
		    			precision = new DecimalFormat("0.00");  
		    			cv.put("SummaAll", String.valueOf(precision.format((valueF + valueU) * price * (1 - discount/100))).replaceAll(",", "."));
		    		
		    			precision = new DecimalFormat("0.00");
		    			cv.put("CenaWithDiscount", String.valueOf(precision.format(price * (1 - discount/100))).replaceAll(",", "."));
		    			
		    			String VAT = curNom.getString(curNom.getColumnIndexOrThrow("VAT"));
		    			// SummaVatZero is first set to 0 and is replaced by the full line sum only
		    			// when the VAT text equals "0".
		    			cv.put("SummaVatZero", 0);							
		    			if (VAT.equals("0")) {
		    				precision = new DecimalFormat("0.00");
		    				cv.put("SummaVatZero", String.valueOf(precision.format((valueF + valueU) * price * (1 - discount/100))).replaceAll(",", "."));
		    			}
		    			
		    			db.update("Schet_Nomenklatura", cv, "_id=?", new String[] { idStr });	
		    			// AdditionalFunctions.SaveQuantity is called with the whole document id
		    			// after each item update, inside the loop.
		    			AdditionalFunctions.SaveQuantity(db, Id_Doc.toString());
		    		}
		    		curNom.close();
		    		dialog.dismiss();
				}
			});
			alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			alertDialog.create().show();
		}
		
		
		curTwoTypeOrder.close();
	}
	
	/**
	 * Mirror of onChangeCountU: it saves CountF, applies the same TwoTypeOrder rules, and sets
	 * UprCout to the opposite of FinCout.
	 */
	public void onChangeCountF(View v) {
		if (DocState > 1) return;
		
		CheckBox FinCout = (CheckBox) findViewById(R.id.FinCout);

		ContentValues cv = new ContentValues();
		cv.put("CountF", FinCout.isChecked());
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });

		
		String TwoTypeOrder = "select * from Const where _id='TwoTypeOrder';";
		Cursor curTwoTypeOrder = db.rawQuery(TwoTypeOrder, null);
		if (curTwoTypeOrder.getCount() == 1)  {
			curTwoTypeOrder.moveToFirst();
			if (curTwoTypeOrder.getString(curTwoTypeOrder.getColumnIndexOrThrow("Value")).equals("true")) { curTwoTypeOrder.close(); return; }
		}
		
		CheckBox UprCout = (CheckBox) findViewById(R.id.UprCout);
		UprCout.setChecked(!FinCout.isChecked());

		ContentValues cv1 = new ContentValues();	
		cv1.put("CountU", UprCout.isChecked());						
		db.update("Schet", cv1, "_id=?", new String[] { Id_Doc.toString() });
		
		if (curTwoTypeOrder.getCount() > 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Зміна типу торгівлі!");
			alertDialog.setMessage("Перенести набрані товари?");
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {		
					SQLiteDatabase db = events.getWritableDatabase();
					String selectQuery = "select * from Schet_Nomenklatura where SchetID=" + String.valueOf(Id_Doc) + ";";
		    		Cursor curNom = db.rawQuery(selectQuery, null);							
		    		// On OK every item with KolichestvoUpr above 0 has that quantity moved into
		    		// Kolichestvo with KolichestvoUpr set to 0. With quantity 3, Cena 10 and
		    		// Discount 5, Summa becomes 28.50 and SummaUpr becomes 0.00.
		    		while (curNom.moveToNext())	{
		    			Integer valueF;
		    			
		    			if (curNom.getInt(curNom.getColumnIndexOrThrow("KolichestvoUpr")) <= 0) continue;
		    			
		    			float price = curNom.getFloat(curNom.getColumnIndexOrThrow("Cena"));
		    			float discount = curNom.getFloat(curNom.getColumnIndexOrThrow("Discount"));
		    			valueF = curNom.getInt(curNom.getColumnIndexOrThrow("KolichestvoUpr"));
		    			Integer valueU = 0;
		    			String idStr = curNom.getString(curNom.getColumnIndexOrThrow("_id"));
		    			
		    			ContentValues cv = new ContentValues();
		    			cv.put("Discount", discount);
		    			cv.put("Kolichestvo", valueF);
		    			cv.put("KolichestvoUpr", valueU);
		    			
		    			DecimalFormat precision = new DecimalFormat("0.00");
		    			cv.put("Summa", String.valueOf(precision.format(valueF * price * (1 - discount/100))).replaceAll(",", "."));
		    		
		    			precision = new DecimalFormat("0.00");	
		    			cv.put("SummaUpr", String.valueOf(precision.format(valueU * price * (1 - discount/100))).replaceAll(",", "."));
		    			
		    			precision = new DecimalFormat("0.00");  
		    			cv.put("SummaAll", String.valueOf(precision.format((valueF + valueU) * price * (1 - discount/100))).replaceAll(",", "."));
		    		
		    			precision = new DecimalFormat("0.00");
		    			cv.put("CenaWithDiscount", String.valueOf(precision.format(price * (1 - discount/100))).replaceAll(",", "."));
		    			
		    			String VAT = curNom.getString(curNom.getColumnIndexOrThrow("VAT"));
		    			cv.put("SummaVatZero", 0);							
		    			if (VAT.equals("0")) {
		    				precision = new DecimalFormat("0.00");
		    				cv.put("SummaVatZero", String.valueOf(precision.format((valueF + valueU) * price * (1 - discount/100))).replaceAll(",", "."));
		    			}
		    			
		    			db.update("Schet_Nomenklatura", cv, "_id=?", new String[] { idStr });	
		    			AdditionalFunctions.SaveQuantity(db, Id_Doc.toString());
		    		}
		    		curNom.close();
		    		dialog.dismiss();
				}
			});
			alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			alertDialog.create().show();
		}		
		
		curTwoTypeOrder.close();
	}
	
	/**
	 * The payment handlers below each store one checkbox as 1 or 0 in the matching Schet column.
	 */
	public void onChangePayNow(View v) {
		if (DocState > 1) return;
		
		CheckBox PayNow = (CheckBox) findViewById(R.id.PayNow);
		ContentValues cv = new ContentValues();
		cv.put("PayNow", PayNow.isChecked());
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
	}
	
	public void onChangePayWithDiscountNow(View v) {
		if (DocState > 1) return;
		
		CheckBox PayWithDiscountNow = (CheckBox) findViewById(R.id.PayWithDiscountNow);
		ContentValues cv = new ContentValues();
		cv.put("PayWithDiscountNow", PayWithDiscountNow.isChecked());
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
	}
	
	public void onPayWithPrint(View v) {
		if (DocState > 1) return;
		
		CheckBox PayWithPrint = (CheckBox) findViewById(R.id.PayWithPrint);
		ContentValues cv = new ContentValues();
		cv.put("PayWithPrint", PayWithPrint.isChecked());
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
	}
	
	public void onWithoutPay(View v) {
		if (DocState > 1) return;
		
		CheckBox WithoutPay = (CheckBox) findViewById(R.id.WithoutPay);
		// Checking the box saves it only on OK. Cancel unchecks the box and saves that. Clearing
		// it saves at once.
		if (WithoutPay.isChecked()) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Підтвердження акції");
			alertDialog.setMessage("Товари будуть відвантажені безкоштовно. Ви впевнені в тому, що це замовлення відповідає умовам акції?");
			// Pressing back closes an AlertDialog without calling either button, so in that case
			// nothing is saved and the box stays checked.
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					CheckBox WithoutPay = (CheckBox) findViewById(R.id.WithoutPay);
					ContentValues cv = new ContentValues();
					cv.put("WithoutPay", WithoutPay.isChecked());
					SQLiteDatabase db = events.getWritableDatabase();
					db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
					dialog.dismiss();
				}
			});
			alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CheckBox WithoutPay = (CheckBox) findViewById(R.id.WithoutPay);
						WithoutPay.setChecked(false);
						ContentValues cv = new ContentValues();
						cv.put("WithoutPay", WithoutPay.isChecked());
						SQLiteDatabase db = events.getWritableDatabase();
						db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
						dialog.dismiss();
					}
				});
			alertDialog.create().show();
		} else {
			ContentValues cv = new ContentValues();
			cv.put("WithoutPay", false);
			events.getWritableDatabase().update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
		}
	}

	public void onChangeSelfDelivery(View v) {
		if (DocState > 1) return;
		
		CheckBox SelfDelivery = (CheckBox) findViewById(R.id.SelfDelivery);
		ContentValues cv = new ContentValues();
		cv.put("SelfDelivery", SelfDelivery.isChecked());
		// DocNumber is rebuilt from Id_Doc each time; when checked, an extra word is appended, so
		// Id_Doc 42 gives the number text ending in 42 plus that word.
		if (SelfDelivery.isChecked() == true) {
			cv.put("DocNumber", "Замовлення № " + Id_Doc.toString() + " самовивіз");
		}		
		else 
		{
			cv.put("DocNumber", "Замовлення № " + Id_Doc.toString());
		}
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
		
	}
	
	public void onChangeIgnoreDebt(View v) {
		if (DocState > 1) return;
		
		CheckBox IgnoreDebt = (CheckBox) findViewById(R.id.IgnoreDebt);
		ContentValues cv = new ContentValues();
		cv.put("IgnoreDebt", IgnoreDebt.isChecked());
		
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });

	}
	
	public void onChangeOperatorProcessing(View v) {
		if (DocState > 1) return;
		
		CheckBox OperatorProcessing = (CheckBox) findViewById(R.id.OperatorProcessing);
		ContentValues cv = new ContentValues();
		cv.put("OperatorProcessing", OperatorProcessing.isChecked());
		
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
	
	}
	
	/**
	 * Precondition: the ArrivalDate text must be in yyyy-MM-dd shape, at least ten characters,
	 * because the year, month and day are cut out at fixed positions and parsed; anything else
	 * throws. One is subtracted from the month because Calendar months start at 0.
	 */
	public void onDateChange(View v) {
		EditText ArrivalDate = (EditText) findViewById(R.id.ArrivalDateEditText);
		int year = Integer.parseInt(ArrivalDate.getText().toString().substring(0, 4));
		int month = Integer.parseInt(ArrivalDate.getText().toString().substring(5, 7)) - 1;
		int day = Integer.parseInt(ArrivalDate.getText().toString().substring(8, 10));
		
		dateAndTime.set(year, month, day);
		setDate(v);
	}
	
	public void setDate(View v) {
		// The picker opens at dateAndTime, so it starts at the stored arrival date when it is
		// reached through onDateChange, or at the date last picked or the creation time when
		// setDate is called directly.
		new DatePickerDialog(this, dateSetListener,	dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),	dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Writes the picked day to the field and to the ArrivalDate column in the same yyyy-MM-dd form
	 * that onDateChange parses back. monthOfYear is already zero-based, like Calendar.MONTH.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			EditText ArrivalDate = (EditText) findViewById(R.id.ArrivalDateEditText);
			ArrivalDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateAndTime.getTime()));
			
			SQLiteDatabase db = events.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateAndTime.getTime()));
			db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
		}
	};
	
	public void onChangeDeleted(View v) {
		if (DocState > 1) return;
		
		CheckBox Deleted = (CheckBox) findViewById(R.id.Deleted);

		ContentValues cv = new ContentValues();
		// Checking the box stores DocState 1 and clearing it stores 0; the DocState field used by
		// the early returns is not updated here.
		cv.put("DocState", Deleted.isChecked());
		SQLiteDatabase db = events.getWritableDatabase();
		db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No result is applied for a document in a state above 1, including the amount from the
		// Keys screen.
		if (DocState > 1) return;
		
		// Each branch requires RESULT_OK, so a cancelled picker, which may return null data,
		// changes nothing.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			ContentValues cv = new ContentValues();
			cv.put("PriceTypeID", data.getStringExtra("PriceID"));
			SQLiteDatabase db = events.getWritableDatabase();
			db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
			RefreshScreen();
		}
		
		if (requestCode == 2 && resultCode == RESULT_OK) {
			ContentValues cv = new ContentValues();
			cv.put("WarehouseID", data.getStringExtra("WarehouseID"));
			SQLiteDatabase db = events.getWritableDatabase();
			db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
			RefreshScreen();
		}
		
		// The text returned by Keys is stored and shown as it is, without parsing it as a number.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			ContentValues cv = new ContentValues();
			cv.put("SummaPay", data.getStringExtra("mytext"));
			SQLiteDatabase db = events.getWritableDatabase();
			db.update("Schet", cv, "_id=?", new String[] { Id_Doc.toString() });
			
			EditText SummaPay = (EditText) findViewById(R.id.SummaPay);
			SummaPay.setText(data.getStringExtra("mytext"));
		}
		
		if (requestCode == 4 && resultCode == RESULT_OK) {
			// SchetID comes back as a string; Integer.parseInt throws if it is missing or not a
			// number.
			Integer schetId = Integer.parseInt(data.getStringExtra("SchetID"));
			

			SQLiteDatabase db = events.getWritableDatabase();
			
			String selectQueryNewDoc = "select * from Schet_Nomenklatura where SchetID=" + Id_Doc + ";";
			Cursor curNewDoc = db.rawQuery(selectQueryNewDoc, null);
			// Items are copied only into an order that has none yet. Each source item becomes a
			// new row with SchetID set to this order, and template columns are not copied. If the
			// order already has items, a toast is shown instead and nothing changes.
			if (curNewDoc.getCount() == 0) {
				String selectQuery = "select * from Schet_Nomenklatura where SchetID=" + schetId + ";";
	    		Cursor curT = db.rawQuery(selectQuery, null);
	    		while (curT.moveToNext()){
		    			ContentValues cv = new ContentValues();
		    			cv.put("SchetID", Id_Doc);
		    			cv.put("NomenklaturaID", curT.getString(curT.getColumnIndexOrThrow("NomenklaturaID")));
		    			cv.put("NomenklaturaName", curT.getString(curT.getColumnIndexOrThrow("NomenklaturaName")));
		    			cv.put("Kolichestvo", curT.getString(curT.getColumnIndexOrThrow("Kolichestvo")));
		    			cv.put("Cena", curT.getString(curT.getColumnIndexOrThrow("Cena")));
		    			cv.put("Discount", curT.getString(curT.getColumnIndexOrThrow("Discount")));
		    			cv.put("VAT", curT.getString(curT.getColumnIndexOrThrow("VAT")));
		    			cv.put("KolichestvoUpr", curT.getString(curT.getColumnIndexOrThrow("KolichestvoUpr")));
		    			cv.put("CenaWithDiscount", curT.getString(curT.getColumnIndexOrThrow("CenaWithDiscount")));
		    			cv.put("Summa", curT.getString(curT.getColumnIndexOrThrow("Summa")));
		    			cv.put("SummaUpr", curT.getString(curT.getColumnIndexOrThrow("SummaUpr")));
		    			cv.put("SummaAll", curT.getString(curT.getColumnIndexOrThrow("SummaAll")));
		    			cv.put("SummaVatZero", curT.getString(curT.getColumnIndexOrThrow("SummaVatZero")));
		    			cv.put("Valid", curT.getString(curT.getColumnIndexOrThrow("Valid")));
		    			db.insertOrThrow("Schet_Nomenklatura", null, cv);
		    			AdditionalFunctions.SaveQuantity(db, Id_Doc.toString());
		    	}				
	    		curT.close();
			}
			else  {
				Toast toast = Toast.makeText(this, "Заповнення доступне тільки в новому документі!", Toast.LENGTH_LONG);
				toast.show();
			}
			curNewDoc.close();
		}
	}

}
