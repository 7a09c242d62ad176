/*
 * Shows the products that can go on one document (the Schet row whose id arrives as the Id_Doc
 * extra) as a list, and writes the quantities the user picks into Schet_Nomenklatura. onCreate
 * picks a layout and starts in the Focus view. RefreshScreen builds one of three SQL queries from
 * Const settings and the document's price type, warehouse and counterparty, and binds the result
 * cursor Cursor1 to the list. A tap copies the row from Cursor1 into fields and opens the
 * Keys_amount or Keys dialogs; onActivityResult stores their answers and calls AddProducts, which
 * inserts or updates the document line. The fields are shared state across these steps, so the
 * values set on a tap are the ones AddProducts later writes.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Nomenklatura extends ListActivity {
	/**
	 * Selects the query branch in RefreshScreen: "Filter" searches names by the edit text, "Focus"
	 * shows focus items, "" shows all items, and any other value is used as a RoditelID so only
	 * that group's direct children are listed.
	 */
	public String ProductGroupID = "";
	/**
	 * When non-empty, AddProducts looks up the discount by this value instead of walking the
	 * item's parent chain; AddProducts treats null as empty.
	 */
	public String PriceGroup = "";
	/**
	 * Sent to the group picker and replaced by the RoditelID it returns with request code 5;
	 * starts at "0".
	 */
	public String RoditelID = "0";
	public String NomenklaturaID;
	public String NomenklaturaName;
	public String NomenklaturaVAT;
	public String PriceID;
	public String WarehouseID ;
	public String KontragentID ;
	private Cursor Cursor1;
	/**
	 * Price written as Cena by AddProducts. It comes from the tapped row, is overwritten by the
	 * price dialog (request 3), and is set to 1 for scanned codes.
	 */
	public float PriceValue;
	/**
	 * Quantities for the two quantity columns of the document line. Both are reset to 0 before
	 * each tap, and AddProducts writes no new line when their sum is 0.
	 */
	public float Kolichestvo;
	public float KolichestvoUpr;
	public Integer Id_Doc;
	/**
	 * Read from the document row. CountF == 1 asks for Kolichestvo first; CountU == 1 with CountF
	 * == 0 asks only for KolichestvoUpr.
	 */
	public Integer CountF;
	public Integer CountU;
	public Integer DocType;
	public Intent NomenklaturaGroupsIntent;
	/**
	 * Flips on each Enter that finds a code; the amount dialog opens only when the flag was
	 * already true, so two such Enter events in a row open it once.
	 */
	public boolean InEditorAction = false;
	/**
	 * Set while the context menu is built so the next onListItemClick only clears it and returns
	 * instead of opening dialogs.
	 */
	public boolean InContex = false;
	public boolean OperatorProcessing = false;
	/**
	 * Stored as "1" or "0" in the Valid column of new lines; it reflects whether the row had stock
	 * when it was read.
	 */
	public boolean Valid = true;
	/**
	 * Tells AddProducts to update the existing line instead of inserting one. It is set when the
	 * row already has a quantity, and AddProducts clears it when no line exists for the item.
	 */
	boolean UpDate;
	Integer CurPos;
	SQLiteDatabase dbSQL_R;
	private EventsData events;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The readable database opened here is kept in dbSQL_R and used by every later read in
		// this activity; AddProducts opens a writable one for its writes.
		events = DataAdapter.ConnectDataBase(this);
		dbSQL_R   = events.getReadableDatabase();
		String query = "select * from Const where _id='ScreenType';";
		Cursor Cursor2 = dbSQL_R.rawQuery(query, null);
		// ScreenType decides the layout: a missing row or the value "Планшет" gives
		// p_nomenklatura, any other value gives nomenklatura. RefreshScreen repeats the same rule
		// for the row layout.
		if (Cursor2.getCount() == 0)
		{
			setContentView(R.layout.p_nomenklatura);
		}
		else {
		    Cursor2.moveToFirst();
		    if (Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value")).equals("Планшет"))
		    {
				setContentView(R.layout.p_nomenklatura);
		    }
		    else
		    {
				setContentView(R.layout.nomenklatura);
		    }
		}
		
	    Bundle Extras = getIntent().getExtras();
	    // Every later step reads the Schet row with this id, so the document row must exist before
	    // the screen opens.
	    Id_Doc = Extras.getInt("Id_Doc");	    
	    // The screen opens in the Focus view; RefreshScreen runs here, before the group-picker
	    // intent and the context menu listener are set up.
	    ProductGroupID="Focus";
	    ((EditText) Nomenklatura.this.findViewById(R.id.ProductGroupsEditText)).setText("Фокусні товари");
	    RefreshScreen();
		NomenklaturaGroupsIntent = new Intent(this, NomenklaturaGroups.class);
        // Makes a long press on a list row call onCreateContextMenu.
        getListView().setOnCreateContextMenuListener(this);
		Cursor2.close();
	}

    /**
     * Builds a four-item menu with ids 101 to 104, handled in onContextItemSelected, and sets
     * InContex so the click that follows the long press is ignored once.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){

    	
    	menu.setHeaderTitle("Додатково");
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.add(0, 101, 0, "Додатково");
    	menu.add(0, 102, 0,"Історія замовлень");
    	menu.add(0, 103, 0,"Все по одному");
    	menu.add(0, 104, 0,"Відміна");
    	InContex = true;
    }
    
    
    /**
     * Adds one unit of the item at Cursor1's current position without any dialog. It copies the
     * row into the shared fields, raises the stored quantity by 1 (or sets it to 1) in the column
     * the document's CountF/CountU flags choose, and calls AddProducts. For example, a row with
     * Kolichestvo "3" and CountF == 1 gives Kolichestvo 4 and UpDate true, so the existing line is
     * updated instead of a new one being inserted.
     */
    public void AddProductOneItem()
    {
    	NomenklaturaID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
		NomenklaturaName = Cursor1.getString(Cursor1.getColumnIndexOrThrow("Name"));
		// Prices may carry a decimal comma; replacing it lets parseFloat read "12,50" as 12.5.
		PriceValue = Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceValue")).replaceAll(",", "."));
		PriceGroup = Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceGroup"));
		NomenklaturaVAT = Cursor1.getString(Cursor1.getColumnIndexOrThrow("VAT"));
		// Valid is true only for stock above 0; "0.00" or "-1" give false.
		Valid =  (Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Ostatok"))) > 0);

	    String query = "select * from Schet where _id=" + Id_Doc.toString() + ";";
	    Cursor Cursor4 = dbSQL_R.rawQuery(query, null);
	    Cursor4.moveToFirst();
	    
		CountF = Cursor4.getInt(Cursor4.getColumnIndexOrThrow("CountF"));
		CountU = Cursor4.getInt(Cursor4.getColumnIndexOrThrow("CountU"));
		DocType = Cursor4.getInt(Cursor4.getColumnIndexOrThrow("DocType"));
		query = "select * from Schet where _id=" + Id_Doc.toString() + ";";
		Cursor Cursor5 = dbSQL_R.rawQuery(query, null);
		Cursor5.moveToFirst();
		
		OperatorProcessing = Cursor5.getInt(Cursor5.getColumnIndexOrThrow("OperatorProcessing")) == 1;
		
		Kolichestvo = 0;
		KolichestvoUpr = 0;
		UpDate = false;
		
		// At most one branch runs: CountF == 1 takes precedence over CountU, and with both flags
		// at 0 nothing is added.
		if (CountF == 1) 
		{
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo")) == null)
			{
				Kolichestvo = 1;
			}
			else
			{
				Kolichestvo = Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo"))) + 1;
				UpDate = true;
			}
			
			AddProducts();
		};
		if ((CountU == 1) && (CountF == 0)) 
		{
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr")) == null)
			{
				KolichestvoUpr = 1;
			}
			else
			{
				KolichestvoUpr = Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"))) + 1;
				UpDate = true;
			}
			
			AddProducts();
		};
		

		Cursor4.close();
		Cursor5.close();
    }
    
	/**
	 * Id 101 shows the barcode and full name in a long toast at the top, 102 opens OrderHistory
	 * for the item and the document's counterparty, 103 adds one unit of every listed item, and
	 * 104 only closes the menu.
	 */
	public boolean onContextItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case 101:
	    		Toast toast=Toast.makeText(getApplicationContext(), 
	    				Cursor1.getString(Cursor1.getColumnIndexOrThrow("ShtrihCod")) + "\n" + Cursor1.getString(Cursor1.getColumnIndexOrThrow("FullName")),
   				Toast.LENGTH_LONG);
	    		toast.setGravity(Gravity.TOP, 0, 0);
	    		toast.show();
	            return true;
	            
	        case 102:
				Intent OrderHistory;
				OrderHistory = new Intent(this, OrderHistory.class);
				OrderHistory.putExtra("Id_Nomeklatura", Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")));
				OrderHistory.putExtra("Id_TT",KontragentID);
				startActivity(OrderHistory);
	        	return true;
	        case 103:
	        	// Walks the whole result from the first row, so item 103 adds one unit of every
	        	// item in the current list (search, focus or group), then reloads the list so the
	        	// new quantities show.
	        	Cursor1.moveToFirst();
	        	AddProductOneItem();
	        	while (Cursor1.moveToNext())
	        	{
	        		AddProductOneItem();
	        	};
	        	RefreshScreen();
	            return true;
	        case 104:
	            return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
    
	/**
	 * Rebuilds the list. It reads the Const flags and the document's price type, warehouse and
	 * counterparty into fields, then builds one query chosen by ProductGroupID. The new cursor
	 * replaces Cursor1 and is bound to the list, so later taps and menu actions read the rows
	 * selected here. If the price type has no Project_PriceType row, only a red warning is shown
	 * and the list is left as it was.
	 */
	public void RefreshScreen()
	{	
		String StocksWithoutSales = "";
	    String query = "select * from Const where _id='OrderNomenklaturaByCode';";
	    Cursor Cursor2 = dbSQL_R.rawQuery(query, null);
	    Boolean OrderByCode = false;
	    
	    if (Cursor2.getCount() != 0)
	    {
			Cursor2.moveToFirst();
			// Only the exact string "true" turns on ordering by OrderByID; otherwise rows are
			// ordered by name.
			OrderByCode = (Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value")).equals("true"));
	    }
	    
	    query = "select * from Schet where _id=" + Id_Doc.toString() + ";";
	    Cursor Cursor4 = dbSQL_R.rawQuery(query, null);
	    Cursor4.moveToFirst();
	    PriceID = Cursor4.getString(Cursor4.getColumnIndexOrThrow("PriceTypeID"));
		DocType = Cursor4.getInt(Cursor4.getColumnIndexOrThrow("DocType"));		
	    query = "select * from Const where _id='StocksWithoutSales';";
	    Cursor2 = dbSQL_R.rawQuery(query, null);
	    if (Cursor2.getCount() != 0)
	    {
		    Cursor2.moveToFirst();
		    StocksWithoutSales = Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value"));
	    }
	    WarehouseID = Cursor4.getString(Cursor4.getColumnIndexOrThrow("WarehouseID"));
	    KontragentID = Cursor4.getString(Cursor4.getColumnIndexOrThrow("KontragentID"));
	    // This can only raise OperatorProcessing; a document value of 0 leaves an earlier true in
	    // place.
	    if (Cursor4.getInt(Cursor4.getColumnIndexOrThrow("OperatorProcessing")) == 1)
	    {
	    	OperatorProcessing = true;
	    }
	    
	    query = "select * from Project_PriceType where _id=?;";
	    // String.valueOf turns a null PriceTypeID into the text "null", so the query still gets a
	    // bound argument.
	    Cursor Cursor3 = dbSQL_R.rawQuery(query, new String[]{String.valueOf(PriceID)});
	    
	    if (Cursor3.getCount() == 0)
	    {
	    	((EditText) findViewById(R.id.ProductGroupsEditText)).setText("Не вибрана категорія цін!!!");
	    	((EditText) findViewById(R.id.ProductGroupsEditText)).setTextColor(Color.RED);
	    }
	    else
	    {
		    // In Filter mode the typed text is kept, because it is read back as the search pattern
		    // below. A chosen group keeps the name its picker set; only Focus gets its label.
		    if (!ProductGroupID.equals("Filter") )
		    {
		    	if (ProductGroupID.equals("Focus")) ((EditText) findViewById(R.id.ProductGroupsEditText)).setText("Фокусні товари");
		    	((EditText) findViewById(R.id.ProductGroupsEditText)).setTextColor(Color.WHITE);
		    }

			String SearchEnabled = "";
		    query = "select * from Const where _id='CheckMode';";
		    Cursor2 = dbSQL_R.rawQuery(query, null);
		    if (Cursor2.getCount() != 0)
		    {
				Cursor2.moveToFirst();
				
				// In CheckMode the screen works as a code scanner. The group is cleared so the
				// list shows all items, the edit text takes focus, and Enter looks up a barcode or
				// id. SearchEnabled stays empty, so the SaledBefore column carries no marker.
				if (Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value")).equals("true"))
				{

				    ProductGroupID = "";
					((EditText) Nomenklatura.this.findViewById(R.id.ProductGroupsEditText)).requestFocus();
					((EditText) Nomenklatura.this.findViewById(R.id.ProductGroupsEditText)).setText("");
					((EditText) Nomenklatura.this.findViewById(R.id.ProductGroupsEditText)).setMaxLines(1);
					((EditText) Nomenklatura.this.findViewById(R.id.ProductGroupsEditText)).setOnEditorActionListener(new TextView.OnEditorActionListener() 
					{
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
						{
							boolean handled = false;
							// Only a key event with the Enter code is handled; editor actions that
							// arrive with a null event fall through and return false.
							if ((event != null)&&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
							{
								
								// Matches the typed text against both ShtrihCod and _id for
								// non-folder items. It joins price and stock for the current price
								// type and warehouse, rounds Ostatok to 2 places, and takes the
								// current quantities from this document's line.
								String query = "select Nomenklatura.EtoPapka as EtoPapka,  Nomenklatura.Name as Name, Nomenklatura._id as _id, Nomenklatura.EdIzm as EdIzm,"
										+ " Nomenklatura.Fasovka as Fasovka, Nomenklatura.FasovkaFixed as FasovkaFixed, Nomenklatura.PriceGroup as PriceGroup,"
										+ " Nomenklatura.VAT as VAT,"
										+ " CASE WHEN Stocks.Stock IS null THEN  round(Nomenklatura.Ostatok , 2) ELSE round(Stocks.Stock , 2) END as Ostatok,"
										+ " 0 as SaledBefore,"
										+ " Nomenklatura.ShtrihCod as ShtrihCod, Nomenklatura.FullName as FullName, Prices.PriceValue as PriceValue,"
										+ " Schet_Nomenklatura.Kolichestvo as Kolichestvo, Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr, '' as FocusInfo"
										+ " from Nomenklatura LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID) "
										+ " LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = ?)) "
										+ " LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = ?)) "
										+ " LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID)"
										+ " AND (SchetID=" + Id_Doc.toString() + ") "
										+ " where (Nomenklatura.EtoPapka = 'false') AND ((Nomenklatura.ShtrihCod = ?) OR (Nomenklatura._id = ?)) ";
								String Code = v.getText().toString();
								Cursor Cursor2 = dbSQL_R.rawQuery(query, new String[]{String.valueOf(PriceID), String.valueOf(WarehouseID), Code, Code});
								
								if (Cursor2.getCount() != 0)
								{	
									Cursor2.moveToFirst();
									NomenklaturaID = Cursor2.getString(Cursor1.getColumnIndexOrThrow("_id"));
									NomenklaturaName = Cursor2.getString(Cursor1.getColumnIndexOrThrow("Name"));
									// A scanned item is priced at 1, not from Prices.
									PriceValue = 1;
									PriceGroup = Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceGroup"));
									NomenklaturaVAT = Cursor2.getString(Cursor2.getColumnIndexOrThrow("VAT"));
									Valid =  (Float.parseFloat(Cursor2.getString(Cursor2.getColumnIndexOrThrow("Ostatok"))) > 0);
									
									Intent Keys_amount;
									Keys_amount = new Intent(getParent(), Keys_amount.class);
									
									// Only KolichestvoUpr is offered as the old value. If the line
									// already has it, UpDate makes the result (request 2) update
									// the line; otherwise a new line is inserted.
									if (Cursor2.getString(Cursor2.getColumnIndexOrThrow("KolichestvoUpr")) == null)
									{
										Keys_amount.putExtra("old_value", "");
										UpDate = false;
									}
									else
									{
										Keys_amount.putExtra("old_value", Cursor2.getString(Cursor2.getColumnIndexOrThrow("KolichestvoUpr")));
										UpDate = true;
									}
									
									Keys_amount.putExtra("Ostatok", Cursor2.getString(Cursor2.getColumnIndexOrThrow("Ostatok")));
									Keys_amount.putExtra("Fasovka", Cursor2.getString(Cursor2.getColumnIndexOrThrow("Fasovka")));
									Keys_amount.putExtra("Descr", "К-во на чек");
									Keys_amount.putExtra("AddInfo", NomenklaturaName + "  Залишок:" + Cursor2.getString(Cursor2.getColumnIndexOrThrow("Ostatok")));
									if (InEditorAction)
									{
										InEditorAction = false;
										startActivityForResult(Keys_amount, 2);
									}
									else
									{
										InEditorAction = true;
									}
								}
								else
								{
									Toast.makeText(getApplicationContext(), "Немає ШК: "+v.getText(), Toast.LENGTH_SHORT).show();
								}
								
								((EditText) Nomenklatura.this.findViewById(R.id.ProductGroupsEditText)).requestFocus();
								Cursor2.close();
								handled = true;
							}
							return handled;
						}
					});
					SearchEnabled= "";
				}
				else
				{
					SearchEnabled= "Активний";
				}
		    }
		    else
		    {
		    	SearchEnabled= "Активний";
		    }
		
		    // The trade point row for the counterparty supplies FocusInfoID for the Focus and
		    // group queries.
		    query = "select * from TorgTochkiKontragenta where _id=?;";
		    
		    Cursor Cursor5 = dbSQL_R.rawQuery(query, new String[]{String.valueOf(KontragentID)});		    
		    Cursor5.moveToFirst();

		    
		    // Per-item quantity already committed in other documents that are not in DocState 2
		    // and not operator-processed. DocType 1 adds both quantity columns, DocType 4
		    // subtracts them, and other types count 0. For example, 5 in a type 1 document and 2
		    // in a type 4 document give 3.
		    String SaledBeforeQuery = 
		    		" select 0 as _id, Schet_Nomenklatura.NomenklaturaID as NomenklaturaID," +
		    		" SUM( CASE WHEN Schet.DocType = 1 THEN Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr" +
		    		" ELSE CASE WHEN Schet.DocType = 4 THEN -Schet_Nomenklatura.Kolichestvo - Schet_Nomenklatura.KolichestvoUpr ELSE 0 END  END  ) as SaledCount" +
		    		" from Schet_Nomenklatura LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) " + 
		    		" where (Schet.DocState <> 2)  and Schet.OperatorProcessing = 0 and Schet._id<>" + Id_Doc.toString() + " GROUP BY  NomenklaturaID ";


		    String SaledBeforeHistoryDay = "";
		    Cursor2.close();
		    query = "select * from Const where _id='ActiveDate';";
		    Cursor2 = dbSQL_R.rawQuery(query, null);
		    
		    if (Cursor2.getCount() == 0)
		    {
		    	// Without an ActiveDate constant, today's date in the same yyyy-MM-dd shape is
		    	// used.
		    	SaledBeforeHistoryDay = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		    }
		    else
		    {
		    	Cursor2.moveToFirst();
		    	SaledBeforeHistoryDay =  Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value"));					    	
		    }

		    // Keeps characters 0-3, 5-6 and 8-9, turning yyyy-MM-dd into yyyyMMdd so it compares
		    // as text with DocDate cut the same way in SaledBeforeHistoryQuery; the value needs at
		    // least 10 characters.
		    SaledBeforeHistoryDay = SaledBeforeHistoryDay.substring(0, 4) + SaledBeforeHistoryDay.substring(5, 7) + SaledBeforeHistoryDay.substring(8, 10);
		    
		    // Per-item quantities this counterparty took in other documents dated from the active
		    // day up to the fixed upper bound. When an item has such a row, the SearchEnabled text
		    // is shown in SaledBefore.
		    String SaledBeforeHistoryQuery = " select 0 as _id, Schet_Nomenklatura.NomenklaturaID as NomenklaturaID," +
		    		" SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount" +
		    		" from Schet_Nomenklatura LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) " +
		    		" where Schet.KontragentID = ? and Schet._id<>" + Id_Doc.toString() +
		    		" and substr(Schet.DocDate, 1, 4)||substr(Schet.DocDate, 6, 2)||substr(Schet.DocDate, 9, 2) between ? and '20350101'" +
		    		" GROUP BY  NomenklaturaID ";
		    
		    String SaledQueryString = "";
		    // With StocksWithoutSales set to "true", the shown Ostatok subtracts the Sales
		    // quantity; stock 10 with 3 committed elsewhere shows 7.
		    if (StocksWithoutSales.equals("true"))
		    {
		    	SaledQueryString = " - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END";
		    }
		    
		    String WithoutStocksAddQuery = "";
		    
		    Cursor2.close();
		    query = "select * from Const where _id='HideWithoutStocks';";
		    Cursor2 = dbSQL_R.rawQuery(query, null);
		    
		    if (Cursor2.getCount() > 0)
		    {
				Cursor2.moveToFirst();
				// Hides items whose effective stock (Stocks.Stock, else Nomenklatura.Ostatok)
				// equals '0'.
				if (Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value")).equals("true"))
				WithoutStocksAddQuery = " and (CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok ELSE Stocks.Stock END <> '0') ";
		    }

		    // NomType limits items by document type: types 1 and 4 keep untyped, 'merch' and 'all'
		    // items, and type 2 keeps 'storcheck' and 'all' items.
		    if (DocType == 1)
		    {
		    	WithoutStocksAddQuery += " and (Nomenklatura.NomType IS null or Nomenklatura.NomType = '' or Nomenklatura.NomType = 'merch' or Nomenklatura.NomType = 'all') ";
		    }

		    // purchase documents ignore the stock filter
		    if (DocType == 4)
		    {
		    	WithoutStocksAddQuery = " and (Nomenklatura.NomType IS null or Nomenklatura.NomType = '' or Nomenklatura.NomType = 'merch' or Nomenklatura.NomType = 'all') ";
		    }

		    
		    
		    if (DocType == 2)
		    {
		    	WithoutStocksAddQuery += " and (Nomenklatura.NomType = 'storcheck' or Nomenklatura.NomType = 'all') ";
		    }

		    // Each query's ? marks must match its QueryArgs in order: price type, warehouse,
		    // counterparty, history day, then the branch's own value. The group branch puts
		    // FocusInfoID first because its SalesPriority join holds the first placeholder.
		    String[] QueryArgs = null;
		    String HistoryKontragentID = String.valueOf(Cursor4.getString(Cursor4.getColumnIndexOrThrow("KontragentID")));
		    String PriceArg = String.valueOf(PriceID);
		    String WarehouseArg = String.valueOf(WarehouseID);
		    
		    if (ProductGroupID.equals("Filter"))
		    {
		    	String OrderByQueryString = "";
		    	if (OrderByCode)
		    	{
		    		OrderByQueryString = " order by Nomenklatura.OrderByID;";
		    	}
		    	else
		    	{
		    		OrderByQueryString = " order by Nomenklatura.Name;";
		    	}
		    	
				// The edit text doubles as the search box; wrapping it in % makes LIKE match it
				// anywhere in the name.
				String Filter = (((EditText) findViewById(R.id.ProductGroupsEditText))).getText().toString();
			    query = "select Nomenklatura.EtoPapka as EtoPapka,  Nomenklatura.Name as Name, Nomenklatura._id as _id," +
	    		" Nomenklatura.EdIzm as EdIzm," +
	    		" Nomenklatura.Fasovka as Fasovka, Nomenklatura.FasovkaFixed as FasovkaFixed, Nomenklatura.PriceGroup as PriceGroup," +
	    		" Nomenklatura.VAT as VAT," +
	    		" CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok " + SaledQueryString +
	    				" ELSE Stocks.Stock " + SaledQueryString + " END as Ostatok," +
	    		" CASE WHEN SalesH.SaledCount IS null THEN ''  ELSE '" + SearchEnabled + 
	    		"' END as SaledBefore," +
	    				" Nomenklatura.ShtrihCod as ShtrihCod, Nomenklatura.FullName as FullName, Prices.PriceValue as PriceValue," +
	    				" Schet_Nomenklatura.Kolichestvo as Kolichestvo, Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr,"
	    				+ " SalesPriority.FocusInfo as FocusInfo" +
	    				" from Nomenklatura"
	    				+ " LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID) "
	    				+ " LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = ?)) "
	    				+ " LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = ?)) "
	    				+ " LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID=" + Id_Doc.toString() + ") "
	    				+ " LEFT JOIN ( " + SaledBeforeQuery + " ) as Sales" +
	    				" ON (Nomenklatura._id = Sales.NomenklaturaID)"+
	    				" LEFT JOIN ( " + SaledBeforeHistoryQuery + " ) as SalesH" +
	    				" ON (Nomenklatura._id = SalesH.NomenklaturaID)" +
	    				" where (Nomenklatura.EtoPapka = 'false') AND (Prices.PriceValue <> 0) " + WithoutStocksAddQuery + "AND (Nomenklatura.Name Like ?) " +  OrderByQueryString;
			    QueryArgs = new String[]{PriceArg, WarehouseArg, HistoryKontragentID, SaledBeforeHistoryDay, "%" + Filter + "%"};
		    }
		    else
		    	if (ProductGroupID.equals("Focus"))
		    	{
		    		String OrderByQueryString = "";
			    	if (OrderByCode)
			    	{
			    		// Focus rows are grouped by FocusInfo before the usual name or code order.
			    		OrderByQueryString = " order by SalesPriority.FocusInfo, Nomenklatura.OrderByID;";
			    	}
			    	else
			    	{
			    		OrderByQueryString = " order by SalesPriority.FocusInfo, Nomenklatura.Name;";
			    	}
			    	
				    // Focus keeps only items whose SalesPriority row is for this trade point's
				    // FocusInfoID, or whose FocusInfo is not 'Рек. в ТТ'. Items with no
				    // SalesPriority row drop out, because both comparisons are null for them.
				    query = "select Nomenklatura.EtoPapka as EtoPapka,  Nomenklatura.Name as Name, Nomenklatura._id as _id," +
		    		" Nomenklatura.EdIzm as EdIzm," +
		    		" Nomenklatura.Fasovka as Fasovka, Nomenklatura.FasovkaFixed as FasovkaFixed, Nomenklatura.PriceGroup as PriceGroup," +
		    		" Nomenklatura.VAT as VAT," +
		    		" CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok " + SaledQueryString +
		    				" ELSE Stocks.Stock " + SaledQueryString + " END as Ostatok," +
		    		" CASE WHEN SalesH.SaledCount IS null THEN ''  ELSE '" + SearchEnabled + "' END as SaledBefore," +
		    				" Nomenklatura.ShtrihCod as ShtrihCod, Nomenklatura.FullName as FullName, Prices.PriceValue as PriceValue," +
		    				" Schet_Nomenklatura.Kolichestvo as Kolichestvo, Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr,"
		    				+ " SalesPriority.FocusInfo as FocusInfo" +
		    				" from Nomenklatura"
		    				+ " LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID) "
		    				+ " LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = ?)) "
		    				+ " LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = ?)) "
		    				+ " LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID=" + Id_Doc.toString() + ") "
		    				+ " LEFT JOIN ( " + SaledBeforeQuery + " ) as Sales" +
		    				" ON (Nomenklatura._id = Sales.NomenklaturaID)"+
		    				" LEFT JOIN ( " + SaledBeforeHistoryQuery + " ) as SalesH" +
		    				" ON (Nomenklatura._id = SalesH.NomenklaturaID)" +
		    				" where (Nomenklatura.EtoPapka = 'false') AND (Prices.PriceValue <> 0) " + WithoutStocksAddQuery + "AND ((SalesPriority.FocusInfoID = ?) OR (SalesPriority.FocusInfo <> 'Рек. в ТТ') ) " +  OrderByQueryString;
				    QueryArgs = new String[]{PriceArg, WarehouseArg, HistoryKontragentID, SaledBeforeHistoryDay,
				    		String.valueOf(Cursor5.getString(Cursor5.getColumnIndexOrThrow("FocusInfoID")))};
		    	}
		    	else
		    	{
			    	String OrderByQueryString = "";
			    	if (OrderByCode)
			    	{
			    		OrderByQueryString = " order by Nomenklatura.OrderByID;";
			    	}
			    	else
			    	{
			    		OrderByQueryString = " order by Nomenklatura.Name;";
			    	}
			    	
			    	String F_RoditelID = "";
			    	
			    	// A group id restricts the list to that group's direct children; an empty
			    	// ProductGroupID adds no restriction.
			    	if (!ProductGroupID.equals(""))
			    	{
			    		F_RoditelID = " AND (Nomenklatura.RoditelID = ?) ";
			    	}
			    	
				    // Here the FocusInfo condition sits in the JOIN, so items without a matching
				    // SalesPriority row still appear, only with a null FocusInfo.
				    query = "select Nomenklatura.EtoPapka as EtoPapka, Nomenklatura.Name as Name, Nomenklatura._id as _id, Nomenklatura.EdIzm as EdIzm," +
				    		" Nomenklatura.Fasovka as Fasovka, Nomenklatura.FasovkaFixed as FasovkaFixed, Nomenklatura.PriceGroup as PriceGroup, Nomenklatura.VAT as VAT," +
				    		" CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok " + SaledQueryString + " ELSE Stocks.Stock " + SaledQueryString + " END as Ostatok," +
				    		" CASE WHEN SalesH.SaledCount IS null THEN ''  ELSE ' " + SearchEnabled + "' END as SaledBefore," +
				    		" Nomenklatura.ShtrihCod as ShtrihCod, Nomenklatura.FullName as FullName, Prices.PriceValue as PriceValue," +
				    		" Schet_Nomenklatura.Kolichestvo as Kolichestvo, Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr," +
				    		"  SalesPriority.FocusInfo as FocusInfo from Nomenklatura LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID) " +
				    		"AND ((SalesPriority.FocusInfoID = ?) OR (SalesPriority.FocusInfo <> 'Рек. в ТТ') ) " +
				    		"LEFT JOIN  Prices ON Nomenklatura._id = Prices.NomenklaturaID AND Prices.PriceTypeID = ? LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND " +
				    		"(Stocks.WarehouseID = ?))" +
				    		" LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID=" + Id_Doc.toString() + ") "+
				    		"LEFT JOIN ( " + SaledBeforeQuery + " ) as Sales  ON (Nomenklatura._id = Sales.NomenklaturaID)"+
				    				" LEFT JOIN ( " + SaledBeforeHistoryQuery + " ) as SalesH" + " ON (Nomenklatura._id = SalesH.NomenklaturaID)" +
				    		" where"
				    	    + " (Prices.PriceValue <> 0) AND (Nomenklatura.EtoPapka = 'false') " + WithoutStocksAddQuery + F_RoditelID  + OrderByQueryString;
				    String FocusInfoArg = String.valueOf(Cursor5.getString(Cursor5.getColumnIndexOrThrow("FocusInfoID")));
				    if (ProductGroupID.equals(""))
				    {
				    	QueryArgs = new String[]{FocusInfoArg, PriceArg, WarehouseArg, HistoryKontragentID, SaledBeforeHistoryDay};
				    }
				    else
				    {
				    	QueryArgs = new String[]{FocusInfoArg, PriceArg, WarehouseArg, HistoryKontragentID, SaledBeforeHistoryDay, ProductGroupID};
				    }
		    	}
		    // startManagingCursor ties the new cursor to the activity lifecycle.
		    Cursor1 = dbSQL_R.rawQuery(query, QueryArgs);
			startManagingCursor(Cursor1);
			
			Cursor2.close();
			query = "select * from Const where _id='ScreenType';";
		    Cursor2 = dbSQL_R.rawQuery(query, null);
		    // Same ScreenType rule as onCreate: a missing row or "Планшет" uses
		    // p_nomenklatura_row, otherwise nomenklatura_row. Both map the same nine columns to
		    // the same view ids.
		    if (Cursor2.getCount() == 0)
		    {
				setListAdapter(new SimpleCursorAdapter(this, R.layout.p_nomenklatura_row, Cursor1, 
						new String[]{"Kolichestvo", "KolichestvoUpr", "Name", "EdIzm", "Fasovka", "PriceValue", "Ostatok", "FocusInfo", "SaledBefore"}, 
						new int[]{R.id.textKF, R.id.textKU, R.id.text1, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.textH}));
		    }
			else {
			    Cursor2.moveToFirst();
			    if (Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value")).equals("Планшет"))
			    {
					setListAdapter(new SimpleCursorAdapter(this, R.layout.p_nomenklatura_row, Cursor1, 
							new String[]{"Kolichestvo", "KolichestvoUpr", "Name", "EdIzm", "Fasovka", "PriceValue", "Ostatok", "FocusInfo", "SaledBefore"}, 
							new int[]{R.id.textKF, R.id.textKU, R.id.text1, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.textH}));
			    }
			    else
			    {
			    	setListAdapter(new SimpleCursorAdapter(this, R.layout.nomenklatura_row, Cursor1, 
					new String[]{"Kolichestvo", "KolichestvoUpr", "Name", "EdIzm", "Fasovka", "PriceValue", "Ostatok", "FocusInfo", "SaledBefore"}, 
					new int[]{R.id.textKF, R.id.textKU, R.id.text1, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.textH}));
			    }
			}
	
		    // The header shows the counterparty's Adress, the weekday and today's date as
		    // dd-MM-yyyy.
		    query = "select * from Schet where _id=" + Id_Doc.toString() + ";";
		    Cursor Cursor6 = dbSQL_R.rawQuery(query, null);			
		    Cursor6.moveToFirst();
		    query = "select * from TorgTochkiKontragenta where _id=?;";
		    Cursor Cursor7 = dbSQL_R.rawQuery(query, new String[]{String.valueOf(Cursor6.getString(Cursor6.getColumnIndexOrThrow("KontragentID")))});		    
		    Cursor7.moveToFirst();
			((EditText) findViewById(R.id.TT_NAME)).setText(Cursor7.getString(Cursor7.getColumnIndexOrThrow("Adress")) + "\n" + DataAdapter.GetDayOfWeek() + "  " + new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
			Cursor2.close();
			Cursor6.close();
			Cursor7.close();
			Cursor4.close();
			Cursor3.close();
			Cursor5.close();
	    }
	}
	
    /**
     * Reloads the list only when the document's PriceTypeID differs from the cached PriceID.
     * Returning from a dialog therefore keeps the list, while a changed price type rebuilds it.
     */
    protected void onResume() {
    	super.onResume(); 
    	
    	String query = "select * from Schet where _id=" + Id_Doc.toString() + ";";
	    Cursor Cursor2 = dbSQL_R.rawQuery(query, null);
	    Cursor2.moveToFirst();
	    if (!(Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID")).equals(PriceID))) {
	    	PriceID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID"));
	    	RefreshScreen();
	    }
	    Cursor2.close();
    }

    /**
     * Starts entry for the tapped row. It copies the row into the shared fields, then opens
     * dialogs according to the document settings: CountF == 1 opens the Kolichestvo dialog
     * (request 1), and CountU == 1 with CountF == 0 opens KolichestvoUpr (request 2). DocType 2
     * and 4 also open a price dialog (request 3); other types do so only when Const AskPrice is
     * "true". Several dialogs can be started by one tap, and each result is handled separately in
     * onActivityResult.
     */
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	CurPos = position;
    	// A click right after a context menu was built is consumed here once.
    	if (InContex) {InContex = false; return;}
    		
    	Cursor1.moveToPosition(position);
		NomenklaturaID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
		NomenklaturaName = Cursor1.getString(Cursor1.getColumnIndexOrThrow("Name"));
		PriceValue = Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceValue")).replaceAll(",", "."));
		PriceGroup = Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceGroup"));
		NomenklaturaVAT = Cursor1.getString(Cursor1.getColumnIndexOrThrow("VAT"));
		// Here Valid compares text, so only an Ostatok of exactly "0" gives false.
		Valid =  (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Ostatok")).equals("0"))?false:true;

	    String query = "select * from Schet where _id=" + Id_Doc.toString() + ";";
	    Cursor Cursor2 = dbSQL_R.rawQuery(query, null);
	    Cursor2.moveToFirst();
	    
		CountF = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountF"));
		CountU = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountU"));
		DocType = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocType"));
		query = "select * from Const where _id='StocksWithoutSales';";
	    Cursor Cursor3 = dbSQL_R.rawQuery(query, null);
	    Boolean StocksWithoutSales;
	    if (Cursor3.getCount() == 0)
	    {
	    	StocksWithoutSales = false;
	    }
	    else
	    {
	    	Cursor3.moveToFirst();
		    StocksWithoutSales = Cursor3.getString(Cursor3.getColumnIndexOrThrow("Value")).equals("true");
	    }
		        
		query = "select * from Schet where _id=" + Id_Doc.toString() + ";";
		Cursor Cursor5 = dbSQL_R.rawQuery(query, null);
		Cursor5.moveToFirst();
		
		OperatorProcessing = Cursor5.getInt(Cursor5.getColumnIndexOrThrow("OperatorProcessing")) == 1;
		
		Kolichestvo = 0;
		KolichestvoUpr = 0;
		UpDate = false;
		if (CountF == 1) {
			Intent Keys_amount;
			Keys_amount = new Intent(this, Keys_amount.class);
			
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo")) == null)
			{
				Keys_amount.putExtra("old_value", "");
			}
			else
			{
				Keys_amount.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo")));
				UpDate = true;
			}
			
			Keys_amount.putExtra("Ostatok", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Ostatok")));
			
			// The StocksWithoutSales and FasovkaFixed extras go to the amount dialog only for
			// DocType 1 documents that are not in operator processing.
			if ((!OperatorProcessing)&&(DocType ==1))
			{
				Keys_amount.putExtra("StocksWithoutSales", StocksWithoutSales);
				Keys_amount.putExtra("FasovkaFixed", Cursor1.getString(Cursor1.getColumnIndexOrThrow("FasovkaFixed")));
			}
			Keys_amount.putExtra("Descr", "К-ть на ПН");
			Keys_amount.putExtra("Fasovka", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Fasovka")));
			Keys_amount.putExtra("AddInfo", NomenklaturaName);
			startActivityForResult(Keys_amount, 1);

		};
		if ((CountU == 1) && (CountF == 0)) 
		{
			Intent Keys_amount;
			Keys_amount = new Intent(this, Keys_amount.class);
			
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr")) == null)
			{
				Keys_amount.putExtra("old_value", "");
			}
			else
			{
				Keys_amount.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr")));
				UpDate = true;
			}
			
			Keys_amount.putExtra("Ostatok", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Ostatok")));
			
			if ((!OperatorProcessing)&&(DocType ==1))
			{
				Keys_amount.putExtra("StocksWithoutSales", StocksWithoutSales);
				Keys_amount.putExtra("FasovkaFixed", Cursor1.getString(Cursor1.getColumnIndexOrThrow("FasovkaFixed")));
			}
			
			Keys_amount.putExtra("Descr", "К-ть на чек");
			Keys_amount.putExtra("Fasovka", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Fasovka")));
			Keys_amount.putExtra("AddInfo", NomenklaturaName);
			startActivityForResult(Keys_amount, 2);
		};
		
		// PriceValue is zeroed before the price dialog. Its result (request 3) sets the price; if
		// the dialog is cancelled, the price stays 0.
		if  (DocType == 2)
		{
			PriceValue = 0;
			Intent Keys;
			
			Keys = new Intent(this, Keys.class);
			Keys.putExtra("old_value", "");
			Keys.putExtra("Descr", "Ціна на полиці");
			Keys.putExtra("AddInfo", NomenklaturaName);
			
			startActivityForResult(Keys, 3);

		}
		else
			  if  (DocType == 4)
			{
				PriceValue = 0;
				Intent Keys;
				
				Keys = new Intent(this, Keys.class);
				Keys.putExtra("old_value", "");
				Keys.putExtra("Descr", "Ціна закупівлі");
				Keys.putExtra("AddInfo", NomenklaturaName);
				
				startActivityForResult(Keys, 3);

			}
			else
			{
				query = "select * from Const where _id='AskPrice';";
				Cursor3 = dbSQL_R.rawQuery(query, null);		    
			    if (Cursor3.getCount() > 0)
			    {
					Cursor3.moveToFirst();
					if (Cursor3.getString(Cursor3.getColumnIndexOrThrow("Value")).equals("true"))
					{
						PriceValue = 0;
						Intent Keys;
						Keys = new Intent(this, Keys.class);				
						// With AskPrice on, the current price is offered as the old value; a row
						// with no price gives an empty one.
						if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceValue")) == null)
						{
							Keys.putExtra("old_value", "");
						}
						else
						{
							Keys.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceValue")));
						}

						Keys.putExtra("Descr", "Ціна");
						Keys.putExtra("AddInfo", NomenklaturaName);
						
						startActivityForResult(Keys, 3);
					}
			    }
			}
		
		Cursor5.close();
		Cursor3.close();
		Cursor2.close();
	}

	/**
	 * Opens the group picker with the current RoditelID; its answer comes back as request 5.
	 */
	public void onChangeProductGroups(View view)
	{
		NomenklaturaGroupsIntent.putExtra("RoditelID", RoditelID);
		startActivityForResult(NomenklaturaGroupsIntent, 5);
	}
	
	/**
	 * Switches to Filter mode; RefreshScreen then reads the edit text as the name pattern.
	 */
	public void onSearchProduct(View view)
	{
		ProductGroupID = "Filter";
		RefreshScreen();
	}

	/**
	 * Only empties the text; the list is not reloaded until the next search or refresh.
	 */
	public void onClearFilter(View view)
	{		
		((EditText) findViewById(R.id.ProductGroupsEditText)).setText("");
	
	}
		
	/**
	 * Builds a comma-separated list of quoted ids from an item up through its RoditelID chain. It
	 * stops at a parent of "0" or at an id with no row, and doubles each single quote so the list
	 * can be placed in an SQL IN (...). For example, item 'A' with parent 'G1', whose parent is
	 * '0', gives 'A','G1'.
	 */
	public static String GetNomenklaturaParentIndex(EventsData events, String ItemID, String ResultString) {
		SQLiteDatabase dbase = events.getWritableDatabase(); 
		
		String query = "select Nomenklatura._id as _id, Nomenklatura.RoditelID as RoditelID"
						+ " from Nomenklatura where (Nomenklatura._id = ?);";
		Cursor Cursor2 = dbase.rawQuery(query, new String[]{String.valueOf(ItemID)});
		String RoditelID ="";
		
		if (Cursor2.getCount() == 0) return ResultString;
		
		Cursor2.moveToFirst();
		RoditelID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("RoditelID"));
		Cursor2.close();
		
		if (RoditelID.equals("0")) return ResultString;
		
		return GetNomenklaturaParentIndex(events, RoditelID, ResultString + ",'" + RoditelID.replace("'", "''") + "'");

	}
	
	
	/**
	 * Writes the current fields as a line of the document and does nothing when the document's
	 * DocState is above 1. UpDate is forced false when no line exists for the item. It inserts a
	 * new Schet_Nomenklatura row when UpDate is false and updates the found row when it is true.
	 * Either write is followed by AdditionalFunctions.SaveQuantity with the document id.
	 */
	public void AddProducts(){
		 
		SQLiteDatabase dbase = events.getWritableDatabase(); 
		
		String query = "select * from Schet where _id=" + Id_Doc.toString() + ";";
		Cursor Cursor1 = dbase.rawQuery(query, null);
		Cursor1.moveToFirst();
		
		if (Cursor1.getInt(Cursor1.getColumnIndexOrThrow("DocState")) > 1)
		{
			Cursor1.close();
			return;
		}
		Cursor1.close();
		
		
		if (NomenklaturaVAT == null)
		{
			// A missing VAT defaults to "20", the value the VAT warning below checks for.
			NomenklaturaVAT = "20";
		}
		
		query = "select * from Schet_Nomenklatura where (SchetID=" + Id_Doc.toString() + ") AND (NomenklaturaID = ?);";
		Cursor1 = dbase.rawQuery(query, new String[]{String.valueOf(NomenklaturaID)});
		if (Cursor1.getCount() == 0) { UpDate = false; };
		
		if (!UpDate)  {
			// A new line with both quantities at 0 is not written, for example after entering 0.
			if ((Kolichestvo + KolichestvoUpr) == 0) return;
			
			query = "select * from Schet where _id=" + Id_Doc.toString() + ";";
			Cursor Cursor2 = dbase.rawQuery(query, null);		
			Cursor2.moveToFirst();
			if (PriceGroup == null) { PriceGroup=""; }
			String DiscountKontragentID = String.valueOf(Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID")));
			String DiscountPriceTypeID = String.valueOf(Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID")));
			String[] DiscountArgs;
			// Without a PriceGroup the discount may be set on the item or any of its parent
			// groups; with one, only on the PriceGroup value. Rows for this price type or price
			// type '0' count, and the first row by Priority is used.
			if (PriceGroup.equals(""))
			{
				query = "select * from DinamicDiscount where (DinamicDiscount.NomenklaturaID IN ("
						+ GetNomenklaturaParentIndex(events, NomenklaturaID, "'" + String.valueOf(NomenklaturaID).replace("'", "''") + "'")+ "))" + "    AND (DinamicDiscount.TorgTochkaID = ?)"
						+ "    AND ((DinamicDiscount.PriceTypeID = ?) OR (DinamicDiscount.PriceTypeID = '0'))" + "order by Priority;";
				DiscountArgs = new String[]{DiscountKontragentID, DiscountPriceTypeID};
			}
			else
			{
				query = "select * from DinamicDiscount where (DinamicDiscount.NomenklaturaID = ?)"
				+ "    AND (DinamicDiscount.TorgTochkaID = ?)"
				+ "    AND ((DinamicDiscount.PriceTypeID = ?) OR (DinamicDiscount.PriceTypeID = '0'))" + "order by Priority;";
				DiscountArgs = new String[]{PriceGroup, DiscountKontragentID, DiscountPriceTypeID};
			}
			

			Cursor Cursor5 = dbase.rawQuery(query, DiscountArgs);
			float Discount = 0;
		    if (Cursor5.getCount() > 0)
		    {
		    	Cursor5.moveToFirst();
		    	// Discount is a percentage: price 100 with Discount "5" gives CenaWithDiscount
		    	// 95.00, and 3 units give Summa 285.00.
		    	Discount = Float.parseFloat(Cursor5.getString(Cursor5.getColumnIndexOrThrow("Discount")).replaceAll(",", "."));
		    }

			ContentValues values = new ContentValues();
			values.put("SchetID", Id_Doc);					
			values.put("NomenklaturaID", NomenklaturaID);
			values.put("NomenklaturaName" , NomenklaturaName);
			values.put("Kolichestvo" , Kolichestvo);
			values.put("Cena" , PriceValue);
			values.put("Discount" , Discount);
			values.put("VAT" , NomenklaturaVAT);
			values.put("KolichestvoUpr" , KolichestvoUpr);
			// DecimalFormat follows the default locale, so a comma separator is turned back into a
			// dot before storing.
			DecimalFormat df = new DecimalFormat("0.00");
			
			values.put("CenaWithDiscount", String.valueOf(df.format(PriceValue * (1 - Discount/100))).replaceAll(",", "."));
			
			values.put("Summa", String.valueOf(new DecimalFormat("0.00").format(Kolichestvo * PriceValue * (1 - Discount/100))).replaceAll(",", "."));						
			values.put("SummaUpr" , String.valueOf(new DecimalFormat("0.00").format(KolichestvoUpr * PriceValue * (1 - Discount/100))).replaceAll(",", "."));
			values.put("SummaAll" , String.valueOf(new DecimalFormat("0.00").format((Kolichestvo + KolichestvoUpr) * PriceValue * (1 - Discount/100))).replaceAll(",", "."));
			values.put("SummaVatZero" , 0);
			// SummaVatZero holds the full line sum only for VAT "0"; otherwise it stays 0.
			if (NomenklaturaVAT.equals("0"))
			{
				values.put("SummaVatZero" , String.valueOf(new DecimalFormat("0.00").format((Kolichestvo + KolichestvoUpr) * PriceValue * (1 - Discount/100))).replaceAll(",", "."));
			}
			if (Valid)
			{
				values.put("Valid" , "1");
			}
			else
			{
				values.put("Valid" , "0");
			}
			query = "select * from Schet_Nomenklatura where SchetID=" + Id_Doc.toString() + ";";
			Cursor ValueSchetNomenkaturaQuery = dbase.rawQuery(query, null);
			Float SumZeroVAT = (float)0;
			Float SumVAT = (float)0;
			
			// Lines already in the document are split by SummaVatZero: a 0 there adds Summa +
			// SummaUpr to SumZeroVAT, and anything else adds to SumVAT. The warnings compare that
			// split with the new item's VAT, and the insert happens either way.
			while (ValueSchetNomenkaturaQuery.moveToNext())
			{
				if (Float.parseFloat(ValueSchetNomenkaturaQuery.getString(ValueSchetNomenkaturaQuery.getColumnIndexOrThrow("SummaVatZero"))) == 0)
				{
					SumZeroVAT += Float.parseFloat(ValueSchetNomenkaturaQuery.getString(ValueSchetNomenkaturaQuery.getColumnIndexOrThrow("Summa"))) + 
							Float.parseFloat(ValueSchetNomenkaturaQuery.getString(ValueSchetNomenkaturaQuery.getColumnIndexOrThrow("SummaUpr")));
				}
				else
				{
					SumVAT += Float.parseFloat(ValueSchetNomenkaturaQuery.getString(ValueSchetNomenkaturaQuery.getColumnIndexOrThrow("Summa"))) + 
							Float.parseFloat(ValueSchetNomenkaturaQuery.getString(ValueSchetNomenkaturaQuery.getColumnIndexOrThrow("SummaUpr")));
				}
			}

			if ((SumZeroVAT > 0) && ((SumVAT == 0) && (NomenklaturaVAT.equals("0"))))
			{
				Toast.makeText(this, "Ви добавили товар без ПДВ в накладну з ПДВ!", Toast.LENGTH_LONG).show();
			}
			else 
			{
				if ((SumVAT > 0) && ((SumZeroVAT == 0) && (NomenklaturaVAT.equals("20"))))
				{
					Toast.makeText(this, "Ви добавили товар з ПДВ в накладну без ПДВ!", Toast.LENGTH_LONG).show();
				}
			}
				
			// insertOrThrow throws when the insert fails, so SaveQuantity and the cursor closes
			// after it are then skipped.
			dbase.insertOrThrow("Schet_Nomenklatura", null, values);
			AdditionalFunctions.SaveQuantity(dbase,Id_Doc.toString());
			Cursor2.close();
			Cursor5.close();
			ValueSchetNomenkaturaQuery.close();
		}
		else{
			// The update keeps the line's stored Discount and recomputes the sums from the current
			// quantities and PriceValue; Cena, CenaWithDiscount and Valid are left as they were.
			Cursor1.moveToFirst();
			String Id_Doc_row = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
			Float Discount = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Discount"));
			ContentValues values = new ContentValues();
			
			values.put("Kolichestvo" , Kolichestvo);						
			values.put("Summa", String.valueOf(new DecimalFormat("0.00").format(Kolichestvo * PriceValue * (1 - Discount/100))).replaceAll(",", "."));						
			values.put("KolichestvoUpr" , KolichestvoUpr);
			values.put("SummaUpr" , String.valueOf(new DecimalFormat("0.00").format(KolichestvoUpr * PriceValue * (1 - Discount/100))).replaceAll(",", "."));
			values.put("SummaAll" , String.valueOf(new DecimalFormat("0.00").format((Kolichestvo + KolichestvoUpr) * PriceValue * (1 - Discount/100))).replaceAll(",", "."));
			
			values.put("SummaVatZero" , 0);
			if (NomenklaturaVAT.equals("0"))
			{
				values.put("SummaVatZero" , String.valueOf(new DecimalFormat("0.00").format((Kolichestvo + KolichestvoUpr) * PriceValue * (1 - Discount/100))).replaceAll(",", "."));
			}
			
			String where="_id=?";
			String whereArgs[] = {Id_Doc_row};
			dbase.update("Schet_Nomenklatura", values, where, whereArgs);
			AdditionalFunctions.SaveQuantity(dbase,Id_Doc.toString());
			
		}
		Cursor1.close();
	}
	
 /**
  * Request codes are 5 for the group picker, 3 for price, 1 for Kolichestvo and 2 for
  * KolichestvoUpr; each dialog returns its answer in the "mytext" extra.
  */
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {  	
	 	
	    if ((requestCode == 5) && (resultCode == RESULT_OK)) {
	    	ProductGroupID = data.getStringExtra("NomenklaturaID");
	    	((EditText) Nomenklatura.this.findViewById(R.id.ProductGroupsEditText)).setText(data.getStringExtra("NomenklaturaName"));
	    	RoditelID = data.getStringExtra("RoditelID");
	    	RefreshScreen();
	    }
	    
	    // The price is only stored. It takes effect in the next AddProducts call, so it must
	    // arrive before the quantity result to apply to this line.
	    if ((requestCode == 3)&& (resultCode == RESULT_OK)){
	    	PriceValue  = Float.parseFloat(data.getStringExtra("mytext"));
	    }
	    
	    
	    // After Kolichestvo is saved, CountU == 1 asks for KolichestvoUpr too. UpDate is set true
	    // because the line now exists, so that result updates the line.
	    if ((requestCode == 1)&& (resultCode == RESULT_OK)){
	    	Kolichestvo  = Float.parseFloat(data.getStringExtra("mytext"));
	    	AddProducts();
			if (CountU == 1)
			{
				Intent Keys;
				Keys = new Intent(this, Keys.class);
				Keys.putExtra("old_value", "");
				UpDate = true;
				Keys.putExtra("Descr", "К-во на чек");
				Keys.putExtra("AddInfo", NomenklaturaName);
				startActivityForResult(Keys, 2);
			}

	    }
	    if ((requestCode == 2)&& (resultCode == RESULT_OK)){
	    	KolichestvoUpr  = Float.parseFloat(data.getStringExtra("mytext"));
	    	AddProducts();
	    }
	    
	    // In CheckMode every result clears the group and the edit text so the next code can be
	    // typed.
	    String query = "select * from Const where _id='CheckMode';";
	    Cursor Cursor2 = dbSQL_R.rawQuery(query, null);
	    if (Cursor2.getCount() != 0)
	    {
			Cursor2.moveToFirst();
			
			if (Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value")).equals("true"))
			{
			    ProductGroupID = "";
				((EditText) Nomenklatura.this.findViewById(R.id.ProductGroupsEditText)).requestFocus();
				((EditText) Nomenklatura.this.findViewById(R.id.ProductGroupsEditText)).setText("");
			}
	    }
		Cursor2.close();
 }

}
