package com.zalvora.opengrocery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void homeShowsCategoriesAndItsButtonsOpenTheScreens() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.categoryRV);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Fruits", ((TextView) grid.getChildAt(0).findViewById(R.id.catName)).getText().toString());

        int[] buttons = {R.id.cartBtn, R.id.wishlistBtn, R.id.ordersBtn, R.id.addressBtn};
        Class<?>[] screens = {CartActivity.class, WishlistActivity.class, OrdersActivity.class, AddressActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            follow(main, screens[i].asSubclass(android.app.Activity.class));
        }

        grid.getChildAt(1).findViewById(R.id.ll).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        assertEquals("Clothes", search.getSupportActionBar().getTitle());
    }

    @Test
    public void categoryListsItsProductsAndOneOpensWithAllItsExtras() throws Exception {
        Intent intent = new Intent(Robolectric.setupActivity(MainActivity.class), SearchActivity.class).putExtra("cat_id", 2).putExtra("cat_name", "Clothes");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.productRV);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Cotton T-Shirt", CartTest.rowText(list, 0, R.id.productName));
        assertEquals("₹299", CartTest.rowText(list, 0, R.id.productPrice));
        assertEquals("26% Off", CartTest.rowText(list, 0, R.id.saleText));

        list.getChildAt(0).performClick();
        ProductDeailsActivity details = follow(search, ProductDeailsActivity.class);
        Intent extras = details.getIntent();
        assertEquals(3, extras.getIntExtra("pid", 0));
        assertEquals(5, extras.getIntExtra("vid", 0));
        assertEquals("Blue", extras.getStringExtra("color"));
        assertEquals("M", extras.getStringExtra("size"));
        assertEquals("[\"Blue\",\"White\"]", extras.getStringExtra("colors_var"));
        assertEquals("[\"M\",\"L\"]", extras.getStringExtra("size_var"));
        assertEquals("A plain cotton t-shirt.", extras.getStringExtra("desc"));
        assertEquals(config.BASE_IMAGE_URL + "tshirt_blue.png", extras.getStringExtra("image"));
        assertTrue(extras.getStringExtra("variation").contains("\"vid\":7"));
        waitFor(() -> text(details, R.id.productPrice).equals("₹299"));
    }
}
