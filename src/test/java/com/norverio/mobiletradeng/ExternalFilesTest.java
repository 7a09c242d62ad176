/*
 * Creates two empty files in files/MobileTrade/ExtFiles and opens ExternalFiles through
 * MainActivity's button handler. It checks that both files are listed in name order. Pressing the
 * dialog's negative button for the first file must delete it from disk and leave promo.txt as the
 * only row.
 */
package com.norverio.mobiletradeng;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalFilesTest {

    @Test
    public void officeFilesAreListedAndOneCanBeDeleted() throws Exception {
        File folder = new File(MyApp.context.getFilesDir(), "MobileTrade/ExtFiles");
        folder.mkdirs();
        // The names sort as price.pdf then promo.txt, so position 0 is the PDF.
        new FileOutputStream(new File(folder, "price.pdf")).close();
        new FileOutputStream(new File(folder, "promo.txt")).close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onButtonClick_ExtFiles(null);
        ExternalFiles screen = Robolectric.buildActivity(ExternalFiles.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("price.pdf", list.getItemAtPosition(0));

        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the delete action. Idling lets the click handler and the list
        // refresh run before the file and the row count are checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(folder, "price.pdf").exists());
        assertEquals(1, list.getCount());
        assertEquals("promo.txt", list.getItemAtPosition(0));
    }
}
