/*
 * Lists trade documents from the local SQLite database for one client or for all clients, filtered
 * by document type, date and state, and shows running totals under the list. onCreate reads the
 * launch extras and picks a layout. RefreshScreen then re-queries docsCursor whenever the date,
 * the all-dates check box or the resume state changes. The context menu, list clicks and
 * EditDocument all read the row that docsCursor was moved to just before. Each DocType opens its
 * own editor, and a type 9 document can be copied into a new return document. In select mode a
 * click hands the chosen document's id back to the caller instead of opening it.
 */
package com.norverio.mobiletradeng;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Documents extends ListActivity {
	/**
	 * Database helper from DataAdapter; used for writes in the menu actions and for reads in
	 * onActivityResult.
	 */
	private EventsData events;
	/**
	 * Result of the latest RefreshScreen query; the adapter, the context menu and EditDocument
	 * each move it to a row before reading columns, so every read must follow a move.
	 */
	Cursor docsCursor;
	/**
	 * Value of the DocType extra, bound as the Schet.DocType parameter in every query except the
	 * unsent-documents one.
	 */
	String DocTypeFilter;
	/**
	 * Client id from the Id_TT extra; only the per-client queries use it, and onActivityResult
	 * creates new orders for it.
	 */
	public String Id_TT;
	/**
	 * AllDocs drops the client filter, AllSales (set by the AllDates check box) drops the date
	 * filter, and UnSendedDocs overrides both, listing documents on the chosen date in state 0 or
	 * 3.
	 */
	public boolean AllDocs=false;
	public boolean AllSales=false;
	public boolean UnSendedDocs=false;
	private SQLiteDatabase dbSQL;
	/**
	 * When true, a list click returns the document id to the caller and closes the screen instead
	 * of opening the editor.
	 */
	private boolean SelectMode=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Подключение к БД
		events = DataAdapter.ConnectDataBase(this);
		dbSQL= events.getWritableDatabase();
		// The Const row ScreenType picks the layout: the value Планшет or no row at all gives
		// p_documents, any other value gives s_documents; RefreshScreen repeats the same check for
		// the row layout.
		Cursor setCursor = dbSQL.rawQuery("select * from Const where _id='ScreenType';", null);
		if (setCursor.getCount()==0) {
			setContentView(R.layout.p_documents);
		} else {
			setCursor.moveToFirst();
				if (setCursor.getString(setCursor.getColumnIndexOrThrow("Value")).equals("Планшет")) {
					setContentView(R.layout.p_documents);
				} else {
					setContentView(R.layout.s_documents);
				}
		}
		setCursor.close();
		EditText dtText = (EditText) findViewById(R.id.DateEditText);
		// Today's date as yyyy-MM-dd; the queries compare this exact text with
		// Schet.DocDateFilter.
		dtText.setText(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
		//Получение ID ТТ для фильтра
		Bundle extras = getIntent().getExtras();
		// The extras must be read before RefreshScreen, whose choice of query and parameters
		// depends on them; a missing boolean extra reads as false.
		Id_TT=extras.getString("Id_TT");
		AllDocs=extras.getBoolean("AllDocs");
		UnSendedDocs=extras.getBoolean("UnSendedDocs");
		SelectMode=extras.getBoolean("SelectMode");
		DocTypeFilter=extras.getString("DocType");
		//Обновляем список и контекстное меню
		RefreshScreen();
		// Registering the activity as the listener routes long presses on list rows to
		// onCreateContextMenu below.
		getListView().setOnCreateContextMenuListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries so that edits, deletions or new documents made in the screens opened from
		// here appear in the list and totals on return; on first start this runs right after the
		// query in onCreate.
		RefreshScreen();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu is built for the long-pressed row.
		docsCursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		Integer DocType = Integer.valueOf(docsCursor.getInt(docsCursor.getColumnIndexOrThrow("DocType")));
		// Type 9 documents get only "create return" (104) in place of "edit" (101) and "delete" (102);
		// "cancel" (103) is always added and does nothing.
		if (DocType==9){
			menu.add(0, 104, 0, "Створити повернення");
		} else {
			menu.add(0, 101, 0, "Змінити");
			menu.add(0, 102, 0, "Видалити");
		}
		menu.add(0, 103, 0, "Відміна");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The list may have been rebuilt while the menu was open, so the pressed row is found again.
	    docsCursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
	    switch (item.getItemId()) {
	        case 101:
	            EditDocument();
	            return true;
	        case 103:
	            return true;	            
	        case 102:
	        	// Only state 0 may be deleted, recognised by its SQL label '  Робочий' with two
	        	// leading spaces, so this string must match the CASE text exactly.
	        	if (docsCursor.getString(docsCursor.getColumnIndexOrThrow("DocState")).equals("  Робочий")){
		        	SQLiteDatabase dbSQL;
		            dbSQL = events.getWritableDatabase();
		            String[] whereArgs ={ docsCursor.getString(docsCursor.getColumnIndexOrThrow("_id"))};
		            // Deletes by the row's _id from Schet only, then rebuilds the list and totals.
		            dbSQL.delete("Schet", "_id=?" , whereArgs);
		            RefreshScreen();
	        	} else {
	        		Toast.makeText(this, "Документ закритий!!!",Toast.LENGTH_SHORT).show();
	        	}
	        	return true;
	    	case 104:
	    		// Number, date and id of the pressed sale, kept to fill the new return and to find
	    		// the lines to copy.
	    		String DocNumberPrmExit=docsCursor.getString(docsCursor.getColumnIndexOrThrow("DocNumber"));
	    		String DocDatePrmExit=docsCursor.getString(docsCursor.getColumnIndexOrThrow("DocDate"));
	    		Integer IdSchetPrm=docsCursor.getInt(docsCursor.getColumnIndexOrThrow("_id"));
				// NewReturn is given the sale's client id; only a true result goes on to fill and
				// open the new document, otherwise the item does nothing more.
				boolean LastCallStatus=DataAdapter.NewReturn(events, docsCursor.getString(docsCursor.getColumnIndexOrThrow("Id_TT")));
				if (LastCallStatus) {
			    	String[] whereArgs = new String[1];
			    	SQLiteDatabase dbSQL = events.getWritableDatabase();
			    	Cursor lastDoc;
			    	ContentValues newValues = new ContentValues();
					Cursor SaledCursor;
	
					// Получаем последний добавленный документ
					lastDoc = dbSQL.rawQuery("select _id from Schet ;", null);
					lastDoc.moveToLast();
					
					// Заполняем его атрибуты данными выбранного документа
					newValues.put("OrderNum", DocNumberPrmExit);
					newValues.put("ArrivalDate", DocDatePrmExit);					
					whereArgs[0] = lastDoc.getString(lastDoc.getColumnIndexOrThrow("_id"));
					dbSQL.update("Schet", newValues, "_id=?", whereArgs);
	
					// Делаем копию строк выбранного документа
					SaledCursor = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+IdSchetPrm+";", null);
					while (SaledCursor.moveToNext()) {
				    	newValues.clear();
						newValues.put("SchetID", lastDoc.getInt(lastDoc.getColumnIndexOrThrow("_id")));
						newValues.put("NomenklaturaID", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("NomenklaturaID")));
						newValues.put("NomenklaturaName", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("NomenklaturaName")));
						newValues.put("Kolichestvo", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("Kolichestvo")));
						newValues.put("Cena", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("Cena")));
						newValues.put("Discount", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("Discount")));
						newValues.put("VAT", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("VAT")));
						newValues.put("KolichestvoUpr", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("KolichestvoUpr")));
						newValues.put("CenaWithDiscount", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("CenaWithDiscount")));
						newValues.put("Summa", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("Summa")));
						newValues.put("SummaUpr", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("SummaUpr")));
						newValues.put("SummaAll", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("SummaAll")));
						newValues.put("SummaVatZero", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("SummaVatZero")));
						newValues.put("Valid", SaledCursor.getString(SaledCursor.getColumnIndexOrThrow("Valid")));
						dbSQL.insertOrThrow("Schet_Nomenklatura", null, newValues);
					}
					// Opens the return editor on the new id with the sale's client; both cursors
					// are closed only after the activity has been started.
					startActivity(new Intent(this, DocDataReturn.class).putExtra("Id_Doc", lastDoc.getInt(lastDoc.getColumnIndexOrThrow("_id"))).putExtra("id_TT", docsCursor.getString(docsCursor.getColumnIndexOrThrow("Id_TT"))));
					lastDoc.close();
					SaledCursor.close();
	
				}
	            return true;
        default:
            return super.onContextItemSelected(item);
    	}
	}
	
	/**
	 * Opens the editor matching the DocType of the row docsCursor points at: 1 and 9 DocData, 2
	 * DocDataStoreCheck, 3 DocDataPay, 4 DocDataReturn, 5 DocDataQuestionnaire, 7 DocDataDelivery;
	 * any other type opens nothing. Type 1 passes the address as TT_NAME, while the others pass
	 * the client id as id_TT.
	 */
	public void EditDocument() {
		Integer DocTypeKey = docsCursor.getInt(docsCursor.getColumnIndexOrThrow("DocType"));
		if (DocTypeKey == 1){
			
			Intent myIntent_EditDocData = new Intent(this, DocData.class);
			myIntent_EditDocData.putExtra("Id_Doc", docsCursor.getInt(docsCursor.getColumnIndexOrThrow("_id")));
			myIntent_EditDocData.putExtra("TT_NAME", docsCursor.getString(docsCursor.getColumnIndexOrThrow("Adress")));
			startActivity(myIntent_EditDocData);
		}
		if (DocTypeKey == 3){
			startActivity(new Intent(this, DocDataPay.class).putExtra("Id_Doc", docsCursor.getInt(docsCursor.getColumnIndexOrThrow("_id"))).putExtra("id_TT", docsCursor.getString(docsCursor.getColumnIndexOrThrow("Id_TT"))));
		}
		if (DocTypeKey == 7){
			startActivity(new Intent(this, DocDataDelivery.class).putExtra("Id_Doc", docsCursor.getInt(docsCursor.getColumnIndexOrThrow("_id"))).putExtra("id_TT", docsCursor.getString(docsCursor.getColumnIndexOrThrow("Id_TT"))));
		}
		if (DocTypeKey == 2){
			startActivity(new Intent(this, DocDataStoreCheck.class).putExtra("Id_Doc", docsCursor.getInt(docsCursor.getColumnIndexOrThrow("_id"))).putExtra("id_TT", docsCursor.getString(docsCursor.getColumnIndexOrThrow("Id_TT"))));
		}
		if (DocTypeKey == 4){
			startActivity(new Intent(this, DocDataReturn.class).putExtra("Id_Doc", docsCursor.getInt(docsCursor.getColumnIndexOrThrow("_id"))).putExtra("id_TT", docsCursor.getString(docsCursor.getColumnIndexOrThrow("Id_TT"))));
		}
		if (DocTypeKey == 9){
			startActivity(new Intent(this, DocData.class).putExtra("Id_Doc", docsCursor.getInt(docsCursor.getColumnIndexOrThrow("_id"))).putExtra("id_TT", docsCursor.getString(docsCursor.getColumnIndexOrThrow("Id_TT"))));
		}
		if (DocTypeKey == 5){	
			startActivity(new Intent(this, DocDataQuestionnaire.class).putExtra("Id_Doc", docsCursor.getInt(docsCursor.getColumnIndexOrThrow("_id"))).putExtra("id_TT", docsCursor.getString(docsCursor.getColumnIndexOrThrow("Id_TT"))));
		}
	}
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {

		//select document
		docsCursor.moveToPosition(position);

		// In select mode the row's _id goes back as the string extra SchetID with RESULT_OK and
		// the screen closes; the caller gets no other data.
		if (SelectMode) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("SchetID",docsCursor.getString(docsCursor.getColumnIndexOrThrow("_id")));
			setResult(RESULT_OK,returnIntent);
			finish();
		} else {			
			EditDocument();
		}
	}

	/**
	 * Date shown in the picker; onDateChange loads it from the text field and the dialog listener
	 * stores the picked date in it.
	 */
	private Calendar dateAndTime=Calendar.getInstance();
	
	/**
	 * Chooses one of five query pairs from UnSendedDocs, AllDocs and AllSales, sums the totals
	 * shown under the list, then binds docsCursor to a new adapter. docsCursor gets one row per
	 * document with SummaF (line sums plus payments, nulls as 0), SummaU, SaledCount and a text
	 * DocState; PaysCursor gets only payment documents (type 3) in the same scope, with their
	 * payments summed.
	 */
	public void RefreshScreen() {
		Cursor PaysCursor;
		
		EditText DateEditText = (EditText) findViewById(R.id.DateEditText);
		if (UnSendedDocs){
			
	    	// Unsent mode: the chosen date and state 0 or 3, for any client and type; the amount
	    	// filter keeps documents with a positive line sum, SummaUpr or payment, plus types 3
	    	// and 5.
	    	docsCursor = dbSQL.rawQuery("select Schet._id as _id, Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, SUM(CASE WHEN Schet_Nomenklatura.Summa IS null THEN  0  ELSE Schet_Nomenklatura.Summa END + CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END) AS SummaF, SUM(Schet_Nomenklatura.SummaUpr) as SummaU, Schet.KontragentID as Id_TT, SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount, CASE Schet.DocState          WHEN 0 THEN '  Робочий'          WHEN 1 THEN '  Відкладений'          WHEN 2 THEN '  Закритий'          WHEN 3 THEN '  Переданий'          ELSE 'Не известно' END AS DocState from Schet LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) LEFT JOIN Schet_Nomenklatura ON ((Schet_Nomenklatura.SchetID = Schet._id) AND ((Schet_Nomenklatura.TemplateStatus IS null) OR (Schet_Nomenklatura.TemplateStatus = '1') ) ) LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) where (Schet.DocDateFilter = ?) AND ((Schet.DocState =0) OR (Schet.DocState =3))  AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0) OR (CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END > 0) OR (Schet.DocType = 3) OR (Schet.DocType = 5))GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;", new String[] { DateEditText.getText().toString() });
	    	PaysCursor = dbSQL.rawQuery("select Schet._id as _id, Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, Schet.OperatorProcessing as OperatorProcessing, SUM(Schet_Pay.Summa) AS SummaF, Schet.KontragentID as Id_TT, CASE Schet.DocState          WHEN 0 THEN '  Робочий'          WHEN 1 THEN '  Відкладений'          WHEN 2 THEN '  Закритий'          WHEN 3 THEN '  Переданий'          ELSE 'Не відомо' END AS DocState from Schet LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) where (Schet.DocDateFilter = ?) AND ((Schet.DocState =0) OR (Schet.DocState =3))  AND ( (Schet.DocType = 3))GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;", new String[] { DateEditText.getText().toString() });
		} else {
			if (AllDocs){ 
				if (AllSales){
			    	// All clients, all dates, one type; the payment query here is limited by
			    	// neither date nor state.
			    	docsCursor = dbSQL.rawQuery("select Schet._id as _id, Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, SUM(CASE WHEN Schet_Nomenklatura.Summa IS null THEN  0  ELSE Schet_Nomenklatura.Summa END + CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END) AS SummaF, SUM(Schet_Nomenklatura.SummaUpr) as SummaU, Schet.KontragentID as Id_TT, SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount, CASE Schet.DocState          WHEN 0 THEN '  Робочий'          WHEN 1 THEN '  Відкладений'          WHEN 2 THEN '  Закритий'          WHEN 3 THEN '  Переданий'          ELSE 'Не известно' END AS DocState from Schet LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) LEFT JOIN Schet_Nomenklatura ON ((Schet_Nomenklatura.SchetID = Schet._id) AND ((Schet_Nomenklatura.TemplateStatus IS null) OR (Schet_Nomenklatura.TemplateStatus = '1') ) ) LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) where (Schet.DocType = ?)  AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0) OR (CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END > 0) OR (Schet.DocType = 3) OR (Schet.DocType = 5) OR (Schet.DocType = 7) OR (Schet.DocType = 9)  OR (Schet.DocType = 2))GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;", new String[] { String.valueOf(DocTypeFilter) });
			    	PaysCursor = dbSQL.rawQuery("select Schet._id as _id, Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, Schet.OperatorProcessing as OperatorProcessing, SUM(Schet_Pay.Summa) AS SummaF, Schet.KontragentID as Id_TT, CASE Schet.DocState          WHEN 0 THEN '  Робочий'          WHEN 1 THEN '  Відкладений'          WHEN 2 THEN '  Закритий'          WHEN 3 THEN '  Переданий'          ELSE 'Не відомо' END AS DocState from Schet LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) where  ((Schet.DocType = 3))GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;", null);
				} else {
			    	// All clients, one type, the chosen date; the amount filter also keeps types
			    	// 7, 9 and 2 even when they have no sums.
			    	docsCursor = dbSQL.rawQuery("select Schet._id as _id, Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, SUM(CASE WHEN Schet_Nomenklatura.Summa IS null THEN  0  ELSE Schet_Nomenklatura.Summa END + CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END) AS SummaF, SUM(Schet_Nomenklatura.SummaUpr) as SummaU, Schet.KontragentID as Id_TT, SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount, CASE Schet.DocState          WHEN 0 THEN '  Робочий'          WHEN 1 THEN '  Відкладений'          WHEN 2 THEN '  Закритий'          WHEN 3 THEN '  Переданий'          ELSE 'Не известно' END AS DocState from Schet LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) LEFT JOIN Schet_Nomenklatura ON ((Schet_Nomenklatura.SchetID = Schet._id) AND ((Schet_Nomenklatura.TemplateStatus IS null) OR (Schet_Nomenklatura.TemplateStatus = '1') ) ) LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) where (Schet.DocType = ?) AND (Schet.DocDateFilter = ?) AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0) OR (CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END > 0) OR (Schet.DocType = 3) OR (Schet.DocType = 5) OR (Schet.DocType = 7) OR (Schet.DocType = 9)  OR (Schet.DocType = 2))GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;", new String[] { String.valueOf(DocTypeFilter), DateEditText.getText().toString() });
			    	PaysCursor = dbSQL.rawQuery("select Schet._id as _id, Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, Schet.OperatorProcessing as OperatorProcessing, SUM(Schet_Pay.Summa) AS SummaF, Schet.KontragentID as Id_TT, CASE Schet.DocState          WHEN 0 THEN '  Робочий'          WHEN 1 THEN '  Відкладений'          WHEN 2 THEN '  Закритий'          WHEN 3 THEN '  Переданий'          ELSE 'Не відомо' END AS DocState from Schet LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) where  (Schet.DocDateFilter = ?) AND ((Schet.DocType = 3))GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;", new String[] { DateEditText.getText().toString() });
				}
			} else {
				if (AllSales ){
			    	// One client and type over all dates with no amount filter; the payment
			    	// query's where 1 == 0 returns no rows, so payment totals stay 0 in this mode.
			    	docsCursor = dbSQL.rawQuery("select Schet._id as _id, Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, SUM(CASE WHEN Schet_Nomenklatura.Summa IS null THEN  0  ELSE Schet_Nomenklatura.Summa END + CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END) AS SummaF, SUM(Schet_Nomenklatura.SummaUpr) as SummaU, Schet.KontragentID as Id_TT, SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount, CASE Schet.DocState          WHEN 0 THEN '  Робочий'          WHEN 1 THEN '  Відкладений'          WHEN 2 THEN '  Закритий'          WHEN 3 THEN '  Переданий'          ELSE 'Не известно' END AS DocState from Schet LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) LEFT JOIN Schet_Nomenklatura ON ((Schet_Nomenklatura.SchetID = Schet._id) AND ((Schet_Nomenklatura.TemplateStatus IS null) OR (Schet_Nomenklatura.TemplateStatus = '1') ) ) LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) where ( (Schet.KontragentID=?) AND (Schet.DocType = ?) ) GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;", new String[] { String.valueOf(Id_TT), String.valueOf(DocTypeFilter) });
			    	PaysCursor = dbSQL.rawQuery("select Schet._id as _id, Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, Schet.OperatorProcessing as OperatorProcessing, SUM(Schet_Pay.Summa) AS SummaF, Schet.KontragentID as Id_TT, CASE Schet.DocState          WHEN 0 THEN '  Робочий'          WHEN 1 THEN '  Відкладений'          WHEN 2 THEN '  Закритий'          WHEN 3 THEN '  Переданий'          ELSE 'Не відомо' END AS DocState from Schet LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) where ( 1 == 0 )GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;", null);
				} else {
					// Запрс данных
			    	docsCursor = dbSQL.rawQuery("select Schet._id as _id, Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, SUM(CASE WHEN Schet_Nomenklatura.Summa IS null THEN  0  ELSE Schet_Nomenklatura.Summa END + CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END) AS SummaF, SUM(Schet_Nomenklatura.SummaUpr) as SummaU, Schet.KontragentID as Id_TT, SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount, CASE Schet.DocState          WHEN 0 THEN '  Робочий'          WHEN 1 THEN '  Відкладений'          WHEN 2 THEN '  Закритий'          WHEN 3 THEN '  Переданий'          ELSE 'Не известно' END AS DocState from Schet LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) LEFT JOIN Schet_Nomenklatura ON ((Schet_Nomenklatura.SchetID = Schet._id) AND ((Schet_Nomenklatura.TemplateStatus IS null) OR (Schet_Nomenklatura.TemplateStatus = '1') ) ) LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) where (Schet.KontragentID=?) AND (Schet.DocType = ?)  AND (Schet.DocDateFilter = ?) AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0) OR (CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END > 0) OR (Schet.DocType = 5) OR (Schet.DocType = 3)  OR (Schet.DocType = 7)  OR (Schet.DocType = 2))GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;", new String[] { String.valueOf(Id_TT), String.valueOf(DocTypeFilter), DateEditText.getText().toString() });
			    	// Default mode (one client, one type, the chosen date) keeps type 9 only when
			    	// it has sums, unlike the all-clients query; its payments are the client's
			    	// type 3 documents on that date.
			    	PaysCursor = dbSQL.rawQuery("select Schet._id as _id, Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, Schet.OperatorProcessing as OperatorProcessing, SUM(Schet_Pay.Summa) AS SummaF, Schet.KontragentID as Id_TT, CASE Schet.DocState          WHEN 0 THEN '  Робочий'          WHEN 1 THEN '  Відкладений'          WHEN 2 THEN '  Закритий'          WHEN 3 THEN '  Переданий'          ELSE 'Не відомо' END AS DocState from Schet LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) where (Schet.KontragentID=?) AND (Schet.DocDateFilter = ?) AND ((Schet.DocType = 3))GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;", new String[] { String.valueOf(Id_TT), DateEditText.getText().toString() });
				}	
			}
		}
		//Обработка полученного 
		startManagingCursor(docsCursor);
		// Totals skip returns (type 4) and type 9; every other row adds SummaF plus SummaU to
		// SumAll, its SaledCount to SaledCount, and 1 to DocsCount. Example: SummaF 120.5 with
		// SummaU 30 adds 150.5.
		float SumAll, SumAllWithOutDisc;
		SumAll=0;
		SumAllWithOutDisc=0;
		float SumPay ;
		float SumDeliveryPay;
		SumPay=0;
		SumDeliveryPay=0;
		float SaledCount=0;
		int DocsCount=0;
		while (docsCursor.moveToNext()) {
			// An exception ends work on that row only and keeps the additions already made: a null
			// SummaU (parseFloat(null) throws) leaves SummaF in SumAll but skips SaledCount and
			// DocsCount.
			try{
				if (docsCursor.getInt(docsCursor.getColumnIndexOrThrow("DocType"))!=4){
					if (docsCursor.getInt(docsCursor.getColumnIndexOrThrow("DocType"))!=9){
						SumAll=SumAll+Float.parseFloat(docsCursor.getString(docsCursor.getColumnIndexOrThrow("SummaF")));
						SumAll=SumAll+Float.parseFloat(docsCursor.getString(docsCursor.getColumnIndexOrThrow("SummaU")));
						SaledCount = SaledCount + Float.parseFloat(docsCursor.getString(docsCursor.getColumnIndexOrThrow("SaledCount")));
						DocsCount=DocsCount+1;
						if (docsCursor.getInt(docsCursor.getColumnIndexOrThrow("SelfDelivery"))==1){
							SumAllWithOutDisc=SumAllWithOutDisc+Float.parseFloat(docsCursor.getString(docsCursor.getColumnIndexOrThrow("SummaF")))+Float.parseFloat(docsCursor.getString(docsCursor.getColumnIndexOrThrow("SummaU")));
						}
					}
				}
			} catch(Exception ex){}		
		}
		while (PaysCursor.moveToNext()) {
			try{
				// Each payment document adds its SummaF to SumPay; those with OperatorProcessing 1
				// also add it to SumDeliveryPay.
				SumPay=SumPay+PaysCursor.getFloat(PaysCursor.getColumnIndexOrThrow("SummaF"));
				if(PaysCursor.getInt(PaysCursor.getColumnIndexOrThrow("OperatorProcessing"))==1){
					SumDeliveryPay=SumDeliveryPay+Float.parseFloat(PaysCursor.getString(PaysCursor.getColumnIndexOrThrow("SummaF")));
				}
			} catch(Exception ex){SumPay=SumPay+0;}		
		}

		
		EditText TotalLineText = (EditText) findViewById(R.id.TotalLine);
		DecimalFormat df=new DecimalFormat();
		df.applyPattern("0.00");
		// SumAll uses the 0.00 pattern, while SumPay and SaledCount print as plain float text,
		// e.g. 250.0.
		TotalLineText.setText("Сума = "+df.format(SumAll)+". Оплат = "+String.valueOf(SumPay)+". Замовлень = "+String.valueOf(DocsCount)+". К-ть = "+String.valueOf(SaledCount));
		EditText TextViewForPayment = (EditText) findViewById(R.id.TotalLine2);
		// Shows delivery payments and, in brackets, the rest: SumPay 250 with SumDeliveryPay 100
		// reads 100.00 (150.00 ).
		TextViewForPayment.setText("Оплати на доставку = "+df.format(SumDeliveryPay)+" ("+df.format(SumPay-SumDeliveryPay)+" )");
        // Указываем какие колонки нужно опрашивать
		docsCursor.moveToFirst();
		// Same ScreenType check as in onCreate, so the row layout matches the screen layout; both
		// branches map SummaU, SummaF, DocNumber, Adress, DocDate and DocState to text2, text3,
		// text1, text4, text5 and text6.
		Cursor SetCursor = dbSQL.rawQuery("select * from Const where _id='ScreenType';", null);
		if (SetCursor.getCount()==0) {
		    SimpleCursorAdapter NewListAdapter = new SimpleCursorAdapter(this,R.layout.p_documents_row, docsCursor, new String[] { "SummaU","SummaF","DocNumber","Adress","DocDate","DocState" }, new int[] { R.id.text2, R.id.text3,R.id.text1 ,R.id.text4 ,R.id.text5 ,R.id.text6 });
		    setListAdapter(NewListAdapter);
		} else {
			SetCursor.moveToFirst();
				if (SetCursor.getString(SetCursor.getColumnIndexOrThrow("Value")).equals("Планшет")) {
				    SimpleCursorAdapter NewListAdapter = new SimpleCursorAdapter(this,R.layout.p_documents_row, docsCursor, new String[] { "SummaU","SummaF","DocNumber","Adress","DocDate","DocState" }, new int[] { R.id.text2, R.id.text3,R.id.text1 ,R.id.text4 ,R.id.text5 ,R.id.text6 });					
				    setListAdapter(NewListAdapter);
				} else {
				    SimpleCursorAdapter NewListAdapter = new SimpleCursorAdapter(this,R.layout.s_documents_row, docsCursor, new String[] { "SummaU","SummaF","DocNumber","Adress","DocDate","DocState" }, new int[] { R.id.text2, R.id.text3,R.id.text1 ,R.id.text4 ,R.id.text5 ,R.id.text6 });					
				    setListAdapter(NewListAdapter);
				}
		}
		// PaysCursor is needed only for the totals and is closed here; docsCursor stays open for
		// the adapter and is managed by the activity.
		PaysCursor.close();
		SetCursor.close();
		}
	
	/**
	 * Click handler named in the layout; finishing without setResult returns to the caller with no
	 * result.
	 */
	public void onClose(View v){
		finish();
	}

	/**
	 * Check box handler: checked switches to the all-dates queries, unchecked goes back to the
	 * date in the field, then the list is rebuilt.
	 */
	public void onChangeAllDates(View v){
		CheckBox AllDatesCheckBox = (CheckBox) findViewById(R.id.AllDates);
		AllSales=AllDatesCheckBox.isChecked();
		RefreshScreen();
	}
	

	/**
	 * Reads the field as yyyy-MM-dd by fixed positions (year 0-4, month 5-7, day 8-10); month 03
	 * becomes 2 because Calendar months start at 0. Text in any other shape throws from substring
	 * or parseInt.
	 */
	public void onDateChange(View v){
		EditText docDate = (EditText) findViewById(R.id.DateEditText);
		dateAndTime.set(Integer.parseInt(docDate.getText().toString().substring(0, 4)), Integer.parseInt(docDate.getText().toString().substring(5, 7))-1, Integer.parseInt(docDate.getText().toString().substring(8, 10)));
		setDate(v);
	}
	
    public void setDate(View v) {
    	// When this activity is embedded in a parent activity, the dialog is built on the parent's
    	// context.
    	if(getParent()==null){
    		new DatePickerDialog(this, dateSetListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
    	} else {
    		new DatePickerDialog(getParent(), dateSetListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
    	}
    }

	/**
	 * Writes the picked date back as yyyy-MM-dd, the format the queries compare against, and
	 * refreshes the list for that date.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	            dateAndTime.set(Calendar.YEAR, year);
	            dateAndTime.set(Calendar.MONTH, monthOfYear);
	            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	            EditText docDate = (EditText) findViewById(R.id.DateEditText);
	            docDate.setText(df.format(dateAndTime.getTime()));
	            RefreshScreen();				
				}
	};
	
		// Проверка пароля и создание нового заказа
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
		        Intent data) {
			// Handles request code 4: the returned text is compared with the password
			// FileTransfer.GetPasswordForZakaz gives for the user id, and only a match creates a
			// new order for Id_TT.
			if (requestCode==4) {
			    if (resultCode==RESULT_OK) {
			    	String returnString = data.getStringExtra("mytext");
			        SQLiteDatabase db= events.getReadableDatabase();
			        // запрос кода пользователя
					Cursor SetCursor = db.rawQuery("select * from Const where _id='UserID';", null);
					int IntUserID;
			    	// Without a UserID row in Const, the user id defaults to 1.
			    	if (SetCursor.getCount()==0) {
			    		IntUserID=1;
			    	} else {
			    		SetCursor.moveToFirst();
			    		IntUserID=Integer.parseInt(SetCursor.getString(SetCursor.getColumnIndexOrThrow("Value")));
			    	}
			    	String ActionPass = FileTransfer.GetPasswordForZakaz(IntUserID);
	    		
					if (returnString.equals(ActionPass)) {
		    			// After NewOrder, the last row of the select of all Schet ids is taken as
		    			// the new order and opened in DocData.
		    			DataAdapter.NewOrder(events,Id_TT,true);
                      	// Получаем id записанного документа
                      	Cursor lastDoc;
					    lastDoc = db.rawQuery("select _id from Schet ;", null);
						lastDoc.moveToLast();
					    startActivity(new Intent(this, DocData.class).putExtra("Id_Doc", lastDoc.getInt(lastDoc.getColumnIndexOrThrow("_id"))));
						lastDoc.close();
					} else {
						// pass is wrong
						Toast.makeText(this, "Спочатку відправте замовлення в офіс!!!",Toast.LENGTH_SHORT).show();
					}
					// The list is rebuilt whether or not the password matched.
					RefreshScreen();
			    	SetCursor.close();
			    }	
			}	
		}
}
