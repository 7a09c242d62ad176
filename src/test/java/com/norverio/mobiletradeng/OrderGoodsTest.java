/*
 * Opens an order for outlet TT1 in DocData and works through its goods tab. It covers the
 * Nomenklatura list with group filter and search, the Keys_amount pad with its stock check and
 * packs box, the photo catalog, adding by scanned code in check mode, and an item's order history.
 * The tests rely on Seed's static helpers to add rows, follow started activities and read values
 * back, and column results join adapter values with ";". setUp enables StocksWithoutSales and
 * creates the order before each test.
 */
package com.norverio.mobiletradeng;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The order's "Товари" tab: goods lists, amounts, the catalog, and an item's order history. */
@RunWith(RobolectricTestRunner.class)
public class OrderGoodsTest {
    /**
     * doc is the id of the order created in setUp, and order holds the DocData most recently built
     * by tabs().
     */
    int doc;
    DocData order;

    @Before
    public void setUp() {
        shop();
        row("Const", "_id", "StocksWithoutSales", "Value", "true");
        doc = order("TT1");
    }

    TabHost tabs() {
        // Builds a new DocData for doc on every call and stores it in order, so a test that needs
        // the parent activity must call tabs() first.
        order = Robolectric.buildActivity(DocData.class, new Intent(MyApp.context, DocData.class).putExtra("Id_Doc", doc)).setup().get();
        return order.getTabHost();
    }

