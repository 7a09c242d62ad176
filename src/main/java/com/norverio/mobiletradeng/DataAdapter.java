/*
 * Loads XML exchange files from the app's files directory into SQLite tables and creates new
 * documents in the Schet table. Three SAX loaders share one pattern: startElement opens a fresh
 * ContentValues row at a known record element, characters routes each field element's text into it
 * through SuggestData, and endElement writes the row. Each loader takes its charset from the Const
 * row CodePageType and works inside a transaction that its catch block rolls back. The seven New*
 * creators number a Schet row from the last _id plus one and mark its kind in DocType. GetConstant
 * reads true/false flags from Const.
 */
package com.norverio.mobiletradeng;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds no fields and every member is static; the methods that touch data reach the database
 * through the EventsData or Context they are given.
 */
public class DataAdapter {

    //---парсинг СХЕМЫ---
    static boolean UpdateDataBaseBySAX(EventsData ed, Integer BDFileID) {
        // CleanAllTables runs before beginTransaction, so each of its deletes is committed on its
        // own; the tables stay empty even when the load later fails and the method returns false.
        CleanAllTables(ed);
        final SQLiteDatabase dbSQL = ed.getWritableDatabase();

        // One transaction covers the parse, except where large tables commit and restart it in
        // batches below. A caught error rolls back the open batch and returns false; otherwise the
        // method commits at the end and returns true.
        dbSQL.beginTransaction();
        // Computed once per load. Each outlet's Info and Info2 texts are compared with it in
        // endElement, and a match adds a row to PlanVisitov, so a load builds the visit plan for
        // the current weekday only.
        final String CurrentDay = GetDayOfWeek();

        try {

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();

            // One handler instance keeps the row being built across callbacks. The record elements
            // it knows must not be nested in each other: a nested start tag would replace values
            // and TableName, and the outer end tag would then write the inner row's fields.
            DefaultHandler handler = new DefaultHandler() {

                // Row under construction; replaced at each recognized start tag and written at the
                // matching end tag. It is null until the first record element starts.
                ContentValues values;
                // Name of the element whose text characters() is receiving; SuggestData stores
                // text only when it equals a field's element name.
                String bfname = "";
                // Target table of the row being built; characters() picks its field mapping by
                // this value, and "" stops anything from being stored between records.
                String TableName = "";
                // _id of the Schet row written at the last DocumentyKontragenta end tag. Each
                // DocumentyKontragenta_Nomenklatura start tag copies it into SchetID, so line
                // items must follow their document; line items before any document get a null
                // SchetID.
                private Integer Id_Doc;
                // One counter shared by the Nomenklatura, Prices, DinamicDiscount and Stocks
                // inserts, while each table tests its own limit. Example: after 600 Nomenklatura
                // rows the counter is 600, so the first batch commit inside Prices comes after
                // 1401 more rows, when the counter passes 2000.
                private int InsertsCount=0;

                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes) throws SAXException {

                    // qName carries the element name when the parser is not namespace-aware, which
                    // is the SAXParserFactory default, and localName is the fallback. localName is
                    // then overwritten so every check below compares one name, ignoring case.
                    bfname = qName;
                    if (qName.isEmpty()) bfname = localName;
                    else localName = qName;

                    // Each recognized record element starts a fresh row and sets its target table.
                    // An unrecognized element changes neither, so it acts only as a field element
                    // of the current row through bfname.
                    if (localName.equalsIgnoreCase("Project_PriceType")) {
                        values = new ContentValues();
                        TableName = "Project_PriceType";
                    }

                    if (localName.equalsIgnoreCase("Nomenklatura")) {
                        values = new ContentValues();
                        TableName = "Nomenklatura";
                    }

                    if (localName.equalsIgnoreCase("Warehouses")) {
                        values = new ContentValues();
                        TableName = "Warehouses";
                    }

                    if (localName.equalsIgnoreCase("Prices")) {
                        values = new ContentValues();
                        TableName = "Prices";
                    }

                    if (localName.equalsIgnoreCase("TorgTochkiKontragenta")) {
                        values = new ContentValues();
                        TableName = "TorgTochkiKontragenta";
                    }

                    if (localName.equalsIgnoreCase("TorgTochkiMoney")) {
                        values = new ContentValues();
                        TableName = "TorgTochkiMoney";
                    }

                    if (localName.equalsIgnoreCase("SalesPriority")) {
                        values = new ContentValues();
                        TableName = "SalesPriority";
                    }

                    if (localName.equalsIgnoreCase("DinamicDiscount")) {
                        values = new ContentValues();
                        TableName = "DinamicDiscount";
                    }

                    if (localName.equalsIgnoreCase("Messages")) {
                        values = new ContentValues();
                        TableName = "Messages";
                    }

                    if (localName.equalsIgnoreCase("Stocks")) {
                        values = new ContentValues();
                        TableName = "Stocks";
                    }

                    if (localName.equalsIgnoreCase("TorgTochkiInfo")) {
                        values = new ContentValues();
                        TableName = "TorgTochkiInfo";
                    }

                    if (localName.equalsIgnoreCase("PhotoType")) {
                        values = new ContentValues();
                        TableName = "PhotoType";
                    }

                    if (localName.equalsIgnoreCase("PaymentFailures")) {
                        values = new ContentValues();
                        TableName = "PaymentFailures";
                    }


                    if (localName.equalsIgnoreCase("SalesPlans")) {
                        values = new ContentValues();
                        TableName = "SalesPlans";
                    }

                    if (localName.equalsIgnoreCase("PlanDelivery")) {
                        values = new ContentValues();
                        TableName = "PlanDelivery";
                    }

                    // Counterpart documents go into Schet with DocState 2 and DocType 9. DocType 9
                    // rows are deleted before each load, so every load replaces the previous set
                    // instead of adding to it.
                    if (localName.equalsIgnoreCase("DocumentyKontragenta")) {
                        values = new ContentValues();
                        values.put("DocState", "2");
                        values.put("DocType", "9");
                        TableName = "Schet";

                    }

                    // Line items go into Schet_Nomenklatura with VAT 20, Valid 0 and IsTemporary
                    // True, the marker by which the next load deletes them. SchetID is taken from
                    // Id_Doc here at the start tag, so the line's document must already have
                    // closed.
                    if (localName.equalsIgnoreCase("DocumentyKontragenta_Nomenklatura")) {
                        values = new ContentValues();
                        values.put("SchetID", Id_Doc);
                        values.put("Valid", "0");
                        values.put("VAT", "20");
                        values.put("IsTemporary", "True");

                        TableName = "Schet_Nomenklatura";
                    }

                    if (localName.equalsIgnoreCase("StoreCheckTemplate")) {
                        values = new ContentValues();
                        TableName = "StoreCheckTemplate";
                    }

                    if (localName.equalsIgnoreCase("StoreCheckTemplate_Nomenklatura")) {
                        values = new ContentValues();
                        TableName = "StoreCheckTemplate_Nomenklatura";
                    }

                    if (localName.equalsIgnoreCase("QuestionnaireTemplates")) {
                        values = new ContentValues();
                        TableName = "QuestionnaireTemplates";
                    }

                    if (localName.equalsIgnoreCase("QuestionnaireTemplate_Questions")) {
                        values = new ContentValues();
                        TableName = "QuestionnaireTemplate_Questions";
                    }

                    if (localName.equalsIgnoreCase("QuestionnaireTemplate_Answers")) {
                        values = new ContentValues();
                        TableName = "QuestionnaireTemplate_Answers";
                    }

                    if (localName.equalsIgnoreCase("SalesTemplates")) {
                        values = new ContentValues();
                        TableName = "SalesTemplates";
                    }

                    if (localName.equalsIgnoreCase("RejectionReasons")) {
                        values = new ContentValues();
                        TableName = "RejectionReasons";
                    }

                }

                public void endElement(String uri, String localName, String qName) throws SAXException {
                    // Clearing bfname at every end tag stops the whitespace between a closing
                    // field tag and the next tag from being appended to the field just finished.
                    bfname = "";
                    if (!qName.isEmpty()) localName = qName;
                    // Rows written with insertOrThrow abort the whole load when they fail: the
                    // exception leaves endElement, ends parser.parse, and reaches the outer catch,
                    // which rolls back the open batch.
                    if (localName.equalsIgnoreCase("Project_PriceType")) {
                        dbSQL.insertOrThrow("Project_PriceType", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("PlanDelivery")) {
                        dbSQL.insertOrThrow("PlanDelivery", null, values);
                        TableName = "";
                    }

                    // Nomenklatura failures, such as a duplicate _id, are caught and printed, so
                    // one bad row is skipped and the load continues; the counter still counts that
                    // row.
                    if (localName.equalsIgnoreCase("Nomenklatura")) {
                        try {
                            dbSQL.insertOrThrow("Nomenklatura", null, values);
                            TableName = "";

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        InsertsCount=InsertsCount+1;
                        // Because the limit is tested as greater than 1000, the commit happens on
                        // the 1001st counted row. The counter restarts at 0 and a new transaction
                        // opens, so rows in committed batches survive a later failure.
                        if (InsertsCount>1000){
                            dbSQL.setTransactionSuccessful();
                            dbSQL.endTransaction();
                            InsertsCount=0;
                            dbSQL.beginTransaction();
                        }
                    }

                    if (localName.equalsIgnoreCase("Prices")) {
                        dbSQL.insertOrThrow("Prices", null, values);
                        TableName = "";

                        InsertsCount=InsertsCount+1;
                        // Prices, DinamicDiscount and Stocks use the same scheme with a limit of
                        // 2000 and commit on the 2001st counted row.
                        if (InsertsCount>2000){
                            dbSQL.setTransactionSuccessful();
                            dbSQL.endTransaction();
                            InsertsCount=0;
                            dbSQL.beginTransaction();
                        }
                    }

                    if (localName.equalsIgnoreCase("Warehouses")) {
                        dbSQL.insertOrThrow("Warehouses", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("DinamicDiscount")) {
                        // A discount without PriceTypeID is stored under "0". NewOrder accepts
                        // rows whose PriceTypeID equals the order's price type or '0', so such a
                        // discount applies to every price type.
                        if (values.getAsString("PriceTypeID") == null) values.put("PriceTypeID", "0");
                        dbSQL.insertOrThrow("DinamicDiscount", null, values);
                        TableName = "";

                        InsertsCount=InsertsCount+1;
                        if (InsertsCount>2000){
                            dbSQL.setTransactionSuccessful();
                            dbSQL.endTransaction();
                            InsertsCount=0;
                            dbSQL.beginTransaction();
                        }
                    }

                    // The outlet row is written first and the visit plan rows after it. Any
                    // failure in this block, including the outlet insert itself, is printed and
                    // the load goes on with the next record.
                    if (localName.equalsIgnoreCase("TorgTochkiKontragenta")) {
                        try {
                            dbSQL.insertOrThrow("TorgTochkiKontragenta", null, values);
                            // Info and Info2 are compared with today's weekday name from
                            // GetDayOfWeek. A missing Info element makes getAsString return null
                            // and equals throw; the catch then skips the Info2 check too, while
                            // the outlet row is already inserted.
                            if (values.getAsString("Info").equals(CurrentDay)) {
                                ContentValues valuesPV = new ContentValues();
                                valuesPV.put("TorgTochka", values.getAsString("_id"));
                                valuesPV.put("Comentar", values.getAsString("Adress"));
                                dbSQL.insertOrThrow("PlanVisitov", null, valuesPV);
                            }
                            // Info2 is checked independently, so an outlet whose two texts both
                            // match today gets two PlanVisitov rows, each with _id as TorgTochka
                            // and the address as Comentar.
                            if (values.getAsString("Info2").equals(CurrentDay)) {
                                ContentValues valuesPV = new ContentValues();
                                valuesPV.put("TorgTochka", values.getAsString("_id"));
                                valuesPV.put("Comentar", values.getAsString("Adress"));
                                dbSQL.insertOrThrow("PlanVisitov", null, valuesPV);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("TorgTochkiMoney")) {
                        dbSQL.insertOrThrow("TorgTochkiMoney", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("SalesPriority")) {
                        dbSQL.insertOrThrow("SalesPriority", null, values);
                        TableName = "";
                    }

                    // Messages are written only when no row with the same GlobalID exists, and new
                    // ones get IsReaded "false". CleanAllTables does not empty Messages, so
                    // messages from earlier loads keep their row and read flag. Errors here are
                    // printed without stopping the load.
                    try {
                        if (localName.equalsIgnoreCase("Messages")) {

                            Cursor cursor = dbSQL.rawQuery("select * from Messages where GlobalID=?;", new String[]{String.valueOf(values.getAsString("GlobalID"))});

                            if (cursor.getCount() == 0) {
                                values.put("IsReaded", "false");
                                dbSQL.insertOrThrow("Messages", null, values);
                                TableName = "";
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (localName.equalsIgnoreCase("Stocks")) {
                        dbSQL.insertOrThrow("Stocks", null, values);
                        TableName = "";

                        InsertsCount=InsertsCount+1;
                        if (InsertsCount>2000){
                            dbSQL.setTransactionSuccessful();
                            dbSQL.endTransaction();
                            InsertsCount=0;
                            dbSQL.beginTransaction();
                        }
                    }

                    if (localName.equalsIgnoreCase("TorgTochkiInfo")) {
                        dbSQL.insertOrThrow("TorgTochkiInfo", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("PhotoType")) {
                        dbSQL.insertOrThrow("PhotoType", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("PaymentFailures")) {
                        dbSQL.insertOrThrow("PaymentFailures", null, values);
                        TableName = "";
                    }

                    // SalesPlans and the template tables below use insert, which returns -1
                    // instead of throwing when a constraint fails, so a bad row is dropped and the
                    // load continues.
                    if (localName.equalsIgnoreCase("SalesPlans")) {
                        dbSQL.insert("SalesPlans", null, values);
                        TableName = "";
                    }

                    // After the document row is written, the _id of the last row returned by
                    // select _id from Schet is kept in Id_Doc for the line items that follow.
                    if (localName.equalsIgnoreCase("DocumentyKontragenta")) {
                        dbSQL.insertOrThrow("Schet", null, values);
                        TableName = "";

                        Cursor csr = dbSQL.rawQuery("select _id from Schet ;", null);
                        csr.moveToLast();
                        Id_Doc = csr.getInt(csr.getColumnIndexOrThrow("_id"));
                        csr.close();
                    }

                    if (localName.equalsIgnoreCase("DocumentyKontragenta_Nomenklatura")) {
                        dbSQL.insertOrThrow("Schet_Nomenklatura", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("StoreCheckTemplate")) {
                        dbSQL.insert("StoreCheckTemplate", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("StoreCheckTemplate_Nomenklatura")) {
                        dbSQL.insert("StoreCheckTemplate_Nomenklatura", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("QuestionnaireTemplates")) {
                        dbSQL.insert("QuestionnaireTemplates", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("QuestionnaireTemplate_Questions")) {
                        dbSQL.insert("QuestionnaireTemplate_Questions", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("QuestionnaireTemplate_Answers")) {
                        dbSQL.insert("QuestionnaireTemplate_Answers", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("SalesTemplates")) {
                        dbSQL.insert("SalesTemplates", null, values);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("RejectionReasons")) {
                        dbSQL.insert("RejectionReasons", null, values);
                        TableName = "";
                    }

                }

                // Appends instead of replacing because characters() may deliver one text node in
                // several chunks; "Mi" followed by "lk" is stored as "Milk". doc_key is the XML
                // element name and data_key the column, and text is stored only while bfname
                // equals doc_key, ignoring case. Two elements with the same name inside one record
                // are joined into one value.
                void SuggestData(String table, String doc_key, String data_key, String data) {
                    if (bfname.equalsIgnoreCase(doc_key)) {
                        if (values.get(data_key) == null) values.put(data_key, data);
                        else {
                            Object oldValue = values.get(data_key);
                            values.put(data_key, oldValue + data);
                        }
                    }
                }

                // Passes the chunk to every SuggestData call in the mapping for TableName; only a
                // call whose doc_key equals bfname stores it. When TableName is "" nothing is
                // stored.
                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {

                    // Element ID feeds column _id, PriceName feeds Name and ID_1C feeds ID1C; most
                    // of the other tables below keep element and column names equal.
                    if (TableName.equals("Project_PriceType")) {
                        SuggestData("Project_PriceType", "ID", "_id", new String(ch, start, length));
                        SuggestData("Project_PriceType", "PriceName", "Name", new String(ch, start, length));
                        SuggestData("Project_PriceType", "ID_1C", "ID1C", new String(ch, start, length));
                    }

                    // ID becomes the product's _id, the key that Prices, Stocks, SalesTemplates
                    // and the stock refresh refer to; the other elements keep their names as
                    // columns.
                    if (TableName.equals("Nomenklatura")) {
                        SuggestData("Nomenklatura", "ID", "_id", new String(ch, start, length));
                        SuggestData("Nomenklatura", "Name", "Name", new String(ch, start, length));
                        SuggestData("Nomenklatura", "EtoPapka", "EtoPapka", new String(ch, start, length));
                        SuggestData("Nomenklatura", "RoditelID", "RoditelID", new String(ch, start, length));
                        SuggestData("Nomenklatura", "Ostatok", "Ostatok", new String(ch, start, length));
                        SuggestData("Nomenklatura", "InFocus", "InFocus", new String(ch, start, length));
                        SuggestData("Nomenklatura", "Fasovka", "Fasovka", new String(ch, start, length));
                        SuggestData("Nomenklatura", "FasovkaFixed", "FasovkaFixed", new String(ch, start, length));
                        SuggestData("Nomenklatura", "EdIzm", "EdIzm", new String(ch, start, length));
                        SuggestData("Nomenklatura", "ShtrihCod", "ShtrihCod", new String(ch, start, length));
                        SuggestData("Nomenklatura", "FullName", "FullName", new String(ch, start, length));
                        SuggestData("Nomenklatura", "Brand", "Brand", new String(ch, start, length));
                        SuggestData("Nomenklatura", "PriceGroup", "PriceGroup", new String(ch, start, length));
                        SuggestData("Nomenklatura", "OrderByID", "OrderByID", new String(ch, start, length));
                        SuggestData("Nomenklatura", "VAT", "VAT", new String(ch, start, length));
                        SuggestData("Nomenklatura", "NomType", "NomType", new String(ch, start, length));
                        SuggestData("Nomenklatura", "PhotoName", "PhotoName", new String(ch, start, length));
                        SuggestData("Nomenklatura", "Manufacturer", "Manufacturer", new String(ch, start, length));
                    }

                    // ID_Nomenklatura and ID_PriceType become NomenklaturaID and PriceTypeID, the
                    // columns NewOrder joins on when it prices template lines.
                    if (TableName.equals("Prices")) {
                        SuggestData("Prices", "ID_Nomenklatura", "NomenklaturaID", new String(ch, start, length));
                        SuggestData("Prices", "ID_PriceType", "PriceTypeID", new String(ch, start, length));
                        SuggestData("Prices", "PriceValue", "PriceValue", new String(ch, start, length));
                    }

                    // Stock rows carry NomenklaturaID, WarehouseID and Stock, the same three
                    // elements UpdateStocksBySAX reads.
                    if (TableName.equals("Stocks")) {
                        SuggestData("Stocks", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
                        SuggestData("Stocks", "WarehouseID", "WarehouseID", new String(ch, start, length));
                        SuggestData("Stocks", "Stock", "Stock", new String(ch, start, length));
                    }

                    if (TableName.equals("Warehouses")) {
                        SuggestData("Warehouses", "ID", "_id", new String(ch, start, length));
                        SuggestData("Warehouses", "Name", "Name", new String(ch, start, length));
                    }

                    // When several discounts match a product, NewOrder uses the first row in
                    // Priority order.
                    if (TableName.equals("DinamicDiscount")) {
                        SuggestData("DinamicDiscount", "PriceTypeID", "PriceTypeID", new String(ch, start, length));
                        SuggestData("DinamicDiscount", "TorgTochkaID", "TorgTochkaID", new String(ch, start, length));
                        SuggestData("DinamicDiscount", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
                        SuggestData("DinamicDiscount", "Discount", "Discount", new String(ch, start, length));
                        SuggestData("DinamicDiscount", "Priority", "Priority", new String(ch, start, length));
                    }


                    // TorgTochkaID becomes the outlet's _id, the value NewOrder looks up and
                    // stores in Schet.KontragentID. AlkoFinal, TabakFinal and DogovorFinal feed
                    // the same columns as their *Finish elements, so a record that carries both
                    // forms gets the two texts joined.
                    if (TableName.equals("TorgTochkiKontragenta")) {
                        SuggestData("TorgTochkiKontragenta", "TorgTochkaID", "_id", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "Adress", "Adress", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "KontragentID", "KontragentID", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "FocusInfoID", "FocusInfoID", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "PriceTypeID", "PriceTypeID", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "Info", "Info", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "Info2", "Info2", new String(ch, start, length));
                        // NewOrder parses these three finish dates with the pattern dd.MM.yy.
                        SuggestData("TorgTochkiKontragenta", "AlkoFinish", "AlkoFinish", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "TabakFinish", "TabakFinish", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "DogovorFinish", "DogovorFinish", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "AlkoFinal", "AlkoFinish", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "TabakFinal", "TabakFinish", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "DogovorFinal", "DogovorFinish", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "Block", "Block", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "DebtAttention", "DebtAttention", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "PhotoDir", "PhotoDir", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "NewClient", "NewClient", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "Latitude", "Latitude", new String(ch, start, length));
                        SuggestData("TorgTochkiKontragenta", "Longitude", "Longitude", new String(ch, start, length));
                    }

                    if (TableName.equals("TorgTochkiMoney")) {
                        SuggestData("TorgTochkiMoney", "TorgTochka_ID", "TorgTochka_ID", new String(ch, start, length));
                        SuggestData("TorgTochkiMoney", "DocType", "DocType", new String(ch, start, length));
                        SuggestData("TorgTochkiMoney", "DocNumber", "DocNumber", new String(ch, start, length));
                        SuggestData("TorgTochkiMoney", "DocDate", "DocDate", new String(ch, start, length));
                        SuggestData("TorgTochkiMoney", "DocPayDate", "DocPayDate", new String(ch, start, length));
                        SuggestData("TorgTochkiMoney", "Summa", "Summa", new String(ch, start, length));
                        SuggestData("TorgTochkiMoney", "Personal", "Personal", new String(ch, start, length));
                        SuggestData("TorgTochkiMoney", "DaysLost", "DaysLost", new String(ch, start, length));
                        // The DocSumma element is stored in the SummaDoc column.
                        SuggestData("TorgTochkiMoney", "DocSumma", "SummaDoc", new String(ch, start, length));
                    }

                    if (TableName.equals("SalesPriority")) {
                        SuggestData("SalesPriority", "TorgTochkaID", "TorgTochkaID", new String(ch, start, length));
                        SuggestData("SalesPriority", "FocusInfoID", "FocusInfoID", new String(ch, start, length));
                        SuggestData("SalesPriority", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
                        SuggestData("SalesPriority", "FocusInfo", "FocusInfo", new String(ch, start, length));
                    }

                    if (TableName.equals("Messages")) {
                        SuggestData("Messages", "Message", "Message", new String(ch, start, length));
                        SuggestData("Messages", "GlobalID", "GlobalID", new String(ch, start, length));
                        SuggestData("Messages", "Author", "Author", new String(ch, start, length));

                    }

                    if (TableName.equals("TorgTochkiInfo")) {
                        SuggestData("TorgTochkiInfo", "TorgTochka_ID", "TorgTochka_ID", new String(ch, start, length));
                        SuggestData("TorgTochkiInfo", "InfoIndex", "InfoIndex", new String(ch, start, length));
                        SuggestData("TorgTochkiInfo", "InfoProperty", "InfoProperty", new String(ch, start, length));
                        SuggestData("TorgTochkiInfo", "InfoValue", "InfoValue", new String(ch, start, length));
                    }

                    if (TableName.equals("PhotoType")) {
                        SuggestData("PhotoType", "PhotoTypeID", "PhotoTypeID", new String(ch, start, length));
                        SuggestData("PhotoType", "PhotoTypeName", "PhotoTypeName", new String(ch, start, length));
                    }

                    if (TableName.equals("PaymentFailures")) {
                        // PaymentFailureID and PaymentFailureName become _id and Name.
                        SuggestData("PaymentFailures", "PaymentFailureID", "_id", new String(ch, start, length));
                        SuggestData("PaymentFailures", "PaymentFailureName", "Name", new String(ch, start, length));
                    }

                    if (TableName.equals("SalesPlans")) {
                        SuggestData("SalesPlans", "Project", "Project", new String(ch, start, length));
                        SuggestData("SalesPlans", "Progress", "Progress", new String(ch, start, length));
                        SuggestData("SalesPlans", "SumPlan", "SumPlan", new String(ch, start, length));
                        SuggestData("SalesPlans", "SumFact", "SumFact", new String(ch, start, length));
                        SuggestData("SalesPlans", "SumForecast", "SumForecast", new String(ch, start, length));
                        SuggestData("SalesPlans", "SumForecastPr", "SumForecastPr", new String(ch, start, length));
                    }

                    if (TableName.equals("PlanDelivery")) {
                        SuggestData("PlanDelivery", "TorgTochkaID", "TorgTochkaID", new String(ch, start, length));
                        SuggestData("PlanDelivery", "TorgTochkaName", "TorgTochkaName", new String(ch, start, length));
                        SuggestData("PlanDelivery", "DataPlan", "DataPlan", new String(ch, start, length));
                        SuggestData("PlanDelivery", "Comentar", "Comentar", new String(ch, start, length));
                        SuggestData("PlanDelivery", "ListNumber", "ListNumber", new String(ch, start, length));
                        SuggestData("PlanDelivery", "DocData", "DocData", new String(ch, start, length));
                        SuggestData("PlanDelivery", "DocNumber", "DocNumber", new String(ch, start, length));
                    }

                    // TorgTochkaID is stored as KontragentID, the same column NewOrder fills with
                    // the outlet id.
                    if (TableName.equals("Schet")) {
                        SuggestData("Schet", "DocNumber", "DocNumber", new String(ch, start, length));
                        SuggestData("Schet", "DocDate", "DocDate", new String(ch, start, length));
                        SuggestData("Schet", "DocDateFilter", "DocDateFilter", new String(ch, start, length));
                        SuggestData("Schet", "TorgTochkaID", "KontragentID", new String(ch, start, length));
                        SuggestData("Schet", "Summa", "Summa", new String(ch, start, length));
                        SuggestData("Schet", "Comment", "Comment", new String(ch, start, length));
                    }

                    // Here SummaAll has an element of its own; UpdateRNsBySAX fills SummaAll from
                    // the Summa element instead.
                    if (TableName.equals("Schet_Nomenklatura")) {
                        SuggestData("Schet_Nomenklatura", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "NomenklaturaName", "NomenklaturaName", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "Kolichestvo", "Kolichestvo", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "Cena", "Cena", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "CenaWithDiscount", "CenaWithDiscount", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "Discount", "Discount", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "KolichestvoUpr", "KolichestvoUpr", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "SummaUpr", "SummaUpr", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "Summa", "Summa", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "SummaAll", "SummaAll", new String(ch, start, length));
                    }

                    // StoreCheckTemplate_Nomenklatura lines are what NewStoreCheck copies into a
                    // new store check, QuestionnaireTemplate_Questions what NewQuestionnaire
                    // copies, and SalesTemplates what NewOrder turns into order lines.
                    if (TableName.equals("StoreCheckTemplate")) {
                        SuggestData("StoreCheckTemplate", "Name", "Name", new String(ch, start, length));
                        SuggestData("StoreCheckTemplate", "DocNumber", "DocNumber", new String(ch, start, length));
                        SuggestData("StoreCheckTemplate", "DocDate", "DocDate", new String(ch, start, length));
                    }

                    if (TableName.equals("StoreCheckTemplate_Nomenklatura")) {
                        SuggestData("StoreCheckTemplate_Nomenklatura", "StoreCheckTemplateID", "StoreCheckTemplateID", new String(ch, start, length));
                        SuggestData("StoreCheckTemplate_Nomenklatura", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
                        SuggestData("StoreCheckTemplate_Nomenklatura", "NomenklaturaName", "NomenklaturaName", new String(ch, start, length));
                    }

                    if (TableName.equals("QuestionnaireTemplates")) {
                        SuggestData("QuestionnaireTemplates", "Name", "Name", new String(ch, start, length));
                        SuggestData("QuestionnaireTemplates", "DocNumber", "DocNumber", new String(ch, start, length));
                        SuggestData("QuestionnaireTemplates", "DocDate", "DocDate", new String(ch, start, length));
                    }

                    if (TableName.equals("QuestionnaireTemplate_Questions")) {
                        SuggestData("QuestionnaireTemplate_Questions", "QuestionnaireTemplateDocNumber", "QuestionnaireTemplateDocNumber", new String(ch, start, length));
                        SuggestData("QuestionnaireTemplate_Questions", "QuestionID", "QuestionID", new String(ch, start, length));
                        SuggestData("QuestionnaireTemplate_Questions", "QuestionName", "QuestionName", new String(ch, start, length));
                    }

                    if (TableName.equals("QuestionnaireTemplate_Answers")) {
                        SuggestData("QuestionnaireTemplate_Answers", "QuestionID", "QuestionID", new String(ch, start, length));
                        SuggestData("QuestionnaireTemplate_Answers", "AnswerID", "AnswerID", new String(ch, start, length));
                        SuggestData("QuestionnaireTemplate_Answers", "AnswerName", "AnswerName", new String(ch, start, length));
                    }

                    if (TableName.equals("SalesTemplates")) {
                        SuggestData("SalesTemplates", "DocNumber", "DocNumber", new String(ch, start, length));
                        SuggestData("SalesTemplates", "DocDate", "DocDate", new String(ch, start, length));
                        SuggestData("SalesTemplates", "TorgTochkaID", "TorgTochkaID", new String(ch, start, length));
                        SuggestData("SalesTemplates", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
                        SuggestData("SalesTemplates", "Quantity", "Quantity", new String(ch, start, length));
                    }

                    if (TableName.equals("RejectionReasons")) {
                        SuggestData("RejectionReasons", "RejectionReasonsID", "RejectionReasonsID", new String(ch, start, length));
                        SuggestData("RejectionReasons", "RejectionReasonsName", "RejectionReasonsName", new String(ch, start, length));
                    }

                }

            };


            // A DOM pass over the same NKT file copies each Const element's Value into the Const
            // row with the same _id. It runs before the charset lookup below, so a CodePageType
            // sent in this file already governs the SAX read. Any error here is printed and the
            // SAX load still runs.
            try {

                File sdFileNKT = null;
                // Both passes read NKT_<BDFileID>.xml from the app's files directory.
                String strFileName = MyApp.context.getFilesDir() + "/NKT_" + BDFileID.toString() + ".xml";
                sdFileNKT = new File(strFileName);

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(sdFileNKT);
                doc.getDocumentElement().normalize();

                SQLiteDatabase dbSQL_NKT = ed.getWritableDatabase();

                // getElementsByTagName finds Const elements at any depth, in document order.
                NodeList nList = doc.getElementsByTagName("Const");


                for (int temp = 0; temp < nList.getLength(); temp++) {

                    Node nNode = nList.item(temp);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element eElement = (Element) nNode;

                        // item(0) of a missing ID or Value element is null, and an empty Value has
                        // no child text node. Either case throws, the catch below ends the loop,
                        // and the remaining Const elements are not applied.
                        NodeList IDValues = eElement.getElementsByTagName("ID").item(0).getChildNodes();
                        NodeList ValueValues = eElement.getElementsByTagName("Value").item(0).getChildNodes();

                        ContentValues valuesNKT = new ContentValues();
                        valuesNKT.put("Value", ValueValues.item(0).getNodeValue());
                        // update changes only existing rows, so an _id that is not already in
                        // Const adds nothing.
                        dbSQL_NKT.update("Const", valuesNKT, "_id=?", new String[]{IDValues.item(0).getNodeValue()});

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            File sdFile = null;
            String strFileName = MyApp.context.getFilesDir() + "/NKT_" + BDFileID.toString() + ".xml";
            sdFile = new File(strFileName);

            // A missing file throws here and leads to the outer catch, so false is returned with
            // the tables already emptied.
            FileInputStream fIS = new FileInputStream(sdFile);
            String strEncodingSource = "UTF-8";
            // CodePageType, when present, names the charset used to read the file. Otherwise UTF-8
            // is used. An unknown charset name makes InputStreamReader throw, so nothing is parsed,
            // the tables cleared above stay empty and false is returned.
            Cursor c = dbSQL.rawQuery("select * from Const where _id='CodePageType';", null);
            // Because the Const pass has already run, a CodePageType value from this same file
            // decides how it is decoded.
            if (c.getCount() == 0) strEncodingSource = "UTF-8";
            else {
                c.moveToFirst();
                strEncodingSource = c.getString(c.getColumnIndexOrThrow("Value"));
            }
            c.close();
            // These deletes run inside the open transaction ahead of the SAX pass, so the old
            // counterpart documents and temporary lines disappear only when the first batch
            // commits.
            dbSQL.delete("Schet", "DocType=?", new String[]{"9"});
            dbSQL.delete("Schet_Nomenklatura", "IsTemporary=?", new String[]{"True"});

            InputStreamReader inputStreamReader =
                    new InputStreamReader(fIS, strEncodingSource);
            InputSource inputSource = new InputSource(inputStreamReader);
            inputSource.setEncoding(strEncodingSource);

            // parse calls the handler for every event, and an exception thrown by a handler method
            // ends parsing and lands in the catch below.
            parser.parse(inputSource, handler);

        } catch (Exception e) {
            e.printStackTrace();
            // The open batch is rolled back; batches committed above stay.
            dbSQL.endTransaction();
            return false;
        }

        // Commits the last batch, which holds the rows written since the latest batch commit, or
        // the whole load when no batch commit happened.
        dbSQL.setTransactionSuccessful();
        dbSQL.endTransaction();
        return true;
    }

    //---удаление старых данных перед записью---
    private static boolean CleanAllTables(EventsData ed) {
        SQLiteDatabase edb = ed.getWritableDatabase();

        edb.delete("Project_PriceType", null, null);
        edb.delete("Nomenklatura", null, null);
        edb.delete("Prices", null, null);
        edb.delete("PlanVisitov", null, null);
        edb.delete("PlanDelivery", null, null);
        edb.delete("TorgTochkiKontragenta", null, null);
        edb.delete("TorgTochkiMoney", null, null);
        edb.delete("SalesPriority", null, null);
        edb.delete("DinamicDiscount", null, null);
        // PositionGPS, NewOrderPointsGPS and SalesHistory are emptied as well, although no loader
        // in this class refills them.
        edb.delete("PositionGPS", null, null);
        edb.delete("NewOrderPointsGPS", null, null);
        edb.delete("SalesHistory", null, null);
        edb.delete("Warehouses", null, null);
        edb.delete("Stocks", null, null);
        edb.delete("TorgTochkiInfo", null, null);
        edb.delete("PhotoType", null, null);
        edb.delete("PaymentFailures", null, null);
        edb.delete("SalesPlans", null, null);
        //------ шаблоны
        edb.delete("StoreCheckTemplate", null, null);
        edb.delete("StoreCheckTemplate_Nomenklatura", null, null);
        edb.delete("QuestionnaireTemplates", null, null);
        edb.delete("QuestionnaireTemplate_Questions", null, null);
        edb.delete("QuestionnaireTemplate_Answers", null, null);
        edb.delete("SalesTemplates", null, null);
        edb.delete("RejectionReasons", null, null);

        return true;

    }

    //---обновление после отправки---
    static boolean UpdateTickets(EventsData ed, Integer BDFileID) {
        String strFileName;
        File sdFile;

        try {

            strFileName = MyApp.context.getFilesDir() + "/TKT_" + BDFileID.toString() + ".xml";
            sdFile = new File(strFileName);

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(sdFile);
            doc.getDocumentElement().normalize();

            SQLiteDatabase dbSQL = ed.getWritableDatabase();

            NodeList nList = doc.getElementsByTagName("Ticket");

            for (int temp = 0; temp < nList.getLength(); temp++) {

                Node nNode = nList.item(temp);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    // A Ticket without an ID element, or with an empty one, throws here; the
                    // tickets before it stay updated.
                    NodeList IDValues = eElement.getElementsByTagName("ID").item(0).getChildNodes();

                    ContentValues values = new ContentValues();
                    values.put("DocState", 2);
                    dbSQL.update("Schet", values, "_id=?", new String[]{IDValues.item(0).getNodeValue()});

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }

    /**
     * Moves every Schet row in DocState 0 to DocState 3 with a single update statement; errors are
     * printed and not reported to the caller.
     */
    static void MatchDocss(EventsData ed){
        try {

            SQLiteDatabase dbSQL = ed.getWritableDatabase();

                    ContentValues values = new ContentValues();
                    values.put("DocState", 3);
                    dbSQL.update("Schet", values, "DocState=?", new String[]{"0"});

            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Refreshes Stocks and SalesPlans from UKT_<BDFileID>.xml, updates Ostatok of existing
     * Nomenklatura rows, and adds new Messages. The two tables are emptied inside the transaction.
     * A caught error rolls the transaction back, so a failed parse keeps their rows, and returns
     * false.
     */
    public static boolean UpdateStocksBySAX(EventsData ed, final Integer BDFileID) {

        final SQLiteDatabase dbSQL = ed.getWritableDatabase();

        dbSQL.beginTransaction();
        dbSQL.delete("Stocks", null, null);
        dbSQL.delete("SalesPlans", null, null);

        try {

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();

            // Same parsing scheme as the full load, limited to four record elements and without
            // batch commits, so the whole refresh is one transaction.
            DefaultHandler handler = new DefaultHandler() {

                ContentValues values;
                String bfname = "";
                String TableName = "";

                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes) throws SAXException {

                    bfname = qName;
                    if (qName.equals("")) bfname = localName;
                    else localName = qName;


                    if (localName.equalsIgnoreCase("Nomenklatura")) {
                        values = new ContentValues();
                        TableName = "Nomenklatura";
                    }

                    if (localName.equalsIgnoreCase("Messages")) {
                        values = new ContentValues();
                        TableName = "Messages";
                    }

                    if (localName.equalsIgnoreCase("Stocks")) {
                        values = new ContentValues();
                        TableName = "Stocks";
                    }

                    if (localName.equalsIgnoreCase("SalesPlans")) {
                        values = new ContentValues();
                        TableName = "SalesPlans";
                    }

                }

                public void endElement(String uri, String localName, String qName) throws SAXException {
                    bfname = "";
                    if (!qName.equals("")) localName = qName;
                    // A Nomenklatura record only updates Ostatok of an existing row; an unknown
                    // _id matches nothing and no row is added. A record without an ID or Ostatok
                    // element leaves that key absent, toString on the null value throws, and the
                    // whole refresh is rolled back.
                    if (localName.equalsIgnoreCase("Nomenklatura")) {

                        ContentValues cv = new ContentValues();
                        cv.put("Ostatok", values.get("Ostatok").toString());
                        String[] id = new String[]{values.get("_id").toString()};
                        dbSQL.update("Nomenklatura", cv, "_id=?", id);
                        TableName = "";
                    }

                    if (localName.equalsIgnoreCase("SalesPlans")) {
                        dbSQL.insert("SalesPlans", null, values);
                        TableName = "";
                    }

                    // Stocks rows use insertOrThrow, so a constraint failure also aborts the
                    // refresh and the method returns false.
                    if (localName.equalsIgnoreCase("Stocks")) {
                        dbSQL.insertOrThrow("Stocks", null, values);
                        TableName = "";
                    }


                    // Messages follow the GlobalID rule of the full load, but here there is no
                    // local catch, so an error aborts the refresh.
                    if (localName.equalsIgnoreCase("Messages")) {

                        Cursor cursor = dbSQL.rawQuery("select * from Messages where GlobalID=?;", new String[]{String.valueOf(values.getAsString("GlobalID"))});

                        if (cursor.getCount() == 0) {
                            values.put("IsReaded", "false");
                            dbSQL.insertOrThrow("Messages", null, values);
                            TableName = "";
                        }
                        cursor.close();

                    }


                }

                // Same appending rule as in the full load: the chunks of one field are joined, and
                // text is stored only while bfname equals doc_key.
                public void SuggestData(String table, String doc_key, String data_key, String data) {
                    if (bfname.equalsIgnoreCase(doc_key)) {
                        if (values.get(data_key) == null) values.put(data_key, data);
                        else values.put(data_key, values.get(data_key) + data);
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length)
                        throws SAXException {

                    // Only ID and Ostatok are read for Nomenklatura; other field elements in the
                    // record are ignored.
                    if (TableName.equals("Nomenklatura")) {
                        SuggestData("Nomenklatura", "ID", "_id", new String(ch, start, length));
                        SuggestData("Nomenklatura", "Ostatok", "Ostatok", new String(ch, start, length));

                    }

                    if (TableName.equals("Messages")) {
                        SuggestData("Messages", "Message", "Message", new String(ch, start, length));
                        SuggestData("Messages", "GlobalID", "GlobalID", new String(ch, start, length));
                        SuggestData("Messages", "Author", "Author", new String(ch, start, length));

                    }

                    if (TableName.equals("Stocks")) {
                        SuggestData("Stocks", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
                        SuggestData("Stocks", "WarehouseID", "WarehouseID", new String(ch, start, length));
                        SuggestData("Stocks", "Stock", "Stock", new String(ch, start, length));
                    }

                    if (TableName.equals("SalesPlans")) {
                        SuggestData("SalesPlans", "Project", "Project", new String(ch, start, length));
                        SuggestData("SalesPlans", "Progress", "Progress", new String(ch, start, length));
                        SuggestData("SalesPlans", "SumPlan", "SumPlan", new String(ch, start, length));
                        SuggestData("SalesPlans", "SumFact", "SumFact", new String(ch, start, length));
                        SuggestData("SalesPlans", "SumForecast", "SumForecast", new String(ch, start, length));
                        SuggestData("SalesPlans", "SumForecastPr", "SumForecastPr", new String(ch, start, length));
                    }

                }


            };

            String strEncodingSource;

            // The charset comes from the Const row CodePageType, and UTF-8 is used when the row is
            // absent. An unknown name makes InputStreamReader throw, and the refresh returns
            // false.
            Cursor cursor = dbSQL.rawQuery("select * from Const where _id='CodePageType';", null);
            if (cursor.getCount() == 0) strEncodingSource = "UTF-8";
            else {
                cursor.moveToFirst();
                strEncodingSource = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
            }
            cursor.close();


            // A missing UKT file throws here, and the emptied Stocks and SalesPlans are rolled
            // back.
            String strFileName = MyApp.context.getFilesDir() + "/UKT_" + BDFileID.toString() + ".xml";

            File sdFile = new File(strFileName);

            FileInputStream fIS = new FileInputStream(sdFile);

            InputStreamReader inputStreamReader =
                    new InputStreamReader(fIS, strEncodingSource);

            InputSource inputSource = new InputSource(inputStreamReader);
            inputSource.setEncoding(strEncodingSource);
            parser.parse(inputSource, handler);


        } catch (Exception e) {
            e.printStackTrace();
            dbSQL.endTransaction();
            return false;
        }

        dbSQL.setTransactionSuccessful();
        dbSQL.endTransaction();

        return true;
    }


    /**
     * Replaces the counterpart documents (DocType 9) with those in RKT_<BDFileID>.xml and removes
     * old documents of every type, all in one transaction. Returns true after a complete parse,
     * and false with all deletes rolled back when an exception reaches the catch.
     */
    public static boolean UpdateRNsBySAX(EventsData ed, final Integer BDFileID) {

        final SQLiteDatabase dbSQL = ed.getWritableDatabase();

        dbSQL.beginTransaction();

        dbSQL.delete("Schet", "DocType=?", new String[]{"9"});
        dbSQL.delete("Schet_Nomenklatura", "IsTemporary=?", new String[]{"True"});

        // Days of documents to keep: 60 unless Const has a KeepDocs row, whose Value is read as an
        // integer.
        Integer KeepDocsDays = 60;

        Cursor constCSR = dbSQL.rawQuery("select * from Const where _id='KeepDocs';", null);
        if (constCSR.getCount() > 0) {
            constCSR.moveToFirst();
            KeepDocsDays = constCSR.getInt(constCSR.getColumnIndexOrThrow("Value"));
        }

        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // The cutoff is now minus KeepDocsDays days. With 60 days that is 60 × 24 × 3,600,000 =
        // 5,184,000,000 ms. The L on the last factor makes that multiplication run in long, since
        // the result exceeds the int range.
        Date cutoffDate = new Date(currentDate.getTime() - KeepDocsDays * 24 * 3600000L);

        final String fromDate = "20000101";
        // toDate starts as yyyy-MM-dd text and loses its dashes: characters 0-3, 5-6 and 8-9 give
        // eight digits in yyyyMMdd order.
        String toDate = sdf.format(cutoffDate.getTime());

        toDate = toDate.substring(0, 4) + toDate.substring(5, 7) + toDate.substring(8, 10);

        // The query rebuilds the same eight digits from each DocDate and compares them as text.
        // Fixed-width digit strings sort like the dates they spell, so between selects documents
        // dated from fromDate through the cutoff day, both ends included.
        Cursor schetCSR = dbSQL.rawQuery("select * from Schet where substr(Schet.DocDate, 1, 4)||substr(Schet.DocDate, 6, 2)||substr(Schet.DocDate, 9, 2) between '" + fromDate + "' and '" + toDate + "';", null);

        // At most 3000 documents are removed per call: n reaches 3001 on the next row and the loop
        // breaks. With 3500 old documents, 3000 go now and the other 500 on a later call.
        Integer n = 0;
        while (schetCSR.moveToNext()) {
            n++;
            if (n > 3000) {
                break;
            }
            // Each old document is removed together with all its Schet_Nomenklatura lines,
            // whatever its DocType or DocState.
            dbSQL.delete("Schet", "_id=?", new String[]{schetCSR.getString(schetCSR.getColumnIndexOrThrow("_id"))});
            dbSQL.delete("Schet_Nomenklatura", "SchetID=?", new String[]{schetCSR.getString(schetCSR.getColumnIndexOrThrow("_id"))});
        }

        try {

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();

            // Handles only the two counterpart record elements, and every other element acts as a
            // field element. The nesting and order rules of the full load apply here too: line
            // items must follow their closed document.
            DefaultHandler handler = new DefaultHandler() {

                ContentValues values;
                String bfname = "";
                String TableName = "";
                private Integer Id_Doc;

                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes) throws SAXException {

                    bfname = qName;
                    if (qName.equals("")) bfname = localName;
                    else localName = qName;

                    if (localName.equalsIgnoreCase("DocumentyKontragenta")) {
                        values = new ContentValues();
                        values.put("DocState", "2");
                        values.put("DocType", "9");
                        TableName = "Schet";
                    }

                    if (localName.equalsIgnoreCase("DocumentyKontragenta_Nomenklatura")) {


                        values = new ContentValues();
                        values.put("SchetID", Id_Doc);
                        values.put("Valid", "0");
                        values.put("VAT", "20");
                        values.put("IsTemporary", "True");

                        TableName = "Schet_Nomenklatura";
                    }

                }

                public void endElement(String uri, String localName, String qName) throws SAXException {
                    bfname = "";
                    if (!qName.equals("")) localName = qName;
                    if (localName.equalsIgnoreCase("DocumentyKontragenta")) {
                        dbSQL.insertOrThrow("Schet", null, values);
                        TableName = "";

                        // The last _id returned by select _id from Schet becomes the SchetID of
                        // the line items that follow.
                        Cursor csr = dbSQL.rawQuery("select _id from Schet ;", null);
                        csr.moveToLast();
                        Id_Doc = csr.getInt(csr.getColumnIndexOrThrow("_id"));
                        csr.close();
                    }

                    if (localName.equalsIgnoreCase("DocumentyKontragenta_Nomenklatura")) {
                        dbSQL.insertOrThrow("Schet_Nomenklatura", null, values);
                        TableName = "";
                    }


                }

                public void SuggestData(String table, String doc_key, String data_key, String data) {
                    if (bfname.equalsIgnoreCase(doc_key)) {
                        if (values.get(data_key) == null) values.put(data_key, data);
                        else values.put(data_key, values.get(data_key) + data);
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length)
                        throws SAXException {


                    if (TableName.equals("Schet")) {
                        SuggestData("Schet", "DocNumber", "DocNumber", new String(ch, start, length));
                        SuggestData("Schet", "DocDate", "DocDate", new String(ch, start, length));
                        SuggestData("Schet", "DocDateFilter", "DocDateFilter", new String(ch, start, length));
                        SuggestData("Schet", "TorgTochkaID", "KontragentID", new String(ch, start, length));
                        SuggestData("Schet", "Summa", "Summa", new String(ch, start, length));
                        SuggestData("Schet", "Comment", "Comment", new String(ch, start, length));
                    }

                    if (TableName.equals("Schet_Nomenklatura")) {
                        SuggestData("Schet_Nomenklatura", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "NomenklaturaName", "NomenklaturaName", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "Kolichestvo", "Kolichestvo", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "Cena", "Cena", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "CenaWithDiscount", "CenaWithDiscount", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "Discount", "Discount", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "KolichestvoUpr", "KolichestvoUpr", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "SummaUpr", "SummaUpr", new String(ch, start, length));
                        SuggestData("Schet_Nomenklatura", "Summa", "Summa", new String(ch, start, length));
                        // The Summa element fills both Summa and SummaAll here, while the full
                        // load reads SummaAll from an element of its own.
                        SuggestData("Schet_Nomenklatura", "Summa", "SummaAll", new String(ch, start, length));
                    }

                }


            };

            String strEncodingSource;

            Cursor cursor = dbSQL.rawQuery("select * from Const where _id='CodePageType';", null);
            if (cursor.getCount() == 0) strEncodingSource = "UTF-8";
            else {
                cursor.moveToFirst();
                strEncodingSource = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
            }
            cursor.close();


            File sdFile = null;
            // A missing RKT file throws here, and the catch rolls back the pruning and the DocType
            // 9 deletes as well.
            sdFile = new File(MyApp.context.getFilesDir() + "/RKT_" + BDFileID.toString() + ".xml");

            FileInputStream fIS = new FileInputStream(sdFile);

            InputStreamReader inputStreamReader =
                    new InputStreamReader(fIS, strEncodingSource);

            InputSource inputSource = new InputSource(inputStreamReader);
            inputSource.setEncoding(strEncodingSource);
            parser.parse(inputSource, handler);


        } catch (Exception e) {
            e.printStackTrace();
            dbSQL.endTransaction();
            return false;
        }

        dbSQL.setTransactionSuccessful();
        dbSQL.endTransaction();

        return true;
    }

    /**
     * Creates an order (DocType 1) for an outlet and fills it from the outlet's sales template,
     * unless a limit or a block stops it. The return value tells which case happened: 0 when a
     * count limit is reached and 5 to 8 when the outlet is blocked, both with no document made; 1
     * for a normal order; 11 to 18 when AlloveBlocked is "true", which is 10 plus the block code
     * or plus 1. With IsPlanned true both count limits are skipped.
     */
    static int NewOrder(EventsData ed, String ID_TorgTochkiKontragenta, boolean IsPlanned) {

        SQLiteDatabase dbSQL = ed.getWritableDatabase();


        if (!IsPlanned) {
            Cursor constantCSR = dbSQL.rawQuery("select * from Const where _id='MaxCount';", null);
            int MaxCount = 0;
            if (constantCSR.getCount() > 0) {
                constantCSR.moveToFirst();
                MaxCount = constantCSR.getInt(constantCSR.getColumnIndexOrThrow("Value"));
            }
            if (MaxCount > 0) {
                // Counts DocState 0 documents that have at least one line with Summa or SummaUpr
                // above 0. The WHERE on the line columns drops documents without such lines, and
                // GROUP BY leaves one row per document. With MaxCount 5 and five such documents
                // the method returns 0; an absent or non-positive MaxCount turns the check off.
                Cursor cursor_STATE = dbSQL.rawQuery("select Schet._id,  Schet.DocNumber, Schet.DocDate, Schet.DocType, Schet.KontragentID, Schet.PriceTypeID, Schet.DocTime, Schet.Comment, Schet.PayNow, Schet.ArrivalDate from Schet LEFT JOIN Schet_Nomenklatura ON (Schet_Nomenklatura.SchetID = Schet._id) where (Schet.DocState = 0)  AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0)) GROUP BY Schet._id,  Schet.DocNumber, Schet.DocDate, Schet.DocType, Schet.KontragentID, Schet.PriceTypeID, Schet.DocTime, Schet.Comment, Schet.PayNow, Schet.ArrivalDate;", null);
                if (cursor_STATE.getCount() >= MaxCount) return 0;
                cursor_STATE.close();
            }

            // The same kind of limit for DocState 1 documents, read from MaxCountUnUsed.
            Cursor constantCSR_UN = dbSQL.rawQuery("select * from Const where _id='MaxCountUnUsed';", null);
            int MaxCount_UN = 0;
            if (constantCSR_UN.getCount() > 0) {
                constantCSR_UN.moveToFirst();
                MaxCount_UN = constantCSR_UN.getInt(constantCSR_UN.getColumnIndexOrThrow("Value"));
            }
            if (MaxCount_UN > 0) {
                Cursor cursor_STATE = dbSQL.rawQuery("select Schet._id,  Schet.DocNumber, Schet.DocDate, Schet.DocType, Schet.KontragentID, Schet.PriceTypeID, Schet.DocTime, Schet.Comment, Schet.PayNow, Schet.ArrivalDate from Schet LEFT JOIN Schet_Nomenklatura ON (Schet_Nomenklatura.SchetID = Schet._id) where (Schet.DocState = 1)  AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0)) GROUP BY Schet._id,  Schet.DocNumber, Schet.DocDate, Schet.DocType, Schet.KontragentID, Schet.PriceTypeID, Schet.DocTime, Schet.Comment, Schet.PayNow, Schet.ArrivalDate;", null);
                if (cursor_STATE.getCount() >= MaxCount_UN) return 0;
                cursor_STATE.close();
            }

            constantCSR_UN.close();
        }


        // An unknown outlet id leaves this cursor without a row, and the getString below throws
        // out of the method.
        Cursor tochki_csr = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id = ?;", new String[]{String.valueOf(ID_TorgTochkiKontragenta)});
        tochki_csr.moveToFirst();

        // A finish date is parsed as dd.MM.yy at midnight and compared with the current moment, so
        // a date equal to today already counts as passed. Text that cannot be parsed leaves Actual
        // unchanged. Example: an AlkoFinish of yesterday sets Actual to 5.
        String AlkoFinish = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("AlkoFinish"));
        int Actual = 1;
        if ((AlkoFinish != null) && (!AlkoFinish.equals(""))) {
            DateFormat formatter;
            formatter = new SimpleDateFormat("dd.MM.yy");
            try {
                if (formatter.parse(AlkoFinish).before(Calendar.getInstance().getTime())) Actual = 5;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The checks run in the order AlkoFinish, TabakFinish, DogovorFinish, Block, and each
        // later match overwrites the code. A passed TabakFinish together with a passed
        // DogovorFinish therefore gives 7.
        String TabakFinish = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("TabakFinish"));
        if ((TabakFinish != null) && (!TabakFinish.equals(""))) {
            DateFormat formatter;
            formatter = new SimpleDateFormat("dd.MM.yy");
            try {
                if (formatter.parse(TabakFinish).before(Calendar.getInstance().getTime())) Actual = 6;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String DogovorFinish = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("DogovorFinish"));
        if ((DogovorFinish != null) && (!DogovorFinish.equals(""))) {
            DateFormat formatter;
            formatter = new SimpleDateFormat("dd.MM.yy");
            try {
                if (formatter.parse(DogovorFinish).before(Calendar.getInstance().getTime())) Actual = 7;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String Block = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("Block"));
        // Block counts only when it equals one of the three exact strings; any other text,
        // including a different letter case, leaves the code as it is.
        if ((Block != null) && ((Block.equals("Да")) || (Block.equals("True")) || (Block.equals("Так"))))
            Actual = 8;


        // Without an AlloveBlocked row, or with any Value other than "true", a code above 1
        // returns at once and no order is made. With "true" the order is still made and 10 is
        // added: no block gives 11, and Block gives 18.
        Cursor funCSR = dbSQL.rawQuery("select * from Const where _id='AlloveBlocked';", null);

        if (funCSR.getCount() == 0) {
            if (Actual > 1) return Actual;
        } else {
            funCSR.moveToFirst();
            if ((funCSR.getString(funCSR.getColumnIndexOrThrow("Value")).equals("true"))) Actual = 10 + Actual;
            else {
                if (Actual > 1) return Actual;
            }
        }
        boolean tochki_csr_ok = false;
        String price_type_id = null;

        // The outlet's own price type is used unless it is "0". A null PriceTypeID makes equals
        // throw, which leaves tochki_csr_ok false. In both of those cases the first
        // Project_PriceType row supplies the type, and if that table is empty the getString below
        // throws.
        try {
            if (!tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("PriceTypeID")).equals("0")) {
                price_type_id = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("PriceTypeID"));
                tochki_csr_ok = true;
            } else tochki_csr_ok = false;
        } catch (Exception e) {
            price_type_id = "";
        }

        if (!tochki_csr_ok) {
            tochki_csr = dbSQL.rawQuery("select * from Project_PriceType ;", null);
            tochki_csr.moveToFirst();
            price_type_id = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("_id"));
        }

        Cursor csr = dbSQL.rawQuery("select _id from Schet ;", null);
        csr.moveToLast();

        Integer ss = 0;
        try {
            ss = csr.getInt(csr.getColumnIndexOrThrow("_id"));
        } catch (Exception e) {
            ss = 0;
        }

        ContentValues values = new ContentValues();
        // The new row is expected to receive _id ss + 1, the number shown in DocNumber. The
        // template lines below take the id the insert returns. With an empty Schet table ss is
        // 0 and the first order is numbered 1.
        values.put("DocNumber", "Замовлення № " + String.valueOf(ss + 1));
        // DocDate and DocDateFilter are written as text in yyyy-MM-dd order, which the pruning in
        // UpdateRNsBySAX reads back by character position.
        values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));

        Calendar calendar_par = Calendar.getInstance();
        // ArrivalDate is tomorrow unless Const MakeOrderToday is "true", which makes it today;
        // calendar_par also supplies the contract date of a new client below.
        funCSR = dbSQL.rawQuery("select * from Const where _id='MakeOrderToday';", null);
        int daysToAdd = 1;
        if (funCSR.getCount() > 0) {
            funCSR.moveToFirst();
            if (funCSR.getString(funCSR.getColumnIndexOrThrow("Value")).equals("true")) daysToAdd = 0;
            else daysToAdd = 1;
        }

        calendar_par.add(Calendar.DAY_OF_YEAR, daysToAdd);

        values.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd").format(calendar_par.getTime()));

        values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
        values.put("DocTime", new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
        values.put("KontragentID", ID_TorgTochkiKontragenta);
        values.put("DocState", 0);
        values.put("DocType", 1);
        values.put("PriceTypeID", price_type_id);
        values.put("Comment", "");
        values.put("OrderNum", "");
        Integer uprdoc = 0;
        // UprTypeOrder counts only when exactly one such row exists. With "true" the order gets
        // CountU 1 and uprdoc 1, and template quantities and sums go into the Upr columns;
        // otherwise it gets CountF 1 and the plain columns are used.
        funCSR = dbSQL.rawQuery("select * from Const where _id='UprTypeOrder';", null);

        if (funCSR.getCount() == 1) {
            funCSR.moveToFirst();
            if (!funCSR.getString(funCSR.getColumnIndexOrThrow("Value")).equals("true")) {
                values.put("CountF", 1);
                values.put("CountU", 0);
            } else {
                values.put("CountF", 0);
                values.put("CountU", 1);
                uprdoc = 1;
            }
        } else {
            values.put("CountF", 1);
            values.put("CountU", 0);
            uprdoc = 0;
        }

        // PayNow is 1 only when exactly one PayNowTypeOrder row holds "true".
        Cursor paynow_csr = dbSQL.rawQuery("select * from Const where _id='PayNowTypeOrder';", null);
        if (paynow_csr.getCount() == 1) {
            paynow_csr.moveToFirst();
            if (paynow_csr.getString(paynow_csr.getColumnIndexOrThrow("Value")).equals("true"))
                values.put("PayNow", 1);
            else values.put("PayNow", 0);
        } else values.put("PayNow", 0);


        values.put("PayWithDiscountNow", 0);
        values.put("PayWithPrint", 0);
        values.put("WithoutPay", 0);
        values.put("OperatorProcessing", 0);
        values.put("IgnoreDebt", 0);
        values.put("SelfDelivery", 0);


        // The first Warehouses row in query order becomes the order's warehouse, and "0" is used
        // when the table is empty.
        Cursor warehousesCSR = dbSQL.rawQuery("select * from Warehouses ;", null);
        if (warehousesCSR.getCount() > 0) {
            warehousesCSR.moveToFirst();
            values.put("WarehouseID", warehousesCSR.getString(warehousesCSR.getColumnIndexOrThrow("_id")));
        } else {
            values.put("WarehouseID", "0");
        }

        // docId is the row id the insert returns, and the template lines below use it as their
        // SchetID.
        long docId = dbSQL.insertOrThrow("Schet", null, values);


        // For an outlet whose NewClient is "1", a Schet_NewClient row links the order through the
        // last _id returned by select _id from Schet and takes the arrival date as Client_DataDog.
        Cursor clientCSR = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id=?;", new String[]{String.valueOf(ID_TorgTochkiKontragenta)});
        clientCSR.moveToFirst();
        String TekCl = clientCSR.getString(clientCSR.getColumnIndexOrThrow("NewClient"));
        if ((TekCl != null) && (TekCl.equals("1"))) {
            csr = dbSQL.rawQuery("select _id from Schet ;", null);
            csr.moveToLast();
            int newId = csr.getInt(csr.getColumnIndexOrThrow("_id"));

            ContentValues cv = new ContentValues();
            cv.put("Client_DataDog", new SimpleDateFormat("yyyy-MM-dd").format(calendar_par.getTime()));
            cv.put("SchetID", newId);
            dbSQL.insertOrThrow("Schet_NewClient", null, cv);

        }


        // fill the new order with the sales template lines of this outlet
        Cursor tplCSR = dbSQL.rawQuery("select SalesTemplates.NomenklaturaID as NomenklaturaID, SalesTemplates.Quantity as Quantity, SalesTemplates.DocNumber as DocNumber,  Nomenklatura.Name as NomenklaturaName, Nomenklatura.VAT as VAT, Nomenklatura.PriceGroup as PriceGroup, Prices.PriceValue as PriceValue  from SalesTemplates  LEFT JOIN Nomenklatura ON (SalesTemplates.NomenklaturaID = Nomenklatura._id)  LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = ?))  where TorgTochkaID=?;", new String[]{String.valueOf(price_type_id), String.valueOf(ID_TorgTochkiKontragenta)});


        // The LEFT JOINs keep template lines that have no product or price row; PriceValue is then
        // null, and the price parse below skips the line.
        while (tplCSR.moveToNext()) {

            float price = 0f;
            float discount = 0f;

            try {
                // Prices may use a decimal comma: "12,50" becomes "12.50" and parses to 12.5. Any
                // parse failure skips the line.
                price = Float.parseFloat(tplCSR.getString(tplCSR.getColumnIndexOrThrow("PriceValue")).replaceAll(",", "."));
            } catch (Exception e) {
                continue;
            }


            // A product with a PriceGroup takes its discount from DinamicDiscount rows keyed by
            // that group. Without one, the search covers rows whose NomenklaturaID is in the list
            // that Nomenklatura.GetNomenklaturaParentIndex builds from the product id, with the
            // quoted form made by sqlQuote.
            String priceGroupKey = tplCSR.getString(tplCSR.getColumnIndexOrThrow("PriceGroup"));
            if (priceGroupKey == null) {
                priceGroupKey = "";
            }
            Cursor dynaCSR;

            if (priceGroupKey.equals(""))
                dynaCSR = dbSQL.rawQuery("select * from DinamicDiscount where (DinamicDiscount.NomenklaturaID IN (" + Nomenklatura.GetNomenklaturaParentIndex(ed, tplCSR.getString(tplCSR.getColumnIndexOrThrow("NomenklaturaID")), sqlQuote(tplCSR.getString(tplCSR.getColumnIndexOrThrow("NomenklaturaID")))) + "))    AND (DinamicDiscount.TorgTochkaID = ?)    AND ((DinamicDiscount.PriceTypeID = ?) OR (DinamicDiscount.PriceTypeID = '0'))order by Priority;", new String[]{String.valueOf(ID_TorgTochkiKontragenta), String.valueOf(price_type_id)});
            else
                dynaCSR = dbSQL.rawQuery("select * from DinamicDiscount where (DinamicDiscount.NomenklaturaID = ?)    AND (DinamicDiscount.TorgTochkaID = ?)    AND ((DinamicDiscount.PriceTypeID = ?) OR (DinamicDiscount.PriceTypeID = '0'))order by Priority;", new String[]{priceGroupKey, String.valueOf(ID_TorgTochkiKontragenta), String.valueOf(price_type_id)});

            // Rows are ordered by Priority and the first one wins. Its Discount is a percentage
            // that may use a decimal comma, so "5,5" gives 5.5. With no matching row the discount
            // stays 0.
            if (dynaCSR.getCount() > 0) {
                dynaCSR.moveToFirst();
                discount = Float.parseFloat(dynaCSR.getString(dynaCSR.getColumnIndexOrThrow("Discount")).replaceAll(",", "."));

            }
            dynaCSR.close();


            // A missing or non-integer Quantity gives 0, and the line is still written with zero
            // amounts.
            Integer quantity;
            try {
                quantity = Integer.parseInt(tplCSR.getString(tplCSR.getColumnIndexOrThrow("Quantity")));
            } catch (Exception e) {
                quantity = 0;
            }


            values = new ContentValues();
            values.put("SchetID", docId);
            values.put("NomenklaturaID", tplCSR.getString(tplCSR.getColumnIndexOrThrow("NomenklaturaID")));
            values.put("NomenklaturaName", tplCSR.getString(tplCSR.getColumnIndexOrThrow("NomenklaturaName")));

            // The line sum is quantity × price × (1 − discount/100), formatted with two decimals
            // and any comma turned into a dot. Example: 3 × 12.5 × 0.9 = 33.75, stored as "33.75"
            // in SummaUpr when uprdoc is 1 and in Summa otherwise; the other quantity and sum
            // columns get 0.
            if (uprdoc != 0) {
                values.put("Kolichestvo", 0);
                values.put("KolichestvoUpr", quantity);
                values.put("Summa", 0);
                values.put("SummaUpr", (new DecimalFormat("0.00").format(quantity * price * (1 - discount / 100))).replaceAll(",", "."));
            } else {
                values.put("KolichestvoUpr", 0);
                values.put("Kolichestvo", quantity);
                values.put("Summa", (new DecimalFormat("0.00").format(quantity * price * (1 - discount / 100))).replaceAll(",", "."));
                values.put("SummaUpr", 0);
            }

            values.put("Cena", price);
            values.put("Discount", discount);

            values.put("VAT", tplCSR.getString(tplCSR.getColumnIndexOrThrow("VAT")));
            // CenaWithDiscount is the unit price after the discount, for example 12.5 × 0.9 =
            // 11.25.
            values.put("CenaWithDiscount", (new DecimalFormat("0.00").format(price * (1 - discount / 100))).replaceAll(",", "."));
            // SummaAll always repeats the line sum. SummaVatZero repeats it only for products
            // whose VAT text is "0" and is 0 otherwise.
            values.put("SummaAll", (new DecimalFormat("0.00").format(quantity * price * (1 - discount / 100))).replaceAll(",", "."));

            //----НДС
            if (tplCSR.getString(tplCSR.getColumnIndexOrThrow("VAT")).equals("0"))
                values.put("SummaVatZero", (new DecimalFormat("0.00").format(quantity * price * (1 - discount / 100))).replaceAll(",", "."));
            else values.put("SummaVatZero", 0);

            values.put("Valid", "0");

            // Template bookkeeping: the template's DocNumber, status "1" with its fixed name, and
            // the template quantity in KolichestvoTemplate.
            values.put("TemplateNumber", tplCSR.getString(tplCSR.getColumnIndexOrThrow("DocNumber")));
            values.put("TemplateStatus", "1");
            values.put("TemplateStatusName", "Замовили");
            values.put("KolichestvoTemplate", quantity);

            dbSQL.insertOrThrow("Schet_Nomenklatura", null, values);

            // Called with the document id after every inserted line.
            AdditionalFunctions.SaveQuantity(dbSQL, String.valueOf(docId));

        }

        tochki_csr.close();
        funCSR.close();
        csr.close();
        paynow_csr.close();
        warehousesCSR.close();
        clientCSR.close();

        // Actual is 1 or in the range 11 to 18 here, because every other code has already returned
        // earlier.
        return Actual;
    }

    /**
     * Wraps a value in single quotes and doubles each quote inside it, so O'Neil becomes
     * 'O''Neil'. A null value becomes the text 'null'.
     */
    private static String sqlQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Creates a delivery (DocType 7) whose arrival date, price type and warehouse come from the
     * caller. Always returns 1. With an empty Schet table it falls back to 0, like the other creators.
     */
    static int NewDelivery(EventsData ed, String ID_TorgTochkiKontragenta, String OrderNum, String ArrivalDate, String ID_PriceType, String ID_Warehouses) {


        SQLiteDatabase dbSQL = ed.getWritableDatabase();
        Cursor csr = dbSQL.rawQuery("select _id from Schet ;", null);
        csr.moveToLast();
        Integer ss = 0;
        try {
            ss = csr.getInt(csr.getColumnIndexOrThrow("_id"));
        } catch (Exception e) {
            ss = 0;
        }
        ContentValues values = new ContentValues();

        // Numbered by the same last-_id-plus-one rule as the other creators.
        values.put("DocNumber", "Доставка № " + String.valueOf(ss + 1));
        values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));

        Calendar calendar_par = Calendar.getInstance();

        int daysToAdd = 0;

        calendar_par.add(Calendar.DAY_OF_YEAR, daysToAdd);

        // ArrivalDate is stored as the caller's text without parsing or reformatting, unlike the
        // creators that format today's or tomorrow's date.
        values.put("ArrivalDate", ArrivalDate);

        values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("KontragentID", ID_TorgTochkiKontragenta);
        values.put("DocState", 0);
        values.put("DocType", 7);
        values.put("PriceTypeID", ID_PriceType);
        values.put("Comment", "");
        values.put("OrderNum", OrderNum);

        values.put("CountF", 1);
        values.put("CountU", 0);

        values.put("PayNow", 0);
        values.put("PayWithDiscountNow", 0);
        values.put("PayWithPrint", 0);
        values.put("WithoutPay", 0);
        values.put("OperatorProcessing", 0);
        values.put("IgnoreDebt", 0);
        values.put("SelfDelivery", 0);
        values.put("WarehouseID", ID_Warehouses);
        // SummaPay is put only by this creator.
        values.put("SummaPay", 0);


        dbSQL.insertOrThrow("Schet", null, values);


        csr.close();
        return 1;

    }

    /**
     * Creates a store check (DocType 2) with the template id in OrderNum. Every
     * StoreCheckTemplate_Nomenklatura line of that template is copied with all amounts 0 and
     * the new document's SchetID.
     */
    static boolean NewStoreCheck(EventsData ed, String ID_TorgTochkiKontragenta, String ID_Шаблона, String note) {
        SQLiteDatabase dbSQL = ed.getWritableDatabase();
        boolean tochki_csr_ok = false;
        String price_type_id = null;
        // The price type is chosen as in NewOrder: the outlet's own unless it is "0" or null, and
        // otherwise the first Project_PriceType row.
        Cursor tochki_csr = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id = ?;", new String[]{String.valueOf(ID_TorgTochkiKontragenta)});
        tochki_csr.moveToFirst();

        try {
            if (!tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("PriceTypeID")).equals("0")) {
                price_type_id = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("PriceTypeID"));
                tochki_csr_ok = true;
            } else tochki_csr_ok = false;
        } catch (Exception e) {
            price_type_id = "";
        }

        if (!tochki_csr_ok) {
            tochki_csr = dbSQL.rawQuery("select * from Project_PriceType ;", null);
            tochki_csr.moveToFirst();
            price_type_id = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("_id"));
        }

        Cursor csr = dbSQL.rawQuery("select _id from Schet ;", null);
        csr.moveToLast();
        Integer ss = 0;
        try {
            ss = csr.getInt(csr.getColumnIndexOrThrow("_id"));
        } catch (Exception e) {
            ss = 0;
        }

        ContentValues values = new ContentValues();

        values.put("DocNumber", "Сторчек №  " + String.valueOf(ss + 1));
        values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));

        Calendar calendar_par = Calendar.getInstance();


        values.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar_par.getTime()));

        values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("KontragentID", ID_TorgTochkiKontragenta);
        values.put("DocState", 0);
        values.put("DocType", 2);
        values.put("PriceTypeID", price_type_id);
        values.put("Comment", "");
        values.put("OrderNum", ID_Шаблона);

        // Only CountU is put; CountF is not.
        values.put("CountU", 1);

        values.put("PayNow", 0);
        values.put("PayWithDiscountNow", 0);
        values.put("PayWithPrint", 0);
        values.put("WithoutPay", 0);
        values.put("OperatorProcessing", 0);
        values.put("IgnoreDebt", 0);
        values.put("SelfDelivery", 0);

        values.put("WarehouseID", "0");


        long docId = dbSQL.insertOrThrow("Schet", null, values);

        // Template lines are matched by StoreCheckTemplateID equal to the template id passed in,
        // so a template without lines yields a document with no lines.
        Cursor tplCSR = dbSQL.rawQuery("select * from StoreCheckTemplate_Nomenklatura where StoreCheckTemplateID=?;", new String[]{String.valueOf(ID_Шаблона)});

        while (tplCSR.moveToNext()) {
            values = new ContentValues();
            values.put("SchetID", docId);
            values.put("NomenklaturaID", tplCSR.getString(tplCSR.getColumnIndexOrThrow("NomenklaturaID")));
            values.put("NomenklaturaName", tplCSR.getString(tplCSR.getColumnIndexOrThrow("NomenklaturaName")));
            values.put("Kolichestvo", 0);
            values.put("Cena", 0);

            values.put("Discount", 0);
            values.put("VAT", 0);
            values.put("KolichestvoUpr", 0);
            values.put("CenaWithDiscount", 0);

            values.put("Summa", 0);
            values.put("SummaUpr", 0);

            values.put("SummaAll", 0);
            values.put("SummaVatZero", 0);


            values.put("Valid", "0");
            dbSQL.insertOrThrow("Schet_Nomenklatura", null, values);

        }

        tochki_csr.close();
        csr.close();
        tplCSR.close();

        return true;
    }

    /**
     * Creates a questionnaire (DocType 5) with the template id in both OrderNum and WarehouseID.
     * Each question of the template is copied into Schet_Answers with the new document's SchetID.
     */
    static boolean NewQuestionnaire(EventsData ed, String ID_TorgTochkiKontragenta, String ID_Шаблона, String note) {
        SQLiteDatabase dbSQL = ed.getWritableDatabase();
        boolean tochki_csr_ok = false;
        String price_type_id = null;
        // The price type is chosen as in NewOrder, from the outlet or from the first
        // Project_PriceType row.
        Cursor tochki_csr = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id = ?;", new String[]{String.valueOf(ID_TorgTochkiKontragenta)});
        tochki_csr.moveToFirst();

        try {
            if (!tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("PriceTypeID")).equals("0")) {
                price_type_id = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("PriceTypeID"));
                tochki_csr_ok = true;
            } else tochki_csr_ok = false;
        } catch (Exception e) {
            price_type_id = "";
        }

        if (!tochki_csr_ok) {
            tochki_csr = dbSQL.rawQuery("select * from Project_PriceType ;", null);
            tochki_csr.moveToFirst();
            price_type_id = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("_id"));
        }

        Cursor csr = dbSQL.rawQuery("select _id from Schet ;", null);
        csr.moveToLast();
        Integer ss = 0;
        try {
            ss = csr.getInt(csr.getColumnIndexOrThrow("_id"));
        } catch (Exception e) {
            ss = 0;
        }

        ContentValues values = new ContentValues();

        values.put("DocNumber", "Анкета №  " + String.valueOf(ss + 1));
        values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));

        Calendar calendar_par = Calendar.getInstance();


        values.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar_par.getTime()));

        values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("KontragentID", ID_TorgTochkiKontragenta);
        values.put("DocState", 0);
        values.put("DocType", 5);
        values.put("PriceTypeID", price_type_id);
        values.put("Comment", "");
        values.put("OrderNum", ID_Шаблона);

        values.put("CountU", 1);

        values.put("PayNow", 0);
        values.put("PayWithDiscountNow", 0);
        values.put("PayWithPrint", 0);
        values.put("WithoutPay", 0);
        values.put("OperatorProcessing", 0);
        values.put("IgnoreDebt", 0);
        values.put("SelfDelivery", 0);

        values.put("WarehouseID", ID_Шаблона);


        long docId = dbSQL.insertOrThrow("Schet", null, values);

        // Questions are matched by QuestionnaireTemplateDocNumber, so the template id passed in
        // must be that document number. The copied rows carry only the question's id and name, and
        // no answer columns are set here.
        Cursor tplCSR = dbSQL.rawQuery("select * from QuestionnaireTemplate_Questions where QuestionnaireTemplateDocNumber=?;", new String[]{String.valueOf(ID_Шаблона)});

        while (tplCSR.moveToNext()) {
            values = new ContentValues();
            values.put("SchetID", docId);
            values.put("QuestionnaireTemplateDocNumber", ID_Шаблона);
            values.put("QuestionID", tplCSR.getString(tplCSR.getColumnIndexOrThrow("QuestionID")));
            values.put("QuestionName", tplCSR.getString(tplCSR.getColumnIndexOrThrow("QuestionName")));

            dbSQL.insertOrThrow("Schet_Answers", null, values);

        }

        tochki_csr.close();
        csr.close();
        tplCSR.close();

        return true;
    }

    /**
     * Creates an empty return (DocType 4) for the outlet, with the outlet's price type chosen as
     * in NewOrder and ArrivalDate set to today. No lines are added, and the result is true
     * whenever the method completes.
     */
    static boolean NewReturn(EventsData ed, String ID_TorgTochkiKontragenta) {
        SQLiteDatabase dbSQL = ed.getWritableDatabase();
        boolean tochki_csr_ok = false;
        String price_type_id = null;
        Cursor tochki_csr = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id = ?;", new String[]{String.valueOf(ID_TorgTochkiKontragenta)});
        tochki_csr.moveToFirst();

        try {
            if (!tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("PriceTypeID")).equals("0")) {
                price_type_id = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("PriceTypeID"));
                tochki_csr_ok = true;
            } else tochki_csr_ok = false;
        } catch (Exception e) {
            price_type_id = "";
        }

        if (!tochki_csr_ok) {
            tochki_csr = dbSQL.rawQuery("select * from Project_PriceType ;", null);
            tochki_csr.moveToFirst();
            price_type_id = tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("_id"));
        }

        Cursor csr = dbSQL.rawQuery("select _id from Schet ;", null);
        csr.moveToLast();
        Integer ss = 0;
        try {
            ss = csr.getInt(csr.getColumnIndexOrThrow("_id"));
        } catch (Exception e) {
            ss = 0;
        }

        ContentValues values = new ContentValues();

        values.put("DocNumber", "Повернення №  " + String.valueOf(ss + 1));
        values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));

        Calendar calendar_par = Calendar.getInstance();


        values.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar_par.getTime()));

        values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("KontragentID", ID_TorgTochkiKontragenta);
        values.put("DocState", 0);
        values.put("DocType", 4);
        values.put("PriceTypeID", price_type_id);
        values.put("Comment", "");
        values.put("OrderNum", "");

        values.put("CountU", 1);

        values.put("PayNow", 0);
        values.put("PayWithDiscountNow", 0);
        values.put("PayWithPrint", 0);
        values.put("WithoutPay", 0);
        values.put("OperatorProcessing", 0);
        values.put("IgnoreDebt", 0);
        values.put("SelfDelivery", 0);

        values.put("WarehouseID", "0");

        dbSQL.insertOrThrow("Schet", null, values);

        tochki_csr.close();
        csr.close();
        return true;
    }

    /**
     * Creates a payment (DocType 3) for the outlet. Unlike the other creators it sets no
     * ArrivalDate, OrderNum, counters or payment flags, and its PriceTypeID is the first
     * Project_PriceType row instead of the outlet's own.
     */
    static boolean NewPay(EventsData ed, String ID_TorgTochkiKontragenta) {
        SQLiteDatabase dbSQL = ed.getWritableDatabase();

        Cursor tochki_csr = dbSQL.rawQuery("select * from Project_PriceType ;", null);
        tochki_csr.moveToFirst();

        Cursor csr = dbSQL.rawQuery("select _id from Schet ;", null);
        csr.moveToLast();
        Integer ss = 0;
        try {
            ss = csr.getInt(csr.getColumnIndexOrThrow("_id"));
        } catch (Exception e) {
            ss = 0;
        }

        ContentValues values = new ContentValues();

        values.put("DocNumber", "Оплата №  " + String.valueOf(ss + 1));
        values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));

        values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("KontragentID", ID_TorgTochkiKontragenta);
        values.put("DocState", 0);
        values.put("DocType", 3);
        // With Project_PriceType empty, moveToFirst leaves no current row, getString throws, and
        // "1" is used.
        try {
            values.put("PriceTypeID", tochki_csr.getString(tochki_csr.getColumnIndexOrThrow("_id")));
        } catch (Exception e) {
            values.put("PriceTypeID", "1");
        }
        values.put("Comment", "");


        dbSQL.insertOrThrow("Schet", null, values);


        csr.close();
        tochki_csr.close();
        return true;
    }

    /**
     * Creates a DocType 8 row tied to no outlet: KontragentID is "" and PriceTypeID 0. It reads
     * the last _id only for the number and closes that cursor before inserting.
     */
    static boolean NewFinish(EventsData ed) {
        SQLiteDatabase dbSQL = ed.getWritableDatabase();

        Cursor csr;
        Integer ss = 0;
        csr = dbSQL.rawQuery("select _id from Schet ;", null);
        csr.moveToLast();

        try {
            ss = csr.getInt(csr.getColumnIndexOrThrow("_id"));
        } catch (Exception e) {
            ss = 0;
        }
        csr.close();

        ContentValues values = new ContentValues();

        values.put("DocNumber", "Finish №  " + String.valueOf(ss + 1));
        values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));

