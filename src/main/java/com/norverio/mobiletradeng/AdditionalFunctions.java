/*
 * Static helpers shared by screens. There are two alert dialogs whose single button only closes
 * them, and two checks that every photo type and every store-check template has a record for
 * today. A licence-prefix test gates the settings questionnaire, and a routine totals order line
 * quantities into the order header. Each database helper takes an open SQLiteDatabase from the
 * caller and leaves it open.
 */
package com.norverio.mobiletradeng;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AdditionalFunctions {
	/**
	 * The empty listener means pressing the button just dismisses the dialog.
	 */
	static public void showErrorAlert(String text, Context context) {
		new AlertDialog.Builder(context)
			.setTitle("Помилка!")
			.setMessage(text)
			.setNeutralButton("Закрити", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog,	int which) {
		        }
			})
			.show();
	}
	
	static public void showMessageAlert(String text, Context context) {
		new AlertDialog.Builder(context)
			.setTitle("Попередження!")
			.setMessage(text)
			.setNeutralButton("Закрити", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog,	int which) {

		        }
			})
			.show();
	}
	
	// проверка всех ли фото сделали
	public static boolean AllPhotosDone(SQLiteDatabase db, String TorgTochkaID, Context context) {
		// Today's date as yyyy-MM-dd text; Photos.Date must hold the same text form for the join
		// to match.
		String CurDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		// The LEFT JOIN yields one row per photo type. TorgTochka_ID stays null when that type has
		// no photo for this outlet today.
		Cursor CursorDB = db.rawQuery("select PhotoType.PhotoTypeID,  " +
				"PhotoType.PhotoTypeName,  " +
				"Photos.TorgTochka_ID,  " +
				"Photos.Date " +
				"from PhotoType LEFT JOIN Photos ON ((PhotoType.PhotoTypeID = Photos.PhotoTypeID)             AND (Photos.TorgTochka_ID = ?)" +
				"            AND (Photos.Date = '"+CurDate+"')) ;", new String[] {String.valueOf(TorgTochkaID)});
		
		if (CursorDB.getCount() > 0) {
			// Stops at the first unmatched type, toasts its name and returns false. An empty
			// PhotoType table, or a match for every type, gives true.
			while (CursorDB.moveToNext()) {
				if (CursorDB.getString(CursorDB.getColumnIndexOrThrow("TorgTochka_ID")) == null) {
					Toast.makeText(context, "Сделайте фото: "+CursorDB.getString(CursorDB.getColumnIndexOrThrow("PhotoTypeName")), Toast.LENGTH_LONG ).show();
					CursorDB.close();
					return false;
				}				
			}				
		}
		
		CursorDB.close();
		return true;
	}
	
	// проверка всех ли сторчек сделали
	public static boolean AllStoreChecksDone(SQLiteDatabase db, String KontragentID, Context context) {
		String CurDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		// Same pattern as AllPhotosDone: each template joins to today's Schet rows for this
		// contractor by DocNumber = OrderNum, filtered on DocDateFilter.
		Cursor CursorDB = db.rawQuery("select  StoreCheckTemplate.DocNumber, " +
				"StoreCheckTemplate.Name, " +
				"Schet.KontragentID,  " +
				"Schet.DocDate " +
				"from StoreCheckTemplate LEFT JOIN Schet ON ((StoreCheckTemplate.DocNumber = Schet.OrderNum)             AND (Schet.KontragentID = ?)" +
				"            AND (Schet.DocDateFilter = '"+CurDate+"')) ;", new String[] {String.valueOf(KontragentID)});
		
		if (CursorDB.getCount() > 0) {
			while (CursorDB.moveToNext()) {
				// A null KontragentID means no order exists for that template today.
				if (CursorDB.getString(CursorDB.getColumnIndexOrThrow("KontragentID")) == null) {
					Toast.makeText(context, "Створіть сторчек: "+CursorDB.getString(CursorDB.getColumnIndexOrThrow("Name")), Toast.LENGTH_LONG ).show();
					CursorDB.close();
					return false;
				}				
			}				
		}
		
		CursorDB.close();
		return true;		
	}

	// проверка разрешен ли доступ в Настроечную анкету
		public static boolean QuestionnaireAllowed(SQLiteDatabase db) {
			Cursor CursorDB = db.rawQuery("select * from Const where _id='LicenseCorp';", null);
			String LicenseCorp = "";
			if (CursorDB.getCount() > 0) {
				CursorDB.moveToFirst();
				LicenseCorp=CursorDB.getString(CursorDB.getColumnIndexOrThrow("Value"));			
			}
			
			// Returns true only when the first four characters equal one of three exact,
			// case-sensitive prefixes. A missing row leaves the value empty and gives false, as
			// does any shorter value such as "tem".
			if (LicenseCorp.length() >= 4) {
				return LicenseCorp.substring(0, 4).equals("tema") ||
					   LicenseCorp.substring(0, 4).equals("Tema") ||
					   LicenseCorp.substring(0, 4).equals("test");
			} else {
				return false;
			}		
		}
		
	// Подсчитывает общее количество по заказу, и сохраняет в Шапке
		public static void SaveQuantity(SQLiteDatabase db, String SchetID) {
				Float Quantity = (float) 0;
				// SchetID is placed into the query text as is, so it must be a valid SQL literal
				// such as a numeric id.
				Cursor CursorDB = db.rawQuery("select * from Schet_Nomenklatura " + 
						"where SchetID="+SchetID+";", null);
				
				while (CursorDB.moveToNext()) {	
					// Adds both quantity columns of every line, so rows (2, 1) and (3, 0) give
					// 6.0. A null or non-numeric value makes Float.parseFloat throw before the
					// update runs.
					Quantity = Quantity + Float.parseFloat(CursorDB.getString(CursorDB.getColumnIndexOrThrow("Kolichestvo")))
							+ Float.parseFloat(CursorDB.getString(CursorDB.getColumnIndexOrThrow("KolichestvoUpr")));
				}
				
				ContentValues cv = new ContentValues();
				cv.put("TotalAmount", Quantity);				   
				// Writes the total into the header row with the matching _id; an order with no
				// lines gets 0.
				db.update("Schet", cv, "_id=?", new String[] {SchetID});				
				
			}
}
