/*
 * Main screen of a mobile sales app, built as a tab host with a client or delivery plan tab, a
 * documents tab and a service tab, plus buttons that open other screens or start background
 * exchanges with a server. Settings come from the key/value table Const, read by _id, and
 * ConnectionType picks one of two transports: FileTransfer zip calls or FTP. Each exchange is an
 * AsyncTask that does its work in doInBackground and reports numbered progress codes, which its
 * onProgressUpdate turns into dialog text, toasts, alerts or a tab rebuild on the UI thread. Below
 * API 26 a location listener kept by the activity writes the GPS track and waypoints that the
 * upload task later turns into the upload XML and a KML route. The fields events, dialog and TabID
 * are shared by the activity and all inner tasks, so a change to them in one handler affects the
 * tasks that read them later.
 */
package com.norverio.mobiletradeng;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Extends the deprecated TabActivity so each tab can host a whole activity through an Intent.
 * Every background task is a non-static inner class, because it reads the enclosing activity's
 * events, dialog, mTabHost and DefaultIP fields.
 */
public class MainActivity extends TabActivity {
	
    /**
     * Counter for tab tags. It is 4 and then 5 in onCreate, and every rebuild adds two more, so
     * each rebuild gets tags that have not been used before in this activity's life.
     */
    Integer TabID;
	/**
	 * The progress dialog created last. Every task's onProgressUpdate sets its text through this
	 * field rather than through the task's own progress member, so while two tasks run, the status
	 * lines go to whichever dialog was created most recently.
	 */
	ProgressDialog  dialog;

	/**
	 * Database helper from DataAdapter.ConnectDataBase. It is replaced when the firm database
	 * changes (request code 2 and progress code 2), and the tasks read it when they run, not when
	 * they are created.
	 */
	private EventsData                  events;


	/**
	 * locManager and locListener are assigned only inside StartRouting, so they stay null when it
	 * returns early (API 26 and up, UnUseGPS or a failure before assignment). This is why every
	 * removeUpdates call sits in a try block.
	 */
	private LocationManager 			locManager;
	private LocationListener 			locListener;
	
    /**
     * thirdTab is built once in onCreate and added again after each clearAllTabs, so the service
     * tab keeps the same tag and content view every time the tabs are rebuilt.
     */
    TabHost mTabHost;
    TabHost.TabSpec thirdTab;
    
    
    /**
     * Fallback host used whenever Const has no row for the needed server address key, on both the
     * zip and the FTP transport.
     */
    String DefaultIP = "192.168.1.1";
    /**
     * Shows the tabs, makes sure the position keys exist in Const, then starts location tracking.
     * The seeding has to come before tracking, because the listener writes these rows with update
     * by _id, and an update that matches no row changes nothing.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TabID = 4;
		mTabHost = getTabHost();		
		// Unlike the first two tabs, the service tab's content is a view id inside this activity's
		// own layout, not a separate activity.
		thirdTab = mTabHost.newTabSpec("tab_test2").setIndicator("Сервіс").setContent(R.id.textview2);
	    Intent intent = new Intent(this, PlanVisitov.class);	
	    Intent intent2 = new Intent(this, AllDocuments.class);	
		events	= DataAdapter.ConnectDataBase(this);
	    SQLiteDatabase db = events.getWritableDatabase();	        
	    Cursor cursor;		     
	    // Only the exact text "true" in the DeliveryMode row switches the first tab to
	    // PlanDelivery. A missing row or any other value keeps PlanVisitov.
	    cursor = db.rawQuery("select * from Const where _id='DeliveryMode';", null);
        if (cursor.getCount() != 0)
        {
    	    cursor.moveToFirst();
    	    if (cursor.getString(cursor.getColumnIndexOrThrow("Value")).equals("true"))
    	    {
    	    	intent = new Intent(this, PlanDelivery.class);
    	    }
    	}
		// The first tab's label has the current database id from DataAdapter.GetDBID appended, so
		// the user can see which firm database is open. The same label is rebuilt after each
		// database change.
		mTabHost.addTab(mTabHost.newTabSpec("tab_test"+ TabID.toString()).setIndicator("Клієнти "+ DataAdapter.GetDBID(this)).setContent(intent));

		TabID = 5;
		mTabHost.addTab(mTabHost.newTabSpec("tab_test"+ TabID.toString()).setIndicator("Документи").setContent(intent2));
		
		mTabHost.addTab(thirdTab);
		mTabHost.setCurrentTab(0);
		// Sets every tab title to white. This loop is repeated after each rebuild, because
		// clearAllTabs throws away the indicator views it coloured.
		for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) 
		{
		    TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		    tv.setTextColor(Color.parseColor("#FFFFFF"));

		}

		
		
	    // Seeds LastLongitude, LastLatitude and LastTime with empty values. Each insert has its
	    // own try block, so if one throws, the exception is only logged and the next key is still
	    // attempted.
	    try
        {	     
        	ContentValues cv = new ContentValues();  			        			
			cv.put("_id", "LastLongitude");
			cv.put("Value", "");	        			
			db.insertOrThrow("Const", null, cv);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}  
	    try
        {	     
        	ContentValues cv = new ContentValues();  			        			
			cv.put("_id", "LastLatitude");
			cv.put("Value", "");	        			
			db.insertOrThrow("Const", null, cv);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}  
	    try
        {	     
        	ContentValues cv = new ContentValues();  			        			
			cv.put("_id", "LastTime");
			cv.put("Value", "");	        			
			db.insertOrThrow("Const", null, cv);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}  
		
		// When UnUseGPS is "true", onCreate returns here and neither tracking path starts. Nothing
		// else follows in onCreate, so this return skips only the tracking.
		cursor = db.rawQuery("select * from Const where _id='UnUseGPS';", null);
        if (cursor.getCount() != 0)
        {
    	    cursor.moveToFirst();
    	    if (cursor.getString(cursor.getColumnIndexOrThrow("Value")).equals("true"))
    	    {
    	    	return;
    	    }
    	}
        // Below API 26 the activity's own listener tracks; StartRouting returns at once on 26 and
        // up, where the LocationTracer service tracks instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
        	StartRouting();
        } else startService(new Intent(this, LocationTracer.class));
        
        
        
    }
	
	
    /**
     * Opens the database manager with request code 2. When it returns RESULT_OK, onActivityResult
     * reconnects and rebuilds the tabs for the chosen database.
     */
    public void onButtonClick_DBManager(View view)  {   
        Intent intent = new Intent( this, DatabasesManager.class);
    	startActivityForResult(intent, 2);	
	}
    
    
	
    /**
     * Checks the licence before the daily data download. A corporate key is checked online, a
     * plain key is compared with a value derived from the device, and having neither runs the demo
     * import.
     */
    public void onMyButtonClick_NewDay(View view) {
    	
    	SQLiteDatabase db = events.getReadableDatabase();
    	Cursor cursor;    	    	
        String License = "";
        String sysLicenseCorp = "";
        // Reads License and then LicenseCorp, trimming each. A missing row leaves the value as "",
        // which the branch below treats as having no key.
        cursor = db.rawQuery("select * from Const where _id='License';", null);
        if (cursor.getCount()>0)
        {
        	cursor.moveToFirst();
        	License = cursor.getString(cursor.getColumnIndexOrThrow("Value")).trim();
        }

        cursor = db.rawQuery("select * from Const where _id='LicenseCorp';", null);
        if (cursor.getCount()>0)
        {
        	cursor.moveToFirst();
        	sysLicenseCorp = cursor.getString(cursor.getColumnIndexOrThrow("Value")).trim();
        }
        
        // Decision order: with both keys empty the app runs in demo mode and returns. A non-empty
        // LicenseCorp is checked first, even when License is also set, and License is used only
        // when LicenseCorp is empty. Example: License "A" with LicenseCorp "" compares "A" with
        // FileTransfer.GetPasswordByIMEI.
        if (License.equals("") && sysLicenseCorp.equals(""))
        {
            AdditionalFunctions.showErrorAlert(getString(R.string.ProgramWillWorkInDemoMode), MainActivity.this);       
            RealiseNewDayDemo();
            return;
    	} else
    	if (!sysLicenseCorp.equals(""))
    	{
    		try
        	{
				// FileTransfer.CheckLicense answers true or false. Only true starts the exchange;
				// false shows an alert and returns before StartRouting. An exception shows the
				// connection toast and then falls through to StartRouting.
				if (FileTransfer.CheckLicense(this,sysLicenseCorp))
				{
					RealiseNewDay();
				} else 
				{
		            AdditionalFunctions.showErrorAlert(getString(R.string.NoLicenseOnWebSite), MainActivity.this);
		            return;
				}
			} catch (Exception e) 
			{
				Toast.makeText(this, R.string.CannotConnectLicenseServer, Toast.LENGTH_SHORT).show();			
			}   		
    	} else
    	if (!License.equals(""))
    	{
    		try
        	{
				// The stored key must equal the value FileTransfer.GetPasswordByIMEI returns for
				// this device exactly, including case. A mismatch or an exception shows a message
				// and still reaches StartRouting.
				if (License.equals(FileTransfer.GetPasswordByIMEI(this)))
				{
					RealiseNewDay();
				} else 
				{
		            AdditionalFunctions.showErrorAlert(getString(R.string.WrongLicense), MainActivity.this);
				}
			} catch (Exception e) 
			{
	    		Toast.makeText(this, R.string.mistake, Toast.LENGTH_SHORT).show();	    		
			}   		
    	}
        // Reached after the exchange starts, after a wrong plain key, or after a failed check, but
        // not after the demo path or a CheckLicense rejection, which both return. On API 26 and up
        // StartRouting returns at once.
        StartRouting();
        cursor.close();
    }  
    
    
    
    /**
     * Shows a cancellable spinner and starts the demo import. The task hides the dialog itself in
     * onPostExecute, so nothing here waits for it.
     */
    public void RealiseNewDayDemo()
    {
    	dialog = new ProgressDialog(MainActivity.this);
        dialog.setCancelable(true);  
        dialog.setMessage("Створення демобази...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        dialog.setProgress(0);        
        dialog.setMax(100);
        dialog.show();   
        new asynkTAskDemo(dialog).execute();    		    	
    }


    /**
     * Same dialog setup as the demo path, but it starts asynkTAsk, the real download over the
     * configured transport.
     */
    public void RealiseNewDay()
    {
    	dialog = new ProgressDialog(MainActivity.this);
        dialog.setCancelable(true);  
        dialog.setMessage("Зєднання з сервером...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        dialog.setProgress(0);        
        dialog.setMax(100);
        dialog.show();   
        new asynkTAsk(dialog).execute();    		    	
    }
    
    
    
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
	    // Request 2 comes from the database manager. On RESULT_OK the helper is reconnected and
	    // all tabs are rebuilt in the same order as in onCreate, so the lists open the newly
	    // chosen database.
	    if (requestCode == 2)
	    {
	        if (resultCode == RESULT_OK)
	        {
	    	  	events	= DataAdapter.ConnectDataBase(this);
		        mTabHost.setCurrentTab(0);
		        mTabHost.clearAllTabs();  
        	    Intent intent = new Intent(this, PlanVisitov.class);	
        	    Intent intent2 = new Intent(this, AllDocuments.class);	
        		events	= DataAdapter.ConnectDataBase(this);
        	    SQLiteDatabase db = events.getWritableDatabase();	        
        	    Cursor cursor;		     
        	    cursor = db.rawQuery("select * from Const where _id='DeliveryMode';", null);
                if (cursor.getCount() != 0)
                {
            	    cursor.moveToFirst();
            	    if (cursor.getString(cursor.getColumnIndexOrThrow("Value")).equals("true"))
            	    {
            	    	intent = new Intent(this, PlanDelivery.class);
            	    }
            	}
				// Worked example: after onCreate TabID is 5, so the first rebuild adds "tab_test6"
				// and "tab_test7", the next one "tab_test8" and "tab_test9", and so on.
				TabID++;
        		mTabHost.addTab(mTabHost.newTabSpec("tab_test"+ TabID.toString()).setIndicator("Клієнти "+ DataAdapter.GetDBID(this)).setContent(intent));
				TabID++;
        		mTabHost.addTab(mTabHost.newTabSpec("tab_test"+ TabID.toString()).setIndicator("Документи").setContent(intent2));
        		mTabHost.addTab(thirdTab);
        		mTabHost.setCurrentTab(0);		       
        		for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) 
        		{
        		    TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
        		    tv.setTextColor(Color.parseColor("#FFFFFF"));

        		}
	            Toast.makeText(this, "Фірму змінено", Toast.LENGTH_SHORT).show();		        
	            cursor.close();
	        }
	    }
	    
	    // Request 4 comes from the password prompt opened by onButtonClick_Settings. The typed
	    // text arrives as the "mytext" extra.
	    if (requestCode == 4)
	    {
	        if (resultCode == RESULT_OK)
	        {
	            String newText = data.getStringExtra("mytext");
	    	    
	    	    SQLiteDatabase db = events.getReadableDatabase();
	    	    Cursor cursor;
	    	    
	    	    cursor = db.rawQuery("select * from Const where _id='Password';", null);
    		  	String Password = "";
    		    // If there is no Password row, a built-in default value is used instead. A match
    		    // opens the full Settings screen, and any other text opens Settings_user with a
    		    // warning toast, so a wrong password still gives access to the restricted screen.
    		    if (cursor.getCount() == 0)
    		    {
    		    	Password ="4826";
    		    } else
    		    {
    		      cursor.moveToFirst();
                  Password = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
                }
    		  	if (newText.equals(Password))
    		  	{
         	   		Intent intent = new Intent(this, Settings.class);		        			
         	   		startActivity(intent);  
    		    } else
    		    {
      	    		Intent intent = new Intent(this, Settings_user.class);		        			
      	    		startActivity(intent);  
      	    		Toast.makeText(this, "Ви не адміністратор!!!", Toast.LENGTH_SHORT).show();	                   			 
    		    }
    			cursor.close();
	        }
	    }	    
	    

	    
	    // Request 3 only reads its extra and does nothing else with it.
	    if (requestCode == 3)
	    {
	        if (resultCode == RESULT_OK)
	        {
	            String newText = data.getStringExtra("mytext");
	        }
	    }	 	
	}   
	

