/*
 * Shows the about screen and, on request, downloads a program update in the background and hands
 * it to the system installer. The update button handler creates a spinner dialog, stores it in the
 * dialog field, and starts the inner AsyncTask with it. The task reads connection settings from
 * the Const table through the EventsData opened in onCreate, then downloads through
 * FileTransfer.DownloadUpdate. It reports each stage as an integer code, which onProgressUpdate
 * turns into a dialog message or a toast. onCreate must run before any task starts, because the
 * task reads events.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class About extends Activity {
	
	private EventsData events;	
    /**
     * Server address used when Const has no ServerIPLocalPhoto row.
     */
    String DefaultIP="192.168.1.1";
    ProgressDialog dialog;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.about_program);
		// doInBackground reads every setting through this handle, so it must be set before the
		// update button can start a task.
		events = DataAdapter.ConnectDataBase(this);
	}
	
	public void onButtonClick_UpdateProgram(View button) {
		
		
		// The dialog is kept in the field and also passed to the task. onProgressUpdate changes
		// its message through the field, while onPostExecute hides it through the task's own
		// reference.
		dialog = new ProgressDialog(About.this);
		dialog.setCancelable(true);
		dialog.setMessage("Зєднання з сервером...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
		        
        //вытаскивать из базы номер пользователя, IP сервера, путь на сервере.

        asynkTAskDownloadUpdate mt = new asynkTAskDownloadUpdate(dialog);
        mt.execute();
	}

	public void onClose(View button) {
		finish();
	}

public class asynkTAskDownloadUpdate extends AsyncTask<Void, Integer, Void> {
    
	ProgressDialog progress;

	public asynkTAskDownloadUpdate (ProgressDialog progress){
	    	this.progress=progress;
	}
		    	    	
	int myProgress=0;
	
	@Override
	protected void onPostExecute(Void result) {
		progress.hide();
	}

	@Override
	protected void onPreExecute() {
		myProgress=0;
	}

	/**
	 * Runs off the UI thread. Each missing Const row falls back to a default: user code 1, type
	 * FileTransfer, the default address, port string "21", and an empty login and password.
	 * ConnectionType is later reused to hold the download result, so the TransferIsOver check sees
	 * either that result or, when no download ran, the stored type itself.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		String UserLocalPhoto;
		String ServerIPLocalPhoto;
		String ServerIPLocalPhotoPort;
		String PasswordLocalPhoto;
		String ConnectionType;
		String FileNameGet;
		
		Integer UserCode;
		
		SQLiteDatabase DB = events.getReadableDatabase();
		Cursor CursorDB = DB.rawQuery("select * from Const where _id='UserID';", null);
		if (CursorDB.getCount() == 0) {
			UserCode = 1;
		} else {
			CursorDB.moveToFirst();
			// Integer.parseInt throws NumberFormatException on a non-numeric Value, and nothing in
			// this method catches it.
			UserCode = Integer.parseInt(CursorDB.getString(CursorDB.getColumnIndexOrThrow("Value")));
		}


	    //Тип передачи фоток LocalWiFi или через сервер FileTransfer--------------------
		CursorDB = DB.rawQuery("select * from Const where _id='ConnectionType';", null);
		if (CursorDB.getCount() == 0) {
			ConnectionType = getString(R.string.FileTransfer);
		} else {
			CursorDB.moveToFirst();
			ConnectionType=CursorDB.getString(CursorDB.getColumnIndexOrThrow("Value"));
		}
		        
		// Only a stored type other than FileTransfer leads into the download branch.
		if (!ConnectionType.equals(getString(R.string.FileTransfer))) {	 
			//вытаскивать из базы данные для коннекта от сервера---------------------------------
			CursorDB = DB.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
			if (CursorDB.getCount() == 0) { 
				ServerIPLocalPhoto = DefaultIP;
			} else {
				CursorDB.moveToFirst();
				ServerIPLocalPhoto = CursorDB.getString(CursorDB.getColumnIndexOrThrow("Value")); 
			}

			CursorDB = DB.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
			if (CursorDB.getCount() == 0) { 
				ServerIPLocalPhotoPort = "21";
			} else {
				CursorDB.moveToFirst();
				ServerIPLocalPhotoPort=CursorDB.getString(CursorDB.getColumnIndexOrThrow("Value"));
			}

			CursorDB = DB.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
			if (CursorDB.getCount() > 0) { 
				CursorDB.moveToFirst();			
				UserLocalPhoto=CursorDB.getString(CursorDB.getColumnIndexOrThrow("Value"));
			} else {
				UserLocalPhoto="";
			}	

			CursorDB = DB.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
			if (CursorDB.getCount() > 0) { 
				CursorDB.moveToFirst();			
				PasswordLocalPhoto=CursorDB.getString(CursorDB.getColumnIndexOrThrow("Value"));
			} else {
				PasswordLocalPhoto="";
			}		        	 			
			
			publishProgress(5);

			// A leftover package is removed before the download. If deletion fails, the task only
			// shows the code 4 message and continues.
			File f=new File(MyApp.context.getFilesDir()+"/MobileTradeAE.apk");
			if (f.exists()) {
				if (!f.delete()) {
					publishProgress(4);
				}
			}
			
			publishProgress(3);
			FileNameGet="NKT_";
			// The returned status string replaces ConnectionType. ServerIsBusy ends the task at
			// once with the code 17 toast.
			ConnectionType=FileTransfer.DownloadUpdate(UserCode, ServerIPLocalPhoto, UserLocalPhoto, PasswordLocalPhoto, FileNameGet, ServerIPLocalPhotoPort);
			if (ConnectionType.equals(getString(R.string.ServerIsBusy))){
				publishProgress(17);
				return null;
			}	        
		}
		
		if (ConnectionType.equals(getString(R.string.TransferIsOver)) ) {
			try {
				Intent intent = new Intent();
				 intent.setAction(android.content.Intent.ACTION_VIEW);
				 // FileProvider turns the private files-dir path into a content URI, and the read
				 // grant lets the installer open it. The authority string has to match the
				 // provider declared for the app.
				 intent.setDataAndType(FileProvider.getUriForFile(About.this, "com.norverio.mobiletradeng.fileprovider", new File(MyApp.context.getFilesDir()+"/MobileTradeAE.apk")), "application/vnd.android.package-archive");
				 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				 startActivity(intent);
				 File f1=new File(MyApp.context.getFilesDir()+"/MobileTradeAE.apk");
					if (!f1.exists()) {
						if (!f1.delete()) {
							publishProgress(4);
						}
					}
				 
				publishProgress(5);
			} catch (Exception e) {
				e.printStackTrace();
			}		      
		} else {
			// Any result other than TransferIsOver shows the download error message.
			publishProgress(6);
		}	        
			
		CursorDB.close();							   
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (values[0] == 1) {
			Toast.makeText(About.this, R.string.NoServerConnection, Toast.LENGTH_LONG ).show();
		}
		if (values[0] == 2) {
			Toast.makeText(About.this, R.string.UpDateHasBeenDownloaded, Toast.LENGTH_LONG ).show();
		}
		if (values[0] == 3) {
			dialog.setMessage(getString(R.string.LoadingUptade));
		}
		if (values[0] == 4) {
			dialog.setMessage(getString(R.string.NoSDCard));
		}
		if (values[0] == 5) {
			dialog.setMessage(getString(R.string.DownloadingHasEndedUp));
		}
		if (values[0] == 6) {
			dialog.setMessage(getString(R.string.MistakeOccuredDuringDownload));
		}
		if (values[0] == 17) {
			Toast.makeText(About.this, R.string.ServerIsBusy, Toast.LENGTH_LONG ).show();
		}
	}
	
   
}
}
