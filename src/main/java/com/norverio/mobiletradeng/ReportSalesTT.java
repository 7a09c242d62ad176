/*
 * Shows rows of Schet_Nomenklatura joined to Schet for the Schet KontragentID passed in the ID_TT
 * intent extra, limited to a date range held in two text fields, with a total line above the list.
 * onCreate fills the range with the last two months and calls RefreshScreen. Each date picked in
 * the dialog rewrites one field and calls RefreshScreen again. RefreshScreen checks the range,
 * builds a query with one equality test per day, sums the rows into the total line and binds the
 * same cursor to the list. The shared Calendar dateAndTime and the int DateNumber carry the
 * dialog's starting date and its target field from the button handlers to the listener.
 */
package com.norverio.mobiletradeng;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReportSalesTT extends ListActivity  {

	private SQLiteDatabase dbSQL;
	private EventsData events;
	/**
	 * Rebuilt from scratch on every RefreshScreen call, so no filter from an earlier range carries
	 * over.
	 */
	private String ReportQuery="";
	/**
	 * Date the picker opens on: the button handlers load it from a field before showing the
	 * dialog, and onDateSet stores the picked date back into it.
	 */
	private Calendar dateAndTime=Calendar.getInstance();
    //Цифра дати для визначення, яка дата змінюється
	int DateNumber=1;
    public String Id_TT;
    boolean FirstTimeSpinner;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.report_tt_sales);
	  
	  //Підключаємо базу
	  events = DataAdapter.ConnectDataBase(this);

	  //Заповнюємо дата та час
	  final Calendar c = Calendar.getInstance();

	  //Ставимо два місяці назад
	  c.add(Calendar.MONTH,  -2);
	  // Calendar.add rolls back into the previous year when the current month is January or
	  // February.
	  final EditText DateFromEditText = (EditText)findViewById(R.id.DateFromEditText);
	  // Every date field on this screen uses zero-padded yyyy-MM-dd, which the substring parsing
	  // and the day loop in RefreshScreen depend on.
	  final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	  DateFromEditText.setText(sdf.format(c.getTime()));

	  final EditText DateToEditText = (EditText)findViewById(R.id.DateToEditText);
	  Calendar cDateTo=Calendar.getInstance();
	  
	  DateToEditText.setText(sdf.format(cDateTo.getTime()));  
	  
	  //Отримуємо базу
	  SQLiteDatabase dbAndroid;
	  // Kept in dbSQL so RefreshScreen can run its queries on it later.
	  dbAndroid = events.getWritableDatabase();
	  dbSQL = dbAndroid;
	  
	  //Получаем данные из интента
	  Bundle extras = getIntent().getExtras();
	  // getExtras returns null when the intent carries no extras, so this screen must be started
	  // with an ID_TT string extra.
	  Id_TT = extras.getString("ID_TT");
	  // The first load runs only after both date fields are filled, because RefreshScreen parses
	  // their text.
	  RefreshScreen(); 	  
    }
    
    //Установка дати
    DatePickerDialog.OnDateSetListener dateSetListener =
        new DatePickerDialog.OnDateSetListener() {
        // Stores the picked date in dateAndTime, writes it into the From field when DateNumber is
        // 1 or the To field when it is 2, and reloads the report.
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            // monthOfYear is zero-based like Calendar.MONTH, so it is stored without adjustment.
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        	
        	//Заводимо значение в поле дати
        	  
            if(DateNumber==1){
            	  EditText DateFromEditText = (EditText)findViewById(R.id.DateFromEditText);
            	  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            	  DateFromEditText.setText(sdf.format(dateAndTime.getTime()));  
            }  
            if(DateNumber==2){
          	  EditText DateToEditText = (EditText)findViewById(R.id.DateToEditText);
          	  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
          	  DateToEditText.setText(sdf.format(dateAndTime.getTime()));  
          	  
            } 
        	//перечитаем данные на экран
      	    RefreshScreen();
        }
    };
  
    //Установка дати нажатием на кнопку
    public void setDate(View v) {
        // Opens on dateAndTime, which the caller must already have loaded from the field being
        // edited.
        new DatePickerDialog(this, dateSetListener,
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
      }  
    
    /**
     * On an invalid range this shows a toast and returns before querying, leaving the previous
     * list and total line unchanged.
     */
    public void RefreshScreen() {
        String[] FromColumns;
        int[] ToColumns;
        //выбросим на экран список нашей торговой точки
        
    	    //Очистка запиту
        	ReportQuery="select " +
        			"0 as _id, " +
					"Schet_Nomenklatura.NomenklaturaID, " +
	        		"Schet_Nomenklatura.NomenklaturaName, " +
	        		"SUM(Schet_Nomenklatura.Kolichestvo ) as SaledCount, " +
					"SUM(Schet_Nomenklatura.KolichestvoUpr) as SaledCountUpr, " +
					"TOTAL(Schet_Nomenklatura.Summa) + TOTAL(Schet_Nomenklatura.SummaUpr) as SaledSumma, " +
					"CenaWithDiscount as CenaWithDiscount" +
	        		" from Schet_Nomenklatura " +
	        		"LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) ";
        	
        	//Фільтр по датах періоду
        	String SelectedDateFrom, SelectedDateTo;
	        String Selected_Date_filter="";
	        Calendar cDateFrom = Calendar.getInstance();
	        
	        EditText DateEditText_from = (EditText)findViewById(R.id.DateFromEditText);
	  	    SelectedDateFrom=DateEditText_from.getText().toString();
	  	    // Characters 0-4, 5-7 and 8-10 are year, month and day. The month is reduced by one
	  	    // because Calendar months start at 0.
	  	    cDateFrom.set(Integer.parseInt(SelectedDateFrom.substring(0, 4)), Integer.parseInt(SelectedDateFrom.substring(5, 7))-1, Integer.parseInt(SelectedDateFrom.substring(8, 10)));  

	  	    EditText DateEditText_To = (EditText)findViewById(R.id.DateToEditText);
	  	    SelectedDateTo=DateEditText_To.getText().toString();
	        // The range is compared field by field: it is rejected for a later From year, or the
	        // same year and a later month, or the same year and month and a later day.
	        if (Integer.parseInt(SelectedDateFrom.substring(0, 4))> Integer.parseInt(SelectedDateTo.substring(0, 4))) { 
	        	Toast.makeText(this, "Період вказано не коректно!!!", Toast.LENGTH_LONG).show();
	        	return;
	        }
	        if (Integer.parseInt(SelectedDateFrom.substring(0, 4))== Integer.parseInt(SelectedDateTo.substring(0, 4))) { 
		        if (Integer.parseInt(SelectedDateFrom.substring(5, 7))> Integer.parseInt(SelectedDateTo.substring(5, 7))) { 
		        	Toast.makeText(this, "Період вказано не коректно!!!", Toast.LENGTH_LONG).show();
		        	return;
		        }
		        if (Integer.parseInt(SelectedDateFrom.substring(5, 7))== Integer.parseInt(SelectedDateTo.substring(5, 7))) {
			        if (Integer.parseInt(SelectedDateFrom.substring(8, 10))> Integer.parseInt(SelectedDateTo.substring(8, 10))) {
			        	Toast.makeText(this, "Період вказано не коректно!!!", Toast.LENGTH_LONG).show();
			        	return;
			        } 		        	
		        }	        	
	        }
	        //Фильтр  дням 
	        Selected_Date_filter="((Schet.DocDateFilter = '"+SelectedDateFrom+"') ";
	        // Adds one equality term for each day after From, up to and including To, so a
	        // three-day range gives three terms joined by or. The loop ends only when the
	        // formatted day text equals the To text exactly, so To must be a zero-padded date not
	        // before From.
	        while (!SelectedDateFrom.equals(SelectedDateTo)){
	        	cDateFrom.add(Calendar.DATE, 1);  // number of days to add
	        	SelectedDateFrom=new SimpleDateFormat("yyyy-MM-dd").format(cDateFrom.getTime()).toString(); 
	        	Selected_Date_filter=Selected_Date_filter + "or (Schet.DocDateFilter = '"+SelectedDateFrom+"') ";
	        }
	        // Closes the parenthesis opened before the first term, so the whole OR group is ANDed
	        // with the client and type test.
	        Selected_Date_filter=Selected_Date_filter+") ";

        	//Покажем количество за период
        	 ReportQuery = ReportQuery + "where ((Schet.KontragentID=?) AND (Schet.DocType = '9')) and " + Selected_Date_filter +
					"GROUP BY  NomenklaturaName, CenaWithDiscount" +
        	        " ORDER BY NomenklaturaName;";
        	 
        	//Курсор
        	Cursor ReportCursor = dbSQL.rawQuery(ReportQuery, new String[]{String.valueOf(Id_TT)});
        	// Ties the cursor to the activity lifecycle, since it stays bound to the list after
        	// this method returns.
        	startManagingCursor(ReportCursor);
        	float TotalDaySumma=0;
        	float TotalDayCount=0;
        	
        	//Подсчитаем итоговую сумму и количество и заведем в итоговую строку
        	while (ReportCursor.moveToNext()) {  
        		// When a sum or count is NULL, getString returns null and parseFloat throws. The
        		// empty catch then skips the rest of that row, so a row can add its amount but not
        		// its count.
        		try{
        			TotalDaySumma=TotalDaySumma+Float.parseFloat(ReportCursor.getString(ReportCursor.getColumnIndexOrThrow("SaledSumma")));
        			TotalDayCount=TotalDayCount+Float.parseFloat(ReportCursor.getString(ReportCursor.getColumnIndexOrThrow("SaledCount")));
        		}catch(Exception E){}
        	};

        	EditText TotalLine=(EditText)findViewById(R.id.TotalLine);
    		DecimalFormat d = new DecimalFormat("0.00");
        	// The amount is shown with two decimals. The count is printed with
        	// String.valueOf(float), so 12 items appear as 12.0.
        	TotalLine.setText("Загальна сума = "+d.format(TotalDaySumma)+". Кількість = "+ String.valueOf(TotalDayCount));
        	
        	//Выборка
        	ReportCursor.moveToFirst();
	
        		// The cursor was rewound above because the totals loop left it past the last row.
        		// These four columns map in order to text2 through text5 of the row layout.
        		FromColumns = new String[] {"NomenklaturaName", "CenaWithDiscount", "SaledCountUpr", "SaledCount"};
        		ToColumns = new int[] { R.id.text2,  R.id.text3, R.id.text4, R.id.text5};
    	
	        	try{
		        	//Наполняем лист
	                SimpleCursorAdapter SchetsSummaDate= new SimpleCursorAdapter(this, R.layout.report_tt_sales_row, ReportCursor, FromColumns, ToColumns);
	                // Replaces any earlier adapter, so each refresh shows only the current result.
	                setListAdapter(SchetsSummaDate);
	        	}catch(Exception E){};
    }

  /**
   * Marks the From field as the dialog's target and opens the picker on the date that field holds,
   * parsed the same way as in RefreshScreen.
   */
  public void onFromChangePlus(View v) {
	  EditText DateFromEditText = (EditText)findViewById(R.id.DateFromEditText);
	  DateNumber=1;
	  dateAndTime.set(
			  Integer.parseInt(DateFromEditText.getText().toString().substring(0, 4)), 
			  Integer.parseInt(DateFromEditText.getText().toString().substring(5, 7))-1, 
			  Integer.parseInt(DateFromEditText.getText().toString().substring(8, 10)));
	  setDate(v);
	  
  }

  /**
   * Same as onFromChangePlus, but for the To field, with DateNumber set to 2.
   */
  public void onToChangePlus(View v) {
	  EditText DateToEditText = (EditText)findViewById(R.id.DateToEditText);
	  DateNumber=2;
	  dateAndTime.set(
			  Integer.parseInt(DateToEditText.getText().toString().substring(0, 4)), 
			  Integer.parseInt(DateToEditText.getText().toString().substring(5, 7))-1, 
			  Integer.parseInt(DateToEditText.getText().toString().substring(8, 10)));
	  setDate(v);
	  
  }  

  private void setInitialDateTime() {
}

  /**
   * Closes the report and returns to the previous screen.
   */
  public void onClose(View v) {
    finish();
  }   
  
}
