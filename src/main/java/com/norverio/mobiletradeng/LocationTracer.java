/*
 * Started service that records GPS fixes into the local SQLite database. onStartCommand stores the
 * context and calls get_current_location. Unless the Const row UnUseGPS holds "true" or location
 * permission is missing, that method registers the service for GPS updates every 20 metres. Each
 * fix with non-zero coordinates is appended to PositionGPS and copied into the Const rows
 * LastLongitude and LastLatitude. It may also add a NewOrderPointsGPS row: once when Const
 * LastTime is zero, then whenever more than 30 minutes have passed since LastTime. onDestroy
 * unregisters the listener, and START_STICKY asks the system to recreate the service after it is
 * killed.
 */
package com.norverio.mobiletradeng;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LocationTracer extends Service implements LocationListener {

    private Context context;
    boolean isGPSEnabled = false;
    Location location = null; // location
    double latitude; // latitude
    double longitude; // longitude
    /**
     * Epoch milliseconds of the last NewOrderPointsGPS row, loaded from Const LastTime on each
     * fix; zero sends the next fix down the first-point branch.
     */
    float LastTimeLocation=0;
    // Declaring a Location Manager
    protected LocationManager locationManager;
    
    
    @Override
    public int onStartCommand(Intent intent,int flags, int startId){
    	// Must be set before get_current_location, which gets the LocationManager through this
    	// field; onProviderEnabled relies on it having been set here.
    	context=this;
    	get_current_location();
    	return START_STICKY;
    	
    }
    
    
   
	

  

    
    @Override
    public void onCreate() {
        super.onCreate();

        // Notification id taken from the clock: 1234567 ms gives 4567, so ids stay below 10000.
        int myID = (int) (System.currentTimeMillis() % 10000);

// Build notification
        Notification noti;
        // Only on API 26 and later is the service moved to the foreground; on older versions it
        // runs as a plain started service.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From API 26 a foreground notification must name an existing channel.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("gps", "GPS", NotificationManager.IMPORTANCE_LOW));
            noti = new Notification.Builder(this, "gps")
                    .build();
            this.startForeground(myID, noti);
        }


    }
    
    @Override
    public void onDestroy() {
      // locationManager stays null when get_current_location returned at the UnUseGPS check before
      // assigning it.
      if(locationManager != null){
            locationManager.removeUpdates(LocationTracer.this);
        }       
        super.onDestroy();
    }
	

    @Override
    public void onLocationChanged(Location newLocation) 
    {
		// A fix with a latitude or longitude of exactly 0 is dropped without touching the
		// database.
		if (newLocation==null) return;
		if (newLocation.getLatitude()==0) return;
		if (newLocation.getLongitude()==0) return;
		
		
		
		SQLiteDatabase dbSQL_R = DataAdapter.ConnectDataBase(LocationTracer.this).getWritableDatabase();
		ContentValues values = new ContentValues();
		
    	values.put("Longitude", newLocation.getLongitude()); 
		values.put("Latitude", newLocation.getLatitude());
		values.put("Altitude", newLocation.getAltitude());
		values.put("Accuracy", newLocation.getAccuracy());	
		values.put("Status", "run");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		values.put("Time",sdf.format(Calendar.getInstance().getTime()));
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		values.put("Date",sdf.format(Calendar.getInstance().getTime()));
		dbSQL_R.insertOrThrow("PositionGPS", null, values);
				
		
		
		// update matches the Const row by its _id; if no LastLongitude or LastLatitude row exists,
		// nothing is written.
		values = new ContentValues();
		values.put("Value", newLocation.getLongitude());
		dbSQL_R.update("Const", values, "_id=?",
				new String[] {"LastLongitude"});
		
		
		values = new ContentValues();
		values.put("Value", newLocation.getLatitude());
		dbSQL_R.update("Const", values, "_id=?",
				new String[] {"LastLatitude"});
		
		
		
		Cursor InfoData=dbSQL_R.rawQuery("select * from Const where _id='LastTime';", null);
        // When the LastTime row is absent, LastTimeLocation keeps the value it had from an earlier
        // fix.
        if (InfoData.getCount()==1) {InfoData.moveToFirst(); LastTimeLocation=InfoData.getFloat(InfoData.getColumnIndexOrThrow("Value"));}
		
        
        // First point when LastTime is zero: writes a start row to NewOrderPointsGPS and sets
        // LastTime to now, which keeps the 30-minute check below false for this same fix.
        if (LastTimeLocation==0) {
   		   values = new ContentValues();
		   values.put("Longitude", newLocation.getLongitude());
		   values.put("Latitude", newLocation.getLatitude());
		   sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		   values.put("Time",sdf.format(Calendar.getInstance().getTime()));
		   values.put("TTNAme","Запустили MobileTrade AE");
		   sdf = new SimpleDateFormat("yyyy-MM-dd");
		   values.put("Date",sdf.format(Calendar.getInstance().getTime()));
		   dbSQL_R.insertOrThrow("NewOrderPointsGPS", null, values);
		   
		   values = new ContentValues();
		   values.put("Value", Calendar.getInstance().getTime().getTime());
		   dbSQL_R.update("Const", values, "_id=?",  new String[] {"LastTime"});
		   LastTimeLocation=Calendar.getInstance().getTime().getTime();	  	
        }
                
        
        
       // 1800000 ms is 30 minutes. With LastTime at 1,000,000 and now at 2,900,000 the gap is
       // 1,900,000, so a point is added and LastTime moves to now. This row also stores the time
       // text in TTNAme and has no Date value.
       if ((Calendar.getInstance().getTime().getTime()-LastTimeLocation)>1800000) 
       {
		
    	   values = new ContentValues();
		   values.put("Longitude", newLocation.getLongitude());
		   values.put("Latitude", newLocation.getLatitude());
		   sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		   values.put("Time",sdf.format(Calendar.getInstance().getTime()));
		   values.put("TTNAme",sdf.format(Calendar.getInstance().getTime()));
		   dbSQL_R.insertOrThrow("NewOrderPointsGPS", null, values); 
    	   
    	   
    	   values = new ContentValues();
		   values.put("Value", Calendar.getInstance().getTime().getTime());
		   dbSQL_R.update("Const", values, "_id=?",  new String[] {"LastTime"});
        }
        
       
        InfoData.close(); 
		
		  
		   
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    	
    	get_current_location();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    
    
       
    public Location get_current_location() 
    {
        	EventsData events;
    	    events = DataAdapter.ConnectDataBase(this);
    	    SQLiteDatabase dbSQL = events.getReadableDatabase();
    	    // Any value other than "true", or no UnUseGPS row at all, lets tracking go ahead.
    	    Cursor ConstCursor=dbSQL.rawQuery("select * from Const where _id='UnUseGPS';", null);  
    	    if (ConstCursor.getCount()!=0) { ConstCursor.moveToFirst();
    	    String UnuseGPS=ConstCursor.getString(ConstCursor.getColumnIndexOrThrow("Value"));
    	    if (UnuseGPS.equals("true")) { ConstCursor.close(); return null; }
    	    }
    	
        	
            locationManager = (LocationManager) context
                    .getSystemService(Service.LOCATION_SERVICE);
            ConstCursor.close();
            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (isGPSEnabled) {
                // Without fine or coarse location permission the method returns null before
                // registering, so no fixes arrive until get_current_location runs again.
                if (ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    return null;
                }

                    // Minimum interval 0 ms and minimum distance 20 metres; callbacks go to this
                    // service's onLocationChanged.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            0,
                            20, this);
                    if (locationManager != null) {
                        // The last cached GPS fix is returned at once and may be null; latitude
                        // and longitude are updated only from a non-null fix.
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
        
        return location;
    }
 

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	

}
