package com.zalvora.opengrocery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WishlistAndOrdersTest extends AppTest {

    @Test
    public void wishlistRemovesAndMovesToTheCart() throws Exception {
        backendSays("wishlist.php?action=add&pid=1&vid=2&uid=1");
        backendSays("wishlist.php?action=add&pid=3&vid=7&uid=1");
        WishlistActivity wishlist = Robolectric.setupActivity(WishlistActivity.class);
        RecyclerView rows = wishlist.findViewById(R.id.wishlistRV);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("2 kg Red", CartTest.rowText(rows, 0, R.id.extraTxt));
        assertEquals("₹249", CartTest.rowText(rows, 1, R.id.productPrice));

        rows.getChildAt(0).findViewById(R.id.removeBtn).performClick();
        waitFor(() -> "Wishlist Updated".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> rows.getChildCount() == 1);
        assertTrue(backendSays("wishlist.php?action=view&uid=1").startsWith("[{\"id\":3,"));

        ShadowToast.reset();
        rows.getChildAt(0).findViewById(R.id.addtocartbtn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(View.VISIBLE, wishlist.findViewById(R.id.emptyWishlistLL).getVisibility());
        assertEquals("[]", backendSays("wishlist.php?action=view&uid=1"));
        assertTrue(backendSays("addToCart.php?action=view&uid=1").contains("\"vid\":7,"));
    }

    @Test
    public void emptyWishlistShowsItsEmptyView() throws Exception {
        WishlistActivity wishlist = Robolectric.setupActivity(WishlistActivity.class);
        waitFor(() -> wishlist.findViewById(R.id.emptyWishlistLL).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wishlist.findViewById(R.id.wishlistRV).getVisibility());
    }

    @Test
    public void ordersListThePlacedOrderAndOpenItsPage() throws Exception {
        backendSays("addToCart.php?uid=1&vid=1&qty=2&action=add");
        backendSays("addToCart.php?uid=1&vid=4&qty=1&action=add");
        backendSays("addAddress.php?uid=1&address_name=Home&address=12%20Main%20Street&pincode=110001&city=Delhi&state=Delhi");
        assertEquals("success", backendSays("placeOrder.php?uid=1"));
        OrdersActivity orders = Robolectric.setupActivity(OrdersActivity.class);
        RecyclerView rows = orders.findViewById(R.id.ordersRV);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("OID:1", CartTest.rowText(rows, 0, R.id.orderIdTxt));
        assertEquals("Apple and 1 more", CartTest.rowText(rows, 0, R.id.productNameTxt));
        TextView status = rows.getChildAt(0).findViewById(R.id.orderStatusTxt);
        assertEquals("placed", status.getText().toString());
        assertEquals(Color.GRAY, status.getCurrentTextColor());

        rows.getChildAt(0).performClick();
        WebViewActivity page = follow(orders, WebViewActivity.class);
        assertEquals("Order Details", page.getSupportActionBar().getTitle());
        assertEquals("OID:1", page.getSupportActionBar().getSubtitle());
        WebView web = page.findViewById(R.id.webView);
        assertEquals(config.BASE_URL + "getOrderDetails.php?oid=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(backendSays("getOrderDetails.php?oid=1").contains("<p>Total: 140</p>"));
    }
}