    @Test
    public void orderGoods() {
        TabHost host = tabs();
        assertEquals(Arrays.asList("Основні", "Замовлено", "Товари"), Tabs.labels(host));
        Nomenklatura goods = Robolectric.buildActivity(Nomenklatura.class, Tabs.intent(host, 2)).setup().get();
        assertEquals("Молоко", column(goods.getListAdapter(), "Name"));
        Cursor milk = (Cursor) goods.getListAdapter().getItem(0);
        assertEquals("30", milk.getString(milk.getColumnIndexOrThrow("PriceValue")));
        assertEquals("100", milk.getString(milk.getColumnIndexOrThrow("Ostatok")));

        goods.onChangeProductGroups(null);
        NomenklaturaGroups groups = open(goods, NomenklaturaGroups.class);
        assertEquals("Напої;Продукти", column(groups.getListAdapter(), "Name"));
        // Picking the second group narrows the list to its two items and copies the group name
        // into the search field.
        tap(groups.getListView(), 1);
        back(goods, groups);
        assertEquals("Молоко;Хліб", column(goods.getListAdapter(), "Name"));
        assertEquals("Продукти", ((EditText) goods.findViewById(R.id.ProductGroupsEditText)).getText().toString());

        goods.onChangeProductGroups(null);
        groups = open(goods, NomenklaturaGroups.class);
        groups.onShowAllProducts(null);
        back(goods, groups);
        assertEquals("Молоко;Сік;Хліб", column(goods.getListAdapter(), "Name"));

        ((EditText) goods.findViewById(R.id.ProductGroupsEditText)).setText("Хл");
        // The same field serves as search text, and "Хл" matches only Хліб.
        goods.onSearchProduct(null);
        assertEquals("Хліб", column(goods.getListAdapter(), "Name"));

        tap(goods.getListView(), 0);
        // An amount of 6 exceeds the stock, so the pad stays open and shows a toast.
        Keys_amount keys = type(goods, Keys_amount.class, "6");
        assertFalse(keys.isFinishing());
        assertEquals("Введена вами кількість перевищує залишок!", ShadowToast.getTextOfLatestToast());
        ((EditText) keys.findViewById(R.id.KeysEditText)).setText("2");
        ((CheckBox) keys.findViewById(R.id.InPacks)).setChecked(true);
        // Entering 2 with the packs box checked is stored as quantity 4.0. At price 12.5 with 10%
        // discount the unit price is 11.25, and the sum is 4 × 11.25 = 45.00.
        keys.findViewById(R.id.PressOK).performClick();
        back(goods, keys);
        assertEquals("4.0 12.5 10.0 11.25 45.00",
                value("select Kolichestvo||' '||Cena||' '||Discount||' '||CenaWithDiscount||' '||Summa from Schet_Nomenklatura where SchetID=?", doc));

        DocDataSelected lines = Robolectric.buildActivity(DocDataSelected.class, Tabs.intent(host, 1)).setup().get();
        assertEquals(1, lines.getListAdapter().getCount());
        assertEquals("45.00", ((EditText) lines.findViewById(R.id.PaySummaEditText)).getText().toString());
        assertEquals("4.00", ((EditText) lines.findViewById(R.id.PaySummaWithoutEditText)).getText().toString());
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, which tells a loaded
     * photo apart from the R.drawable.info placeholder.
     */
    static int picture(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Native graphics mode makes the JPEG written below a real, decodable image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void catalog() throws Exception {
        row("Const", "_id", "UseFotoOrder", "Value", "true");
        row("Const", "_id", "OrderNomenklaturaByCode", "Value", "true");
        row("SalesPriority", "NomenklaturaID", "N2", "FocusInfoID", "F1", "FocusInfo", "Фокус");
        File dir = new File(MyApp.context.getFilesDir(), "MobileTrade/Catalog");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "N2.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TabHost host = tabs();
        NomenklaturaCatalog catalog = Robolectric.buildActivity(NomenklaturaCatalog.class, Tabs.intent(host, 2)).setup().get();
        assertEquals("Хліб;Молоко", column(catalog.getListAdapter(), "Name"));
        ImageView image = (ImageView) catalog.findViewById(R.id.CatalogImage);
        tap(catalog.getListView(), 0);
        // Row 0 has the N2.jpg photo, while row 1 has none and shows the placeholder.
        assertNotEquals(R.drawable.info, picture(image));
        tap(catalog.getListView(), 1);
        assertEquals(R.drawable.info, picture(image));
        catalog.onAddProduct(null);
        type(catalog, Keys_amount.class, "2");
        // Adding 2 Молоко gives 54.00, which is 27 per unit.
        assertEquals("Молоко 2.0 54.00", value("select NomenklaturaName||' '||Kolichestvo||' '||Summa from Schet_Nomenklatura where SchetID=?", doc));

        // With the line's Discount changed to 2.5, a fresh catalog that adds 3 replaces the
        // quantity and gives 3 × 29.25 = 87.75, which is 30 less 2.5%. So the stored line discount
        // is the one applied.
        db().execSQL("update Schet_Nomenklatura set Discount=2.5 where SchetID=" + doc);
        catalog = Robolectric.buildActivity(NomenklaturaCatalog.class, Tabs.intent(host, 2)).setup().get();
        tap(catalog.getListView(), 1);
        catalog.onAddProduct(null);
        type(catalog, Keys_amount.class, "3");
        assertEquals("Молоко 3.0 87.75", value("select NomenklaturaName||' '||Kolichestvo||' '||Summa from Schet_Nomenklatura where SchetID=?", doc));

        // CountU=1 changes the catalog flow: an amount of 0 on Keys_amount and then 4 on Keys fill
        // KolichestvoUpr and SummaUpr instead of Kolichestvo, and 4 × 11.25 = 45.00.
        db().execSQL("update Schet set CountU=1 where _id=" + doc);
        tap(catalog.getListView(), 0);
        catalog.onAddProduct(null);
        type(catalog, Keys_amount.class, "0");
        type(catalog, Keys.class, "4");
        assertEquals("0.0 4.0 45.00", value("select Kolichestvo||' '||KolichestvoUpr||' '||SummaUpr from Schet_Nomenklatura where NomenklaturaID='N2'"));
    }

    @Test
    public void scanInCheckMode() {
        row("Const", "_id", "CheckMode", "Value", "true");
        Nomenklatura goods = Robolectric.buildActivity(Nomenklatura.class, Tabs.intent(tabs(), 2)).setup().get();
        // Makes the order the goods screen's parent, as it is under the real tab host.
        shadowOf(goods).setParent(order);
        EditText code = (EditText) goods.findViewById(R.id.ProductGroupsEditText);
        code.setText("4822");
        // Both the key-down and key-up events for Enter are sent after the code is typed.
        code.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        code.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The scanned code finds an item and opens the amount pad with that item's Fasovka of "2".
        assertEquals("2", started(goods, Keys_amount.class).getStringExtra("Fasovka"));
    }

    @Test
    public void orderHistory() {
        for (String day : new String[]{"2026-11-02", "2026-11-09"}) {
            // Creates two earlier orders for the same outlet in state 3 on different days, each
            // with a Молоко line.
            int past = order("TT1");
            db().execSQL("update Schet set DocDate=?, DocState=3 where _id=?", new Object[]{day + " 10:00:00", past});
            line(past, "N1", "Молоко", 2, 1, 30, 0);
        }
        Nomenklatura goods = Robolectric.buildActivity(Nomenklatura.class, Tabs.intent(tabs(), 2)).setup().get();
        goods.onChangeProductGroups(null);
        NomenklaturaGroups groups = open(goods, NomenklaturaGroups.class);
        groups.onShowAllProducts(null);
        back(goods, groups);
        assertEquals("Молоко;Сік;Хліб", column(goods.getListAdapter(), "Name"));
        // A long press on the first row opens its context menu, and the history item starts
        // OrderHistory with the item and outlet ids.
        pick(longPress(goods.getListView(), 0), "Історія замовлень");
        Intent i = started(goods, OrderHistory.class);
        assertEquals("N1 TT1", i.getStringExtra("Id_Nomeklatura") + " " + i.getStringExtra("Id_TT"));
        OrderHistory history = Robolectric.buildActivity(OrderHistory.class, i).setup().get();
        assertEquals(2, history.getListAdapter().getCount());
        // The history lists both orders, and the total line reads 6.0 in quantity and 180.0 in
        // sum, which is 6 × 30.
        assertEquals("Кількість = 6.0. Загальна сума = 180.0", ((EditText) history.findViewById(R.id.TotalLine)).getText().toString());
    }
}
