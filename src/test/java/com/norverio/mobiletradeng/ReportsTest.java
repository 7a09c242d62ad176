/*
 * Runs the report screens over seeded orders, stocks, plans and debts and checks their rows and
 * total lines against sums worked out by hand. Most reports are opened from the main screen's
 * buttons, while those that another screen starts are built directly with the extras that screen
 * supplies. Orders are typed, dated Schet rows, so each report's date and type filters show in
 * which seeded rows it counts. One test switches Robolectric to real spinner selection, and the
 * @After hook resets it for the tests after it.
 */
package com.norverio.mobiletradeng;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Gives the date daysBack days before today as yyyy-MM-dd, the form the seeded DocDateFilter
     * values use.
     */
    private static String day(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysBack);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String total(android.app.Activity report) {
        return ((EditText) report.findViewById(R.id.TotalLine)).getText().toString();
    }

    /** A list row's texts in the ids given, joined by "|". */
    private static String line(android.app.ListActivity report, int position, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() == 0 ? "" : "|").append(texts(report, id).get(position));
        return s.toString();
    }

    /** Taps the date button and sets the date in the dialog it opens. */
    private static void pickDate(android.app.Activity report, String button, Calendar date) {
        tap(report, button);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the date change queued before the test reads the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every order has DocState 0 and OperatorProcessing 0; only its id, type, date and outlet
     * vary.
     */
    private static void order(int id, int type, String date, String outlet) {
        row("Schet", "_id", id, "DocType", type, "DocState", 0, "OperatorProcessing", 0, "DocDateFilter", date, "KontragentID", outlet);
    }

    private static void orderLine(int order, String item, String name, double count, double countUpr, double sum, double sumUpr) {
        row("Schet_Nomenklatura", "SchetID", order, "NomenklaturaID", item, "NomenklaturaName", name,
                "Kolichestvo", count, "KolichestvoUpr", countUpr, "Summa", sum, "SummaUpr", sumUpr);
    }

    /**
     * Clears the property debtsReportByGroupOffersDebtsAndANewPayment sets, so it does not carry
     * over into later tests in the same JVM.
     */
    @After
    public void shadowSpinner() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void salesReportByItemsBrandsAndStocksOverAPeriod() {
        row("Project_PriceType", "_id", "P1", "Name", "Роздріб");
        row("Warehouses", "_id", "W1", "Name", "Основний");
        row("Nomenklatura", "_id", "N1", "Name", "Вода", "Brand", "Аква", "Ostatok", "20");
        row("Nomenklatura", "_id", "N2", "Name", "Сік", "Brand", "Фрукт", "Ostatok", "5");
        row("Prices", "NomenklaturaID", "N1", "PriceTypeID", "P1", "PriceValue", "10");
        row("Prices", "NomenklaturaID", "N2", "PriceTypeID", "P1", "PriceValue", "30");
        row("Stocks", "NomenklaturaID", "N1", "Stock", "15", "WarehouseID", "W1");
        order(1, 1, day(0), "TT1");
        orderLine(1, "N1", "Вода", 2, 1, 20, 10);
        orderLine(1, "N2", "Сік", 1, 0, 30, 0);
        order(2, 1, day(1), "TT2");
        orderLine(2, "N1", "Вода", 4, 0, 40, 0);

        MainActivity main = main();
        tap(main, "Звіт продажів");
        ReportSales report = next(main, ReportSales.class);
        tap(report, "Вид звіту");
        pick(report, 0);
        assertEquals("Продажі за товарами", ((EditText) report.findViewById(R.id.FormType)).getText().toString());
        // The default period counts only today's order: water 2 + 1 = 3 units for 20 + 10 = 30,
        // and the total adds the juice, 30 + 30 = 60.00 for 3 + 1 = 4 units.
        assertEquals("Вода|3|30", line(report, 0, R.id.text2, R.id.text3, R.id.text4));
        assertEquals("Общая сумма = 60.00. Количество = 4", total(report));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        pickDate(report, "З...", yesterday);
        assertEquals(day(1), ((EditText) report.findViewById(R.id.DateFromEditText)).getText().toString());
        // Starting from yesterday adds order 2: water 3 + 4 = 7 units for 70, total 100.00 for 8
        // units.
        assertEquals("Вода|7|70", line(report, 0, R.id.text2, R.id.text3, R.id.text4));
        assertEquals("Общая сумма = 100.00. Количество = 8", total(report));

        tap(report, "Вид звіту");
        pick(report, 1);
        // Each item has its own brand, so the brand view repeats the item figures.
        assertEquals("Аква|7|70|2", line(report, 0, R.id.text2, R.id.text3, R.id.text4, R.id.text5));
        assertEquals("Фрукт|1|30|1", line(report, 1, R.id.text2, R.id.text3, R.id.text4, R.id.text5));

        tap(report, "Вид звіту");
        pick(report, 2);
        // stock 15 less 7 sold at 10; no stock row for juice: Ostatok 5 less 1 sold at 30
        assertEquals("Вода|8|80", line(report, 0, R.id.text2, R.id.text3, R.id.text4));
        assertEquals("Сік|4|120", line(report, 1, R.id.text2, R.id.text3, R.id.text4));
        // Totals: 80 + 120 = 200.00 for 8 + 4 = 12 units.
        assertEquals("Общая сумма = 200.00. Количество = 12", total(report));
    }

    @Test
    public void stockReportWithoutPriceTypesListsNothing() {
        // With no price type rows, the stock view lists nothing, although an item has Ostatok 20.
        row("Nomenklatura", "_id", "N1", "Name", "Вода", "Ostatok", "20");
        MainActivity main = main();
        tap(main, "Звіт продажів");
        ReportSales report = next(main, ReportSales.class);
        tap(report, "Вид звіту");
        pick(report, 2);
        assertEquals(0, report.getListAdapter().getCount());
    }

    @Test
    public void planProgressShowsPlanFactAndForecast() {
        row("SalesPlans", "Project", "Напої", "SumPlan", "1000", "SumFact", "600", "Progress", "60", "SumForecast", "900", "SumForecastPr", "90");
        MainActivity main = main();
        tap(main, "План-факт");
        ReportProgress report = next(main, ReportProgress.class);
        // Each SalesPlans column appears unchanged in its own text field.
        assertEquals("Напої|1000|600|60|900|90", line(report, 0, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7));
    }

    @Test
    public void debtsReportByGroupOffersDebtsAndANewPayment() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // one event per change, as on a device
        row("TorgTochkiKontragenta", "_id", "TT1", "Adress", "Аптека", "Info", "Київ");
        row("TorgTochkiKontragenta", "_id", "TT2", "Adress", "Магазин", "Info", "Львів");
        row("TorgTochkiKontragenta", "_id", "TT3", "Adress", "Кіоск", "Info", "Львів");
        row("TorgTochkiMoney", "TorgTochka_ID", "TT1", "DocType", "РН", "Summa", "100");
        row("TorgTochkiMoney", "TorgTochka_ID", "TT1", "DocType", "ПРН", "Summa", "50");
        row("TorgTochkiMoney", "TorgTochka_ID", "TT1", "DocType", "ТРН", "Summa", "20");
        row("TorgTochkiMoney", "TorgTochka_ID", "TT2", "DocType", "РН", "Summa", "30");
        row("TorgTochkiMoney", "TorgTochka_ID", "TT3", "DocType", "РН", "Summa", "0");
        MainActivity main = main();
        tap(main, "Звіт по боргах");
        ReportDebts report = next(main, ReportDebts.class);
        // TT3's only debt is 0 and it is left out, so there are two rows; TT1's row shows РН 100,
        // ТРН 20 and ПРН 50 in that order.
        assertEquals(2, report.getListAdapter().getCount());
        assertEquals("Аптека|100|20|50", line(report, 0, R.id.text1, R.id.text2, R.id.text3, R.id.text4));

        tap(report, "Група");
        Intent groups = shadowOf(report).getNextStartedActivity();
        assertEquals(TorgTochkiGroups.class.getName(), groups.getComponent().getClassName());
        // The group screen is never built; its result, a Group value that matches the Info column,
        // is fed back and leaves only TT2, because TT3 in the same group has no debt.
        shadowOf(report).receiveResult(groups, android.app.Activity.RESULT_OK, new Intent().putExtra("Group", "Львів"));
        assertEquals(1, report.getListAdapter().getCount());
        assertEquals("Магазин|30|0|0", line(report, 0, R.id.text1, R.id.text2, R.id.text3, R.id.text4));

        // Row menu items: 0 opens the outlet's debts with FromDoc false, 1 creates a type-3
        // document for the outlet and opens the payment screen, 2 cancels.
        menu(report, 0, 0);
        Intent debts = shadowOf(report).getNextStartedActivity();
        assertEquals(Dolgy.class.getName(), debts.getComponent().getClassName());
        assertEquals("TT2", debts.getStringExtra("id_TT"));
        assertEquals(false, debts.getBooleanExtra("FromDoc", true));

        menu(report, 0, 1);
        Intent pay = shadowOf(report).getNextStartedActivity();
        assertEquals(DocDataPay.class.getName(), pay.getComponent().getClassName());
        assertEquals("TT2", pay.getStringExtra("id_TT"));
        assertEquals("3|TT2", firstRow("select DocType, KontragentID from Schet where _id=?", String.valueOf(pay.getIntExtra("Id_Doc", 0))));
        menu(report, 0, 2); // "Відміна" fires no event
        row("PhotoType", "PhotoTypeID", "1", "PhotoTypeName", "Вітрина");
        // Once a photo type exists and no photo was taken today, the payment item is refused with
        // the same photo toast the order item shows.
        menu(report, 0, 1); // refused: no photo today
        assertEquals("Сделайте фото: Вітрина", ShadowToast.getTextOfLatestToast());
        menu(report, 0, 0); // the next row menu still acts
        assertEquals("TT2", started(report, Dolgy.class).getStringExtra("id_TT"));

        // the groups screen returns the all-points label, which lifts the filter
        shadowOf(report).receiveResult(groups, android.app.Activity.RESULT_OK, new Intent().putExtra("Group", "Всі точки"));
        assertEquals(2, report.getListAdapter().getCount());
    }

    @Test
    public void stockReportFromTheServicePanel() {
        row("Nomenklatura", "_id", "N2", "Name", "Сік", "Ostatok", "5");
        row("Nomenklatura", "_id", "N1", "Name", "Вода", "Ostatok", "20");
        MainActivity main = main();
        tap(main, "Залишки");
        ReportRest report = next(main, ReportRest.class);
        // Water comes first, although N2 was seeded before it.
        assertEquals("Вода|N1|20", line(report, 0, R.id.text2, R.id.text1, R.id.text3));
        assertEquals("Сік|N2|5", line(report, 1, R.id.text2, R.id.text1, R.id.text3));
    }

    @Test
    public void outletSalesHistoryTotalsTheOfficeInvoicesOfThePeriod() {
        // Only TT1's type-9 documents inside the default period count, which means orders 1 and 2:
        // order 3 is 80 days old, order 4 belongs to TT2 and order 5 is type 1. Row:
        // KolichestvoUpr 1 + 0 = 1 and Kolichestvo 2.5 + 2 = 4.5; the total sum is 25 + 10 + 20 =
        // 55.00.
        order(1, 9, day(3), "TT1");
        orderLine(1, "N1", "Вода", 2.5, 1, 25, 10);
        order(2, 9, day(10), "TT1");
        orderLine(2, "N1", "Вода", 2, 0, 20, 0);
        order(3, 9, day(80), "TT1");
        orderLine(3, "N1", "Вода", 100, 0, 1000, 0);
        order(4, 9, day(0), "TT2");
        orderLine(4, "N1", "Вода", 100, 0, 1000, 0);
        order(5, 1, day(0), "TT1");
        orderLine(5, "N1", "Вода", 100, 0, 1000, 0);
        // DocData's "sales history" button starts it so
        ReportSalesTT report = Robolectric.buildActivity(ReportSalesTT.class, new Intent().putExtra("ID_TT", "TT1")).setup().get();
        assertEquals(1, report.getListAdapter().getCount());
        assertEquals("Вода|1|4.5", line(report, 0, R.id.text2, R.id.text4, R.id.text5));
        assertEquals("Загальна сума = 55.00. Кількість = 4.5", total(report));
    }

    @Test
    public void manufacturerShareOfAnOrder() {
        row("Nomenklatura", "_id", "N1", "Name", "Вода", "Manufacturer", "Моршин");
        row("Nomenklatura", "_id", "N2", "Name", "Сік", "Manufacturer", "Сандора");
        // Shares come from order 1 only and are taken by units, Kolichestvo plus KolichestvoUpr: 2
        // + 1 = 3 for the first manufacturer and 1 for the second, so 3 of 4 is 75 and 1 of 4 is
        // 25. Order 2's 9 units are ignored; by sum, the split would have been 30 against 30.
        order(1, 1, day(0), "TT1");
        orderLine(1, "N1", "Вода", 2, 1, 20, 10);
        orderLine(1, "N2", "Сік", 1, 0, 30, 0);
        order(2, 1, day(0), "TT1");
        orderLine(2, "N2", "Сік", 9, 0, 90, 0);
        // DocData's "manufacturer share" button starts it so
        ReportManufacturerPart report = Robolectric.buildActivity(ReportManufacturerPart.class, new Intent().putExtra("schetId", "1")).setup().get();
        assertEquals(2, report.getListAdapter().getCount());
        assertEquals("Моршин|75", line(report, 0, R.id.text2, R.id.text3));
        assertEquals("Сандора|25", line(report, 1, R.id.text2, R.id.text3));
    }

    @Test
    public void periodEndingBeforeItStartsIsRefusedAndTheListKept() {
        order(1, 9, day(3), "TT1");
        orderLine(1, "N1", "Вода", 2, 0, 20, 0);
        ReportSalesTT report = Robolectric.buildActivity(ReportSalesTT.class, new Intent().putExtra("ID_TT", "TT1")).setup().get();
        // An end date three months back falls before the start, so the toast appears and the list
        // and total still show the one seeded order, 2 units for 20.00.
        Calendar early = Calendar.getInstance();
        early.add(Calendar.MONTH, -3);
        pickDate(report, "По...", early);
        assertEquals("Період вказано не коректно!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, report.getListAdapter().getCount());
        assertEquals("Загальна сума = 20.00. Кількість = 2.0", total(report));
    }
}
