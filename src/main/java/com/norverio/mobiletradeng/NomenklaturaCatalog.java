/*
 * Lets the user pick products for one document (a Schet row whose id arrives as the Id_Doc extra)
 * and records the chosen quantities in Schet_Nomenklatura. RefreshScreen builds the product list
 * from Nomenklatura joined with prices, warehouse stocks, sales priorities and the document's
 * existing lines. It works in one of three modes held in ProductGroupID: focus list, name filter,
 * or a product group. A row tap stores CurPos and shows the product picture, and the add button
 * then reads that row into fields and opens one or two quantity dialogs. onActivityResult passes
 * each entered quantity to AddProducts, which updates the existing line or inserts a new one with
 * a discount from DinamicDiscount, computing sums from the shared quantity, price and VAT fields.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Most fields hold the product picked by the last add, plus the quantities entered for it, so that
 * onActivityResult and AddProducts can use them after the dialogs return.
 */
public class NomenklaturaCatalog extends ListActivity {
	
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the three returning screens
	 * apart by these values (1, 2 and 5).
	 */
	public static final int QUANTITY_FACT_DIALOG = 1;
	public static final int QUANTITY_UPWARD_DIALOG = 2;

	public static final int NOMENKLATURA_GROUP = 5;
	
	/**
	 * The readable handle is opened once in onCreate and serves every query here; AddProducts asks
	 * the helper for a writable handle for its writes.
	 */
	private EventsData events;
	SQLiteDatabase dbSQL_R;
	
	/**
	 * Replaced on each RefreshScreen and bound to the list adapter, so a list position from a
	 * click is also a row index into this cursor.
	 */
	private Cursor catalogCursor;
	public Intent NomenklaturaGroupsIntent;
	
	/**
	 * Copied from the document row in onAddProduct; a value of 1 turns on the fact-quantity dialog
	 * (CountF) or the upward-quantity dialog (CountU).
	 */
	public Integer CountF;
	public Integer CountU;
	
	/**
	 * Mode switch for RefreshScreen: "Focus" and "Filter" pick their own queries, any other value
	 * is a group id used as RoditelID, and "" lists every product.
	 */
	public String ProductGroupID = "";
	public String PriceGroup ="";
	/**
	 * Parent id returned by the groups screen and sent back to it on the next group change.
	 */
	public String RoditelID = "0";
	
	public String PriceID;
	public String WarehouseID;
	/**
	 * Null until the first row tap; onAddProduct refuses to add while it is null.
	 */
	Integer CurPos;
	public Integer DocType;
	/**
	 * Set by a long press so that the click that follows it does not change the picture.
	 */
	public boolean InContex = false;
	/**
	 * Whether the picked product's effective stock is above zero; stored as "1" or "0" in the
	 * line's Valid column.
	 */
	public boolean Valid = true;
	
	public String NomenklaturaID,NomenklaturaName,NomenklaturaVAT;
	/**
	 * Kolichestvo and KolichestvoUpr are the fact and upward quantities; both are reset to 0 by
	 * onAddProduct and filled from the dialog results.
	 */
	public float PriceValue,Kolichestvo,KolichestvoUpr;
	
