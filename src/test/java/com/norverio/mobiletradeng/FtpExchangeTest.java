/*
 * Runs the exchange in FTP mode against the in-process server from Exchange.ftp, whose home is a
 * temporary folder. Office files are placed under MobileTrade/out and the app's uploads are read
 * from MobileTrade/in. The tests cover several cases: a new day importing data, a document and two
 * folders of files; finishing the day; sending photos, with catalog pictures fetched from a
 * separate OfficeServer; a program update through MainActivity and About; a refused login; and a
 * download the server aborts. stop shuts the FTP server after each test.
 */
package com.norverio.mobiletradeng;

import android.content.Intent;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import officeserver.OfficeServer;

import static com.norverio.mobiletradeng.Exchange.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exchange over FTP (Const ConnectionType "FTP-server"): new day, finish day, photos, program update. */
@RunWith(RobolectricTestRunner.class)
public class FtpExchangeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File home;
    File out;
    FtpServer ftp;

    @Before
    public void serve() throws Exception {
        home = tmp.newFolder("ftp");
        // ftp() also writes ConnectionType FTP-server and the host, port, user and password into
        // Const, so the tests only add UserID.
        ftp = ftp(home);
        out = new File(home, "MobileTrade/out");
        set("UserID", "1");
    }

    @After
    public void stop() {
        ftp.stop();
    }

    @Test
    public void newDayLoadsDataDocumentsAndFolders() throws Exception {
        write(new File(out, "NKT_1.xml"), NKT);
        write(new File(out, "UKT_1.xml"), UKT);
        // RKT holds a document R-1 for outlet T1 with a line of 3 N1. It must be imported as a
        // Schet of DocType 9 that carries N1.
        write(new File(out, "RKT_1.xml"), "<MTdbDataSet><DocumentyKontragenta><DocNumber>R-1</DocNumber><DocDate>" + TODAY
                + "</DocDate><TorgTochkaID>T1</TorgTochkaID></DocumentyKontragenta><DocumentyKontragenta_Nomenklatura>"
                + "<NomenklaturaID>N1</NomenklaturaID><Kolichestvo>3</Kolichestvo></DocumentyKontragenta_Nomenklatura></MTdbDataSet>");
        // Files under FKT_1 must land in ExtFiles and files under CKT_1 in Catalog. The FKT_1 copy
        // must be gone from the server afterwards.
        write(new File(out, "FKT_1/price.txt"), "ціни");
        write(new File(out, "CKT_1/N1.jpg"), "picture");
        MainActivity main = start();
        main.RealiseNewDay();
        idle();
        assertEquals("T1", Seed.value("select TorgTochka from PlanVisitov"));
        assertEquals("7", Seed.value("select Stock from Stocks where NomenklaturaID='N1'"));
        assertEquals("N1", Seed.value("select NomenklaturaID from Schet_Nomenklatura join Schet on Schet._id=SchetID where DocNumber='R-1' and DocType=9"));
        assertEquals("ціни", read(files("MobileTrade/ExtFiles/price.txt")));
        assertEquals("picture", read(files("MobileTrade/Catalog/N1.jpg")));
        assertFalse(new File(out, "FKT_1/price.txt").exists());
        assertEquals("tab_test6", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void finishDayUploadsFinishDocumentAndRoute() throws Exception {
        MainActivity main = start();
        // Finishing the day must leave a DocType 8 document at DocState 3. Its upload Upload_1.xml
        // and a KML route named with TODAY are both found under in.
        main.onButtonClick_Finish(null);
        idle();
        assertEquals("3", Seed.value("select DocState from Schet where DocType=8"));
        assertTrue(read(new File(home, "MobileTrade/in/Upload_1.xml")).contains("<DocTypeID>8</DocTypeID>"));
        assertTrue(new File(home, "MobileTrade/in/Route_1/Route_1_" + TODAY + ".kml").exists());
    }

    @Test
    public void sendPhotosStoresThemPerUserAndFetchesOrderedPictures() throws Exception {
        // The catalog pictures come from an OfficeServer, reached through the ServerIPLocal,
        // ServerIPInternet and ServerPort rows given to start. The photos go over FTP. PKT_1.lst
        // names N1.jpg, and office/1/N1.jpg holds its content.
        File office = tmp.newFolder("office");
        write(new File(office, "PKT_1.lst"), "N1.jpg\n");
        write(new File(office, "1/N1.jpg"), "catalog picture");
        // try-with-resources closes the OfficeServer even when an assert fails.
        try (OfficeServer server = new OfficeServer(office, "127.0.0.1", 0)) {
            MainActivity main = start("UserName", "Петро", "UseFotoOrder", "true", "ServerIPLocal", "127.0.0.1",
                    "ServerIPInternet", "127.0.0.1", "ServerPort", String.valueOf(server.getPort()));
            files("MobileTrade/Catalog").mkdirs();
            File photo = write(files("MobileTrade/Photos/T1_visit.jpg"), "photo");
            main.onButtonClick_SendPhoto(null);
            idle();
            // T1_visit.jpg is split at the underscore. T1 becomes a folder under Photos and the
            // UserName, visit.jpg becomes the file name, and the local photo is deleted after
            // upload.
            assertEquals("photo", read(new File(home, "MobileTrade/in/Photos/Петро/T1/visit.jpg")));
            assertFalse(photo.exists());
            assertEquals("catalog picture", read(files("MobileTrade/Catalog/N1.jpg")));
        }
    }

    /** The start screen installs only an APK signed like the app; About hands the downloaded APK to the installer. */
    @Test
    public void programUpdateFetchesApk() throws Exception {
        // The fake APK is plain text, so it is not signed like the app; MainActivity downloads it
        // but starts no installer.
        write(new File(out, "MobileTradeAE.apk"), "not signed like the app");
        MainActivity main = start();
        main.onButtonClick_UpdateProgram(null);
        idle();
        assertEquals("not signed like the app", read(files("MobileTradeAE.apk")));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The first download is deleted, so the next asserts show About fetching the file again
        // itself.
        files("MobileTradeAE.apk").delete();
        // With the FileProvider prepared, About's install intent must carry a content Uri under
        // the fileprovider authority with read permission. Reading that Uri returns the downloaded
        // bytes.
        Seed.freshFileProvider();
        About about = Robolectric.buildActivity(About.class).setup().get();
        about.onButtonClick_UpdateProgram(null);
        idle();
        assertEquals("not signed like the app", read(files("MobileTradeAE.apk")));
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.norverio.mobiletradeng.fileprovider/files/MobileTradeAE.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("not signed like the app", new String(about.getContentResolver().openInputStream(install.getData()).readAllBytes(), "UTF-8"));
    }

    /** A refused login loses neither data nor photos, and shows as a failure. */
    @Test
    public void refusedLoginKeepsDataAndPhotos() throws Exception {
        Seed.row("TorgTochkiKontragenta", "_id", "T0", "Adress", "Садова 1");
        File photo = write(files("MobileTrade/Photos/T0_visit.jpg"), "photo");
        // Only the password is changed, so the FTP login is refused. The new day shows the
        // no-connection alert, finishing shows NoConnection, and sending photos shows the
        // ServerIsBusy toast.
        MainActivity main = start("PasswordLocalPhoto", "wrong");
        main.RealiseNewDay();
        assertEquals("Немає зєднання з сервером!", idle());
        // The outlet seeded before the refused new day must still be there, so a failed login
        // clears no tables.
        assertEquals("T0", Seed.value("select _id from TorgTochkiKontragenta"));
        main.onButtonClick_Finish(null);
        assertEquals(MyApp.context.getString(R.string.NoConnection), idle());
        main.onButtonClick_SendPhoto(null);
        idle();
        // The photo stays on the device because its upload never succeeded.
        assertTrue(photo.exists());
        assertEquals(MyApp.context.getString(R.string.ServerIsBusy), ShadowToast.getTextOfLatestToast());
    }

    /** A folder file the server fails to send stays on the server for the next new day. */
    @Test
    public void newDayKeepsFolderFileItCouldNotFetch() throws Exception {
        File price = write(new File(out, "FKT_1/price.txt"), "ціни");
        ((DefaultFtpServer) ftp).getServerContext().getFtpletContainer().getFtplets().put("refuse", new DefaultFtplet() {
            @Override
            public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
                session.write(new DefaultFtpReply(FtpReply.REPLY_451_REQUESTED_ACTION_ABORTED, "aborted"));
                return FtpletResult.SKIP;
            }
        });
        start().RealiseNewDay();
        idle();
        assertTrue(price.exists());
    }
}
