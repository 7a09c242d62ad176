/*
 * Checks the GPS track from start to finish. Fine-location permission is granted and the GPS
 * provider enabled, and then Exchange's start() must start LocationTracer as a service.
 * Robolectric does not run that service by itself, so the test builds it from the captured intent,
 * checks that its foreground notification uses a channel registered with NotificationManager, and
 * feeds it one simulated fix. After idle() it reads PositionGPS, Const and NewOrderPointsGPS
 * through Seed.value to see where the fix landed.
 */
package com.norverio.mobiletradeng;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import static com.norverio.mobiletradeng.Exchange.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** GPS track on API 26 and up: MainActivity starts LocationTracer, whose fixes fill PositionGPS and Const. */
@RunWith(RobolectricTestRunner.class)
public class LocationTracerTest {
    @Test
    public void fixIsStoredWithTodaysDateAndUpdatesLastPosition() {
        Application app = (Application) MyApp.context;
        // Permission and provider state are set before start(), so the service starts under them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager gps = shadowOf(manager);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationTracer.class.getName(), started.getComponent().getClassName());
        // create() and startCommand run onCreate and onStartCommand on the service instance that
        // the intent named.
        LocationTracer tracer = Robolectric.buildService(LocationTracer.class, started).create().startCommand(0, 1).get();
        String channel = shadowOf(tracer).getLastForegroundNotification().getChannelId();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(30.52);
        fix.setLatitude(50.45);
        gps.simulateLocation(fix);
        // Lets the looper deliver the simulated fix and run whatever it posts before the database
        // is queried.
        idle();

        assertEquals(TODAY, Seed.value("select Date from PositionGPS where Longitude='30.52' and Latitude='50.45'"));
        // The same coordinates also become the last known position in Const, stored as text
        // exactly as they were set on the fix.
        assertEquals("30.52", Seed.value("select Value from Const where _id='LastLongitude'"));
        assertEquals("50.45", Seed.value("select Value from Const where _id='LastLatitude'"));
        // Starting the tracer also writes a row dated today to NewOrderPointsGPS with this fixed
        // text.
        assertEquals("Запустили MobileTrade AE", Seed.value("select TTNAme from NewOrderPointsGPS where Date=?", TODAY));
    }
}