    /**
     * Starts the upload task and then re-registers tracking. Removing the old listener first
     * matters because StartRouting always creates a new listener, so without the removal two
     * listeners would write every fix below API 26.
     */
    public void onButtonClick_SendData(View view)  
    {   

    	dialog = new ProgressDialog(MainActivity.this);
        dialog.setCancelable(true);  
        dialog.setMessage("Зєднання з сервером...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        dialog.setProgress(0);        
        dialog.setMax(100);
        dialog.show();   
		// execute returns at once, so the tracking steps below run while the upload is still in
		// progress in the background.
		new asynkTaskUpload(dialog).execute();    		    	
		try
		{
			locManager.removeUpdates(locListener);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
       if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
       {
       	StartRouting();
       }
	}
    
    
    /**
     * End-of-day flow. DataAdapter.NewFinish runs on the UI thread before the upload starts, so
     * the upload sees whatever it changes. Tracking is stopped here and, unlike SendData, not
     * started again.
     */
    public void onButtonClick_Finish(View view)  
    {   
		DataAdapter.NewFinish(events);
		dialog = new ProgressDialog(MainActivity.this);

		dialog.setCancelable(true);  
        dialog.setMessage("Зєднання з сервером...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        dialog.setProgress(0);        
        dialog.setMax(100);
        dialog.show();   
		new asynkTaskUpload(dialog).execute();    	   
		try
		{
			locManager.removeUpdates(locListener);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}


	/**
	 * Below API 26, every resume registers tracking again: the last listener is removed first, as
	 * SendData does, since StartRouting creates a new listener each time.
	 */
	@Override
	    protected void onResume() {
	        super.onResume();
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
	        {
	        	try { locManager.removeUpdates(locListener); } catch (Exception e) {}
	        	StartRouting();
	        }
	    }
	    
	    
    /**
     * The Wi-Fi check only warns: the photo upload below starts whether or not Wi-Fi is connected.
     */
    public void onButtonClick_SendPhoto(View view)  
    {   
    	if ((((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI))  
                .isConnectedOrConnecting()   ) 
		{
    		
		} else
		{
            AdditionalFunctions.showErrorAlert("Для передачі фото рекомендуєтся використовувати WiFi.", MainActivity.this);       
		}
    	
    	// The photo upload starts first. Both tasks use execute, which on API 11 and later runs
    	// tasks one after another on a single background thread, so the catalog picture download
    	// starts only after the upload ends.
    	dialog = new ProgressDialog(MainActivity.this);
        dialog.setCancelable(true);  
        dialog.setMessage("Зєднання з сервером...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        dialog.setProgress(0);        
        dialog.setMax(100);
        dialog.show();   
        new asynkTaskUploadPhoto(dialog).execute();    		    	

        
        SQLiteDatabase db = events.getReadableDatabase();
        Cursor cursor;	
     	// When UseFotoOrder is "true", a second dialog is created and the dialog field now points
     	// to it, so the upload task's progress text appears on this newer dialog too.
     	cursor = db.rawQuery("select * from Const where _id='UseFotoOrder';", null);
        if (cursor.getCount() > 0)
        {
    		cursor.moveToFirst();
    		if (cursor.getString(cursor.getColumnIndexOrThrow("Value")).equals("true"))
    		{
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setCancelable(true);  
            dialog.setMessage("Зєднання з сервером...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
            dialog.setProgress(0);        
            dialog.setMax(100);
            dialog.show();   
            new asynkTAskDownloadPhoto(dialog).execute();
    			
    		}
    	}
        cursor.close();
        
	}

    /**
     * Registers the activity's GPS listener, but only below API 26 and only when UnUseGPS is not
     * "true".
     */
    public void StartRouting()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
        	return;
        }
        SQLiteDatabase db = events.getReadableDatabase();
        Cursor cursor;	
        cursor = db.rawQuery("select * from Const where _id='UnUseGPS';", null);
        if (cursor.getCount() != 0)
        {
    	    cursor.moveToFirst();
    	    if (cursor.getString(cursor.getColumnIndexOrThrow("Value")).equals("true"))
    	    {
    	    	return;
    	    }
    	}
     	
        // If isProviderEnabled throws, the exception is swallowed and isGPSEnabled stays false, so
        // no updates are requested.
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = false;
        try
        {
	        isGPSEnabled = locManager
	                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e)
        {
        	
        }
        
        
        // The listener is created before the GPS check, so a later removeUpdates receives a
        // non-null listener even when nothing was registered.
        locListener 	= new MyLocationListener();  
        if (isGPSEnabled) {
    		
    		    // Returns without requesting updates only when both fine and coarse location are
    		    // denied. If either one is granted, the request goes ahead.
    		    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
    				return;
    		    }
    		
            
            // Minimum time 0 ms and minimum distance 50 m, so a fix is delivered only after the
            // device has moved at least 50 metres since the last delivered fix. Each fix inserts a
            // PositionGPS row, so this distance sets how dense the route is.
            locManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 50, locListener);
        }    	
        cursor.close();
    }
    
    
    /**
     * Opens Documents with the UnSendedDocs flag set to true.
     */
    public void onButtonClick_UnSendedDocs(View view)  
    {   
	  	Intent intent = new Intent(this, Documents.class);
		intent.putExtra("UnSendedDocs", true);
	  	startActivity(intent);  
	}
    
    
    public void onButtonClick_ExtFiles(View view)  
    {   
	  	Intent intent = new Intent(this, ExternalFiles.class);
		startActivity(intent);  
	}
    
    
    /**
     * Opens the password prompt with request code 4 and an empty starting value. Which settings
     * screen opens is decided in onActivityResult.
     */
    public void onButtonClick_Settings(View view)  
    {   
   	 	Intent intent = new Intent(this, Password.class);
   	 	intent.putExtra("old_value", "");
	    intent.putExtra("Descr", "Пароль!");   	 	
    	startActivityForResult(intent, 4); 	
    }
    
    
    public void onButtonClick_ReportSales(View view)  
    {   
		Intent intent = new Intent(this, ReportSales.class);
    	startActivity(intent);   	
    }
    
    
    public void onButtonClick_ReportProgress(View view)  
    {   
		Intent intent = new Intent(this, ReportProgress.class);
    	startActivity(intent);   	
    }
    
    
    public void onButtonClick_ReportDebts(View view)  
    {   
		Intent intent = new Intent(this, ReportDebts.class);
    	startActivity(intent);   	
    }
    
    
    public void onButtonClick_ReportRest(View view)  
    {   
		Intent intent = new Intent(this, ReportRest.class);
    	startActivity(intent);   	
    }
    
    
    public void onButtonClick_About(View view)  
    {   
    	Intent intent = new Intent(this, About.class);
    	startActivity(intent);   	    	
    }
    
    
    /**
     * Starts the update download. Installation is offered only when the downloaded archive passes
     * isSignedWithOwnKey.
     */
    public void onButtonClick_UpdateProgram(View view)  
    {   
    	dialog = new ProgressDialog(MainActivity.this);
        dialog.setCancelable(true);  
        dialog.setMessage("Зєднання з сервером...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        dialog.setProgress(0);        
        dialog.setMax(100);
        dialog.show();   
        new asynkTAskDownloadUpdate(dialog).execute();    		
	}
    
    
    /**
     * Returns true only when the archive can be parsed, has at least one signature, declares this
     * app's package name, and has exactly the same set of signing certificates as the installed
     * app. Comparing sets ignores order: a cert list of (X) matches (X), but (X, Y) does not match
     * (X). Any exception gives false.
     */
    private boolean isSignedWithOwnKey(File apkFile)
    {
    	try
    	{
    		PackageManager pm = getPackageManager();
    		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
    		if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName))
    		{
    			return false;
    		}
    		PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
    		if (installed.signatures == null || installed.signatures.length == 0)
    		{
    			return false;
    		}
    		return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
    	} catch (Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}
    }
    
    
    
	
	 /**
	  * Records each GPS fix and adds a waypoint at start-up and then at most about every half
	  * hour. It works only through the activity's events helper.
	  */
	 class MyLocationListener implements LocationListener {

		 /**
		  * Time of the last waypoint in epoch milliseconds, held as a float. It is reloaded from
		  * the LastTime row on each fix whenever that row exists.
		  */
		 float LastTimeLocation;

		 @Override
		 public void onLocationChanged(Location locFromGps) {	   
		   if (locFromGps != null) {
				// Each fix adds a PositionGPS row with status "run". Time uses the "yyyy-MM-dd
				// HH:mm:ss" pattern and Date the "yyyy-MM-dd" pattern, and the upload task selects
				// today's route by matching Date against that same pattern.
				SQLiteDatabase db = events.getWritableDatabase();
				
			    ContentValues cv = new ContentValues();
			    cv.put("Longitude", 	locFromGps.getLongitude());
			    cv.put("Latitude", 		locFromGps.getLatitude());
			    cv.put("Altitude", 		locFromGps.getAltitude());
			    cv.put("Accuracy", 		locFromGps.getAccuracy());
			    cv.put("Status", 			"run");
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Calendar c = Calendar.getInstance(); 
				    c = Calendar.getInstance(); 
			    cv.put("Time",			sdf.format(c.getTime()));
			    SimpleDateFormat sdf2		= new SimpleDateFormat("yyyy-MM-dd");	   
			    cv.put("Date",				sdf2.format(c.getTime()));
			    db.insertOrThrow("PositionGPS", null, cv);
			    
			    // Shows the raw longitude and latitude as a long toast for every fix.
			    Toast.makeText(MainActivity.this, Double.toString(locFromGps.getLongitude()) +",  "+ Double.toString(locFromGps.getLatitude()), Toast.LENGTH_LONG).show();
			    cv = new ContentValues(); 
			    // Updates the seeded LastLongitude and LastLatitude rows. These updates work only
			    // because onCreate inserted the rows first.
			    cv.put("Value", locFromGps.getLongitude());
			    db.update("Const", cv, "_id=?", new String[]{"LastLongitude"});	
			    
		    cv = new ContentValues(); 
			    cv.put("Value", locFromGps.getLatitude());
			    db.update("Const", cv, "_id=?", new String[]{"LastLatitude"});
			    
			    // The field is reloaded only when exactly one LastTime row exists. Otherwise it
			    // keeps its earlier value, which starts at 0.
			    Cursor cursor = db.rawQuery("select * from Const where _id='LastTime';", null);
			    if (cursor.getCount() == 1)
			    {
			    	cursor.moveToFirst();
			        LastTimeLocation = cursor.getFloat(cursor.getColumnIndexOrThrow("Value"));
			    }
			    // A LastTime that reads as 0 marks the first fix since it was cleared. One
			    // waypoint with a fixed start label is inserted, and the current time in
			    // milliseconds becomes the new LastTime, both in Const and in the field.
			    if (LastTimeLocation == 0)
			    {
				    cv = new ContentValues(); 
				    cv.put("Longitude", locFromGps.getLongitude());
				    cv.put("Latitude", locFromGps.getLatitude());
					Calendar c2 = Calendar.getInstance(); 
				    c2 = Calendar.getInstance(); 
				    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    	cv.put("Time", sdf3.format(c2.getTime()));
				    cv.put("TTNAme", "Запустили MobileTrade AE");
				    
			    	SimpleDateFormat sdf22		= new SimpleDateFormat("yyyy-MM-dd");	   
					    cv.put("Date",				sdf22.format(c.getTime()));
					       db.insertOrThrow("NewOrderPointsGPS", null, cv);	 
			    	  
			    cv = new ContentValues(); 
				    cv.put("Value", c.getTime().getTime());
					   db.update("Const", cv, "_id=?", new String[]{"LastTime"});	
   				LastTimeLocation = c.getTime().getTime();
			    }// end LastTimeLocation = 0;
			 
			     
			    // Worked example: last waypoint at 10:00:00 and a fix at 10:31:00 gives 1,860,000
			    // ms, which is more than 1,800,000, so a new waypoint is added. A fix at 10:29:00
			    // gives 1,740,000 ms and adds nothing.
			    if (c.getTime().getTime() - LastTimeLocation > 1800000)//1800000 - half hour
			    {
				    cv = new ContentValues(); 
				    cv.put("Longitude", locFromGps.getLongitude());
				    cv.put("Latitude", locFromGps.getLatitude());
			    	c = Calendar.getInstance(); 
				    c = Calendar.getInstance(); 
				    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    	cv.put("Time", sdf3.format(c.getTime()));
				    // The waypoint's name is its own time string, so in the route KML each
				    // half-hour point is labelled with the time it was taken.
				    cv.put("TTNAme", sdf3.format(c.getTime()));
					    
					       db.insertOrThrow("NewOrderPointsGPS", null, cv);	 
					       
				    // Only Const is updated here, not the field. The next fix reloads the field
				    // from the LastTime row, so the half-hour window starts from this waypoint.
				    cv = new ContentValues(); 
					    cv.put("Value", c.getTime().getTime());
						   db.update("Const", cv, "_id=?", new String[]{"LastTime"});	
			    	
			    	
			    } // c.getTime().getTime() - LastTimeLocation > 1800000
			    cursor.close();
		   } // end locFromGps != null
		 }

		 /**
		  * Provider and status changes are ignored. Tracking only reacts to fixes.
		  */
		 @Override
		 public void onProviderDisabled(String provider) {

		 }

		 @Override
		 public void onProviderEnabled(String provider) {

		 }

		 @Override
		 public void onStatusChanged(String provider, int status, Bundle extras) {

		 }
	 }
	 
	 
	 /**
	  * Downloads demo data and imports it with the fixed user id 999. Its progress codes mean: 5
	  * fetching, 3 importing, 1 no-connection alert, 2 rebuild tabs.
	  */
	 public class asynkTAskDemo extends AsyncTask<Void, Integer, Void> {
		 ProgressDialog progress;
		 int myProgress = 0;
		 public asynkTAskDemo(ProgressDialog progress) {
		    this.progress = progress;
		 }
		@Override
		protected void onPostExecute(Void result) {
		  progress.hide();
		}
		@Override
		protected void onPreExecute() {
		 myProgress = 0;
		}
		@Override
		protected Void doInBackground(Void... params) {
			publishProgress(5);
			// DeliveryMode is read here so that DownloadDataDemo can choose which demo data set to
			// fetch.
			Boolean DeliveryMode = false;
		    SQLiteDatabase db = events.getWritableDatabase();
		    Cursor cursor;
		    cursor = db.rawQuery("select * from Const where _id='DeliveryMode';", null);
		    if (cursor.getCount() != 0)
		    {
		    	cursor.moveToFirst();
		    	if (cursor.getString(cursor.getColumnIndexOrThrow("Value")).equals("true"))
		    	{
		    		DeliveryMode = true;
		    	}
		    }
		    cursor.close();
			// The download returns a status string that is compared with the TransferIsOver
			// resource. Any other text is treated as a failed connection and gives code 1.
			if (FileTransfer.DownloadDataDemo(MainActivity.this, DeliveryMode).equals(getString(R.string.TransferIsOver)))
			{
				publishProgress(3);
				// A failed import gives code 1, but code 2 follows anyway, so the tabs are rebuilt
				// on the database as the import left it.
				if (!DataAdapter.UpdateDataBaseBySAX(events, 999))
					publishProgress(1);
				publishProgress(2);
			} else 
			{
				publishProgress(1);
			}
		    return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) { 
		  // Runs on the UI thread. Code 1 shows a modal no-connection alert with a single OK
		  // button.
		  if (values[0] == 1)
		  {
		      AlertDialog.Builder builder;
		      builder = new AlertDialog.Builder(MainActivity.this); builder.setTitle("Помилка при обміні");
		      builder.setMessage("Немає зєднання з сервером!");
		      builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
		                  public void onClick(DialogInterface arg0, int arg1) {arg0.dismiss();}});	      		    	  
		      AlertDialog alert;
		      alert = builder.create();	
		      alert.show();
		  }
			
		  // Code 2 clears all tabs, reconnects the helper and adds the tabs again with two fresh
		  // TabID tags, in the same way as the database-change rebuild, and then toasts that the
		  // data was updated.
		  if (values[0] == 2)
		  {   
	        	mTabHost.setCurrentTab(0);
	        	mTabHost.clearAllTabs();  
	        	Intent intent = new Intent(MainActivity.this, PlanVisitov.class);	
			    Intent intent2 = new Intent(MainActivity.this, AllDocuments.class);	
				events	= DataAdapter.ConnectDataBase(MainActivity.this);
			    SQLiteDatabase db = events.getWritableDatabase();	        
			    Cursor cursor;		     
			    cursor = db.rawQuery("select * from Const where _id='DeliveryMode';", null);
		        if (cursor.getCount() != 0)
		        {
		    	    cursor.moveToFirst();
		    	    if (cursor.getString(cursor.getColumnIndexOrThrow("Value")).equals("true"))
		    	    {
					    intent = new Intent(MainActivity.this, PlanDelivery.class);	
		    	    }
		    	}
		        cursor.close();
		        
				TabID++;
	        	mTabHost.addTab(mTabHost.newTabSpec("tab_test"+ TabID.toString()).setIndicator("Клієнти "+ DataAdapter.GetDBID(MainActivity.this)).setContent(intent));
				TabID++;
	        	mTabHost.addTab(mTabHost.newTabSpec("tab_test"+ TabID.toString()).setIndicator("Документи").setContent(intent2));
	        	mTabHost.addTab(thirdTab);
	        	mTabHost.setCurrentTab(0);
	      		for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) 
	      		{
	      		    TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
	      		    tv.setTextColor(Color.parseColor("#FFFFFF"));

		      	}
			    Toast.makeText(MainActivity.this, "Дані оновлено!!!", Toast.LENGTH_LONG).show(); 
		  }
		  
		  if (values[0] == 3)
		  {
		  	    // Codes 3 and 5 change the text of the dialog the field holds, not of this task's
		  	    // own progress member.
		  	    dialog.setMessage("Завантаження даних в БД...");				    		  
		  }

		  if (values[0] == 5)
		  {
		  	    dialog.setMessage("Отримання даних...");				    		  
		  }
		}
	 }
	 
	 
	 /**
	  * Daily download. On the FileTransfer transport it fetches the NKT_ and UKT_ sets. On FTP it
	  * fetches NKT_, UKT_ and RKT_ and then refreshes the ExtFiles and Catalog folders, importing
	  * each set that reports TransferIsOver.
	  */
	 public class asynkTAsk extends AsyncTask<Void, Integer, Void> {
		 ProgressDialog progress;
		 int myProgress = 0;
		 public asynkTAsk(ProgressDialog progress) {
		    this.progress = progress;
		 }
		@Override
		protected void onPostExecute(Void result) {
		  progress.hide();
		}
		@Override
		protected void onPreExecute() {
		 myProgress = 0;
		}
		@Override
		protected Void doInBackground(Void... params) {
		    SQLiteDatabase db = events.getReadableDatabase();
		    Cursor cursor;		     
		    Integer UserID;    
		    // UserID is parsed from its Const text and defaults to 999 when the row is missing.
		    // Text that is not a number throws NumberFormatException out of doInBackground.
		    cursor = db.rawQuery("select * from Const where _id='UserID';", null);
		    if (cursor.getCount() == 0)
		    {
		    	UserID =999;
		    } else
		    {
		      cursor.moveToFirst();
	            UserID = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("Value")));
	        }	    
		    
		    String ConnectionType;    
		    // A missing ConnectionType row means FileTransfer. Any stored value other than the
		    // exact FileTransfer resource text selects the FTP branch.
		    cursor = db.rawQuery("select * from Const where _id='ConnectionType';", null);
		    if (cursor.getCount() == 0)
		    {
		    	ConnectionType =getString(R.string.FileTransfer);
		    } else
		    {
		      cursor.moveToFirst();
			  ConnectionType = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
		    }
		    String Ret = "";
		    if (ConnectionType.equals(getString(R.string.FileTransfer)))
		    {
			    String ServerIPLocal;    
			    cursor = db.rawQuery("select * from Const where _id='ServerIPLocal';", null);
			    if (cursor.getCount() == 0)
			    {
			    	ServerIPLocal = DefaultIP;
			    } else
			    {
			      cursor.moveToFirst();
			      ServerIPLocal = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
			    }
			    
			    // This reads the ServerIPLocalPort row, but the value is not stored, so the zip
			    // calls below use only ServerPort.
			    cursor = db.rawQuery("select * from Const where _id='ServerIPLocalPort';", null);
			    if (cursor.getCount() != 0)
			    {
			    	cursor.moveToFirst();
			    	cursor.getString(cursor.getColumnIndexOrThrow("Value"));
			    }
			    
				String ServerIPInternet;    
			    cursor = db.rawQuery("select * from Const where _id='ServerIPInternet';", null);
			    if (cursor.getCount() == 0)
			    {
			    	ServerIPInternet = DefaultIP;
			    } else
			    {
			    	cursor.moveToFirst();
			    	ServerIPInternet = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
			    }
			    
			    // ServerPort defaults to 0 when the row is missing and is passed as it is to every
			    // zip call.
			    Integer ServerPort;     
			    cursor = db.rawQuery("select * from Const where _id='ServerPort';", null);
			    if (cursor.getCount() > 0)
			    {
			    	cursor.moveToFirst();
          			ServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("Value"));
				} else
				{
		    		ServerPort = 0;				
			    }
				
				publishProgress(5);
				// Code 5 is sent before the network call and code 4 after it. UnZipFile is called
				// whatever Ret says, and only then is Ret checked.
				Ret = FileTransfer.DownloadDataZipW(UserID, ServerIPLocal, ServerIPInternet, "NKT_", ServerPort);
				publishProgress(4);
				FileTransfer.UnZipFile("NKT_", UserID);
				// A busy server stops the whole task with code 17, so the stock download below is
				// skipped as well.
				if (Ret.equals(getString(R.string.ServerIsBusy)))
				{
					publishProgress(17);
					return null;
				}
				if (Ret.equals(getString(R.string.TransferIsOver)))
				{
					publishProgress(3);
					// A failed import shows code 1. Code 2 then rebuilds the tabs on the UI thread,
					// so the lists reload from what the import left.
					if (!DataAdapter.UpdateDataBaseBySAX(events, UserID))
						publishProgress(1);
					publishProgress(2);
				} else 
				{
					publishProgress(1);
				}
				
				
				// Second set, imported as stocks. Unlike the first set, a failure here shows no
				// alert: the task simply goes on to codes 7 and 99.
				Ret = FileTransfer.DownloadDataZip(UserID, ServerIPLocal, ServerIPInternet, "UKT_", ServerPort);
				FileTransfer.UnZipFile("UKT_", UserID);
				if (Ret.equals(getString(R.string.ServerIsBusy)))
				{
					publishProgress(17);
					return null;
				}
				if (Ret.equals(getString(R.string.TransferIsOver)))
				{
					publishProgress(6);
					DataAdapter.UpdateStocksBySAX(events, UserID);
				}
				// Code 7 marks the stocks as done and code 99 opens the first unread server
				// message.
				publishProgress(7);
				publishProgress(99);
				
			} else	
		    //upload by net
		    {
			    // The FTP branch uses the same Const keys as the photo upload. The host comes from
			    // ServerIPLocalPhoto, the port is kept as text and defaults to "21", and the user
			    // and password default to "".
			    String ServerIPLocalPhoto;    
			    cursor = db.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
			    if (cursor.getCount() == 0)
			    {
			    	ServerIPLocalPhoto = DefaultIP;
			    } else
			    {
			    	cursor.moveToFirst();
			    	ServerIPLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
			    }
			    
				String ServerIPLocalPhotoPort;    
			    cursor = db.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
			    if (cursor.getCount() == 0)
			    {
			    	ServerIPLocalPhotoPort = "21";
			    } else
			    {
			    	cursor.moveToFirst();
			    	ServerIPLocalPhotoPort = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
			    }
			    
				String UserLocalPhoto;    
			    cursor = db.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
			    if (cursor.getCount() > 0)
			    {
			    	cursor.moveToFirst();
			    	UserLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
			    } else
			    {
			    	UserLocalPhoto = "";
			    }			    

			    String PasswordLocalPhoto;
			    cursor = db.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
			    if (cursor.getCount() > 0)
			    {
			    	cursor.moveToFirst();
			    	PasswordLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
			    } else
			    {
			    	PasswordLocalPhoto = "";
			    }			    
			    
				publishProgress(5);
				
				// The first data set over FTP. Besides a busy server, a NoRightFileSystem result
				// also stops the task, with code 18, before anything is imported.
				Ret = FileTransfer.DownloadDataFTP(MainActivity.this, UserID, ServerIPLocalPhoto, UserLocalPhoto, PasswordLocalPhoto, "NKT_", ServerIPLocalPhotoPort);
				publishProgress(4);
				if (Ret.equals(getString(R.string.ServerIsBusy)))
				{
					publishProgress(17);
					return null;
				}
				if (Ret.equals(getString(R.string.NoRightFileSystem)))
				{
					publishProgress(18);
					return null;
				}
				if (Ret.equals(getString(R.string.TransferIsOver)))
				{
					publishProgress(3);
					if (!DataAdapter.UpdateDataBaseBySAX(events, UserID))
						publishProgress(1);
					publishProgress(2);
				} else 
				{
					publishProgress(1);
				}
 			    
			    
				// Stocks over FTP. A busy server or no-rights result stops the task here; other
				// failures just skip the import.
				Ret = FileTransfer.DownloadDataFTP(MainActivity.this, UserID, ServerIPLocalPhoto, UserLocalPhoto, PasswordLocalPhoto, "UKT_", ServerIPLocalPhotoPort);
				if (Ret.equals(getString(R.string.ServerIsBusy)))
				{
					publishProgress(17);
					return null;
				}
				if (Ret.equals(getString(R.string.NoRightFileSystem)))
				{
					publishProgress(18);
					return null;
				}
				if (Ret.equals(getString(R.string.TransferIsOver)))
				{
					publishProgress(6);
					DataAdapter.UpdateStocksBySAX(events, UserID);
				}
				
				
				// The RKT_ set is imported with DataAdapter.UpdateRNsBySAX when it arrives. Code 6
				// shows a stocks-loading message for it too, because the handler has one text per
				// code.
				Ret = FileTransfer.DownloadDataFTP(MainActivity.this, UserID, ServerIPLocalPhoto, UserLocalPhoto, PasswordLocalPhoto, "RKT_", ServerIPLocalPhotoPort);
				if (Ret.equals(getString(R.string.ServerIsBusy)))
				{
					publishProgress(17);
					return null;
				}
				if (Ret.equals(getString(R.string.NoRightFileSystem)))
				{
					publishProgress(18);
					return null;
				}
				if (Ret.equals(getString(R.string.TransferIsOver)))
				{
					publishProgress(6);
					DataAdapter.UpdateRNsBySAX(events, UserID);
				}
				
				
				// Folder downloads go to the remote /MobileTrade/ExtFiles and /MobileTrade/Catalog
				// folders. Only a busy server is checked for; other results are not reported.
				Ret = FileTransfer.DownloadFolderDataFTP(UserID, ServerIPLocalPhoto, UserLocalPhoto, PasswordLocalPhoto, "FKT_", ServerIPLocalPhotoPort, "/MobileTrade/ExtFiles");
				if (Ret.equals(getString(R.string.ServerIsBusy)))
				{
					publishProgress(17);
					return null;
				}
				if (Ret.equals(getString(R.string.TransferIsOver)))
				{
					publishProgress(6);
				}	

				
				
				Ret = FileTransfer.DownloadFolderDataFTP(UserID, ServerIPLocalPhoto, UserLocalPhoto, PasswordLocalPhoto, "CKT_", ServerIPLocalPhotoPort, "/MobileTrade/Catalog");
				if (Ret.equals(getString(R.string.ServerIsBusy)))
				{
					publishProgress(17);
					return null;
				}
				if (Ret.equals(getString(R.string.TransferIsOver)))
				{
					publishProgress(6);
				}	
				
				publishProgress(7);
				publishProgress(99);
				
			}
			// Only the last cursor is closed here. The early returns above leave without reaching
			// this line.
			cursor.close();
		    return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) { 
		  // Progress code map for the daily download: 1 no-connection alert, 2 tab rebuild, 3 to 7
		  // dialog text for each stage, 17 busy-server alert, 18 no-rights alert, 99 unread
		  // message.
		  if (values[0] == 1)
		  {
		      AlertDialog.Builder builder;
		      builder = new AlertDialog.Builder(MainActivity.this); builder.setTitle("Помилка при обміні");
		      builder.setMessage("Немає зєднання з сервером!");
		      builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
		                  public void onClick(DialogInterface arg0, int arg1) {arg0.dismiss();}});	      		    	  
		      AlertDialog alert;
		      alert = builder.create();	
		      alert.show();
		  }
			
		  if (values[0] == 2)
		  {   
	        	mTabHost.setCurrentTab(0);
	        	mTabHost.clearAllTabs();  
	        	Intent intent = new Intent(MainActivity.this, PlanVisitov.class);	
			    Intent intent2 = new Intent(MainActivity.this, AllDocuments.class);	
				events	= DataAdapter.ConnectDataBase(MainActivity.this);
			    SQLiteDatabase db = events.getWritableDatabase();	        
			    Cursor cursor;		     
			    cursor = db.rawQuery("select * from Const where _id='DeliveryMode';", null);
		        if (cursor.getCount() != 0)
		        {
		    	    cursor.moveToFirst();
		    	    if (cursor.getString(cursor.getColumnIndexOrThrow("Value")).equals("true"))
		    	    {
					    intent = new Intent(MainActivity.this, PlanDelivery.class);	
		    	    }
		    	}
		        cursor.close();
		        
				TabID++;
	        	mTabHost.addTab(mTabHost.newTabSpec("tab_test"+ TabID.toString()).setIndicator("Клієнти "+ DataAdapter.GetDBID(MainActivity.this)).setContent(intent));
				TabID++;
	        	mTabHost.addTab(mTabHost.newTabSpec("tab_test"+ TabID.toString()).setIndicator("Документи").setContent(intent2));
	        	mTabHost.addTab(thirdTab);
	        	mTabHost.setCurrentTab(0);
	      		for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) 
	      		{
	      		    TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
	      		    tv.setTextColor(Color.parseColor("#FFFFFF"));

		      	}
			    Toast.makeText(MainActivity.this, "Дані оновлено!!!", Toast.LENGTH_LONG).show(); 
		  }
		  
		  if (values[0] == 3)
		  {
		  	    dialog.setMessage("Завантаження даних в БД...");				    		  
		  }

		  if (values[0] == 4)
		  {
		  	    dialog.setMessage("Обрабка даних...");				    		  
		  }		  

		  if (values[0] == 5)
		  {
		  	    dialog.setMessage("Отримання даних...");				    		  
		    }		  		  
		  
		  if (values[0] == 6)
		  {
		  	    dialog.setMessage("Завантаження залишків в БД...");				    		  
		    }

		  if (values[0] == 7)
		  {
		  	    dialog.setMessage("Залишки завантажено");				    		  
		    }
		  
		  if (values[0] == 17)
		  {
			      AlertDialog.Builder builder;
			      builder = new AlertDialog.Builder(MainActivity.this); builder.setTitle("Помилка при обміні");
			      builder.setMessage(getString(R.string.ServerIsBusy));
			      builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
			                  public void onClick(DialogInterface arg0, int arg1) {arg0.dismiss();}});	      		    	  
			      AlertDialog alert;
			      alert = builder.create();	
			      alert.show();			
			}
		  
		  if (values[0] == 18)
		  {
			      AlertDialog.Builder builder;
			      builder = new AlertDialog.Builder(MainActivity.this); builder.setTitle("Помилка при обміні");
			      builder.setMessage(getString(R.string.NoRightFileSystem));
			      builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
			                  public void onClick(DialogInterface arg0, int arg1) {arg0.dismiss();}});	      		    	  
			      AlertDialog alert;
			      alert = builder.create();	
			      alert.show();			
			}

		  
		  // Code 99 opens Messages for the first row whose IsReaded is the text 'false', passing
		  // its Message and GlobalID. Only one message is shown per exchange.
		  if (values[0] == 99)
		  {
		    	SQLiteDatabase dbs = events.getReadableDatabase();
		    	Cursor cursors;    			    	
		    	cursors = dbs.rawQuery("select * from Messages where IsReaded = 'false';", null);
		    	if (cursors.getCount() > 0)
		    	{
		    		cursors.moveToFirst();
		    		Intent intent = new Intent(MainActivity.this, Messages.class);
		    		intent.putExtra("Message", cursors.getString(cursors.getColumnIndexOrThrow("Message")));
		    		intent.putExtra("GlobalID", cursors.getString(cursors.getColumnIndexOrThrow("GlobalID")));
		    		startActivity(intent);	
		    	}
		    	cursors.close();		    	
			}
		}
	 }
	 
	 
	 /**
	  * Downloads the app update over FTP and opens the system installer only for an archive signed
	  * like the installed app.
	  */
	 public class asynkTAskDownloadUpdate extends AsyncTask<Void, Integer, Void> {
		 ProgressDialog progress;
		 int myProgress = 0;
		 public asynkTAskDownloadUpdate(ProgressDialog progress) {
		    this.progress = progress;
		 }
		@Override
		protected void onPostExecute(Void result) {
		  progress.hide();
		}
		@Override
		protected void onPreExecute() {
		 myProgress = 0;
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
		    SQLiteDatabase db = events.getReadableDatabase();
		    Cursor cursor;		     
		    Integer UserID;    
		    cursor = db.rawQuery("select * from Const where _id='UserID';", null);
		    if (cursor.getCount() == 0)
		    {
		    	// Unlike the daily download, the default UserID here is 1.
		    	UserID =1;
		    } else
		    {
		      cursor.moveToFirst();
	            UserID = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("Value")));
	        }	    
		    
		    String ConnectionType;    
		    cursor = db.rawQuery("select * from Const where _id='ConnectionType';", null);
		    if (cursor.getCount() == 0)
		    {
		    	ConnectionType =getString(R.string.FileTransfer);
		    } else
		    {
		      cursor.moveToFirst();
			  ConnectionType = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
		    }
		    String Ret = "";
		    // Only a non-FileTransfer connection downloads anything. On the FileTransfer transport
		    // Ret stays "", the install check fails, and code 6 shows the download-error text.
		    if (!ConnectionType.equals(getString(R.string.FileTransfer)))
		    {
			    String ServerIPLocalPhoto;    
			    cursor = db.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
			    if (cursor.getCount() == 0)
			    {
			    	ServerIPLocalPhoto = DefaultIP;
			    } else
			    {
			    	cursor.moveToFirst();
			    	ServerIPLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
			    }
			    
				String ServerIPLocalPhotoPort;    
			    cursor = db.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
			    if (cursor.getCount() == 0)
			    {
			    	ServerIPLocalPhotoPort = "21";
			    } else
			    {
			    	cursor.moveToFirst();
			    	ServerIPLocalPhotoPort = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
			    }
			    
				String UserLocalPhoto;    
			    cursor = db.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
			    if (cursor.getCount() > 0)
			    {
			    	cursor.moveToFirst();
			    	UserLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
			    } else
			    {
			    	UserLocalPhoto = "";
			    }			    

			    String PasswordLocalPhoto;
			    cursor = db.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
			    if (cursor.getCount() > 0)
			    {
			    	cursor.moveToFirst();
			    	PasswordLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
			    } else
			    {
			    	PasswordLocalPhoto = "";
			    }			    
			    
				publishProgress(5);
				// Any earlier APK in the private files folder is deleted first. If it exists and
				// cannot be deleted, code 4 sets the no-SD-card text on the dialog.
				File apkFile = new File(MyApp.context.getFilesDir() + "/MobileTradeAE.apk");
				if (apkFile.exists() && !apkFile.delete())
				{
					publishProgress(4);
				}
				publishProgress(3);
				Ret = FileTransfer.DownloadUpdate(UserID, ServerIPLocalPhoto, UserLocalPhoto, PasswordLocalPhoto, "NKT_", ServerIPLocalPhotoPort);
				publishProgress(4);
				if (Ret.equals(getString(R.string.ServerIsBusy)))
				{
					publishProgress(17);
					return null;
				}
		    }
		    // Both conditions are needed: the transfer must report TransferIsOver and the file
		    // must pass the signature check. Either failure gives code 6 and nothing is installed.
		    if (Ret.equals(getString(R.string.TransferIsOver)) && isSignedWithOwnKey(new File(MyApp.context.getFilesDir() + "/MobileTradeAE.apk")))
		    {
		    	try
		    	{
		    		Intent intent = new Intent();
		    		intent.setAction(Intent.ACTION_VIEW);
		    		// The file is shared through this app's FileProvider authority as a content
		    		// URI. The read-grant flag lets the installer open a file that is otherwise
		    		// private to this app.
		    		intent.setDataAndType(FileProvider.getUriForFile(MainActivity.this, "com.norverio.mobiletradeng.fileprovider", new File(MyApp.context.getFilesDir() + "/MobileTradeAE.apk")), "application/vnd.android.package-archive");
		    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    		startActivity(intent);
		    		File apkFile = new File(MyApp.context.getFilesDir() + "/MobileTradeAE.apk");
		    		if (!apkFile.exists() && !apkFile.delete())
		    		{
		    			publishProgress(4);
		    		}
		    		publishProgress(5);
		    	} catch (Exception e) 
		    	{
		    		e.printStackTrace();
		    	}
		    } else
		    {
		    	publishProgress(6);
		    }
		    cursor.close();
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {  

			  // Codes 1, 2 and 17 show toasts, and codes 3 to 6 change the dialog text.
			  if (values[0] == 1)
			  {
				  Toast.makeText(MainActivity.this, R.string.NoServerConnection, Toast.LENGTH_LONG).show();
			  }
			  
			  if (values[0] == 2)
			  {
				  Toast.makeText(MainActivity.this, R.string.UpDateHasBeenDownloaded, Toast.LENGTH_LONG).show();
			  }
			  
			  if (values[0] == 3)
			  {
				  dialog.setMessage(getString(R.string.LoadingUptade));
			  }
			  
			  if (values[0] == 4)
			  {
				  dialog.setMessage(getString(R.string.NoSDCard));
			  }
			  
			  if (values[0] == 5)
			  {
				  dialog.setMessage(getString(R.string.DownloadingHasEndedUp));
			  }
			  
			  if (values[0] == 6)
			  {
				  dialog.setMessage(getString(R.string.MistakeOccuredDuringDownload));
			  }
			  
			  if (values[0] == 17)
			  {
				  Toast.makeText(MainActivity.this, R.string.ServerIsBusy, Toast.LENGTH_LONG).show();
			  }
		}
	 }
	 
		/**
		 * End-of-day exchange in a fixed order: clean old files, fetch order statuses, write and
		 * send Upload_<UserID>.xml, refresh stocks (and, on FTP, folders), then build and send
		 * today's KML route. The messages step runs last with code 99.
		 */
		public class asynkTaskUpload extends AsyncTask<Void, Integer, Void> 
		{
		    ProgressDialog progress;
		    int myProgress = 0;
		    public asynkTaskUpload(ProgressDialog progress) 
		    {
		        this.progress = progress;
		    }
		    @Override
		    protected void onPostExecute(Void result) 
		    {
		    	progress.hide();	
		    }
		    @Override
		    protected void onPreExecute() 
		    {
		    myProgress = 0;		    	
		    }
		    @Override
		    protected Void doInBackground(Void... params) 
		    {

				try 
				{
					// Deletes leftover files in the private files folder whose names start with
					// Route_, NKT_, TKT_ or Upload_, so this run's files are the only ones
					// present.
					File filesDir = new File(String.valueOf(MyApp.context.getFilesDir()));
					String[] files = filesDir.list(); 
					for (int i=0; i<files.length; i++)
					{
						// Names must be longer than six characters, which guarantees the
						// seven-character substring below. Example: "NKT_5.zip" (9 characters) is
						// checked against each prefix, while "a.xml" is skipped.
						if (files[i].length() > 6)
						{
							if (files[i].substring(0, 6).equals("Route_"))
							{
								new File(MyApp.context.getFilesDir() + "/"+ files[i]).delete();							
							}
							if (files[i].substring(0, 4).equals("NKT_"))
							{
								new File(MyApp.context.getFilesDir() + "/"+ files[i]).delete();							
							}
							if (files[i].substring(0, 4).equals("TKT_"))
							{
								new File(MyApp.context.getFilesDir() + "/"+ files[i]).delete();							
							}
							if (files[i].substring(0, 7).equals("Upload_"))
							{
								new File(MyApp.context.getFilesDir() + "/"+ files[i]).delete();							
							}
						}
					}
				} catch (Exception e) 
				{
					// If the folder cannot be listed, list returns null and the loop throws. Code
					// 4 then shows an error toast, but the rest of the upload still goes ahead.
					publishProgress(4);
				}
				
				

				

			    SQLiteDatabase db = events.getWritableDatabase(); 
			    Integer UserID;
			    Cursor cursor;		     

			    // The default UserID is 1 here. The value names both the upload file and the route
			    // file.
			    cursor = db.rawQuery("select * from Const where _id='UserID';", null);
			    if (cursor.getCount() == 0)
			    {
			    	UserID =1;
			    } else
			    {
			      cursor.moveToFirst();
                  UserID = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("Value")));
                }	    
			    
			    String ConnectionType;    
			    cursor = db.rawQuery("select * from Const where _id='ConnectionType';", null);
			    if (cursor.getCount() == 0)
			    {
			    	ConnectionType =getString(R.string.FileTransfer);
			    } else
			    {
			      cursor.moveToFirst();
                  ConnectionType = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
                }
			    
			    
				if (ConnectionType.equals(getString(R.string.FileTransfer)))
				{
				    String ServerIPLocal;    
				    cursor = db.rawQuery("select * from Const where _id='ServerIPLocal';", null);
				    if (cursor.getCount() == 0)
				    {
				    	ServerIPLocal = DefaultIP;
				    } else
				    {
				      cursor.moveToFirst();
					  ServerIPLocal = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    }
					String ServerIPInternet;    
				    cursor = db.rawQuery("select * from Const where _id='ServerIPInternet';", null);
				    if (cursor.getCount() == 0)
				    {
				    	ServerIPInternet = DefaultIP;
				    } else
				    {
				    	cursor.moveToFirst();
					  ServerIPInternet = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    }
				    Integer ServerPort;     
				    cursor = db.rawQuery("select * from Const where _id='ServerPort';", null);
				    if (cursor.getCount() > 0)
				    {
				    	cursor.moveToFirst();
	          			ServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("Value"));
					} else
					{
			    		ServerPort = 0;				
				    }
				    
					// Fetches the order status file TKT_ and applies it with
					// DataAdapter.UpdateTickets before anything is sent. A false result only shows
					// the code 2 toast and does not stop the upload.
					publishProgress(11);
					String Ret = FileTransfer.DownloadDataZip(UserID, ServerIPLocal, ServerIPInternet, "TKT_", ServerPort);
					FileTransfer.UnZipFile("TKT_", UserID);
					if (Ret.equals(getString(R.string.ServerIsBusy)))
					{
						publishProgress(17);
						return null;
					}
					if (Ret.equals(getString(R.string.TransferIsOver)))
					{
						if (DataAdapter.UpdateTickets(events, UserID) == false)
						{
							publishProgress(2);
						}
					}
					if (Ret.equals(getString(R.string.ServerIsBusy)))
					{
						publishProgress(17);
						return null;
					}			
				} else
				{
				    String ServerIPLocalPhoto;    
				    cursor = db.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
				    if (cursor.getCount() == 0)
				    {
				    	ServerIPLocalPhoto = DefaultIP;
				    } else
				    {
				    	cursor.moveToFirst();
					    ServerIPLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    }
					String ServerIPLocalPhotoPort;    
				    cursor = db.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
				    if (cursor.getCount() == 0)
				    {
				    	ServerIPLocalPhotoPort = "21";
				    } else
				    {
				    	cursor.moveToFirst();
				    	ServerIPLocalPhotoPort = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    }
				    
					String UserLocalPhoto;    
				    cursor = db.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
				    if (cursor.getCount() > 0)
				    {
				    	cursor.moveToFirst();
				    	UserLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    } else
				    {
				    	UserLocalPhoto = "";
				    }			    

				    String PasswordLocalPhoto;
				    cursor = db.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
				    if (cursor.getCount() > 0)
				    {
				    	cursor.moveToFirst();
				    	PasswordLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    } else
				    {
				    	PasswordLocalPhoto = "";
				    }				    
				    
					publishProgress(11);
					// FTP status fetch. TransferError and NoConnection both give code 19, which
					// shows the busy-server alert, and stop the task before the upload file is
					// written.
					String Ret = FileTransfer.DownloadDataFTP(MainActivity.this, UserID, ServerIPLocalPhoto, UserLocalPhoto, PasswordLocalPhoto, "TKT_", ServerIPLocalPhotoPort);
					if (Ret.equals(getString(R.string.TransferError)))
					{
						publishProgress(19);
						return null;
					}
					
					if (Ret.equals(getString(R.string.ServerIsBusy)))
					{
						publishProgress(17);
						return null;
					}
					
					if (Ret.equals(getString(R.string.NoConnection)))
					{
						publishProgress(19);
						return null;
					}
					
					if (Ret.equals(getString(R.string.TransferIsOver)))
					{
						if (DataAdapter.UpdateTickets(events, UserID) == false)
						{
							publishProgress(2);
						}
					}
				}
				
				
				publishProgress(13); //Підготовка документів до відправлення 
			 	try
			 	{ 
    		    
    		    	// The encoding of the upload file comes from CodePageType, defaulting to
    		    	// UTF-8. An encoding name Java does not support throws, which is caught below
    		    	// as code 4 and ends the task.
    		    	String CodePageType;
    			    cursor = db.rawQuery("select * from Const where _id='CodePageType';", null);
    			    if (cursor.getCount() == 0)
    			    {
    			    	CodePageType  = "UTF-8";
    			    } else
    			    {
    			      cursor.moveToFirst();
    		          CodePageType  = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
    		        }
    		    	
    		    	// TemplateActiv becomes true when SalesTemplates has at least one row. It
    		    	// alone decides whether each line gets a TemplateStatus element.
    		    	Boolean TemplateAktiv = false;
    		    	cursor = db.rawQuery("select * from SalesTemplates;", null);
    		    	if (cursor.getCount() == 0) {} else {TemplateAktiv = true;}
    		    	
    				// The file is Upload_<UserID>.xml in the private folder. A FileOutputStream on
    				// a File overwrites its contents, so every run starts with an empty file.
    				File rootPath = new File(MyApp.context.getFilesDir() +"/Upload_"+ UserID.toString() +".xml");        		    		
    				if(!rootPath.exists())
    				{
    					if (!rootPath.createNewFile())
    					{
    						publishProgress(3);
    					}
    				}
    				BufferedWriter out = new BufferedWriter(
    						     new OutputStreamWriter(
    					         new FileOutputStream(rootPath), CodePageType));
    		        // Writes the XML declaration and the MTdbDataSet root element. The sections
    		        // after this follow in a fixed order: lines, new clients, documents, payments,
    		        // answers and today's waypoints.
    		        out.write("<?xml version=\"1.0\" standalone=\"yes\"?>");	
    		        out.newLine();
    		        out.write("<MTdbDataSet xmlns=\"http://tempuri.org/MTdbDataSet.xsd\">");
    		        out.newLine();
    		         
    		       	
    		        
    		       	//Schet_Nomenklatura 	
    		        cursor = db.rawQuery("select Schet_Nomenklatura.NomenklaturaID,  Schet_Nomenklatura.Kolichestvo, Schet_Nomenklatura.Cena, Schet_Nomenklatura._id, Schet_Nomenklatura.SchetID, Schet_Nomenklatura.Discount, Schet_Nomenklatura.KolichestvoUpr, Schet_Nomenklatura.TemplateStatus from Schet_Nomenklatura LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) where ((Schet.DocState =0) OR (Schet.DocState =3)) AND ((Schet_Nomenklatura.Kolichestvo > 0) OR (Schet_Nomenklatura.KolichestvoUpr > 0)  OR (Schet.DocType =2) );", null);
    		        // Lines of documents in state 0 or 3 that have a positive quantity, or that
    		        // belong to a type 2 document. Column order: 0 item, 1 quantity, 2 price, 3
    		        // line id, 4 document id, 5 discount, 6 second quantity, 7 template status.
    		        while(cursor.moveToNext()) 
    		        {
    		        	try
    		        	{
	    		        	// A line whose item id reads as the literal text "null" is left out.
	    		        	// Any other exception in a line ends the whole task at that point, so
	    		        	// no file is sent.
	    		        	if  (cursor.getString(0).equals("null")) {} else
	    		        	{
	    		        		out.write("  <Schet_Nomenklatura>");        		        	
	    		        		out.newLine();
	    		        		out.write("     <NomenklaturaID>"	+ cursor.getString(0)	+"</NomenklaturaID>");        		        		
	    		        		out.newLine();
	    		        		// If reading the quantity throws, "0" is written in its place so
	    		        		// that the element is always present. The second quantity below
	    		        		// works the same way.
	    		        		try 
	    		        		{
	    		        			out.write("     <Kolichestvo>"	+ cursor.getString(1)	+"</Kolichestvo>");        		        		
	    		        		} catch (Exception  e2) 
	    		        		{
	    		        			out.write("     <Kolichestvo>"	+ "0"	+"</Kolichestvo>");        		        		
	    		        		}
	    		        		out.newLine();
	    		        		out.write("     <Cena>"			+ cursor.getString(2)	+"</Cena>");        		        		
	    		        		out.newLine();
	    		        		out.write("     <ID>"				   	+ cursor.getString(3)  		+"</ID>");        		        		
			        			out.newLine();
			        			out.write("     <SchetID>"		   	+ cursor.getString(4)		+"</SchetID>");        		        		
			        			out.newLine();
			        			out.write("     <Discount>"		+ cursor.getString(5)		+"</Discount>");        		        		
			        			out.newLine();		        			
	    		        		try 
	    		        		{
	    		        			out.write("     <KolichestvoUpr>" 	+ cursor.getString(6)	    +"</KolichestvoUpr>");	        		        		
	    		        		} catch (Exception  e2) 
	    		        		{
	    		        			out.write("     <KolichestvoUpr>" 	+ "0"	    +"</KolichestvoUpr>");	        		        		
	    		        		}
			        			out.newLine();
			        			// SummaUpr, IsOld and Summa are always written as "0". Only the
			        			// fields read from the cursor vary from line to line.
			        			out.write("     <SummaUpr>" 	+ "0"	    +"</SummaUpr>");	        		        		
			        			out.newLine();
			        			
			        			out.write("     <IsOld>" 	+ "0"	    +"</IsOld>");	        		        		
			        			out.newLine();
			        			out.write("     <Summa>" 	+ "0"	    +"</Summa>");	        		        		
			        			out.newLine();
			        			
			        			if (TemplateAktiv)
			        			{
			        				out.write("     <TemplateStatus>" 	+ cursor.getString(7)	    +"</TemplateStatus>");	        		        		
			        				out.newLine();
			        			}
		
	    		        		out.write("  </Schet_Nomenklatura>");
	    		        		out.newLine();		        			
	    		        	}
    		        	} catch (Exception  e2) 
    		        	{
    		           	 	Toast.makeText(MainActivity.this, getString(R.string.ErrorPreparingMerchants), Toast.LENGTH_LONG).show();
    		           	 	return null;
    					}
    		        }
    
    
    		        //Schet_NewClient 
    		        cursor = db.rawQuery("select * from Schet_NewClient LEFT JOIN Schet ON (Schet_NewClient.SchetID = Schet._id) where ((Schet.DocState =0) OR (Schet.DocState =3));", null);
    		        while(cursor.moveToNext()) 
    		        {
    		           	 	try
    		           	 	{
	    		        		// Rows whose name column is the literal text "null" are skipped.
	    		        		// Text fields are passed through htmlEncode so that characters
	    		        		// like & and < do not break the XML, except TT_OutCity, which is
	    		        		// written raw. A failing row shows a toast and the loop goes on.
	    		        		if (cursor.getString(2).equals("null")) {} else
	    		           	 	{
			    		        	out.write("  <Schet_NewClient>");
			    		        	out.newLine();
			    		        	out.write("     <SchetID>"				+ cursor.getString(1)	+"</SchetID>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <Client_Name>"			+ TextUtils.htmlEncode(cursor.getString(2))	+"</Client_Name>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <Client_INN>"			+ TextUtils.htmlEncode(cursor.getString(3))	+"</Client_INN>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <Client_EDRPOU>"		+ TextUtils.htmlEncode(cursor.getString(4))	+"</Client_EDRPOU>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <Client_NomSvid>"		+ TextUtils.htmlEncode(cursor.getString(5))	+"</Client_NomSvid>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <Client_NomDog>"		+ TextUtils.htmlEncode(cursor.getString(6))	+"</Client_NomDog>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <Client_DataDog>"		+ TextUtils.htmlEncode(cursor.getString(7))	+"</Client_DataDog>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <Client_Adress>"		+ TextUtils.htmlEncode(cursor.getString(8))	+"</Client_Adress>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <Client_Phone>"			+ TextUtils.htmlEncode(cursor.getString(9))	+"</Client_Phone>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <Client_Person>"		+ TextUtils.htmlEncode(cursor.getString(10))	+"</Client_Person>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <TT_NAME>"				+ TextUtils.htmlEncode(cursor.getString(11))	+"</TT_NAME>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <TT_Adress>"			+ TextUtils.htmlEncode(cursor.getString(12))	+"</TT_Adress>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <TT_Phone>"				+ TextUtils.htmlEncode(cursor.getString(13))	+"</TT_Phone>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <TT_Person>"			+ TextUtils.htmlEncode(cursor.getString(14))	+"</TT_Person>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <TT_OutCity>"			+ cursor.getString(15)	+"</TT_OutCity>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <TT_PayDays>"			+ TextUtils.htmlEncode(cursor.getString(16))	+"</TT_PayDays>");        		             	 	
			    		        	out.newLine();
			    		        	out.write("     <Comment>"				+ TextUtils.htmlEncode(cursor.getString(17))	+"</Comment>");        		             	 	
			    		        	out.newLine();
			    		        	
			    		        	out.write("     <Client_Passport>"		+ TextUtils.htmlEncode(cursor.getString(18))	+"</Client_Passport>");        		             	 	
			    		        	out.newLine();
			    		        	
			    		        	out.write("  </Schet_NewClient>");
			    		        	out.newLine();
	    		           	 	}
    		           	 	} catch (Exception  e2) 
    		           	 	{
    		           	 		Toast.makeText(MainActivity.this, getString(R.string.ErrorPreparingNewClients), Toast.LENGTH_LONG).show();
    		           	 	}
    		        }
    		        cursor.close();
    		        
    		      	// MinSum is an integer from Const. If the row is missing or holds 0, the
    		      	// minimum-order check below is turned off.
    		      	int MinSum=0;
			        cursor = db.rawQuery("select * from Const where _id='MinSum';", null);
			        if (cursor.getCount() > 0)
			        {
			          cursor.moveToFirst();
			          MinSum = cursor.getInt(cursor.getColumnIndexOrThrow("Value"));        		 
			        }
				    cursor.close();
    		                     		
    		       	//Schet: orders of type 1 below the minimum sum get DocState 1 and are not sent
    		        cursor = db.rawQuery("select Schet._id,  Schet.DocNumber, Schet.DocDate, Schet.DocType, Schet.KontragentID, Schet.PriceTypeID, Schet.DocTime, Schet.Comment, Schet.PayNow, Schet.ArrivalDate, Schet.PayWithDiscountNow, Schet.PayWithPrint, Schet.SelfDelivery, Schet.IgnoreDebt, Schet.OperatorProcessing, Schet.WithoutPay, Schet.OrderNum, Schet.WarehouseID, Schet.SummaPay, Schet.DocTimeEnd, Schet.TotalAmount from Schet LEFT JOIN Schet_Nomenklatura ON (Schet_Nomenklatura.SchetID = Schet._id) where ((Schet.DocState =0) OR (Schet.DocState =3))  AND ((Schet_Nomenklatura.Kolichestvo > 0) OR (Schet_Nomenklatura.KolichestvoUpr > 0) OR (Schet.DocType = 3) OR (Schet.DocType = 5) OR (Schet.DocType =7)  OR (Schet.DocType = 8) OR (Schet.DocType =2)) GROUP BY Schet._id,  Schet.DocNumber, Schet.DocDate, Schet.DocType, Schet.KontragentID, Schet.PriceTypeID, Schet.DocTime, Schet.Comment, Schet.PayNow, Schet.ArrivalDate, Schet.PayWithDiscountNow, Schet.PayWithPrint, Schet.SelfDelivery, Schet.IgnoreDebt, Schet.OperatorProcessing, Schet.WithoutPay, Schet.OrderNum, Schet.WarehouseID, Schet.SummaPay;", null);
    		        while(cursor.moveToNext()) 
    		        {
    		            try
    		            {
    		            	// The check applies only to type "1" documents. Example: MinSum 500
    		            	// with line SummaAll values 200 and 250 gives 450, and since 500 > 450
    		            	// the order is skipped when WithoutPay is "0". When WithoutPay is "1",
    		            	// the same order is sent anyway.
    		            	if ((MinSum > 0) && (cursor.getString(3).equals("1")))
    		            	{
	    		            	float Summa = 0;
			            		Cursor cursors = db.rawQuery("select * from Schet_Nomenklatura where SchetID=" + cursor.getString(0) +";", null);
		        	            while(cursors.moveToNext()) 
		        	            {
		        	            	Summa += Float.parseFloat(cursors.getString(cursors.getColumnIndexOrThrow("SummaAll")));
		        	            }			    	
		            			if (( MinSum > Summa) && (cursor.getString(15).equals("0")))
		            			{
							    	ContentValues cv = new ContentValues();   					    
								    cv.put("DocState", 	1);
								    db.update("Schet", cv, "_id=?", new String[]{cursor.getString(0)});
								    continue;
		            			}
		            			cursors.close();
    		            	}
    		            	
		            		out.write("  <DocumentyKontragenta>");
	    		        	out.newLine();
	    		        	out.write("     <ID>"				+ cursor.getString(0)		+"</ID>");        		             	 	
	    		        	out.newLine();
	    		        	out.write("     <DocNumber>"			+ cursor.getString(1)		+"</DocNumber>");        		             	 	
	    		        	out.newLine();
	    		        	out.write("     <DocDate>"				+ cursor.getString(2)		+"</DocDate>");        		             	 	
	    		        	out.newLine();
	    		        	// DocTypeName and TorgTochkaName are written as a single preserved
	    		        	// space, and Summa, KontragentID, MerchType and FirmID as "0". The
	    		        	// receiving side therefore gets these values only as placeholders.
	    		        	out.write("     <DocTypeName"							 		+" xml:space=\"preserve\"> </DocTypeName>");        		             	 	 
	                		out.newLine();
	                		out.write("     <DocTypeID>"			+ cursor.getString(3)		+"</DocTypeID>");        		             	 	
	    		        	out.newLine();
	    		        	out.write("     <TorgTochkaID>"			+ cursor.getString(4)		+"</TorgTochkaID>");        		             	 	
	    		        	out.newLine();
	    		        	out.write("     <TorgTochkaName"						 		+ " xml:space=\"preserve\"> </TorgTochkaName>"); 
	    		        	out.newLine();
	    		        	
	    		        	out.write("     <Summa>"		+ "0"								+"</Summa>");
	    		        	out.newLine();
    		        		out.write("     <PriceType>"			+ cursor.getString(5)		+"</PriceType>");        		             	 	
	    		        	out.newLine();
	    		        	out.write("     <KontragentID>"	+ "0"								+"</KontragentID>");
	    		        	out.newLine();
    		        		// TT_1C repeats column 4, the same KontragentID value already written
    		        		// as TorgTochkaID.
    		        		out.write("     <TT_1C>"				+ cursor.getString(4)		+"</TT_1C>");        		             	 	
    		        		out.newLine();        		        		
	    		        	
	    		        	out.write("     <DocTime>"			+ cursor.getString(6)		+"</DocTime>");        		             	 	
	    		        	out.newLine();
	    		        	out.write("     <MerchType>"			+ "0"						+"</MerchType>");
	    		        	out.newLine();
	    		        	out.write("     <FirmID>"			+ "0"					+"</FirmID>");        		             	 	
	    		        	out.newLine();	    		        	
	    		        	out.write("     <Comment>"			+ TextUtils.htmlEncode(cursor.getString(7))		+"</Comment>");        		             	 
	    		        	out.newLine();
	    		        	
	    		        	out.write("     <PayNow>"			+ cursor.getString(8)		+"</PayNow>");        		             	 
	    		        	out.newLine();
	    		        	out.write("     <ArrivalDate>"			+ cursor.getString(9)		+"</ArrivalDate>");        		             	 
	    		        	out.newLine();
	    		        	out.write("     <PayWithDiscountNow>"			+ cursor.getString(10)		+"</PayWithDiscountNow>");        		             	 
	    		        	out.newLine();
	    		        	out.write("     <PayWithPrint>"			+ cursor.getString(11)		+"</PayWithPrint>");        		             	 
	    		        	out.newLine();
	    		        	out.write("     <SelfDelivery>"			+ cursor.getString(12)			+"</SelfDelivery>");        		             	 
	    		        	out.newLine();
	    		        	out.write("     <IgnoreDebt>"			+ cursor.getString(13)		+"</IgnoreDebt>");        		             	 
	    		        	out.newLine();
	    		        	out.write("     <OperatorProcessing>"			+ cursor.getString(14)			+"</OperatorProcessing>");        		             	 
	    		        	out.newLine();
	    		        	out.write("     <WithoutPay>"			+ cursor.getString(15)		+"</WithoutPay>");        		             	 
	    		        	out.newLine();
	    		        	out.write("     <OrderNum>"			+ cursor.getString(16)			+"</OrderNum>");        		             	 
	    		        	out.newLine();
	    		        	out.write("     <WarehouseID>"			+ cursor.getString(17)			+"</WarehouseID>");        		             	 
	    		        	out.newLine();
	    		        	out.write("     <SummaPay>"			+ cursor.getString(18)			+"</SummaPay>");        		             	 
	    		        	out.newLine();
	    		        	out.write("     <DocTimeEnd>"		+ cursor.getString(19)			+"</DocTimeEnd>");        		             	 
	    		        	out.newLine();

	    		        	// When the stored TotalAmount is null, "0" or "", it is recomputed as
	    		        	// the sum of both quantity columns over the document's lines and
	    		        	// formatted to three decimals. Example: lines with 2 + 0 and 1.5 + 0
	    		        	// give "3.500", using the device locale's decimal separator.
	    		        	if  ( (cursor.getString(20) == null) || (cursor.getString(20).equals("0")) || (cursor.getString(20).equals("") )  ) 
    		        		{
	    		        		Cursor cursors;
	    		        		cursors = db.rawQuery("select * from Schet_Nomenklatura where SchetID=" + cursor.getString(0) +";", null);
	    		        		float Summa = 0;
	    		        		while(cursors.moveToNext()) 
	    		        		{
	    		        			Summa = Summa + Float.parseFloat(cursors.getString(cursors.getColumnIndexOrThrow("Kolichestvo"))) + Float.parseFloat(cursors.getString(cursors.getColumnIndexOrThrow("KolichestvoUpr")));	    		        			
	    		        		}
	    		        		out.write("     <TotalAmount>"+ String.valueOf(new DecimalFormat("0.000").format(Summa)) +"</TotalAmount>");        		             	 	
	    		        		out.newLine();
	    		        		cursors.close();
	    		        	} else
	    		        	{
	    		        		out.write("     <TotalAmount>"			+ cursor.getString(20)		+"</TotalAmount>");        		             	 	
	    		        		out.newLine();    		        			
	    		        	}
	    		        	
	    		        	
	    		        	
	    		        	out.write("  </DocumentyKontragenta>");
	    		        	out.newLine();
    		            } catch (Exception  e2) 
    		            {
    		           	 	Toast.makeText(MainActivity.this, getString(R.string.ErrorPreparingDocuments), Toast.LENGTH_LONG).show();
    					}
    		        }
    		        cursor.close();
    		                    
    		                   
    		        
    		       	//Schet_Pay 
		        	cursor = db.rawQuery("select Schet_Pay.SchetID,  Schet_Pay.DocNumber, Schet_Pay.DocDate, Schet_Pay.Summa, Schet_Pay.PaymentFailureID from Schet_Pay LEFT JOIN Schet ON (Schet_Pay.SchetID = Schet._id) where (Schet.DocState =0) OR (Schet.DocState = 3);", null);
    		        while(cursor.moveToNext()) 
    		        {
    		            try
    		            {	    		        			    	
	    		        	out.write("  <Schet_Oplata>");
	    		        	out.newLine();
	    		        	out.write("     <SchetID>"				+ cursor.getString(0)		+"</SchetID>");        		             	 	
	    		        	out.newLine();
	    		        	out.write("     <DocNumber>"				+ cursor.getString(1)		+"</DocNumber>");        		             	 	
	    		        	out.newLine();
	    		        	out.write("     <DocDate>"				+ cursor.getString(2)		+"</DocDate>");        		             	 	
	    		        	out.newLine();
	    		        	
	    		        	out.write("     <Summa>"				+ cursor.getString(3)		+"</Summa>");        		             	 	
	    		        	out.newLine();
	    		        	out.write("     <PaymentFailureID>"				+ cursor.getString(4)		+"</PaymentFailureID>");        		             	 	
	    		        	out.newLine();
	    		        	
	    		        	out.write("  </Schet_Oplata>");
	    		        	out.newLine();
    		            } catch (Exception  e2) 
   		           	 	{
	    		           	 Toast.makeText(MainActivity.this, getString(R.string.ErrorPreparingPayments), Toast.LENGTH_LONG).show();
   		           	 	}
    		        }
    		        cursor.close();
    		  
    		                         		
    		       	//Schet_Answers 
	        		cursor = db.rawQuery("select Schet_Answers.SchetID,  Schet_Answers.QuestionnaireTemplateDocNumber, Schet_Answers.QuestionID, Schet_Answers.AnswerID from Schet_Answers LEFT JOIN Schet ON (Schet_Answers.SchetID = Schet._id) where (Schet.DocState =0) OR (Schet.DocState = 3);", null);
    		        while(cursor.moveToNext()) 
    		        {
    		            try
    		            {	    		        			    	
	    		        	out.write("  <Schet_Answers>");
	    		        	out.newLine();
	    		        	out.write("     <SchetID>"				+ cursor.getString(0)		+"</SchetID>");        		             	 	
	    		        	out.newLine();
	    		        	out.write("     <QuestionnaireTemplateDocNumber>"				+ cursor.getString(1)		+"</QuestionnaireTemplateDocNumber>");        		             	 	
	    		        	out.newLine();
	    		        	out.write("     <QuestionID>"				+ cursor.getString(2)		+"</QuestionID>");        		             	 	
	    		        	out.newLine();
	    		        	
	    		        	out.write("     <AnswerID>"				+ cursor.getString(3)		+"</AnswerID>");        		             	 	
	    		        	out.newLine();		    				        	
	    		        	out.write("  </Schet_Answers>");
	    		        	out.newLine();
    		            } catch (Exception  e2) 
   		           	 	{
	    		           	 Toast.makeText(MainActivity.this, getString(R.string.ErrorPreparingPayments), Toast.LENGTH_LONG).show();
   		           	 	}
    		        }
    		        cursor.close();
    		        
    		        
    		       	//NewOrderPointsGPS of today
	        		cursor = db.rawQuery("select Longitude, Latitude, Time, TT_ID from NewOrderPointsGPS where (Date ='"+ new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) +"') ;", null);
    		        while(cursor.moveToNext()) 
    		        {
    		            try
    		            {
	    		        	out.write("<kml>");
	    		        	out.newLine();
	    		        	out.write("<TT_ID>"		+ cursor.getString(3)		+"</TT_ID>");
	    		        	out.newLine();
	    		        	out.write("<Time>"			+ cursor.getString(2)		+"</Time>");
	    		        	out.newLine();
	    		        	out.write("<Longitude>"	+ cursor.getString(0)		+"</Longitude>");
	    		        	out.newLine();
	    		        	out.write("<Latitude>"		+ cursor.getString(1)		+"</Latitude>");
	    		        	out.newLine();
	    		        	out.write("</kml>");
	    		        	out.newLine();
    		            } catch (Exception  e2) 
   		           	 	{
	    		           	 Toast.makeText(MainActivity.this, getString(R.string.ErrorPreparingCoordinates), Toast.LENGTH_LONG).show();
   		           	 	}
    		        }
    		        cursor.close();
    		                   
    		        
    		        // The root element is closed and the writer is flushed and closed before
    		        // zipping or sending, so the file is complete on disk when FileTransfer reads
    		        // it.
    		        out.write("</MTdbDataSet>");
    		        out.newLine();
    				out.flush();
    		        out.close();	    
			 	} catch (Exception e2) {
					publishProgress(4);
					return null;
			 	}
    		    	
			 	// DataAdapter.MatchDocss runs after the XML has been written and before it is
			 	// sent.
			 	DataAdapter.MatchDocss(events);	
    			
				String Ret;
				publishProgress(14); //Надсилання даних 
				if (ConnectionType.equals(getString(R.string.FileTransfer)))
				{	
				    String ServerIPLocal;    
				    cursor = db.rawQuery("select * from Const where _id='ServerIPLocal';", null);
				    if (cursor.getCount() == 0)
				    {
				    	ServerIPLocal = DefaultIP;
				    } else
				    {
				      cursor.moveToFirst();
					  ServerIPLocal = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    }
					String ServerIPInternet;    
				    cursor = db.rawQuery("select * from Const where _id='ServerIPInternet';", null);
				    if (cursor.getCount() == 0)
				    {
				    	ServerIPInternet = DefaultIP;
				    } else
				    {
				    	cursor.moveToFirst();
					    ServerIPInternet = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    }
				    
				    Integer ServerPort;     
				    cursor = db.rawQuery("select * from Const where _id='ServerPort';", null);
				    if (cursor.getCount() > 0)
				    {
				    	cursor.moveToFirst();
	          			ServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("Value"));
					} else
					{
			    		ServerPort = 0;				
				    }
				    
					// Zips Upload_<UserID>.xml and sends it over the zip protocol. The boolean
					// result of the upload is not checked here, and the stock download follows
					// either way.
					FileTransfer.ZipFile("Upload_"+ UserID.toString(), ".xml"); 
					FileTransfer.UploadDataZip(ServerIPLocal, ServerIPInternet, "Upload_"+ UserID.toString(), ServerPort);

					publishProgress(12);
					// Stocks are fetched again after sending and imported when the transfer
					// reports TransferIsOver. A busy server ends the task before the route is
					// sent.
					Ret = FileTransfer.DownloadDataZip(UserID, ServerIPLocal, ServerIPInternet, "UKT_", ServerPort);
					FileTransfer.UnZipFile("UKT_", UserID);
					if (Ret.equals(getString(R.string.ServerIsBusy)))
					{
						publishProgress(17);
						return null;
					}
					
					if (Ret.equals(getString(R.string.TransferIsOver)))
					{
						DataAdapter.UpdateStocksBySAX(events, UserID);
					}
					if (Ret.equals(getString(R.string.ServerIsBusy)))
					{
						publishProgress(17);
						return null;
					}
				} else
				{
				    String ServerIPLocalPhoto;    
				    cursor = db.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
				    if (cursor.getCount() == 0)
				    {
				    	ServerIPLocalPhoto = DefaultIP;
				    } else
				    {
				    	cursor.moveToFirst();
					    ServerIPLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    }
					String ServerIPLocalPhotoPort;    
				    cursor = db.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
				    if (cursor.getCount() == 0)
				    {
				    	ServerIPLocalPhotoPort = "21";
				    } else
				    {
				    	cursor.moveToFirst();
				    	ServerIPLocalPhotoPort = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    }
				    
					String UserLocalPhoto;    
				    cursor = db.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
				    if (cursor.getCount() > 0)
				    {
				    	cursor.moveToFirst();
				    	UserLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    } else
				    {
				    	UserLocalPhoto = "";
				    }			    

				    String PasswordLocalPhoto;
				    cursor = db.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
				    if (cursor.getCount() > 0)
				    {
				    	cursor.moveToFirst();
				    	PasswordLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    } else
				    {
				    	PasswordLocalPhoto = "";
				    }				    
				    
				    
				    
					// On FTP the XML is sent unzipped into the remote /MobileTrade/in/ folder.
					// Stocks and then the ExtFiles and Catalog folders are refreshed afterwards.
					FileTransfer.UploadDataFTP(ServerIPLocalPhoto,  UserLocalPhoto, PasswordLocalPhoto, "Upload_"+ UserID.toString()+ ".xml",  "/MobileTrade/in/", ServerIPLocalPhotoPort);

					publishProgress(12);		
					Ret = FileTransfer.DownloadDataFTP(MainActivity.this, UserID, ServerIPLocalPhoto, UserLocalPhoto, PasswordLocalPhoto, "UKT_", ServerIPLocalPhotoPort);
					if (Ret.equals(getString(R.string.ServerIsBusy)))
					{
						publishProgress(17);
						return null;
					}
					
					if (Ret.equals(getString(R.string.TransferIsOver)))
					{
						DataAdapter.UpdateStocksBySAX(events, UserID);
					}
					if (Ret.equals(getString(R.string.ServerIsBusy)))
					{
						publishProgress(17);
						return null;
					}
					
					// For the folder refreshes only a busy server is checked for, and it stops the
					// task before the route step.
					String RetFolderText = FileTransfer.DownloadFolderDataFTP(UserID, ServerIPLocalPhoto, UserLocalPhoto, PasswordLocalPhoto, "FKT_", ServerIPLocalPhotoPort, "/MobileTrade/ExtFiles");
					if (RetFolderText.equals(getString(R.string.ServerIsBusy)))
					{
						publishProgress(17);
						return null;
					} 

					RetFolderText = FileTransfer.DownloadFolderDataFTP(UserID, ServerIPLocalPhoto, UserLocalPhoto, PasswordLocalPhoto, "CKT_", ServerIPLocalPhotoPort, "/MobileTrade/Catalog");
					if (RetFolderText.equals(getString(R.string.ServerIsBusy)))
					{
						publishProgress(17);
						return null;
					}					
				}
						
						
				
				
				

				
				publishProgress(18); //Підготовка маршрутів для відправлення
			// Route file name for today, for example Route_7_ followed by the date in yyyy-MM-dd
			// when UserID is 7. Both transports use this name.
			String Route_File_Name = "Route_"+ UserID.toString()+ "_" + new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) ; 				
			
					try
					{
						// If the file cannot be created, code 3 shows a toast, but writing is
						// still attempted. An exception while writing gives code 15 and ends the
						// task.
						File rootPath3 = new File(MyApp.context.getFilesDir() +"/"+ Route_File_Name +".kml");        		    		
						if(!rootPath3.exists())
						{
							if (!rootPath3.createNewFile())
							{
								publishProgress(3);
							}
						}
				        // указываем имя, которое будет иметь файл, в который мы будем записывать строку.
				        BufferedWriter out3 = new BufferedWriter(
				                                   new FileWriter(rootPath3));	
				        out3.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");	
				        out3.newLine();
				        // Writes the KML header, one line style, and a folder whose first
				        // placemark is a LineString holding today's track.
				        out3.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">");	
				        out3.newLine();
				        out3.write("<Document>");	
				        out3.newLine();
				        out3.write("<Style id=\"linestyleExample\">");	
				        out3.newLine();
				        out3.write("<LineStyle>");	
				        out3.newLine();
				        out3.write("<width>4</width>");	
				        out3.newLine();
				        out3.write("<color>7f0000ff</color>");	
				        out3.newLine();
				        out3.write(" </LineStyle>");	
				        out3.newLine();
				        out3.write(" </Style>");	
				        out3.newLine();
				        out3.write("<Folder>");	
				        out3.newLine();
				        out3.write("<name>TA 01</name>");	
				        out3.newLine();
				        out3.write("<Placemark>");	
				        out3.newLine();
				        out3.write("<styleUrl>#linestyleExample</styleUrl>");	
				        out3.newLine();
				        out3.write("<LineString>");	
				        out3.newLine();
				        out3.write("<coordinates>");	
				        out3.newLine();
				        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Calendar c = Calendar.getInstance(); 
					    c = Calendar.getInstance();
					    String StringDate = sdf.format(c.getTime());
					    	// Each PositionGPS row of today becomes "longitude,latitude,0 ",
					    	// longitude first as KML requires. Example: longitude 30.5 and
					    	// latitude 50.4 give "30.5,50.4,0 ". With no fixes today, the
					    	// coordinates element is left empty.
					    	cursor = db.rawQuery("select Longitude, Latitude, Time from PositionGPS where (Date ='"+ StringDate +"');", null);
					    	while(cursor.moveToNext()) 
		    		        {	
						        out3.write(cursor.getString(0)+  "," + cursor.getString(1)+  ",0 ");
		    		        }
					    	out3.newLine();
					    	cursor.close();
				        out3.write("</coordinates>");	
				        out3.newLine();
				        out3.write("</LineString>");	
				        out3.newLine();
				        out3.write("</Placemark>");	
				        out3.newLine();
					    	
					    	// Each of today's waypoints becomes a Point placemark, with TTNAme as
					    	// its name and the stored time as its description.
					    	cursor = db.rawQuery("select Longitude, Latitude, Time, TTNAme from NewOrderPointsGPS where (Date ='"+ StringDate +"') ;", null);
					    	while(cursor.moveToNext()) 
		    		        {	
					            out3.write("<Placemark>");	
				        		out3.newLine();
					            out3.write("<name>"+ cursor.getString(3)+ "</name>");	
						        out3.newLine();
					            out3.write("<description>"+ cursor.getString(2)+ "</description>");	
						        out3.newLine();
					            out3.write("<Point>");	
						        out3.newLine();
					            out3.write("<coordinates>" +cursor.getString(0)+  "," + cursor.getString(1)+  ",0 </coordinates>");
						        out3.newLine();
					            out3.write("</Point>");	
						        out3.newLine();
					            out3.write("</Placemark>");	
						        out3.newLine();					        
		    		        }
					    	cursor.close();

				        out3.write("</Folder>");	
					    out3.newLine();
				        out3.write("</Document>");	
					    out3.newLine();
				        out3.write("</kml>");	
					    out3.newLine();		    	        
				        out3.flush();
					    out3.close();
					} catch (Exception e2) {
						// Code 15 shows the route-error text, and the task ends without sending a
						// route or showing messages.
						publishProgress(15);
						return null;
				 	}
			
					
					// Code 16 marks the route sending step. On the zip transport the route is
					// zipped first; on FTP it is sent as a plain .kml file.
					publishProgress(16);
					Cursor cursors;
					
					if (ConnectionType.equals(getString(R.string.FileTransfer)))
					{
					    String ServerIPLocal;    
					    cursor = db.rawQuery("select * from Const where _id='ServerIPLocal';", null);
					    if (cursor.getCount() == 0)
					    {
					    	ServerIPLocal = DefaultIP;
					    } else
					    {
					      cursor.moveToFirst();
						  ServerIPLocal = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
					    }
						String ServerIPInternet;    
					    cursor = db.rawQuery("select * from Const where _id='ServerIPInternet';", null);
					    if (cursor.getCount() == 0)
					    {
					    	ServerIPInternet = DefaultIP;
					    } else
					    {
					    	cursor.moveToFirst();
						    ServerIPInternet = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
					    }
					    
					    Integer ServerPort;     
					    cursors = db.rawQuery("select * from Const where _id='ServerPort';", null);
					    if (cursors.getCount() > 0)
					    {
					    	cursors.moveToFirst();
		          			ServerPort = cursors.getInt(cursors.getColumnIndexOrThrow("Value"));
						} else
						{
				    		ServerPort = 0;				
					    }
					    
						FileTransfer.ZipFile(Route_File_Name, ".kml"); 
						// The result of the route upload alone decides between the success toast
						// (7) and the no-connection alert (6) at the end of the exchange.
						if (FileTransfer.UploadDataZip(ServerIPLocal, ServerIPInternet, Route_File_Name, ServerPort))
						{
							publishProgress(7);	
						} else
						{
							publishProgress(6);	
						}					
					} else
					{
					    String ServerIPLocalPhoto;    
					    cursors = db.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
					    if (cursors.getCount() == 0)
					    {
					    	ServerIPLocalPhoto = DefaultIP;
					    } else
					    {
					    	cursors.moveToFirst();
						    ServerIPLocalPhoto = cursors.getString(cursors.getColumnIndexOrThrow("Value"));
					    }
						String ServerIPLocalPhotoPort;    
					    cursors = db.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
					    if (cursors.getCount() == 0)
					    {
					    	ServerIPLocalPhotoPort = "21";
					    } else
					    {
					    	cursors.moveToFirst();
					    	ServerIPLocalPhotoPort = cursors.getString(cursors.getColumnIndexOrThrow("Value"));
					    }
					    
						String UserLocalPhoto;    
					    cursors = db.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
					    if (cursors.getCount() > 0)
					    {
					    	cursors.moveToFirst();
					    	UserLocalPhoto = cursors.getString(cursors.getColumnIndexOrThrow("Value"));
					    } else
					    {
					    	UserLocalPhoto = "";
					    }			    

					    String PasswordLocalPhoto;
					    cursors = db.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
					    if (cursors.getCount() > 0)
					    {
					    	cursors.moveToFirst();
					    	PasswordLocalPhoto = cursors.getString(cursors.getColumnIndexOrThrow("Value"));
					    } else
					    {
					    	PasswordLocalPhoto = "";
					    }				    
					    
						// On FTP the route goes into a folder for each user,
						// /MobileTrade/in/Route_<UserID>/.
						if (FileTransfer.UploadDataFTP(ServerIPLocalPhoto,  UserLocalPhoto, PasswordLocalPhoto, Route_File_Name+ ".kml",  "/MobileTrade/in/Route_"+ UserID.toString() +"/", ServerIPLocalPhotoPort))
						{
							publishProgress(7);	
						} else
						{
							publishProgress(6);	
						}				
					}
					
					
			        // Code 99 is sent after the route upload whatever its result, so unread
			        // messages are shown even when the route failed.
			        publishProgress(99);
					cursors.close();					
		        return null;		    	
		    }
		    

		    @Override
		    protected void onProgressUpdate(Integer... values) 
		    {  
		       // Code map for the upload task. Here 18 sets the route-preparation text, unlike the
		       // daily download where 18 is a no-rights alert, and 19 shows the busy-server alert
		       // text.
		       if (values[0] == 1)
		       {
			      Toast.makeText(MainActivity.this, "Дані про завантажені документи імпортовано!!!", Toast.LENGTH_SHORT).show(); 
			   }
		       if (values[0] == 2)
		       {
		    	   Toast.makeText(MainActivity.this, "Помилка отримання даних про завантажені документи!!!", Toast.LENGTH_LONG).show(); 
		       }
		       if (values[0] == 3)
		       {
			      Toast.makeText(MainActivity.this, "Немає карти памяті!!!", Toast.LENGTH_LONG).show(); 
			   }

		        if (values[0] == 4)
		        {
		    	   Toast.makeText(MainActivity.this, "Помилка при підготовці даних!!!", Toast.LENGTH_LONG).show(); 
		        }

		        if (values[0] == 5)
		  {
		        	Toast.makeText(MainActivity.this, "Відправлені документи помічено!!!", Toast.LENGTH_SHORT).show(); 
		        } 

		        if (values[0] == 6)
		    {
		        	AlertDialog.Builder builder;
		            builder = new AlertDialog.Builder(MainActivity.this); builder.setTitle("Помилка при обміні");
		            builder.setMessage(getString(R.string.NoConnection));
		            builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface arg0, int arg1) {arg0.dismiss();}});	      		    	  
		            AlertDialog alert;
		            alert = builder.create();	
		            alert.show();
		    } 

		        if (values[0] == 7)
		  {
			      Toast.makeText(MainActivity.this, "Дані успішно передано!!!", Toast.LENGTH_LONG).show();
			  } 

			    if (values[0] == 11)
		    {
				  dialog.setMessage("Оновлення статусів замовлень...");
			  } 
			  
			  if (values[0] == 12)
			    {
				  dialog.setMessage("Оновлення даних по залишках товарів...");
			  } 
			    
			 if (values[0] == 13)
			    {
				 dialog.setMessage("Підготовка замовлень для відправлення...");
			  }  
			
			 if (values[0] == 14)
			    {
				 dialog.setMessage("Надсилання замовлень...");
			}  

		        if (values[0] == 15)
		  		{
		  			  dialog.setMessage("Помилка підготовки даних про маршрути...");
		  		} 
		  		if (values[0] == 16)
		  		{
		  			  dialog.setMessage("Надсилання даних про маршрути...");
		  		} 

			  if (values[0] == 17)
			  {
			      AlertDialog.Builder builder;
			      builder = new AlertDialog.Builder(MainActivity.this); builder.setTitle("Помилка при обміні");
			      builder.setMessage(getString(R.string.ServerIsBusy));
			      builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
			                  public void onClick(DialogInterface arg0, int arg1) {arg0.dismiss();}});	      		    	  
			      AlertDialog alert;
			      alert = builder.create();	
			      alert.show();			
			}
		  
		  		    if (values[0] == 18)
		  		    {
		  		    	 dialog.setMessage("Підготовка маршрутів для відправлення...");
		  		    }  

		    	if (values[0] == 19)
		    {
		        AlertDialog.Builder builder;
		        builder = new AlertDialog.Builder(MainActivity.this); builder.setTitle("Помилка при обміні");
		        builder.setMessage(getString(R.string.ServerIsBusy));
		        builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface arg0, int arg1) {arg0.dismiss();}});	      		    	  
		        AlertDialog alert;
		        alert = builder.create();	
		        alert.show();			
		    }

			  if (values[0] == 99)
			  {
			    	SQLiteDatabase dbs = events.getReadableDatabase();
			    	Cursor cursors;    			    	
			    	cursors = dbs.rawQuery("select * from Messages where IsReaded = 'false';", null);
			    	if (cursors.getCount() > 0)
			    	{
			    		cursors.moveToFirst();
			    		Intent intent = new Intent(MainActivity.this, Messages.class);
			    		intent.putExtra("Message", cursors.getString(cursors.getColumnIndexOrThrow("Message")));
			    		intent.putExtra("GlobalID", cursors.getString(cursors.getColumnIndexOrThrow("GlobalID")));
			    		startActivity(intent);	
			    	}
					
			    	cursors.close();		    	
				}		
		    }
		    
		}
	 
		/**
		 * Sends every file in the private Photos folder over FTP. Each file is removed locally
		 * only after the server has stored it.
		 */
		public class asynkTaskUploadPhoto extends AsyncTask<Void, Integer, Void> {
			 ProgressDialog progress;
			 int myProgress = 0;
			 public asynkTaskUploadPhoto(ProgressDialog progress) {
			    this.progress = progress;
			 }
			@Override
			protected void onPostExecute(Void result) {
			  progress.hide();
			}
			@Override
			protected void onPreExecute() {
			 myProgress = 0;
			}
			@Override
			protected Void doInBackground(Void... params) {
                SQLiteDatabase db = events.getWritableDatabase();		    		    
 			    String ServerIPLocalPhoto;    
 			    Cursor cursor = db.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
 			    if (cursor.getCount() == 0)
 			    {
 			    	ServerIPLocalPhoto = DefaultIP;
 			    } else
 			    {
 			    	cursor.moveToFirst();
 				    ServerIPLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
 			    }
 			    // The port here is read as an integer and defaults to 0, unlike the "21" text
 			    // default the other FTP paths use.
 			    int ServerIPLocalPhotoPort;    
 			   cursor = db.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
 			    if (cursor.getCount() > 0)
 			    {
 			    	cursor.moveToFirst();
 			    	ServerIPLocalPhotoPort = cursor.getInt(cursor.getColumnIndexOrThrow("Value"));
 			    } else
 			    {
 			    	ServerIPLocalPhotoPort = 0;
 			    }
 			    
 				String UserLocalPhoto;    
 		    cursor = db.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
 			    if (cursor.getCount() == 0)
 			    {
 			    	UserLocalPhoto = "";
 			    } else
 			    {
 			    	cursor.moveToFirst();
 				    UserLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
 			    }
 			    
 			    String PasswordLocalPhoto;
 		    cursor = db.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
 			    if (cursor.getCount() == 0)
 			    {
 			   	 PasswordLocalPhoto = "";
 			    } else
 			    {
 			    	cursor.moveToFirst();
 				    PasswordLocalPhoto = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
 			    }
 			    
 		    // UserName names the remote folder for each user and defaults to "Unknown" when the
 		    // row is missing.
 		    cursor = db.rawQuery("select * from Const where _id='UserName';", null);
 			    String UserName = "Unknown";
 			    if (cursor.getCount() > 0)
 			    {
 			    	cursor.moveToFirst();
 			    	UserName = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
 			    } 
			    
				publishProgress(13);
			    // When the Photos folder does not exist, only code 13 is shown and the task ends
			    // without a success toast.
			    if (new File(MyApp.context.getFilesDir() +"/MobileTrade/Photos").exists())
			    {
				    String[] files = new File(MyApp.context.getFilesDir() +"/MobileTrade/Photos/").list(); 
				    for (int i=0; i<files.length; i++)
				    {
					     // Code 14 also carries the zero-based index, so the first file shows
					     // number 0.
					     publishProgress(14,i);
						 // A new client is used for each file. The UTF-8 control encoding lets
						 // file and folder names with non-ASCII characters pass through commands
						 // unchanged.
						 FTPClient con = new FTPClient();
						 con.setControlEncoding("UTF-8");
				        try
				        {

				            con.connect(ServerIPLocalPhoto /* address */, ServerIPLocalPhotoPort /* port */ );
				                                	                
				            boolean status = con.login(UserLocalPhoto /* user */, PasswordLocalPhoto /* password */);
				            // Passive mode has the client open the data connection. Binary type
				            // sends the image bytes without ASCII line-ending translation.
				            con.enterLocalPassiveMode();
				            con.setFileType(FTP.BINARY_FILE_TYPE);
				                
				            InputStream in = new FileInputStream(MyApp.context.getFilesDir() +"/MobileTrade/Photos/"+ files[i]);
				            
				            String str_MTphotos = "/MobileTrade/in/Photos/";
							// Reply 550 (FILE_UNAVAILABLE) from cwd means the folder is missing.
							// Each level is checked and created parent first, because
							// makeDirectory creates only one level at a time.
							if (con.cwd(str_MTphotos) == FTPReply.FILE_UNAVAILABLE)
							{
								con.makeDirectory(str_MTphotos);
							}							
							
							String str_MTPhotos_Inner = str_MTphotos + UserName +"/";					            
				            if (con.cwd(str_MTPhotos_Inner) == FTPReply.FILE_UNAVAILABLE){
				                con.makeDirectory(str_MTPhotos_Inner);
				            }
				            
				            // The part before the first underscore becomes a subfolder, and the
				            // rest becomes the stored name. Example: "123_a.jpg" for user "Ivan"
				            // goes to /MobileTrade/in/Photos/Ivan/123/a.jpg. A name without an
				            // underscore makes substring(0, -1) throw.
				            String temp = files[i];
				            Integer underscoreIndex = temp.indexOf('_');
				            String str_FilePrefix = temp.substring(0, underscoreIndex);
				            String str_MTPhotos_Inner_Outter = str_MTPhotos_Inner + str_FilePrefix+ "/";

				            if (con.cwd(str_MTPhotos_Inner_Outter) == FTPReply.FILE_UNAVAILABLE){
				                con.makeDirectory(str_MTPhotos_Inner_Outter);
				            }
				            
				            
				            boolean result = con.storeFile(str_MTPhotos_Inner_Outter + files[i].substring(underscoreIndex+1), in);
				          
				            // Each file gives its own toast: 7 when it was stored, 6 when it was
				            // refused.
				            publishProgress(result ? 7 : 6);
				            in.close();
				            con.logout();
				            con.disconnect();
				            // The local photo is removed only when the server stored it. A refused
				            // login or store, a SocketException or an IOException ends the task
				            // without the closing success toast, which leaves that file and all
				            // later ones for the next run.
				            if (!result)
				            {
				            	cursor.close();
				            	return null;
				            }
				            File file3 = new File(MyApp.context.getFilesDir() +"/MobileTrade/Photos/"+ files[i]);
				    	    file3.delete();
				        }  catch (SocketException e) {
				            e.printStackTrace();
							publishProgress(6);
							cursor.close();
							return null;
				        } catch (IOException e) {
				            e.printStackTrace();
							publishProgress(6);
							cursor.close();
							return null;
				        }
				    }
				    	        			        
				    // Reached only after every file was stored and deleted, so the final success
				    // toast means the Photos folder is now empty.
				    publishProgress(7);
					} 
				cursor.close();
					return null;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onProgressUpdate(Integer... values) {  
			    
			    if (values[0] == 6)
			  {
		        	Toast.makeText(MainActivity.this, getString(R.string.ServerIsBusy), Toast.LENGTH_LONG).show(); 
			  } 

			    if (values[0] == 7)
			  {
		        	Toast.makeText(MainActivity.this, "Дані успішно передано!!!", Toast.LENGTH_LONG).show(); 
			} 
			    if (values[0] == 13)
			    {
				 dialog.setMessage("Початок відправлення...");
			  } 
			  
			 if (values[0] == 14)
			    {
				 dialog.setMessage("Відправлення файла номер " + values[1].toString());
			  } 
			  
			  if (values[0] == 17)
			  {
		        	Toast.makeText(MainActivity.this, getString(R.string.ServerIsBusy), Toast.LENGTH_LONG).show();
			} 
		  

			}
		 }
		 
			/**
			 * Downloads the picture list PKT_<UserID>.lst over the zip protocol, then fetches
			 * every picture named in it.
			 */
			public class asynkTAskDownloadPhoto extends AsyncTask<Void, Integer, Void> {
				 ProgressDialog progress;
				 int myProgress = 0;
				 public asynkTAskDownloadPhoto(ProgressDialog progress) {
				    this.progress = progress;
				 }
				@Override
				protected void onPostExecute(Void result) {
				  progress.hide();
				}
				@Override
				protected void onPreExecute() {
				 myProgress = 0;
				}
				@Override
				protected Void doInBackground(Void... params) {
				    SQLiteDatabase db = events.getReadableDatabase();
				    Cursor cursor;		     
				    Integer UserID;    
				    cursor = db.rawQuery("select * from Const where _id='UserID';", null);
				    if (cursor.getCount() == 0)
				    {
				    	// The default UserID is 1. It names both the list file and the user passed
				    	// to each picture download.
				    	UserID =1;
				    } else
				    {
				      cursor.moveToFirst();
		                UserID = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("Value")));
		            } 
				    
				    String ServerIPLocal;    
				    cursor = db.rawQuery("select * from Const where _id='ServerIPLocal';", null);
				    if (cursor.getCount() == 0)
				    {
				    	ServerIPLocal = DefaultIP;
				    } else
				    {
				      cursor.moveToFirst();
					  ServerIPLocal = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    }
					String ServerIPInternet;    
				    cursor = db.rawQuery("select * from Const where _id='ServerIPInternet';", null);
				    if (cursor.getCount() == 0)
				    {
				    	ServerIPInternet = DefaultIP;
				    } else
				    {
				    	cursor.moveToFirst();
					  ServerIPInternet = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
				    }
				    Integer ServerPort;     
				    cursor = db.rawQuery("select * from Const where _id='ServerPort';", null);
				    if (cursor.getCount() > 0)
				    {
				    	cursor.moveToFirst();
	          			ServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("Value"));
					} else
					{
			    		ServerPort = 0;				
				    }
				    
					publishProgress(5);
					// Code 5 is sent before fetching the list and code 4 after it. Only a
					// TransferIsOver result goes on to download the pictures; anything else gives
					// code 1.
					String Ret = FileTransfer.DownloadDataPictureList(UserID, ServerIPLocal, ServerIPInternet, "PKT_"+ UserID.toString() + ".lst", ServerPort);
					publishProgress(4);
					if (Ret.equals(getString(R.string.TransferIsOver)))
					{
					    publishProgress(3);
					    try
					    {
						    // The list is read from the private Catalog folder, one picture name
						    // per line, each passed to FileTransfer.DownloadDataPicture. The
						    // results of those calls are not checked, and an exception stops the
						    // loop but code 2 still follows.
						    File file = new File(MyApp.context.getFilesDir() +"/MobileTrade/Catalog/"+ "/PKT_"+ UserID.toString() + ".lst");
					    	String Name;
					        BufferedReader in;
							if (file.exists())
							{
						        in = new BufferedReader(new FileReader(file));
						     
							    while ((Name = in.readLine()) != null) 
								{	
						    		FileTransfer.DownloadDataPicture(UserID, ServerIPLocal, ServerIPInternet, Name, ServerPort);
								}
							}					    	
					    }  catch (Exception e) 
					    {								
					    	e.printStackTrace();
						}
						publishProgress(2);
					} else
					{
					    publishProgress(1);
					}
					
					cursor.close();
					return null;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onProgressUpdate(Integer... values) {  
			    
			    // Codes 1, 2 and 17 show toasts, and codes 3, 4 and 5 change the dialog text.
			    if (values[0] == 1)
			  {
			      Toast.makeText(MainActivity.this, "Немає зєднання з сервером", Toast.LENGTH_LONG).show(); 
			  } 
				
			  if (values[0] == 2)
			  {
			      Toast.makeText(MainActivity.this, "Картинки завантажено!!!", Toast.LENGTH_LONG).show(); 
			} 
			  if (values[0] == 3)
			  {
			    	  dialog.setMessage("Завантаження картинок...");
			} 
			      
			        
			    if (values[0] == 4)
			    {
			    	  dialog.setMessage("Обробка списку картинок...");
			        return;			  		  
			    } 
			      
			    if (values[0] == 5)
			  {
			    	  dialog.setMessage("Отримання списку картинок...");
			    } 
			  
			    if (values[0] == 17)
			  {
		        	Toast.makeText(MainActivity.this, getString(R.string.ServerIsBusy), Toast.LENGTH_LONG).show();
			} 

			}
		 }	 	
}
