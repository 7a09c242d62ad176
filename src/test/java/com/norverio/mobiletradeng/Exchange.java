package com.norverio.mobiletradeng;

import android.content.ContentValues;
import android.os.Looper;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Test data and servers for the exchange tests: Const rows, office files, an in-process FTP server. */
class Exchange {
    /**
     * Today's date as yyyy-MM-dd, taken once when the class loads; tests use it for document dates
     * and for the expected Route file names.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    /**
     * One goods item N1 with Ostatok 0 and one outlet T1. Info is DataAdapter.GetDayOfWeek()
     * evaluated at class load, and the new-day tests expect T1 in PlanVisitov.
     */
    static final String NKT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MTdbDataSet>"
            + "<Nomenklatura><ID>N1</ID><Name>Кава</Name><Ostatok>0</Ostatok></Nomenklatura>"
            + "<TorgTochkiKontragenta><TorgTochkaID>T1</TorgTochkaID><Adress>Садова 1</Adress><Info>" + DataAdapter.GetDayOfWeek()
            + "</Info><Info2>-</Info2></TorgTochkiKontragenta></MTdbDataSet>";
    /**
     * Sets N1's Ostatok to 7 and adds a Stocks row of 7 for warehouse W1; the tests read both
     * values back.
     */
    static final String UKT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MTdbDataSet>"
            + "<Nomenklatura><ID>N1</ID><Ostatok>7</Ostatok></Nomenklatura>"
            + "<Stocks><NomenklaturaID>N1</NomenklaturaID><WarehouseID>W1</WarehouseID><Stock>7</Stock></Stocks></MTdbDataSet>";

    /** Runs the app's AsyncTasks in place, then starts MainActivity with the given Const rows. */
    static MainActivity start(String... constRows) {
        // Each AsyncTask's background work now runs at once on the calling thread. What it posts
        // to the main looper still waits until idle() runs the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // constRows alternates id and value, e.g. ("UseFotoOrder", "true", "ServerPort", port)
        // writes two rows. An odd count fails on the last unpaired id.
        for (int i = 0; i < constRows.length; i += 2) set(constRows[i], constRows[i + 1]);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void set(String id, String value) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("Value", value);
        // replace is SQLite INSERT OR REPLACE, so a later set for the same _id wins.
        // refusedLoginKeepsDataAndPhotos uses this to override the password that ftp() stored.
        Seed.db().replace("Const", null, cv);
    }

    /** Processes what the tasks posted to the screen; returns the message of the latest alert. */
    static String idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no alert has been shown; otherwise it returns the latest alert's
        // message converted to a String.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static File files(String path) {
        return new File(MyApp.context.getFilesDir(), path);
    }

    static File write(File file, String text) throws Exception {
        // Parent folders are created first, so nested paths such as FKT_1/price.txt can be written
        // in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Writes a single entry named like the archive with .xml in place of .zip, e.g. NKT_1.zip
     * holds NKT_1.xml.
     */
    static void zip(File zip, String text) throws Exception {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(zip.getName().replace(".zip", ".xml")));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String unzip(File zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Only the first entry is read, which covers the single-file archives these tests
            // check.
            in.getNextEntry();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** Starts an FTP server on 127.0.0.1 for user rep/secret with the given home and points FTP mode at it. */
    static FtpServer ftp(File home) throws Exception {
        // The in and out folders are created up front, because tests put office files under out
        // and read the app's uploads from in.
        new File(home, "MobileTrade/in").mkdirs();
        new File(home, "MobileTrade/out").mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; after start the bound port is read back from
        // the listener and stored in Const.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("rep");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets the user upload into the home tree as well as download from it.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        set("ConnectionType", "FTP-server");
        set("ServerIPLocalPhoto", "127.0.0.1");
        set("ServerIPLocalPhotoPort", String.valueOf(((DefaultFtpServer) server).getListener("default").getPort()));
        set("UserLocalPhoto", "rep");
        set("PasswordLocalPhoto", "secret");
        return server;
    }
}