        Calendar calendar_par = Calendar.getInstance();


        values.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar_par.getTime()));

        values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
        values.put("KontragentID", "");
        values.put("DocState", 0);
        values.put("DocType", 8);
        values.put("PriceTypeID", 0);
        values.put("Comment", "");
        values.put("OrderNum", "");

        values.put("CountU", 1);

        values.put("PayNow", 0);
        values.put("PayWithDiscountNow", 0);
        values.put("PayWithPrint", 0);
        values.put("WithoutPay", 0);
        values.put("OperatorProcessing", 0);
        values.put("IgnoreDebt", 0);
        values.put("SelfDelivery", 0);

        values.put("WarehouseID", "0");

        dbSQL.insertOrThrow("Schet", null, values);


        return true;

    }

    /**
     * Opens the database marked primary in GlobalDB's DataBases table, matched by IsPrimary equal
     * to 'Так', using that row's FileName, and falls back to MobileTrade.db when no row matches.
     * With several primary rows the first one returned wins. A new EventsData is built on every
     * call.
     */
    public static EventsData ConnectDataBase(Context context) {
        EventsData ed;
        GlobalDB globalDB = new GlobalDB(context);
        Cursor cursor = globalDB.getReadableDatabase().rawQuery("select * from DataBases where IsPrimary='Так';", null);

        if (cursor.getCount() == 0){
            ed = new EventsData(context, "MobileTrade.db");
        }else{
            cursor.moveToFirst();
            ed = new EventsData(context, cursor.getString(cursor.getColumnIndexOrThrow("FileName")));
        }
        return ed;
    }

    /**
     * Returns the primary database's _id as " (<_id>)" with a leading space, for example " (3)",
     * or "" when no row is marked primary. The primary row is found the same way as in
     * ConnectDataBase.
     */
    static String GetDBID(Context context){
        Cursor cursor;
        String s;
        GlobalDB globalDB = new GlobalDB(context);
        cursor = globalDB.getReadableDatabase().rawQuery("select * from DataBases where IsPrimary='Так';", null);
        if (cursor.getCount() == 0) {cursor.close(); return "";}
        else{
            cursor.moveToFirst();
            s = " ("+cursor.getString(cursor.getColumnIndexOrThrow("_id"))+")";
            return s;
        }
    }

    /**
     * Returns the current weekday's name as one of seven fixed strings. For each weekday a fresh
     * Calendar is moved to that day of the current week and its date is compared with today's;
     * only today's own weekday gives the same date, and the initial "~" remains only if no
     * comparison matches.
     */
    static String GetDayOfWeek(){
        Calendar defWeek= Calendar.getInstance();
        Calendar defWeek_;
        String defWeekStr="~";

        defWeek_ = Calendar.getInstance();
        // set(DAY_OF_WEEK) stays in the current week, so for today's weekday the date is
        // unchanged. Dates are compared as yyyy-MM-dd text formatted with Locale.US.
        defWeek_.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if ((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek.getTime()).equals((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek_.getTime()))) defWeekStr="Понедельник";

        defWeek_ = Calendar.getInstance();
        defWeek_.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        if ((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek.getTime()).equals((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek_.getTime()))) defWeekStr="Вторник";

        defWeek_ = Calendar.getInstance();
        defWeek_.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        if ((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek.getTime()).equals((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek_.getTime()))) defWeekStr="Среда";

        defWeek_ = Calendar.getInstance();
        defWeek_.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        if ((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek.getTime()).equals((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek_.getTime()))) defWeekStr="Четверг";

        defWeek_ = Calendar.getInstance();
        defWeek_.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        if ((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek.getTime()).equals((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek_.getTime()))) defWeekStr="Пятница";

        defWeek_ = Calendar.getInstance();
        defWeek_.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        if ((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek.getTime()).equals((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek_.getTime()))) defWeekStr="Суббота";

        defWeek_ = Calendar.getInstance();
        defWeek_.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        if ((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek.getTime()).equals((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(defWeek_.getTime()))) defWeekStr="Воскресенье";

        return defWeekStr;
    }

    /**
     * Returns true only when a Const row with this _id exists and its Value is exactly "true",
     * with case counting. A missing row or any other text gives false. Opens the primary database
     * through ConnectDataBase on every call.
     */
    static boolean GetConstant(Context context, String ID) {
        Cursor cursor;

        EventsData ed = ConnectDataBase(context);
        SQLiteDatabase dbSQL = ed.getReadableDatabase();

        cursor = dbSQL.rawQuery("select * from Const where _id=?;", new String[]{String.valueOf(ID)});
        if (cursor.getCount() == 0) { cursor.close(); return false;}
        else{
            cursor.moveToFirst();
            if ((cursor.getString(cursor.getColumnIndexOrThrow("Value")).equals("true"))) { cursor.close(); return true;}
            else { cursor.close(); return false;}
        }
    }


}
