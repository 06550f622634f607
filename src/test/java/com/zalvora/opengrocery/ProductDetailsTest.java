package com.zalvora.opengrocery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailsTest extends AppTest {

    static void choose(ProductDeailsActivity details, int spinnerId, int position, String expectedPrice) throws Exception {
        ((Spinner) details.findViewById(spinnerId)).setSelection(position);
        waitFor(() -> text(details, R.id.productPrice).equals(expectedPrice) && loaded());
    }

    @Test
    public void variantsLoadTheirPriceAndAnUnavailableOneDisablesAdding() throws Exception {
        ProductDeailsActivity details = openProduct(1, "Fruits", 0);
        assertEquals("Apple", text(details, R.id.productName));
        assertEquals("Fresh apples from the hills.", text(details, R.id.descText));
        assertEquals("1 kg", text(details, R.id.qtyText));
        assertEquals("₹45", text(details, R.id.productPrice));
        assertEquals("₹60", text(details, R.id.productPriceOld));
        assertEquals("25% Off", text(details, R.id.saleText));

        choose(details, R.id.sspinner, 1, "₹85");
        assertEquals("2 kg", text(details, R.id.qtyText));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.saleText).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.productPriceOld).getVisibility());

        // Green comes only in 1 kg
        Button add = details.findViewById(R.id.addCartBtn);
        ((Spinner) details.findViewById(R.id.cspinner)).setSelection(1);
        waitFor(() -> !add.isEnabled());
        assertEquals("Unavailable", add.getText().toString());
        assertEquals("Sorry this COLOR and SIZE combination is currently UNAVAILABLE", ShadowToast.getTextOfLatestToast());

        // With no variant loaded the heart and + do nothing, and the delivery check still answers
        details.findViewById(R.id.wishlistBtn).performClick();
        details.findViewById(R.id.plusBtn).performClick();
        ((EditText) details.findViewById(R.id.pincode)).setText("110001");
        details.findViewById(R.id.checkDeliveryBtn).performClick();
        waitFor(() -> text(details, R.id.deliverystatus).startsWith("Delivers to New Delhi"));
    }

    @Test
    public void aFailedLoadClosesItsDialogAndSaysSo() throws Exception {
        ProductDeailsActivity details = openProduct(1, "Fruits", 0);
        backend.stop();
        ((Spinner) details.findViewById(R.id.sspinner)).setSelection(1);
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(loaded());
    }

    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void unitsStayWithinStockAndSetTheFinalPrice() throws Exception {
        ProductDeailsActivity details = openProduct(1, "Fruits", 0);
        choose(details, R.id.sspinner, 1, "₹85"); // 3 in stock
        long threads = volleyThreads();
        for (int i = 0; i < 3; i++) details.findViewById(R.id.plusBtn).performClick();
        assertEquals("3", text(details, R.id.unittextview));
        assertEquals("₹255", text(details, R.id.finalPriceText));
        assertEquals("Only 3 units available", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) details.findViewById(R.id.minusBtn).performClick();
        assertEquals("1", text(details, R.id.unittextview));
        assertEquals("₹85", text(details, R.id.finalPriceText));
        assertEquals(threads, volleyThreads()); // the badge updates share one queue

        choose(details, R.id.sspinner, 0, "₹45");
        choose(details, R.id.cspinner, 1, "₹40"); // Green 1 kg: none in stock
        assertEquals("0", text(details, R.id.unittextview));
        Button add = details.findViewById(R.id.addCartBtn);
        assertEquals("Out Of Stock", add.getText().toString());
        assertFalse(add.isEnabled());
    }

    @Test
    public void addToCartUpdatesTheBadgeAndTheMenuOpensTheCart() throws Exception {
        ProductDeailsActivity details = openProduct(1, "Fruits", 0);
        details.findViewById(R.id.plusBtn).performClick();
        details.findViewById(R.id.addCartBtn).performClick();
        waitFor(() -> "Added".equals(ShadowToast.getTextOfLatestToast()));
        advance(1500);
        waitFor(() -> details.textCartItemCount.getVisibility() == View.VISIBLE);
        assertEquals("1", details.textCartItemCount.getText().toString());

        shadowOf(details).clickMenuItem(R.id.menu_cart);
        CartActivity cart = follow(details, CartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.productListPopularRV);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.unittextview)).getText().toString());
        assertEquals("₹90", text(cart, R.id.cartPriceTotal));
    }

    @Test
    public void heartShowsAndTogglesTheWishlist() throws Exception {
        ProductDeailsActivity details = openProduct(1, "Fruits", 0);
        ImageView heart = details.findViewById(R.id.wishlistBtn);
        assertEquals(R.drawable.fav_black, shadowOf(heart.getBackground()).getCreatedFromResId());
        heart.performClick();
        assertEquals(R.drawable.fav_red, shadowOf(heart.getBackground()).getCreatedFromResId());
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backendSays("wishlist.php?action=view&uid=1").contains("\"name\":\"Apple\""));

        ProductDeailsActivity again = openProduct(1, "Fruits", 0);
        ImageView heartAgain = again.findViewById(R.id.wishlistBtn);
        assertEquals(R.drawable.fav_red, shadowOf(heartAgain.getBackground()).getCreatedFromResId());
        ShadowToast.reset();
        heartAgain.performClick();
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", backendSays("wishlist.php?action=view&uid=1"));
    }

    @Test
    public void shareSendsTheProductName() throws Exception {
        ProductDeailsActivity details = openProduct(1, "Fruits", 0);
        details.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Apple"));
    }

    @Test
    public void deliveryCheckNeedsSixDigitsAndTellsServedFromOthers() throws Exception {
        ProductDeailsActivity details = openProduct(1, "Fruits", 0);
        EditText pincode = details.findViewById(R.id.pincode);
        TextView status = details.findViewById(R.id.deliverystatus);
        int dialogs = ShadowDialog.getShownDialogs().size();
        pincode.setText("11000");
        details.findViewById(R.id.checkDeliveryBtn).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no "checking" request
        assertEquals(View.GONE, status.getVisibility());

        pincode.setText("110001");
        details.findViewById(R.id.checkDeliveryBtn).performClick();
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("Delivers to New Delhi. COD Available", status.getText().toString());

        pincode.setText("999999");
        details.findViewById(R.id.checkDeliveryBtn).performClick();
        waitFor(() -> status.getText().toString().startsWith("Sorry"));
        assertEquals(Color.RED, status.getCurrentTextColor());
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sizeChartAndZoomOpen() throws Exception {
        ProductDeailsActivity details = openProduct(1, "Fruits", 0);
        details.findViewById(R.id.sizechartllink).performClick();
        WebView chart = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(config.BASE_URL + "getSizeChart.php", shadowOf(chart).getLastLoadedUrl());
        assertTrue(backendSays("getSizeChart.php").contains("<td>XL</td>"));

        details.findViewById(R.id.productImage).performClick();
        ZoomActivity zoom = follow(details, ZoomActivity.class);
        assertEquals(config.BASE_IMAGE_URL + "apple_red.png", zoom.getIntent().getStringExtra("image"));
        assertTrue(((ImageView) zoom.findViewById(R.id.zoomImage)).getDrawable() != null);
    }
}
