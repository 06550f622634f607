package com.zalvora.opengrocery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends AppTest {

    static String rowText(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    static void clickAndWaitForServer(RecyclerView rows, int row, int id) throws Exception {
        ShadowToast.reset();
        rows.getChildAt(row).findViewById(id).performClick();
        waitFor(() -> "Cart Updated".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cartRowsChangeOnTheServerAndEmptyShowsTheEmptyView() throws Exception {
        backendSays("addToCart.php?uid=1&vid=1&qty=2&action=add"); // Apple 1 kg at 45, 7 in stock
        backendSays("addToCart.php?uid=1&vid=4&qty=1&action=add"); // Banana at 50
        CartActivity cart = Robolectric.setupActivity(CartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.productListPopularRV);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Banana", rowText(rows, 0, R.id.productName));
        assertEquals("₹90", rowText(rows, 1, R.id.finalPriceText));
        assertEquals("₹140", text(cart, R.id.cartPriceTotal));

        clickAndWaitForServer(rows, 1, R.id.plusBtn);
        assertEquals("₹135", rowText(rows, 1, R.id.finalPriceText));
        assertEquals("₹185", text(cart, R.id.cartPriceTotal));
        assertTrue(backendSays("addToCart.php?action=view&uid=1").contains("\"name\":\"Apple\",\"size\":\"1 kg\",\"color\":\"Red\",\"image\":\"apple_red.png\",\"qty\":3"));
        clickAndWaitForServer(rows, 1, R.id.minusBtn);
        assertEquals("₹140", text(cart, R.id.cartPriceTotal));

        clickAndWaitForServer(rows, 0, R.id.removeImage);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("₹90", text(cart, R.id.cartPriceTotal));
        assertEquals("1", backendSays("totalCartItems.php?uid=1"));
        clickAndWaitForServer(rows, 0, R.id.removeImage);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.emptyCartLL).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.bootomOptionsLL).getVisibility());
        assertEquals("[]", backendSays("addToCart.php?action=view&uid=1"));
    }

    @Test
    public void cartUnitsStopAtStockAndOne() throws Exception {
        backendSays("addToCart.php?uid=1&vid=2&qty=3&action=add"); // all 3 in stock
        CartActivity cart = Robolectric.setupActivity(CartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.productListPopularRV);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.plusBtn).performClick();
        assertEquals("Only 3 units available", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) rows.getChildAt(0).findViewById(R.id.minusBtn).performClick();
        assertEquals("1", rowText(rows, 0, R.id.unittextview));
        assertEquals("₹85", text(cart, R.id.cartPriceTotal));
    }

    @Test
    public void checkoutWithAnotherAddressPlacesTheOrderAndEmptiesTheCart() throws Exception {
        backendSays("addToCart.php?uid=1&vid=1&qty=2&action=add");
        backendSays("addAddress.php?uid=1&address_name=Home&address=12%20Main%20Street&pincode=110001&city=Delhi&state=Delhi");
        backendSays("addAddress.php?uid=1&address_name=Work&address=5%20Park%20Road&pincode=400001&city=Mumbai&state=MH");
        CartActivity cart = Robolectric.setupActivity(CartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.productListPopularRV);
        waitFor(() -> rows.getChildCount() == 1);
        cart.findViewById(R.id.checkOutBtn).performClick();
        CheckoutActivity checkout = follow(cart, CheckoutActivity.class);
        assertEquals("₹90", text(checkout, R.id.checkoutTotal));
        waitFor(() -> text(checkout, R.id.checkoutAddress).startsWith("Home"));

        checkout.findViewById(R.id.changeAddressBtn).performClick();
        AddressActivity addresses = follow(checkout, AddressActivity.class);
        ListView list = addresses.findViewById(R.id.mobile_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        assertTrue(addresses.isFinishing());
        waitFor(() -> {
            try {
                return backendSays("getAddress.php?show=default&uid=1").contains("Work");
            } catch (Exception e) {
                return false;
            }
        });
        shadowOf(checkout).receiveResult(new Intent(checkout, AddressActivity.class), Activity.RESULT_CANCELED, null);
        advance(500);
        waitFor(() -> text(checkout, R.id.checkoutAddress).startsWith("Work"));

        checkout.findViewById(R.id.placeOrderBtn).performClick();
        waitFor(checkout::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        shadowOf(cart).receiveResult(new Intent(cart, CheckoutActivity.class), Activity.RESULT_OK, null);
        waitFor(() -> cart.findViewById(R.id.emptyCartLL).getVisibility() == View.VISIBLE);
        assertTrue(backendSays("getOrderDetails.php?oid=1").contains("Deliver to: Work"));
    }

    @Test
    public void checkoutWithoutAddressSendsNothing() throws Exception {
        backendSays("addToCart.php?uid=1&vid=1&qty=2&action=add");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class).putExtra("price", 90);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        waitFor(() -> text(checkout, R.id.checkoutAddress).equals("No delivery address"));
        checkout.findViewById(R.id.placeOrderBtn).performClick();
        assertEquals("Add a delivery address first", ShadowToast.getTextOfLatestToast());
        assertFalse(checkout.isFinishing());
        assertEquals("1", backendSays("totalCartItems.php?uid=1"));
    }
}