	/**
	 * True when the document already has a line for the picked product, so AddProducts updates
	 * that line instead of inserting a new one.
	 */
	boolean UpDate;
	public boolean OperatorProcessing = false;
	/**
	 * _id of the Schet row; every query here filters by it.
	 */
	public Integer Id_Doc;
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before findViewById, which needs the layout set on the next line.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nomenklatura_catalog); 
        
        events= DataAdapter.ConnectDataBase(this);
        dbSQL_R = events.getReadableDatabase(); 

        // Bundle.getInt returns 0 when the key is absent, which would point every query at
        // document 0.
        Id_Doc = getIntent().getExtras().getInt("Id_Doc");
                               
        // The screen opens in focus mode, and the group field shows a label for it instead of a
        // group name.
        ProductGroupID = "Focus";
        
        EditText plDescr = (EditText)findViewById(R.id.ProductGroupsEditText);
        plDescr.setText("Фокусні товари");
        
        // Needs dbSQL_R and Id_Doc, so it can only run after the two steps above.
        RefreshScreen();
         
        ImageView CatalogImage = (ImageView) findViewById(R.id.CatalogImage);
        
        //Get parameters for position
        Cursor CurCOnst = dbSQL_R.rawQuery("select * from Const where _id='PictureHeight';", null);
		Cursor CurCOnst2 = dbSQL_R.rawQuery("select * from Const where _id='PictureWeight';", null);
		// Both Const rows must exist for their Value to size the picture; if either is missing an
		// 80 by 80 size is used.
		if (CurCOnst.getCount() == 0 || CurCOnst2.getCount() == 0){
			CatalogImage.setLayoutParams(new TableRow.LayoutParams(80,80));		
		}else{	
			CurCOnst.moveToFirst();
			CurCOnst2.moveToFirst();
			CatalogImage.setLayoutParams (new TableRow.LayoutParams (CurCOnst.getInt(CurCOnst.getColumnIndexOrThrow("Value")),CurCOnst2.getInt(CurCOnst2.getColumnIndexOrThrow("Value"))));
		}
        
		// Same view as CatalogImage; it shows the default info image until a row is tapped.
		ImageView pic=(ImageView)findViewById(R.id.CatalogImage);
		pic.setImageResource(R.drawable.info);
        
        //NomenklaturaGroups
        NomenklaturaGroupsIntent = new Intent(this, NomenklaturaGroups.class);
        
        // Long presses then go to onCreateContextMenu, which adds no menu items and only shows a
        // toast.
        getListView().setOnCreateContextMenuListener(this);
        
        CurCOnst.close();
        CurCOnst2.close();
	}
	//Long press
	@Override public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {					
				
		// Shows the barcode and full name of the pressed product at the top of the screen for a
		// long duration.
		Context context = getApplicationContext();
		// Reads the pressed row, taken from menuInfo.
		catalogCursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		CharSequence text = catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("ShtrihCod"))
		+"\n"+catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("FullName"));
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
		
		// Android also delivers a click for this press, and onListItemClick consumes that click by
		// clearing this flag.
		InContex = true;
						
	}
				
	/**
	 * Rebuilds catalogCursor from the current mode and settings, rebinds the list, and rewrites
	 * the outlet address and date header. It reads the Const settings, the document row for price
	 * type, warehouse and DocType, and the outlet row for its FocusInfoID, then adds these as
	 * conditions to the chosen query.
	 */
	public void RefreshScreen(){
			
		//Сортировать ли по заданному порядку
		boolean SortByPredefined = false;
		String sqlWhereReplace = "";
		Cursor CurConst = dbSQL_R.rawQuery("select * from Const where _id='OrderNomenklaturaByCode';", null);
		if (CurConst.getCount() == 0){
			SortByPredefined = false;	
		}else{	
			CurConst.moveToFirst();
			// Sorting by Nomenklatura.OrderByID applies only when the setting's Value is exactly
			// "true"; any other value or a missing row sorts by name.
			if (CurConst.getString(CurConst.getColumnIndexOrThrow("Value")).equals("true")) SortByPredefined = true;
		}
		
		//Настройка свойств документа
		Cursor CSchet = dbSQL_R.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
		CSchet.moveToFirst();
		// Kept in a field so that onResume can tell whether the document's price type has changed
		// since the list was built.
		PriceID	= CSchet.getString(CSchet.getColumnIndexOrThrow("PriceTypeID"));
		WarehouseID = CSchet.getString(CSchet.getColumnIndexOrThrow("WarehouseID"));
		DocType = CSchet.getInt(CSchet.getColumnIndexOrThrow("DocType"));
		
	    //Получаем данные по текущей торговой точке
		Cursor Cdbv = dbSQL_R.rawQuery("select * from TorgTochkiKontragenta where _id='"+
										 CSchet.getString(CSchet.getColumnIndexOrThrow("KontragentID"))+"';", null);
	    Cdbv.moveToFirst();
	    
	    //Отображить только товары с остатками или с нулевыми остатками
	    Cursor CurConst2 = dbSQL_R.rawQuery("select * from Const where _id='HideWithoutStocks';", null);
		
		if (CurConst2.getCount() > 0){
			CurConst2.moveToFirst();
			if (CurConst2.getString(CurConst2.getColumnIndexOrThrow("Value")).equals("true")){       
				// The effective stock is the warehouse's Stocks row when one exists, otherwise
				// Nomenklatura.Ostatok, and rows whose effective stock equals '0' are dropped.
				sqlWhereReplace = " and (CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok ELSE Stocks.Stock END <> '0') ";
			}
		}
		
		//Отбор по типу номенклатуры в зависимости от типа документа
		if (DocType  ==  1) sqlWhereReplace = sqlWhereReplace.concat(" and (Nomenklatura.NomType IS null or Nomenklatura.NomType = '' or Nomenklatura.NomType = 'merch' or Nomenklatura.NomType = 'all') ");
		if (DocType  ==  4) sqlWhereReplace = " and (Nomenklatura.NomType IS null or Nomenklatura.NomType = '' or Nomenklatura.NomType = 'merch' or Nomenklatura.NomType = 'all') ";
		if (DocType  ==  2) sqlWhereReplace = sqlWhereReplace.concat(" and (Nomenklatura.NomType = 'storcheck' or Nomenklatura.NomType = 'all') ");
		
		// Filter mode matches product names containing the text now in the group field, passed as
		// a bound argument wrapped in % signs, so "mil" lists every name with "mil" anywhere in
		// it.
		if (ProductGroupID.equals("Filter")){
			
			//Сортировка
			String OrderByReplace = "";
			if (SortByPredefined) OrderByReplace = " order by Nomenklatura.OrderByID;";
			else OrderByReplace = " order by Nomenklatura.Name;";
			
			//Отобразить в соответствии с фильтром
			EditText FilterText = (EditText)findViewById(R.id.ProductGroupsEditText);
			// Every join is a LEFT JOIN, but the WHERE test Prices.PriceValue <> 0 drops products
			// with no price row for this price type, since a NULL price fails the comparison. The
			// SalesPriority test sits in the ON clause, so products without a matching priority
			// stay listed with a null FocusInfo. Kolichestvo and KolichestvoUpr come from this
			// document's existing line and are null when the product is not yet in it.
			catalogCursor = dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka,"+
											 " Nomenklatura.Name as Name,"+
											 " Nomenklatura._id as _id,"+
											 " Nomenklatura.EdIzm as EdIzm,"+
											 " Nomenklatura.PhotoName as PhotoName,"+
											 " Nomenklatura.Fasovka as Fasovka,"+
											 " Nomenklatura.FasovkaFixed as FasovkaFixed,"+
											 " Nomenklatura.PriceGroup as PriceGroup,"+
											 " Nomenklatura.VAT as VAT,"+
											 " CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok ELSE Stocks.Stock END as Ostatok,"+
		
											 " Nomenklatura.ShtrihCod as ShtrihCod,"+
											 " Nomenklatura.FullName as FullName,"+
											 " Prices.PriceValue as PriceValue,"+
											 " Schet_Nomenklatura.Kolichestvo as Kolichestvo,"+
											 " Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr, "+
											 " SalesPriority.FocusInfo as FocusInfo"+
									" from Nomenklatura"+
									" LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID)"+
									" AND ((SalesPriority.FocusInfoID = '"+Cdbv.getString(Cdbv.getColumnIndexOrThrow("FocusInfoID"))+"') OR (SalesPriority.FocusInfo <> 'Рек. в ТТ') )"+
									" LEFT JOIN  Prices ON Nomenklatura._id = Prices.NomenklaturaID AND Prices.PriceTypeID = '"+PriceID+"'"+
									" LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = '"+WarehouseID+"'))"+
									" LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID="+Id_Doc+")"+
		
									" where (Prices.PriceValue <> 0) "+sqlWhereReplace+
		
									"AND (Nomenklatura.EtoPapka = 'false') AND (Nomenklatura.Name Like ?)  " +
									""+OrderByReplace+"", new String[]{"%"+FilterText.getText().toString()+"%"});	
		}else if (ProductGroupID.equals("Focus")){
			
				//Сортировка
				String OrderByReplace = "";
				// Sorting by FocusInfo first groups the list by focus label before the usual
				// order.
				if (SortByPredefined) OrderByReplace = " order by SalesPriority.FocusInfo, Nomenklatura.OrderByID;";
				else OrderByReplace = " order by SalesPriority.FocusInfo, Nomenklatura.Name;";
				
				// Here the SalesPriority test is in WHERE rather than ON, so a product with no
				// qualifying SalesPriority row yields NULLs that fail it and is left out; this
				// limits the list to focus products.
				catalogCursor = dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka, "+
												 " Nomenklatura.Name as Name,"+
												 " Nomenklatura._id as _id,"+
												 " Nomenklatura.EdIzm as EdIzm,"+
												 " Nomenklatura.PhotoName as PhotoName,"+
												 " Nomenklatura.Fasovka as Fasovka,"+
												 " Nomenklatura.FasovkaFixed as FasovkaFixed,"+
												 " Nomenklatura.PriceGroup as PriceGroup,"+
												 " Nomenklatura.VAT as VAT,"+
												 " CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok ELSE Stocks.Stock END as Ostatok,"+
		
												 " Nomenklatura.ShtrihCod as ShtrihCod,"+
												 " Nomenklatura.FullName as FullName,"+
												 " Prices.PriceValue as PriceValue,"+
												 " Schet_Nomenklatura.Kolichestvo as Kolichestvo,"+
												 " Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr,"+
												 " SalesPriority.FocusInfo as FocusInfo"+
										" from Nomenklatura"+
										" LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID)"+
										" LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = '"+PriceID+"'))"+
										" LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = '"+WarehouseID+"'))"+
										" LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID="+Id_Doc+")"+
										" where (Nomenklatura.EtoPapka = 'false')"+
										" AND (Prices.PriceValue <> 0) "+sqlWhereReplace+
		
										"AND ((SalesPriority.FocusInfoID = '"+Cdbv.getString(Cdbv.getColumnIndexOrThrow("FocusInfoID"))+"') OR (SalesPriority.FocusInfo <> 'Рек. в ТТ') ) "+
										OrderByReplace, null);
								
		}else{
			
			//Сортировка
			String OrderByReplace = "";
			if (SortByPredefined) OrderByReplace = " order by Nomenklatura.OrderByID;";
			else OrderByReplace = " order by Nomenklatura.Name;";
			
			String FindWherePart = "";
			
			// An empty group id adds no parent condition, so every priced, non-folder product is
			// listed.
			if (!ProductGroupID.equals(""))FindWherePart =" AND (Nomenklatura.RoditelID = '"+ProductGroupID+"') ";
			
			catalogCursor = dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka,"+
											 " Nomenklatura.Name as Name,"+
											 " Nomenklatura._id as _id,"+
											 " Nomenklatura.EdIzm as EdIzm,"+
											 " Nomenklatura.PhotoName as PhotoName,"+
											 " Nomenklatura.Fasovka as Fasovka,"+
											 " Nomenklatura.FasovkaFixed as FasovkaFixed,"+
											 " Nomenklatura.PriceGroup as PriceGroup,"+
											 " Nomenklatura.VAT as VAT,"+
											 " CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok ELSE Stocks.Stock END as Ostatok,"+
		
											 " Nomenklatura.ShtrihCod as ShtrihCod,"+
											 " Nomenklatura.FullName as FullName,"+
											 " Prices.PriceValue as PriceValue,"+
											 " Schet_Nomenklatura.Kolichestvo as Kolichestvo,"+
											 " Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr, "+
											 " SalesPriority.FocusInfo as FocusInfo"+
									" from Nomenklatura"+
									" LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID)"+
									" AND ((SalesPriority.FocusInfoID = '"+Cdbv.getString(Cdbv.getColumnIndexOrThrow("FocusInfoID"))+"') OR (SalesPriority.FocusInfo <> 'Рек. в ТТ') )"+
									" LEFT JOIN  Prices ON Nomenklatura._id = Prices.NomenklaturaID AND Prices.PriceTypeID = '"+PriceID+"'"+
									" LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = '"+WarehouseID+"'))"+
									" LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID="+Id_Doc+")"+
		
									" where (Prices.PriceValue <> 0) "+sqlWhereReplace+
		
									"AND (Nomenklatura.EtoPapka = 'false') "+FindWherePart+
									OrderByReplace, null);
		}
		// The activity then deactivates and requeries this cursor with its own lifecycle; the
		// earlier catalog cursors stay managed as well.
		startManagingCursor(catalogCursor);
		
		// Each name in the from-array must be a column alias of the query, and SimpleCursorAdapter
		// also needs the _id column that every branch selects.
		ListAdapter adapter = new SimpleCursorAdapter(this,
		R.layout.nomenklatura_row,
		catalogCursor,
		new String[] { "Kolichestvo", "KolichestvoUpr", "Name", "EdIzm", "Fasovka", "PriceValue", "Ostatok", "FocusInfo" },
		new int[] { R.id.textKF, R.id.textKU, R.id.text1, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7});
		setListAdapter(adapter);
		
		//Адрес торговой точки и текущая дата
		Cursor CSchet2 = dbSQL_R.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
		CSchet2.moveToFirst();
		Cursor Cdbv2 = dbSQL_R.rawQuery("select * from TorgTochkiKontragenta where _id='"+
						 CSchet2.getString(CSchet2.getColumnIndexOrThrow("KontragentID"))+"';", null);
		Cdbv2.moveToFirst();
		
		EditText plDescr = (EditText)findViewById(R.id.TT_NAME);
		plDescr.setText(Cdbv2.getString(Cdbv2.getColumnIndexOrThrow("Adress"))+"\n"+DataAdapter.GetDayOfWeek()+"  "+
				new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
		
		// Only the helper cursors are closed; catalogCursor stays open because the adapter reads
		// from it.
		CSchet.close();
		Cdbv.close();
		Cdbv2.close();
		CSchet2.close();
		CurConst2.close();
		CurConst.close();
		
		// The picture goes back to the default image whenever the list is rebuilt.
		ImageView pic=(ImageView)findViewById(R.id.CatalogImage);
		pic.setImageResource(R.drawable.info);
	}
	
	@Override 
	protected void onResume() { 
        // The document's price type may have changed while another screen was on top; the list is
        // requeried only when it differs from PriceID. After onCreate the two already match, so
        // the list is not built twice.
        super.onResume(); 
        
        //Получаем тип цен документа
		Cursor CSchet1 = dbSQL_R.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
		CSchet1.moveToFirst();
		if (!CSchet1.getString(CSchet1.getColumnIndexOrThrow("PriceTypeID")).equals(PriceID)){
			//price type changed
			PriceID = CSchet1.getString(CSchet1.getColumnIndexOrThrow("PriceTypeID")); 
			RefreshScreen();
		}
		
		CSchet1.close();
	} 
	//Show poroduct image
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// Stored before the long-press check, so a long-pressed row also becomes the row that the
		// add button uses.
		CurPos = position;
				
		if (InContex){
			InContex = false;
		}else {
			catalogCursor.moveToPosition(position);
			ImageView CatalogImage = (ImageView) findViewById(R.id.CatalogImage);
			
			File Picture;
							
			// The picture is looked up under the app's files directory, first by product _id and
			// then by PhotoName: product "123" is tried as MobileTrade/Catalog/123.jpg, and the
			// default image is used when neither file exists.
			Picture = new File(MyApp.context.getFilesDir()+"/MobileTrade/Catalog", catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("_id"))+".jpg");
			if (Picture.exists()){
			    CatalogImage.setImageURI(Uri.fromFile(Picture));					
			}else{
			    Picture = new File(MyApp.context.getFilesDir()+"/MobileTrade/Catalog", catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("PhotoName"))+".jpg");
			    if (Picture.exists()){
			        CatalogImage.setImageURI(Uri.fromFile(Picture));					
			    }else{
			    	CatalogImage.setImageResource(R.drawable.info);
			    }
			}
			
		}	
    }
	
	//Add product to list
	public void onAddProduct(View v) {

		if (CurPos == null){
			Toast.makeText(NomenklaturaCatalog.this, "Виберіть позицію!", Toast.LENGTH_LONG).show();
		}else {
			catalogCursor.moveToPosition(CurPos);
			NomenklaturaID = catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("_id"));
	    	NomenklaturaName = catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("Name"));
	    	// Every listed row has a non-null, nonzero price because of the query filter; a comma
	    	// decimal is turned into a dot first, so "12,50" becomes 12.5.
	    	PriceValue = Float.parseFloat(catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("PriceValue")).replaceAll(",", "."));
	    	PriceGroup = catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("PriceGroup"));
	    	NomenklaturaVAT = catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("VAT"));
	    	// Any effective stock of zero or below, such as "0" or "-2", gives false.
	    	Valid = Float.parseFloat(catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("Ostatok"))) > 0 ? true : false;
	    	
	    	Cursor CSchet = dbSQL_R.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
    		CSchet.moveToFirst();
    		CountF = CSchet.getInt(CSchet.getColumnIndexOrThrow("CountF"));
    		CountU = CSchet.getInt(CSchet.getColumnIndexOrThrow("CountU"));
    		
    		Cursor CSchet2 = dbSQL_R.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
    		CSchet2.moveToFirst();
    		// Only a stored value of 1 counts as operator processing.
    		OperatorProcessing = CSchet2.getInt(CSchet2.getColumnIndexOrThrow("OperatorProcessing")) == 1 ? true : false;
    		
	    	// Reset here so a quantity from the previous product never reaches AddProducts when
	    	// only one dialog runs.
	    	Kolichestvo = 0;
	    	KolichestvoUpr = 0;
	    	
	    	UpDate= false;
	    	
	    	//Показать окно ввода Фактического
	    	if (CountF == 1){
	    		
	    		 Intent intent = new Intent(this, Keys_amount.class);
	    		 // The dialog is seeded with the quantity already in the document; a non-null
	    		 // value means a line exists, so the result must update it.
	    		 if (catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("Kolichestvo")) == null) intent.putExtra("old_value", "");
	    		 else {
	    			 intent.putExtra("old_value", catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("Kolichestvo")));
	    			 UpDate = true;
	    		 }		 
	    		 // FasovkaFixed is sent only for DocType 1 documents that are not under operator
	    		 // processing.
	    		 if (!OperatorProcessing){
	    			 if (DocType  ==  1){
	    				 intent.putExtra("FasovkaFixed", catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("FasovkaFixed")));
	    			 }
	    		 }
	    		 
	    		 intent.putExtra("Descr", "К-ть на ПН");
	    		 intent.putExtra("Fasovka", catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("Fasovka")));
	    		 intent.putExtra("AddInfo", NomenklaturaName);
	    		 startActivityForResult(intent, QUANTITY_FACT_DIALOG);
	    		 
	    	}
	    	
	    	//Показать окно ввода Увеличенной
	    	if (CountU == 1 && CountF == 0){
	    		
	    		 Intent intent = new Intent(this, Keys_amount.class);
	    		 if (catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("KolichestvoUpr")) == null) intent.putExtra("old_value", "");
	    		 else {
	    			 intent.putExtra("old_value", catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("KolichestvoUpr")));
	    			 UpDate= true;
	    		 }
	    		 if (!OperatorProcessing){
	    			 if (DocType  ==  1){
	    				 intent.putExtra("FasovkaFixed", catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("FasovkaFixed")));
	    			 }
	    		 }
	    		 intent.putExtra("Descr", "К-ть на чек");
	    		 intent.putExtra("Fasovka", catalogCursor.getString(catalogCursor.getColumnIndexOrThrow("Fasovka")));
	    		 intent.putExtra("AddInfo", NomenklaturaName);
	    		 startActivityForResult(intent, QUANTITY_UPWARD_DIALOG);
	    		 
	    	}
	    	
	    	CSchet.close();
	    	CSchet2.close();
		}
	}

	//Return data
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		
			// The group screen's result switches the list to that group, leaving focus or filter
			// mode, and also stores the parent id for the next group change.
			if (requestCode == NOMENKLATURA_GROUP) { 
	    	      if (resultCode == RESULT_OK) { 
		    	      //Чтение результата из группы номенклатуры
	    	    	  ProductGroupID = data.getStringExtra("NomenklaturaID");
	    	    	  EditText plDescr = (EditText)findViewById(R.id.ProductGroupsEditText);
	    	    	  plDescr.setText(data.getStringExtra("NomenklaturaName"));
	    	    	  RoditelID = data.getStringExtra("RoditelID");
	    	    	  RefreshScreen();
	    	      } 
	    	  }
			if (requestCode == QUANTITY_FACT_DIALOG) {
				if (resultCode == RESULT_OK) {
			    	      //Чтение результата ввода количества
					Kolichestvo = Float.parseFloat(data.getStringExtra("mytext"));
			    	AddProducts();
			    	
			    	// The row exists if it was there before or AddProducts has just written a
			    	// nonzero quantity; only then does the second dialog take the update path.
			    	if (CountU==1){
			    				    		
			    		// This second dialog always starts with an empty old value, whatever
			    		// upward quantity the line already has.
			    		Intent intent = new Intent(this, Keys.class);

			    		intent.putExtra("old_value", "");
			    			 
			    		// A new product entered with fact 5 is inserted by AddProducts, so the
			    		// upward result updates that line and keeps Kolichestvo 5; with fact 0
			    		// nothing was inserted, UpDate stays false, and the upward result inserts
			    		// a line with Kolichestvo 0.
			    		UpDate= UpDate || Kolichestvo != 0;
			    			 
			    		intent.putExtra("Descr", "К-ть на чек");
			    		intent.putExtra("AddInfo", NomenklaturaName);
			    		startActivityForResult(intent, QUANTITY_UPWARD_DIALOG);
			    		 
			    	}    				    	
				}
			}
			if (requestCode == QUANTITY_UPWARD_DIALOG) {
				if (resultCode == RESULT_OK) {
			    	// Kolichestvo still holds the fact value from this add, or 0 when no fact
			    	// dialog ran, so the write carries both quantities.
			    	KolichestvoUpr = Float.parseFloat(data.getStringExtra("mytext"));
			    	AddProducts();
				}
			}

	}
	
	public void onChangeProductGroups(View v){
    	// The same Intent object is reused for every group change, with this extra overwritten
    	// each time.
    	NomenklaturaGroupsIntent.putExtra("RoditelID", RoditelID);
    	startActivityForResult(NomenklaturaGroupsIntent, NOMENKLATURA_GROUP); 
    }
    
    public void onSearchProduct(View v){
    	// The name filter reads the same text field that shows the group name, so the user types
    	// the search text there before calling this.
    	ProductGroupID = "Filter";
    	RefreshScreen();
    }
    
    public void onClearGroup(View v){ 
    	// Only the text is cleared; the mode and the list stay as they were until the next search
    	// or group change.
    	EditText FilterText = (EditText)findViewById(R.id.ProductGroupsEditText);
    	FilterText.setText("");
    }
    	
    /**
     * Walks up the RoditelID chain and builds a comma-separated list of quoted ids for a SQL IN
     * clause. Starting from ('A', "'A'"), with A under G1 and G1 under G0 whose parent is "0", the
     * calls return "'A','G1','G0'". The walk stops when an id has no Nomenklatura row or its
     * parent is "0".
     */
    public String GetNomenklaturaParentIndex(String VidElID,String BlocOfVidElID){
    	
		String BlocOfVidElIDlocal = "";
		
		Cursor cur1 = dbSQL_R.rawQuery("select "+
						"Nomenklatura._id as _id,"+
						" Nomenklatura.RoditelID as RoditelID"+
						" from "+
						"Nomenklatura"+
						" where "+
						"(Nomenklatura._id = '"+VidElID+"');", null);
		if (cur1.getCount() == 0){
			cur1.close();
			return BlocOfVidElID;
		}	
		
		cur1.moveToFirst();
		BlocOfVidElIDlocal = cur1.getString(cur1.getColumnIndexOrThrow("RoditelID"));
		
		cur1.close();
		
		if (BlocOfVidElIDlocal.equals("0")) return BlocOfVidElID;
		else return GetNomenklaturaParentIndex(BlocOfVidElIDlocal,BlocOfVidElID + "," + "'"+BlocOfVidElIDlocal+"'");   
    }
    
    /**
     * Writes the picked product's quantities into the document as one Schet_Nomenklatura line,
     * using the fields set by onAddProduct and the dialog results. It is called once per dialog
     * result, so a line may be written twice in one add.
     */
    public void AddProducts(){
    	
    	SQLiteDatabase dbSQL1;
        dbSQL1 = events.getWritableDatabase();
    	
    	Cursor cur1 = dbSQL1.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
		cur1.moveToFirst();
		
		// A document whose DocState is above 1 is left unchanged, and the entered quantities are
		// discarded.
		if (cur1.getInt(cur1.getColumnIndexOrThrow("DocState")) >1){
			cur1.close();
			return;
		}
		
		cur1.close();
        
    	// A product without VAT data counts as "20" for both the stored VAT and the mismatch
    	// check.
    	if (NomenklaturaVAT == null) NomenklaturaVAT = "20"; //value by defaukt
    	
    	if (UpDate) {
    		//Update products
    		Cursor cur5 = dbSQL1.rawQuery("select * from Schet_Nomenklatura where (SchetID="+Id_Doc+") AND (NomenklaturaID = '"+NomenklaturaID+"');", null);
    		cur5.moveToFirst();
    		String CurId = cur5.getString(cur5.getColumnIndexOrThrow("_id"));
			float Discount = cur5.getFloat(cur5.getColumnIndexOrThrow("Discount"));
				
			ContentValues initialValues3 = new ContentValues();
			initialValues3.put("Kolichestvo", Kolichestvo);
			// The line keeps its stored Discount. With quantity 3, price 12.5 and discount 10,
			// Summa is 3*12.5*0.9 = 33.75, and upward 2 gives SummaUpr 22.50 and SummaAll 56.25.
			// DecimalFormat uses the device's decimal separator, so commas are turned into dots.
			initialValues3.put("Summa", String.valueOf(new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1 - Discount/100f))).replaceAll(",", "."));
			initialValues3.put("KolichestvoUpr", KolichestvoUpr);
			initialValues3.put("SummaUpr", String.valueOf(new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1 - Discount/100f))).replaceAll(",", "."));
			initialValues3.put("SummaAll", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1 - Discount/100f))).replaceAll(",", "."));
			
			//0% НДС or 20% НДС
			initialValues3.put("SummaVatZero", 0);
			if (NomenklaturaVAT.equals("0")) initialValues3.put("SummaVatZero", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1 - Discount/100f))).replaceAll(",", "."));
			
			if (Valid) initialValues3.put("Valid", "1");
			else initialValues3.put("Valid", "0");
			
			dbSQL1.update("Schet_Nomenklatura", initialValues3, "_id=?", new String[]{CurId});
			// Called after each write with the document id.
			AdditionalFunctions.SaveQuantity(dbSQL1,Id_Doc.toString());
    		
			cur5.close();
			
    	}else{
    		//New products        	
        	if ((Kolichestvo+KolichestvoUpr) == 0) {return;}
        	
        	//Получаем данные по документу
    		Cursor cur2 = dbSQL1.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
    		cur2.moveToFirst();
    		
    		//Discount all
    		float DiscountLocal = 0;
    		Cursor BPriceAllDiscount;
    		// Without a price group, discounts are searched for the product and each ancestor
    		// group from GetNomenklaturaParentIndex; with one, only for the price group id. In
    		// both cases the outlet must match and the price type must match the document's or be
    		// '0'.
    		if (PriceGroup == null ) PriceGroup = ""; 
   
    		if (PriceGroup.equals("")){

    			BPriceAllDiscount = dbSQL1.rawQuery("select * from DinamicDiscount where (DinamicDiscount.NomenklaturaID IN ("+GetNomenklaturaParentIndex(NomenklaturaID ,"'"+NomenklaturaID+"'")+"))"+
    					"    AND (DinamicDiscount.TorgTochkaID = '"+cur2.getString(cur2.getColumnIndexOrThrow("KontragentID"))+"')"+
    					"    AND ((DinamicDiscount.PriceTypeID = '"+cur2.getString(cur2.getColumnIndexOrThrow("PriceTypeID"))+"') OR (DinamicDiscount.PriceTypeID = '0'))"+
    					"order by Priority;", null); //Discount from specific product group
    		}else{
    			BPriceAllDiscount = dbSQL1.rawQuery("select * from DinamicDiscount where (DinamicDiscount.NomenklaturaID = '"+PriceGroup+"')"+
    					"    AND (DinamicDiscount.TorgTochkaID = '"+cur2.getString(cur2.getColumnIndexOrThrow("KontragentID"))+"')"+
    					"    AND ((DinamicDiscount.PriceTypeID = '"+cur2.getString(cur2.getColumnIndexOrThrow("PriceTypeID"))+"') OR (DinamicDiscount.PriceTypeID = '0'))"+
    					"order by Priority;", null);
    		} 
    		// Rows are ordered by Priority and only the first counts; with no row the discount is
    		// 0.
    		if (BPriceAllDiscount.getCount() > 0){
    			BPriceAllDiscount.moveToFirst();
    			// The discount text may use a comma, so "7,5" is read as 7.5 percent.
    			DiscountLocal = Float.parseFloat(BPriceAllDiscount.getString(BPriceAllDiscount.getColumnIndexOrThrow("Discount")).replaceAll(",", "."));
    		}else{
    			DiscountLocal = 0; 
    		}
    		
    	
			//NomenklaturaID,NomenklaturaName,PriceValue,VAT,Discount
			ContentValues initialValues2 = new ContentValues();
			initialValues2.put("SchetID", Id_Doc);
			initialValues2.put("NomenklaturaID", NomenklaturaID );
			initialValues2.put("NomenklaturaName", NomenklaturaName );
			initialValues2.put("Kolichestvo", Kolichestvo);
			initialValues2.put("Cena", PriceValue);
			initialValues2.put("Discount", DiscountLocal);
			initialValues2.put("VAT", NomenklaturaVAT);
			initialValues2.put("KolichestvoUpr", KolichestvoUpr);
			// Price after discount, for example 12.5*(1-10/100) = 11.25, stored as "11.25".
			initialValues2.put("CenaWithDiscount", String.valueOf(new DecimalFormat("0.00").format(PriceValue*(1 - DiscountLocal/100))).replaceAll(",", "."));
			initialValues2.put("Summa", String.valueOf(new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1 - DiscountLocal/100))).replaceAll(",", "."));
			initialValues2.put("SummaUpr", String.valueOf(new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1 - DiscountLocal/100))).replaceAll(",", "."));
			initialValues2.put("SummaAll", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1 - DiscountLocal/100))).replaceAll(",", "."));
			//0% НДС or 20% НДС
			initialValues2.put("SummaVatZero", 0);
			if (NomenklaturaVAT.equals("0")) initialValues2.put("SummaVatZero", String.valueOf(new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1 - DiscountLocal/100))).replaceAll(",", "."));
				
			if (Valid) initialValues2.put("Valid", "1");
			else initialValues2.put("Valid", "0");
				
			//Проверка на расхождение НДС
			float SummaVatZeroSumm = 0;
			float SummaVatAllSumm = 0;
			Cursor cur3 = dbSQL1.rawQuery("select * from Schet_Nomenklatura where SchetID="+Id_Doc+";", null);
				
			while (cur3.moveToNext()) {
				if (Float.parseFloat(cur3.getString(cur3.getColumnIndexOrThrow("SummaVatZero"))) == 0) SummaVatZeroSumm = SummaVatZeroSumm + Float.parseFloat(cur3.getString(cur3.getColumnIndexOrThrow("Summa"))) + 
																								 Float.parseFloat(cur3.getString(cur3.getColumnIndexOrThrow("SummaUpr")));
				else SummaVatAllSumm = SummaVatAllSumm + Float.parseFloat(cur3.getString(cur3.getColumnIndexOrThrow("Summa"))) + 
																								 Float.parseFloat(cur3.getString(cur3.getColumnIndexOrThrow("SummaUpr")));
			}
			// A document holding only VAT lines, say one of 100, gives 100 and 0, so adding a VAT
			// "0" product shows the first warning. The warnings only inform the user, and the line
			// is inserted regardless.
			if (SummaVatZeroSumm > 0){
				if ((SummaVatAllSumm == 0) && NomenklaturaVAT.equals("0") ){
					Toast.makeText(this, "Ви добавили товар без ПДВ в накладну з ПДВ!", Toast.LENGTH_LONG).show();
				}
			}
			if (SummaVatAllSumm > 0){
				if ((SummaVatZeroSumm == 0) && NomenklaturaVAT.equals("20") ){
					Toast.makeText(this, "Ви добавили товар з ПДВ в накладну без ПДВ!", Toast.LENGTH_LONG).show();
				}
			}
			// insertOrThrow raises SQLException when the insert fails, so SaveQuantity and the
			// cursor closes below are skipped in that case.
			dbSQL1.insertOrThrow("Schet_Nomenklatura", null, initialValues2);
			AdditionalFunctions.SaveQuantity(dbSQL1,Id_Doc.toString());
					    	
			cur2.close();
			BPriceAllDiscount.close();
			cur3.close();
		}
    }
}
