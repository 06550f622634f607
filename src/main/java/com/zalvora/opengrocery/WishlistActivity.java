/*
 * Lists the user's wishlist and shows an empty-state view instead when it has no products.
 * loadWishlist clears the adapter and asks wishlist.php with action=view for the uid. It turns
 * each element into a ProductModel through SearchActivity.productFrom, and after parsing it
 * switches the views through ExtraItems. wishList is passed to the adapter, and its size is the
 * insertion position.
 */
package com.zalvora.opengrocery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvora.opengrocery.DataModels.ProductModel;
import com.zalvora.opengrocery.RecyclerViews.WishlistAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class WishlistActivity extends AppCompatActivity {

    private RecyclerView RVWishlist;
    private WishlistAdapter wishlistAdapter;

    ArrayList<ProductModel> wishList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);

        getSupportActionBar().setTitle("My Wishlist");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RVWishlist = (RecyclerView) findViewById(R.id.wishlistRV);
        RVWishlist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        wishList = new ArrayList<>();
        wishlistAdapter = new WishlistAdapter(WishlistActivity.this, wishList);
        RVWishlist.setAdapter(wishlistAdapter);

        loadWishlist();
    }

    /**
     * "show" shows the empty-wishlist view in place of the list, "hide" shows the list.
     */
    public void ExtraItems(String action) {
        // Any action other than "show", not only "hide", shows the list.
        boolean empty = action.equals("show");
        findViewById(R.id.emptyWishlistLL).setVisibility(empty ? View.VISIBLE : View.GONE);
        RVWishlist.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public void loadWishlist() {
        // Clearing before the request keeps a reload from showing items twice.
        wishlistAdapter.clear();

        RequestQueue queue = config.getRequestQueue(this);
        String url = config.BASE_URL + "wishlist.php?action=view&uid=" + config.getUid(this);
        Log.d("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray productArray = new JSONArray(response.trim());
                    for (int i = 0; i < productArray.length(); i++) {
                        // The position wishList.size() appends items in the backend's order. A
                        // product with no variants throws here and ends the loop.
                        wishlistAdapter.addItem(SearchActivity.productFrom(productArray.getJSONObject(i)), wishList.size());
                    }
                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
                // This runs after the try, so even a malformed answer updates the views. If
                // nothing was parsed, the empty view shows.
                ExtraItems(wishList.isEmpty() ? "show" : "hide");
            }
        }, new Response.ErrorListener() {
            // A failed request skips ExtraItems, so both views keep the visibility they already
            // had.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
