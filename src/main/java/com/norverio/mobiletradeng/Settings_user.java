/*
 * Edits per-user settings stored as key/value rows in the Const table and offers two maintenance
 * actions. onCreate reads each key into a text field or checkbox, using a default when the row is
 * missing. onSaveSettings writes the screen values back with updates keyed on _id and then closes
 * the screen. The screen type is picked through a spinner whose listener relies on the
 * FirstTimeSpinner flag, and the working date through a date picker seeded by onDateChange.
 * Separate buttons send a license request file to the server set in Const, and wipe the order,
 * message, visit-plan and GPS tables.
 */
package com.norverio.mobiletradeng;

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
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Settings_user extends Activity {
    
	private EventsData events;
    
	/**
	 * Copies the picked spinner entry into the screen type field. FirstTimeSpinner flips on every
	 * call, and a pick is applied only while it is false. So the first callback after
	 * onChangePasswordScreenType sets the flag to true is ignored, which absorbs the callback a
	 * Spinner can fire for its preset selection.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		  
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,
	            long id) {
	    	
	    	//Заводим значение в поле
  	        EditText ScreenTypeEditText = (EditText)findViewById(R.id.ScreenTypeEditText);
	
  	        if (!FirstTimeSpinner){
		    	// Positions 0 and 1 write their own label into the field. Position 2, the preset
		    	// entry, only shows a toast and leaves the field as it was.
		    	switch (pos) {
			        case 0:
			        	ScreenTypeEditText.setText("Планшет");
			            break;
			        case 1:
			        	ScreenTypeEditText.setText("Смартфон");
			            break;
			        case 2:
			            Toast.makeText(parent.getContext(), 
			                "Відміна", Toast.LENGTH_LONG).show();
			            break;
		        }
  	        };
  	        
  	        //Переключаем флаг
  	        if (FirstTimeSpinner){
	  	    	FirstTimeSpinner = false;
  	        	
  	        }else{FirstTimeSpinner = true;};
	    }
	 
	    @Override
	    public void onNothingSelected(AdapterView<?> arg0) {
	    }
	 
	}	  

  //Константа по умолчанию
  String DefaultIP="192.168.1.1";
  /**
   * Seeded from DateEditText by onDateChange before the picker opens; dateSetListener stores the
   * picked date back into it.
   */
  private Calendar dateAndTime=Calendar.getInstance();  
  
  // Переменная, которая определяет, заменится ли текст только первым спинером
  boolean FirstTimeSpinner;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.project_settings_user);

	  // The fields are filled through a readable connection. Every lookup below selects one Const
	  // row by _id and reads its Value column.
	  events = DataAdapter.ConnectDataBase(this);
	  SQLiteDatabase dbSQL = events.getReadableDatabase();
	  // This field is filled from FileTransfer.getIMEI and not from Const, and onSaveSettings does
	  // not save it.
	  EditText mEdit   = (EditText)findViewById(R.id.IMEIEditText);
	  mEdit.setText(FileTransfer.getIMEI(this));
	  
	  //Наполняем данными
	  Cursor Source = dbSQL.rawQuery("select * from Const where _id='UserID';", null);
	  EditText UserIDEditText = (EditText)findViewById(R.id.UserIDEditText);
	
	  // With no UserID row the field shows 1. Otherwise only the first row returned is read.
	  if (Source.getCount()==0){ 
	    UserIDEditText.setText("1");
	  }else {
		Source.moveToFirst();
	  	UserIDEditText.setText(Source.getString(Source.getColumnIndexOrThrow("Value")));  
	  }
	  //Наполняем данными
	  Source = dbSQL.rawQuery("select * from Const where _id='UserName';", null);
	  EditText UserNameEditText  = (EditText)findViewById(R.id.UserNameEditText);
	
	  if (Source.getCount()==0){ 
		UserNameEditText.setText("User");
	  }else {
		Source.moveToFirst();
		UserNameEditText.setText(Source.getString(Source.getColumnIndexOrThrow("Value")));  
	  }
	  
	  //Наполняем данными
	  Source = dbSQL.rawQuery("select * from Const where _id='PayNowTypeOrder';", null);
	  CheckBox PayNowTypeOrder = (CheckBox)findViewById(R.id.PayNowTypeOrder);
	
	  // A checkbox is ticked only when the stored Value is exactly the text true. Any other text,
	  // or a missing row, leaves it unticked.
	  if (Source.getCount()==0){ 
		  PayNowTypeOrder.setChecked(false);
	  }else {
		Source.moveToFirst();
		if (Source.getString(Source.getColumnIndexOrThrow("Value")).equals("true")){
		  	PayNowTypeOrder.setChecked(true);  
		}else{
			PayNowTypeOrder.setChecked(false);
		};
	  }  
	  //Возврат номенклатуры по коду
	  
	  Source = dbSQL.rawQuery("select * from Const where _id='OrderNomenklaturaByCode';", null);
	  CheckBox OrderNomenklaturaByCode = (CheckBox)findViewById(R.id.OrderNomenklaturaByCode);
	
	  if (Source.getCount()==0){ 
		  OrderNomenklaturaByCode.setChecked(false);
	  }else {
		Source.moveToFirst();
		if (Source.getString(Source.getColumnIndexOrThrow("Value")).equals("true")){
		  	OrderNomenklaturaByCode.setChecked(true);  
		}else{
			OrderNomenklaturaByCode.setChecked(false);
		};
	  }  	
	  
	  //Остатки без продаж

	  Source = dbSQL.rawQuery("select * from Const where _id='StocksWithoutSales';", null);
	  CheckBox StocksWithoutSales = (CheckBox)findViewById(R.id.StocksWithoutSales);
	
	  if (Source.getCount()==0){
          StocksWithoutSales.setChecked(false);
	  }else {
		Source.moveToFirst();
		if (Source.getString(Source.getColumnIndexOrThrow("Value")).equals("true")){
			StocksWithoutSales.setChecked(true);
		}else{
            StocksWithoutSales.setChecked(false);
		};
	  }

        Source = dbSQL.rawQuery("select * from Const where _id='HideWithoutStocks';", null);
        CheckBox HideWithoutStocks = (CheckBox)findViewById(R.id.HideWithoutStocks);

        if (Source.getCount()==0){
            HideWithoutStocks.setChecked(false);
        }else {
            Source.moveToFirst();
            if (Source.getString(Source.getColumnIndexOrThrow("Value")).equals("true")){
                HideWithoutStocks.setChecked(true);
            }else{
                HideWithoutStocks.setChecked(false);
            };
        }

	  //Показать тип экрана
	  Source = dbSQL.rawQuery("select * from Const where _id='ScreenType';", null);
	  EditText ScreenTypeEditText = (EditText)findViewById(R.id.ScreenTypeEditText);
	
	  // With no ScreenType row the field shows the same label that spinner position 0 writes.
	  if (Source.getCount()==0){ 
		ScreenTypeEditText.setText("Планшет");
	  }else {
		Source.moveToFirst();
		ScreenTypeEditText.setText(Source.getString(Source.getColumnIndexOrThrow("Value")));  
	  }  

	  //Рабочая дата
	  Source = dbSQL.rawQuery("select * from Const where _id='ActiveDate';", null);
	  EditText DateEditText = (EditText)findViewById(R.id.DateEditText);
	
	  // With no ActiveDate row the field shows today's date in yyyy-MM-dd.
	  if (Source.getCount()==0){
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		  final Calendar c = Calendar.getInstance();
		  DateEditText.setText(sdf.format(c.getTime()));
	  }else {
		Source.moveToFirst();
	    
	    DateEditText.setText(Source.getString(Source.getColumnIndexOrThrow("Value")));
	    // A stored date whose year is below the cutoff in this check is replaced on screen by
	    // today. The stored text must start with four digits, or parseInt throws.
	    if (Integer.parseInt(DateEditText.getText().toString().substring(0, 4)) < 2016){
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	    	final Calendar c = Calendar.getInstance();
	    	DateEditText.setText(sdf.format(c.getTime()));  
	    	
	    }
	    // Focus is moved to the date field only in the branch where a stored ActiveDate row
	    // exists.
	    DateEditText.requestFocus();
	    
	  }
	  Source.close();
  };
  
  /**
   * Builds the three-entry spinner, preselects the third entry, and attaches the listener with
   * FirstTimeSpinner set to true. performClick then opens the dropdown so the user can pick
   * straight away.
   */
  public void onChangePasswordScreenType(View v) {
	  FirstTimeSpinner = true;
	  // Обробник спiнера
	  Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
	  
	 // Создаем адаптер для Spinner с помощью массива строк
	  ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			  android.R.layout.simple_spinner_dropdown_item, 
			  new String[] { "Планшет", "Смартфон", "Відміна"});
	  // Заповнюємо спінер
	  spinner.setAdapter(adapter);
	  // Preselecting position 2 leaves the dropdown pointing at the entry that changes nothing.
	  spinner.setSelection(2);

	  // Установлюємо action listener для Spinner
	  spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());  
	  spinner.performClick();
	 
  }
  
  /**
   * Each key is written with update, which changes only an existing Const row, so a key with no
   * row stays absent. Values are saved exactly as shown on screen, then the last GPS coordinates
   * are cleared and the activity closes.
   */
  public void onSaveSettings(View v) {
      SQLiteDatabase dbSQL = events.getWritableDatabase();
	  ContentValues cv = new ContentValues();
		
	  //Сохранение id пользователя
	  EditText UserIDEditText = (EditText)findViewById(R.id.UserIDEditText);  
	  
	  // The first three keys share one cv, and each put replaces the Value entry before the next
	  // update.
	  cv.put("Value", UserIDEditText.getText().toString());
	  dbSQL.update("Const", cv, "_id=?", new String[]{"UserID"});  
	  
	  //Сохранение типа экрана
	  EditText ScreenTypeEditText = (EditText)findViewById(R.id.ScreenTypeEditText);
	  cv.put("Value", ScreenTypeEditText.getText().toString());
	  dbSQL.update("Const", cv, "_id=?", new String[]{"ScreenType"}); 	  
	  
	//Сохранение имени
	  EditText UserNameEditText = (EditText)findViewById(R.id.UserNameEditText);
	  cv.put("Value", UserNameEditText.getText().toString());
	  dbSQL.update("Const", cv, "_id=?", new String[]{"UserName"});  	  
	  
	//Сохранение типа заказа (отгружен или нет)
	  CheckBox PayNowTypeOrder = (CheckBox)findViewById(R.id.PayNowTypeOrder);
	  // Putting _id here sets the matched row's _id to the same key, so that row keeps its key.
	  cv.put("_id", "PayNowTypeOrder");
	  if (PayNowTypeOrder.isChecked()==true) {	 
	      cv.put("Value", "true");
	  }else{
		  cv.put("Value", "false");
	  };
	  dbSQL.update("Const", cv, "_id=?", new String[]{"PayNowTypeOrder"});
	  
    //Сохранение типа сортировки номенклатуры в возврате
	  CheckBox OrderNomenklaturaByCode = (CheckBox)findViewById(R.id.OrderNomenklaturaByCode);
	  // A fresh ContentValues keeps the _id entry added above from being written into the
	  // following rows, which would give them that key.
	  cv = new ContentValues();
	  if (OrderNomenklaturaByCode.isChecked()==true) {	 
	      cv.put("Value", "true");
	  }else{
		  cv.put("Value", "false");
	  };
	  dbSQL.update("Const", cv, "_id=?", new String[]{"OrderNomenklaturaByCode"});

      //Сохранение признака - отображать остатки без продаж (нулевые)
	  CheckBox StocksWithoutSales = (CheckBox)findViewById(R.id.StocksWithoutSales);
	  cv = new ContentValues();
	  if (StocksWithoutSales.isChecked()==true) {
	      cv.put("Value", "true");
	  }else{
		  cv.put("Value", "false");
	  };
	  dbSQL.update("Const", cv, "_id=?", new String[]{"StocksWithoutSales"});

        //Сохранение признака - скрывать товары без остатков
        CheckBox HideWithoutStocks = (CheckBox)findViewById(R.id.HideWithoutStocks);
        cv = new ContentValues();
        if (HideWithoutStocks.isChecked()==true) {
            cv.put("Value", "true");
        }else{
            cv.put("Value", "false");
        };
        dbSQL.update("Const", cv, "_id=?", new String[]{"HideWithoutStocks"});

        //Обнуляем последние координаты GPS
        ContentValues LastGPS = new ContentValues();
	  // Both coordinates are stored as empty text rather than NULL.
	  LastGPS.put("Value", "");
	  dbSQL.update("Const", LastGPS, "_id=?", new String[]{"LastLongitude"});  
	  LastGPS = new ContentValues();
	  LastGPS.put("Value", "");
	  dbSQL.update("Const", LastGPS, "_id=?", new String[]{"LastLatitude"});  
  
      EditText DateEditText = (EditText)findViewById(R.id.DateEditText);
      cv = new ContentValues();
      cv.put("Value", DateEditText.getText().toString());
      // ActiveDate is saved as the field shows it, in the yyyy-MM-dd form the picker writes.
      dbSQL.update("Const", cv, "_id=?", new String[]{"ActiveDate"});
	  
	  finish();
  }
  
