/*
 * Drives the new-photo flow from the visit plan. It seeds one outlet and two photo types, picks a
 * plan menu entry and builds CapturePhoto from the intent that was started. It checks that the
 * types are listed by name and that tapping a type asks the camera to write into a FileProvider
 * Uri whose name carries the outlet, the date, the time and the type. A Photos row must appear
 * only when the camera returns RESULT_OK.
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A new photo of an outlet: photo types, the camera request, the Photos row. */
@RunWith(RobolectricTestRunner.class)
public class CapturePhotoTest {

    @Test
    public void cameraShotIsRecordedForTheOutletAndType() throws Exception {
        freshFileProvider();
        PlanVisitovTest.outlet("A", "вул. Садова 1");
        // ID 2 is inserted before ID 1, so the order "Вітрина", "Полиця" asserted below cannot
        // come merely from insertion order.
        row("PhotoType", "PhotoTypeID", "2", "PhotoTypeName", "Полиця");
        row("PhotoType", "PhotoTypeID", "1", "PhotoTypeName", "Вітрина");
        PlanVisitov plan = Robolectric.buildActivity(PlanVisitov.class).setup().get();
        menu(plan, 0, 7); // Нове фото
        CapturePhoto photo = Robolectric.buildActivity(CapturePhoto.class, started(plan, CapturePhoto.class)).setup().get();
        assertEquals(Arrays.asList("Вітрина", "Полиця"), texts(photo, R.id.text3));

        // Position 1 is "Полиця", type ID 2, which is why the file name ends in _Полиця and the
        // Photos row starts with 2.
        tap(photo, 1);
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The name is ph, the outlet id A, an underscore, the date from today(0), three two-digit
        // fields after dashes, then _Полиця.jpg.
        assertTrue(file.getPath(), file.getLastPathSegment().matches("phA_" + today(0) + "-\\d\\d-\\d\\d-\\d\\d_Полиця\\.jpg"));
        assertEquals("com.norverio.mobiletradeng.fileprovider", file.getAuthority());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // Opening an output stream through the content resolver creates the file under
        // files/MobileTrade/Photos, which shows the Uri maps to app storage.
        photo.getContentResolver().openOutputStream(file).close();
        assertTrue(new File(photo.getFilesDir(), "MobileTrade/Photos/" + file.getLastPathSegment()).exists());
        // A cancelled shot must leave Photos empty; the same request is then answered with
        // RESULT_OK, which records the row and finishes the screen.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(col("select * from Photos").isEmpty());

        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("2 A " + today(0)), col("select PhotoTypeID || ' ' || TorgTochka_ID || ' ' || Date from Photos"));
        assertTrue(photo.isFinishing());
    }
}
