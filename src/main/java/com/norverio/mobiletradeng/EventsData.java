/*
 * Defines the schema of one local SQLite database file whose name the caller chooses, so several
 * files can share these tables and each one is versioned on its own. SQLiteOpenHelper calls
 * onCreate the first time a file is opened and onUpgrade when the file's stored version is below
 * DATABASE_VERSION. onCreate issues one CREATE TABLE per table. onUpgrade does not migrate: it
 * drops every table except Const and reruns onCreate. After a version bump, every table but Const
 * is empty.
 */
package com.norverio.mobiletradeng;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Any table added to onCreate also needs a matching DROP in onUpgrade. Otherwise, on the next
 * upgrade, an unwrapped CREATE of that table fails because the table still exists.
 */
public final class EventsData extends SQLiteOpenHelper {
   
    /**
     * Kept in the file's user_version. Raising it makes the next open of every existing file run
     * onUpgrade and lose the rows of all dropped tables. Setting it below a file's stored version
     * makes SQLiteOpenHelper's default onDowngrade throw, since this class does not override that
     * method.
     */
    private static final int DATABASE_VERSION = 118;
    
    /**
     * databasename is a file name in the app's database directory, and passing null as the factory
     * uses the default cursor. Creating or upgrading the file happens lazily, on the first
     * getReadableDatabase or getWritableDatabase call, not in this constructor.
     */
    public EventsData(Context context,String databasename){
        super(context, databasename, null, DATABASE_VERSION);
    }
    