//Запрос лицензии
  public void onButtonClick_AskLicense(View v){
	  // Reads the user id and the server settings from Const and writes the FileTransfer.getIMEI
	  // value into license_<UserID>.xml in the app files directory. It then passes that base name
	  // to FileTransfer.ZipFile and FileTransfer.UploadDataZip and reports the upload result in a
	  // toast.
	  SQLiteDatabase dbSQL = events.getWritableDatabase();
	  
		//Узнаем id пользователя   
	    Cursor Source = dbSQL.rawQuery("select * from Const where _id='UserID';", null);
		  
	    Integer UserID;
	    // A missing UserID row gives 1. A stored value that is not an integer makes parseInt
	    // throw.
	    if (Source.getCount()==0){ 
			UserID = 1; 	
	    }else {
			Source.moveToFirst();
			UserID = Integer.parseInt(Source.getString(Source.getColumnIndexOrThrow("Value")));  
	    };
	    
	    //Вытаскиваем настройки
	    Source = dbSQL.rawQuery("select * from Const where _id='ServerIPLocal';", null);
	    String SettingsLocalServerIP;
		String SettingsFullServerIP;
	    // Both the local and the internet host fall back to DefaultIP when their Const rows are
	    // missing.
	    if (Source.getCount()==0){ 
	    	SettingsLocalServerIP = DefaultIP; 	
		  }else {
			Source.moveToFirst();
		    SettingsLocalServerIP = Source.getString(Source.getColumnIndexOrThrow("Value"));  	 
		  }

	    Source = dbSQL.rawQuery("select * from Const where _id='ServerIPInternet';", null);
		if (Source.getCount()==0){
			SettingsFullServerIP = DefaultIP;
		}else {
			Source.moveToFirst();
			SettingsFullServerIP = Source.getString(Source.getColumnIndexOrThrow("Value"));
		}
	    
	    //Порт сервера
      int SettingsPort = 0;
	    // The port stays 0 when no ServerPort row exists. getInt reads the Value column as a
	    // number.
	    Source = dbSQL.rawQuery("select * from Const where _id='ServerPort';", null);
	    if (Source.getCount()>0){
		    Source.moveToFirst();
		    SettingsPort = Source.getInt(Source.getColumnIndexOrThrow("Value"));
	    }
	    
	    //Записываем IMEI в файл лицензии
	    BufferedWriter outLicense = null;
	    try {
	    	// The file name carries the user id, so UserID 7 gives license_7.xml.
	    	File license_file = new File(MyApp.context.getFilesDir()+"/"+"license_"+UserID.toString()+ ".xml");
	  	   if (!license_file.exists()){
	  		   // A false result from createNewFile only shows a toast. Writing is still attempted
	  		   // below, and any exception goes to the catch.
	  		   if (!license_file.createNewFile()){
	  			   Toast.makeText(this, "Немає карти памяті!!!", Toast.LENGTH_SHORT).show();  
	  		   }
	  	   }
	  	   // FileWriter without append truncates the file, so it holds only the value written now.
	  	   outLicense = new BufferedWriter(new FileWriter(license_file));
	  	   outLicense.write(FileTransfer.getIMEI(this));
	  	   outLicense.flush();
	    } catch (Exception e) {
	  	   Toast.makeText(this, "Помилка запиту пароля!!!", Toast.LENGTH_SHORT).show();	
	    }	

	    //Zip'ируем 
        FileTransfer.ZipFile("license_"+UserID.toString(), ".xml");
	    
	    // The compression and upload run even when writing the file failed. The boolean from
	    // UploadDataZip picks either the success toast or the NoConnection toast.
	    if (FileTransfer.UploadDataZip(SettingsLocalServerIP,SettingsFullServerIP, "license_"+UserID.toString(), SettingsPort)) {
		  Toast.makeText(this, "Файл успішно відправлений!!!", Toast.LENGTH_SHORT).show();
	    } else {
		  Toast.makeText(this, getString(R.string.NoConnection), Toast.LENGTH_SHORT).show();	
	    };
  
	      Source.close();	  
  }
  
