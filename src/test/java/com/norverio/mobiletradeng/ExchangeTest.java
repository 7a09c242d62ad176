package com.norverio.mobiletradeng;

import android.provider.Settings.Secure;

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
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import officeserver.OfficeServer;

import static com.norverio.mobiletradeng.Exchange.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Exchange with the office server replacement (socket mode): new day, send data, licence request. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File office;
    OfficeServer server;

    @Before
    public void serve() throws Exception {
        office = tmp.newFolder("office");
        // Port 0 takes a free port; getPort gives the bound one for Const ServerPort. UserID is 1,
        // which matches the _1 suffix on every file name these tests use, e.g. NKT_1.zip and
        // Upload_1.zip.
        server = new OfficeServer(office, "127.0.0.1", 0);
        set("UserID", "1");
        set("ServerIPLocal", "127.0.0.1");
        set("ServerIPInternet", "127.0.0.1");
        set("ServerPort", String.valueOf(server.getPort()));
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void newDayLoadsOutletsGoodsAndStocks() throws Exception {
        // NKT gives outlet T1 and good N1, and UKT sets N1's stock to 7. After the new day,
        // PlanVisitov, Nomenklatura and Stocks hold these values, and the current tab is
        // tab_test6.
        zip(new File(office, "NKT_1.zip"), NKT);
        zip(new File(office, "UKT_1.zip"), UKT);
        MainActivity main = start();
        main.RealiseNewDay();
        idle();
        assertEquals("T1", Seed.value("select TorgTochka from PlanVisitov"));
        assertEquals("7", Seed.value("select Ostatok from Nomenklatura where _id='N1'"));
        assertEquals("7", Seed.value("select Stock from Stocks where NomenklaturaID='N1'"));
        assertEquals("tab_test6", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void newDayReportsEmptyServerAsBusyAndMissingServerAsNoConnection() throws Exception {
        MainActivity main = start();
        // With the server running but no office files, the alert is the ServerIsBusy text. After
        // close, the same call reports "Немає зєднання з сервером!", so an empty office folder and
        // an unreachable server give different messages.
        main.RealiseNewDay();
        assertEquals(MyApp.context.getString(R.string.ServerIsBusy), idle());
        server.close();
        main.RealiseNewDay();
        assertEquals("Немає зєднання з сервером!", idle());
    }

    /** Broken office files are reported as a failure and leave no half import behind. */
    @Test
    public void newDayReportsBrokenFilesAndLeavesNoHalfImport() throws Exception {
        // Removing the closing tag makes both XML files malformed. The alert matches the
        // no-connection one, and neither PlanVisitov nor Stocks gets a row, so part of the data is
        // never left imported.
        zip(new File(office, "NKT_1.zip"), NKT.replace("</MTdbDataSet>", ""));
        zip(new File(office, "UKT_1.zip"), UKT.replace("</MTdbDataSet>", ""));
        start().RealiseNewDay();
        assertEquals("Немає зєднання з сервером!", idle());
        assertNull(Seed.value("select TorgTochka from PlanVisitov"));
        assertNull(Seed.value("select NomenklaturaID from Stocks"));
    }

    @Test
    public void sendDataUploadsWorkingDocumentsAndRoute() throws Exception {
        zip(new File(office, "TKT_1.zip"), "<Tickets><Ticket><ID>1</ID></Ticket></Tickets>");
        zip(new File(office, "UKT_1.zip"), UKT);
        MainActivity main = start();
        // sent starts at DocState 3 and order at 0. After sending, sent reads 2 and order reads 3,
        // and only order's id appears as an ID in Upload_1.zip.
        long sent = Seed.row("Schet", "DocType", 1, "DocState", 3, "KontragentID", "T1", "DocDate", TODAY);
        Seed.row("Schet_Nomenklatura", "SchetID", sent, "NomenklaturaID", "N0", "Kolichestvo", 1, "KolichestvoUpr", 0);
        // The & in Comment and in Client_Name tests XML escaping. The raw upload must hold &amp;
        // for the comment, and parsing the upload must give the client name back with a plain &.
        long order = Seed.row("Schet", "DocType", 1, "DocState", 0, "KontragentID", "T1", "DocDate", TODAY, "DocNumber", "З-2", "Comment", "Молоко & хліб");
        Seed.row("Schet_NewClient", "SchetID", order, "Client_Name", "Петренко & син", "Client_INN", "", "Client_EDRPOU", "", "Client_NomSvid", "",
                "Client_NomDog", "", "Client_DataDog", TODAY, "Client_Adress", "", "Client_Phone", "", "Client_Person", "", "TT_NAME", "",
                "TT_Adress", "", "TT_Phone", "", "TT_Person", "", "TT_OutCity", 0, "TT_PayDays", "", "Comment", "", "Client_Passport", "");
        Seed.row("Schet_Nomenklatura", "SchetID", order, "NomenklaturaID", "N1", "Kolichestvo", 2, "KolichestvoUpr", 0, "Cena", 10, "SummaAll", 20);
        Seed.row("Schet_Pay", "SchetID", order, "DocNumber", "P1", "Summa", 20);
        Seed.row("Schet_Answers", "SchetID", order, "QuestionID", "Q1", "AnswerID", "A1");
        // This single GPS point must appear in the Route archive for today as
        // longitude,latitude,0, i.e. 30.52,50.45,0.
        Seed.row("PositionGPS", "Longitude", 30.52, "Latitude", 50.45, "Date", TODAY);

        main.onButtonClick_SendData(null);
        idle();

        assertEquals("2", Seed.value("select DocState from Schet where _id=?", String.valueOf(sent)));
        assertEquals("3", Seed.value("select DocState from Schet where _id=?", String.valueOf(order)));
        String upload = unzip(new File(office, "Upload_1.zip"));
        assertTrue(upload.contains("<ID>" + order + "</ID>"));
        assertFalse(upload.contains("<ID>" + sent + "</ID>"));
        assertTrue(upload.contains("<NomenklaturaID>N1</NomenklaturaID>"));
        assertTrue(upload.contains("<DocNumber>P1</DocNumber>"));
        assertTrue(upload.contains("<AnswerID>A1</AnswerID>"));
        assertTrue(upload.contains("<DocNumber>З-2</DocNumber>"));
        assertTrue(upload.contains("<Comment>Молоко &amp; хліб</Comment>"));
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(upload)));
        assertEquals("Петренко & син", xml.getElementsByTagName("Client_Name").item(0).getTextContent());
        assertTrue(unzip(new File(office, "Route_1_" + TODAY + ".zip")).contains("30.52,50.45,0"));
        assertEquals("Дані успішно передано!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licenceRequestSendsDeviceId() throws Exception {
        // ANDROID_ID is set to a known value, so license_1.zip must hold exactly that string.
        Secure.putString(MyApp.context.getContentResolver(), Secure.ANDROID_ID, "a1b2c3d4");
        Settings_user settings = Robolectric.buildActivity(Settings_user.class).setup().get();
        settings.onButtonClick_AskLicense(null);
        assertEquals("a1b2c3d4", unzip(new File(office, "license_1.zip")));
        assertEquals("Файл успішно відправлений!!!", ShadowToast.getTextOfLatestToast());
    }
}