    /**
     * SQLiteOpenHelper runs this inside its own transaction. An exception from any unwrapped
     * CREATE aborts the whole schema, and the version is not recorded. The CREATEs wrapped in try
     * only print their failure, and the remaining tables are still made. onUpgrade also calls this
     * method after its drops.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Here and in the other AUTOINCREMENT tables, SQLite never reuses an _id after deletes.
        // This differs from the plain INTEGER PRIMARY KEY tables Prices and Stocks.
        db.execSQL("CREATE TABLE PlanDelivery (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " DataPlan TEXT, " +
                " TorgTochkaID TEXT, " +
                " TorgTochkaName TEXT, " +
                " ListNumber TEXT, " +
                " DocNumber TEXT, " +
                " DocData TEXT, " +
                " Comentar TEXT " +
                ");");
        // DataVisita and VisitSdelan are INTEGER, while the date columns of most other tables are
        // TEXT. Filters on this table therefore compare numbers, and filters on those tables
        // compare strings.
        db.execSQL("CREATE TABLE PlanVisitov (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " DataVisita INTEGER, " +
                " VisitSdelan INTEGER, " +
                " TorgTochka TEXT, " +
                " Comentar TEXT " +
                ");");
        // The TEXT _id is supplied by the inserter, not generated. Inserting a row whose _id
        // already exists fails unless the insert uses a conflict strategy such as replace.
        db.execSQL("CREATE TABLE TorgTochkiKontragenta (" +
                "_id TEXT PRIMARY KEY, " +
                " Adress TEXT, " +
                " KontragentID TEXT, " +
                " NewClient INTEGER, " +
                " FocusInfoID INTEGER, " +
                " PriceTypeID INTEGER, " +
                " AlkoFinish TEXT, " +
                " TabakFinish TEXT, " +
                " DogovorFinish TEXT, " +
                " Block TEXT, " +
                " DebtAttention TEXT, " +
                " PhotoDir TEXT, " +
                " Latitude Text, " +
                " Longitude Text, " +
                " Info TEXT, " +
                " Info2 TEXT " +
                ");");
        // Amounts and day counts are TEXT columns, so SQLite keeps numbers in them as strings.
        // ORDER BY or comparisons on Summa or DaysLost are lexical, so "10" sorts before "9",
        // unless the query casts them.
        db.execSQL("CREATE TABLE TorgTochkiMoney (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " TorgTochka_ID TEXT, " +
                " DocType TEXT, " +
                " DocNumber TEXT, " +
                " DocDate TEXT, " +
                " DocPayDate TEXT, " +
                " Summa TEXT, " +
                " Personal TEXT, " +
                " DaysLost TEXT, " +
                " SummaDoc TEXT " +
                ");");
        // Count and Summa are TEXT as well, so summing them in SQL relies on SQLite converting the
        // strings to numbers.
        db.execSQL("CREATE TABLE SalesHistory (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " TorgTochkaID TEXT, " +
                " NomenklaturaID TEXT, " +
                " DocNumber TEXT, " +
                " DocDate TEXT, " +
                " Count TEXT, " +
                " Summa TEXT " +
                ");");
        // PriceTypeID is INTEGER in Prices but TEXT in DinamicDiscount and Schet. A join across
        // those tables depends on SQLite applying numeric affinity to the TEXT side.
        db.execSQL("CREATE TABLE Project_PriceType (" +
                "_id TEXT PRIMARY KEY, " +
                " ID1C INTEGER, " +
                " Name TEXT " +
                ");");
        db.execSQL("CREATE TABLE Warehouses (" +
                "_id TEXT PRIMARY KEY, " +
                " Name TEXT " +
                ");");
        // An _id declared INTEGER PRIMARY KEY without AUTOINCREMENT is an alias of the rowid. When
        // no _id is given, SQLite picks one above the current maximum, and the id of a deleted
        // last row can come back.
        db.execSQL("CREATE TABLE Prices (" +
                "_id INTEGER PRIMARY KEY, " +
                " NomenklaturaID TEXT, " +
                " PriceTypeID INTEGER, " +
                " PriceValue TEXT " +
                ");");
        // The NomenklaturaID columns of the other tables are TEXT, matching the TEXT _id here.
        // Stock in Ostatok, sizes and flags are mixed TEXT and INTEGER.
        db.execSQL("CREATE TABLE Nomenklatura (" +
                "_id TEXT PRIMARY KEY, " +
                " Name TEXT, " +
                " RoditelID TEXT, " +
                " EtoPapka TEXT, " +
                " Ostatok TEXT, " +
                " InFocus INTEGER, " +
                " Fasovka INTEGER, "+
                " FasovkaFixed INTEGER, " +
                " EdIzm TEXT, " +
                " ShtrihCod TEXT, "+
                " FullName TEXT, " +
                " Brand TEXT, "+
                " Manufacturer TEXT, " +
                " VAT TEXT, " +
                " PhotoName TEXT, " +
                " OrderByID INTEGER, " +
                " NomType TEXT, " +
                " PriceGroup TEXT " +
                ");");
        db.execSQL("CREATE TABLE SalesPriority (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " FocusInfoID TEXT, " +
                " NomenklaturaID TEXT, " +
                " FocusInfo TEXT " +
                ");");
        // Discount is REAL, so it holds fractional values directly, unlike the TEXT amounts in
        // most other tables.
        db.execSQL("CREATE TABLE DinamicDiscount (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " PriceTypeID TEXT, " +
                " TorgTochkaID TEXT, " +
                " NomenklaturaID TEXT, " +
                " Priority INTEGER, " +
                " Discount Real " +
                ");");
        // No foreign keys are declared. Schet_Pay, Schet_Nomenklatura, Schet_NewClient and
        // Schet_Answers point here only through an INTEGER SchetID, so deleting a Schet row leaves
        // their rows in place.
        db.execSQL("CREATE TABLE Schet (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " DocNumber TEXT, " +
                " DocDate TEXT, " +
                " ArrivalDate TEXT, " +
                " PriceTypeID TEXT, " +
                " KontragentID TEXT, " +
                " DocType INTEGER, " +
                " Summa Real, " +
                " PriceType TEXT, " +
                " DocTime TEXT, " +
                " DocTimeEnd TEXT, " +
                " DocState INTEGER, " +
                " FirmID INTEGER, " +
                " CountF INTEGER, "+
                " CountU INTEGER, " +
                " PayNow INTEGER, " +
                " PayWithDiscountNow INTEGER, " +
                " PayWithPrint INTEGER, " +
                " DocDateFilter TEXT, "+
                " Comment TEXT, " +
                " IgnoreDebt INTEGER, " +
                " OperatorProcessing INTEGER, " +
                " WithoutPay INTEGER, " +
                " WarehouseID TEXT, " +
                " OrderNum TEXT, " +
                " TradeType INTEGER, " +
                " TotalAmount TEXT, " +
                " SelfDelivery INTEGER, " +
                " SummaPay INTEGER " +
                ");");
        // This CREATE and the CREATEs of Schet_Nomenklatura, Schet_NewClient, Schet_Answers and
        // Const each swallow a failure with printStackTrace. onCreate then goes on, and the
        // version is recorded even if the table was not made.
        try {
            db.execSQL("CREATE TABLE Schet_Pay (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " SchetID INTEGER, " +
                    " DocNumber TEXT, " +
                    " DocDate TEXT, " +
                    " PaymentFailureID TEXT, " +
                    " Summa Text " +
                    ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Quantities and prices are REAL, but Summa, SummaUpr and SummaAll are TEXT, so the
            // two kinds compare differently in SQL.
            db.execSQL("CREATE TABLE Schet_Nomenklatura (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " SchetID INTEGER, " +
                    " NomenklaturaID TEXT, " +
                    " NomenklaturaName TEXT, " +
                    " Kolichestvo Real, " +
                    " KolichestvoUpr Real, " +
                    " Cena Real, " +
                    " CenaWithDiscount Real, " +
                    " Discount Real, " +
                    " Summa Text, " +
                    " SummaUpr Text, " +
                    " SummaAll Text, " +
                    " Valid Text, " +
                    " VAT TEXT, " +
                    " SummaVatZero Text, " +
                    " IsTemporary Text, "+
                    " TemplateNumber Text, "+
                    " TemplateStatus Text, "+
                    " TemplateStatusName Text, "+
                    " KolichestvoTemplate Real "+
                    ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("CREATE TABLE Schet_NewClient (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " SchetID INTEGER, " +
                    " Client_Name TEXT, " +
                    " Client_INN Text, " +
                    " Client_EDRPOU Text, " +
                    " Client_NomSvid Text, " +
                    " Client_NomDog Text, " +
                    " Client_DataDog Text, " +
                    " Client_Adress Text, " +
                    " Client_Phone Text, " +
                    " Client_Person Text, " +
                    " TT_NAME Text, " +
                    " TT_Adress Text, " +
                    " TT_Phone Text, " +
                    " TT_Person Text, " +
                    " TT_OutCity INTEGER, " +
                    " TT_PayDays Text, " +
                    " Comment Text, " +
                    " Client_Passport Text " +
                    " );");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Const is the only table onCreate makes that onUpgrade does not drop. On upgrade this
            // CREATE fails with "table already exists", and the catch lets onCreate continue to
            // the tables after it, which keeps Const's rows.
            db.execSQL("CREATE TABLE Const (" +
                    "_id TEXT PRIMARY KEY, " +
                    " Value TEXT " +
                    ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Coordinates, time and date are separate TEXT columns, so ordering by time needs Date and
        // Time compared together as strings.
        db.execSQL("CREATE TABLE PositionGPS (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " Longitude Text, " +
                " Latitude Text, " +
                " Altitude Text, " +
                " Accuracy Text, "+
                " Time Text, " +
                " Date Text, " +
                " Status Text " +
                ");");
        db.execSQL("CREATE TABLE NewOrderPointsGPS (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " Longitude Text, " +
                " Latitude Text, " +
                " TT_ID Text, " +
                " Time Text, " +
                " Date Text, " +
                " TTNAme Text " +
                ");");
        db.execSQL("CREATE TABLE Messages (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " Message Text, " +
                " IsReaded Text, " +
                " GlobalID Text, " +
                " Author Text " +
                ");");
        // Like Prices, _id is a rowid alias without AUTOINCREMENT, so SQLite may reuse deleted
        // ids.
        db.execSQL("CREATE TABLE Stocks (" +
                "_id INTEGER PRIMARY KEY, " +
                " NomenklaturaID TEXT, " +
                " Stock TEXT, " +
                " WarehouseID TEXT " +
                ");");
        db.execSQL("CREATE TABLE TorgTochkiInfo (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " TorgTochka_ID TEXT, " +
                " InfoIndex Real, " +
                " InfoProperty TEXT, " +
                " InfoValue TEXT " +
                ");");
        db.execSQL("CREATE TABLE PaymentFailures (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " Name TEXT " +
                ");");
        db.execSQL("CREATE TABLE SalesPlans (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " Project TEXT, " +
                " Progress TEXT, " +
                " SumForecast TEXT, " +
                " SumForecastPr TEXT, " +
                " SumPlan Text, " +
                " SumFact TEXT " +
                ");");
        db.execSQL("CREATE TABLE PhotoType (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " PhotoTypeID TEXT, " +
                " PhotoTypeName TEXT " +
                ");");
        db.execSQL("CREATE TABLE Photos (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " PhotoTypeID TEXT, " +
                " Date Text, " +
                " TorgTochka_ID TEXT " +
                ");");
        db.execSQL("CREATE TABLE StoreCheckTemplate (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " Name TEXT, " +
                " DocNumber TEXT, " +
                " DocDate TEXT " +
                ");");
        db.execSQL("CREATE TABLE StoreCheckTemplate_Nomenklatura (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " StoreCheckTemplateID TEXT, " +
                " NomenklaturaID TEXT, " +
                " NomenklaturaName TEXT " +
                ");");
        db.execSQL("CREATE TABLE QuestionnaireTemplates (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " Name TEXT, " +
                " DocNumber TEXT, " +
                " DocDate TEXT " +
                ");");
        // Questions link to their template through QuestionnaireTemplateDocNumber, a text document
        // number, not through the template's integer _id.
        db.execSQL("CREATE TABLE QuestionnaireTemplate_Questions (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " QuestionnaireTemplateDocNumber TEXT, " +
                " QuestionID TEXT, " +
                " QuestionName TEXT " +
                ");");
        db.execSQL("CREATE TABLE QuestionnaireTemplate_Answers (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " QuestionID TEXT, " +
                " AnswerID TEXT, " +
                " AnswerName TEXT " +
                ");");
        try {
            db.execSQL("CREATE TABLE Schet_Answers (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " SchetID INTEGER, " +
                    " QuestionnaireTemplateDocNumber TEXT, " +
                    " QuestionID TEXT, " +
                    " QuestionName TEXT, " +
                    " AnswerID TEXT, " +
                    " AnswerName Text " +
                    ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.execSQL("CREATE TABLE SalesTemplates (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " DocNumber TEXT, " +
                " DocDate TEXT, " +
                " TorgTochkaID TEXT, " +
                " NomenklaturaID TEXT, " +
                " Quantity TEXT " +
                ");");
        db.execSQL("CREATE TABLE RejectionReasons (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " RejectionReasonsID TEXT, " +
                " RejectionReasonsName TEXT " +
                ");");
        db.execSQL("CREATE TABLE KontragentMoney (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " KontragentID TEXT, " +
                " Info TEXT " +
                ");");
    }

    /**
     * oldVersion and newVersion are not read. Every upgrade, from any older version, takes the
     * same drop-and-recreate path, so the rows of every dropped table are lost, including Schet
     * and its line tables. IF EXISTS keeps a DROP from failing when an older file lacks that
     * table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Nomenklatura");  // удалим старую таблицу справочника
        db.execSQL("DROP TABLE IF EXISTS DinamicDiscount");  // удалим старую таблицу
        db.execSQL("DROP TABLE IF EXISTS TorgTochkiKontragenta");  // удалим старую таблицу справочника
        db.execSQL("DROP TABLE IF EXISTS Prices");       // удалим старую таблицу
        db.execSQL("DROP TABLE IF EXISTS Project_PriceType");  // удалим старую таблицу
        db.execSQL("DROP TABLE IF EXISTS TorgTochkiMoney");          // удалим старую таблицу
        db.execSQL("DROP TABLE IF EXISTS SalesPriority");
        db.execSQL("DROP TABLE IF EXISTS PositionGPS");
        db.execSQL("DROP TABLE IF EXISTS NewOrderPointsGPS");
        db.execSQL("DROP TABLE IF EXISTS Messages");
        db.execSQL("DROP TABLE IF EXISTS SalesHistory");
        db.execSQL("DROP TABLE IF EXISTS Warehouses");
        db.execSQL("DROP TABLE IF EXISTS Stocks");
        db.execSQL("DROP TABLE IF EXISTS TorgTochkiInfo");
        db.execSQL("DROP TABLE IF EXISTS PhotoType");
        db.execSQL("DROP TABLE IF EXISTS Photos");
        db.execSQL("DROP TABLE IF EXISTS PaymentFailures");
        db.execSQL("DROP TABLE IF EXISTS SalesPlans");
        db.execSQL("DROP TABLE IF EXISTS StoreCheckTemplate");
        db.execSQL("DROP TABLE IF EXISTS StoreCheckTemplate_Nomenklatura");
        db.execSQL("DROP TABLE IF EXISTS QuestionnaireTemplates");
        db.execSQL("DROP TABLE IF EXISTS QuestionnaireTemplate_Questions");
        db.execSQL("DROP TABLE IF EXISTS QuestionnaireTemplate_Answers");
        db.execSQL("DROP TABLE IF EXISTS SalesTemplates");
        db.execSQL("DROP TABLE IF EXISTS RejectionReasons");
        db.execSQL("DROP TABLE IF EXISTS KontragentMoney");
        db.execSQL("DROP TABLE IF EXISTS PlanVisitov");     // plan
        db.execSQL("DROP TABLE IF EXISTS PlanDelivery");
        // Schet and the four Schet_ tables are dropped together, so a recreated Schet never faces
        // leftover lines whose SchetID would match new AUTOINCREMENT ids.
        db.execSQL("DROP TABLE IF EXISTS Schet");

        db.execSQL("DROP TABLE IF EXISTS Schet_Nomenklatura");

        db.execSQL("DROP TABLE IF EXISTS Schet_NewClient");

        db.execSQL("DROP TABLE IF EXISTS Schet_Pay");

        db.execSQL("DROP TABLE IF EXISTS Schet_Answers");
        // Every table onCreate makes is gone by now except Const. Its CREATE fails and is caught,
        // so Const keeps its rows while all other tables start empty.
        onCreate(db);
    }
}