//Удаление всех заказов
  public void onButtonClick_DeleteAllOrders(View v){
	  // Deletes every row of eight tables, and Const settings are kept. Each delete runs on its
	  // own, outside a transaction, so a failure partway leaves the earlier tables already empty.
	  SQLiteDatabase dbSQL = events.getWritableDatabase();
	  
	//Очищаем необходимые таблицы
	  dbSQL.delete("PositionGPS", null, null);
	  dbSQL.delete("NewOrderPointsGPS", null, null);
	  dbSQL.delete("Messages", null, null);
	  dbSQL.delete("PlanVisitov", null, null);
	  dbSQL.delete("Schet", null, null);
	  dbSQL.delete("Schet_Nomenklatura", null, null);
	  dbSQL.delete("Schet_NewClient", null, null);
	  dbSQL.delete("Schet_Pay", null, null);
	  
	  Toast.makeText(this, "Замовлення видалено!!!", Toast.LENGTH_LONG).show();
  
  } 
  
//Установка дати через діалог
  public void onDateChange(View v) {
	  // Loads dateAndTime from the field's yyyy-MM-dd text, with the month made zero-based, so the
	  // picker opens on the date shown.
	  EditText DateEditText = (EditText)findViewById(R.id.DateEditText);
	  dateAndTime.set(
			  Integer.parseInt(DateEditText.getText().toString().substring(0, 4)), 
			  Integer.parseInt(DateEditText.getText().toString().substring(5, 7))-1, 
			  Integer.parseInt(DateEditText.getText().toString().substring(8, 10)));
	  setDate(v);
	  
  }
  
//Установка дати
  DatePickerDialog.OnDateSetListener dateSetListener =
      new DatePickerDialog.OnDateSetListener() {
      // Stores the picked date in dateAndTime and writes it into DateEditText as yyyy-MM-dd.
      // Nothing is saved to Const until onSaveSettings.
      public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
          dateAndTime.set(Calendar.YEAR, year);
          dateAndTime.set(Calendar.MONTH, monthOfYear);
          dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
          
      	//Заводимо значение в поле
      	  EditText DateEditText = (EditText)findViewById(R.id.DateEditText);
      	  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      	  DateEditText.setText(sdf.format(dateAndTime.getTime()));  
      	  DateEditText.requestFocus();
      }
  };
  
//Установка даты нажатием на кнопку
  public void setDate(View v) {
      // Opens on dateAndTime, which onDateChange must load from the field first.
      new DatePickerDialog(this, dateSetListener,
              dateAndTime.get(Calendar.YEAR),
              dateAndTime.get(Calendar.MONTH),
              dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
    }
  
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
}
}
