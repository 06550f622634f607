/*
 * Fills the home grid from the backend and wires the navigation buttons. onCreate creates an empty
 * categoryList and passes it to CategoryAdapter. loadCategories then clears the adapter and
 * appends one CategoryModel for each JSON object in the answer. The list's size gives the position
 * for each new item. openOnClick gives each button a listener that starts its screen with no
 * extras.
 */
package com.zalvora.opengrocery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvora.opengrocery.DataModels.CategoryModel;
import com.zalvora.opengrocery.RecyclerViews.CategoryAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's start: the categories in a two-column grid and the buttons to the other screens.
 */
public class MainActivity extends AppCompatActivity {

    private RecyclerView RVCategories;
    private CategoryAdapter categoryAdapter;

    /**
     * Passed to the adapter at construction. This class reads it only for its size, which gives
     * the insertion position.
     */
    ArrayList<CategoryModel> categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setTitle("OPEN GROCERY");

        RVCategories = (RecyclerView) findViewById(R.id.categoryRV);
        RVCategories.setLayoutManager(new GridLayoutManager(this, 2));
        categoryList = new ArrayList<>();
        categoryAdapter = new CategoryAdapter(MainActivity.this, categoryList);
        RVCategories.setAdapter(categoryAdapter);

        loadCategories();

        openOnClick(R.id.cartBtn, CartActivity.class);
        openOnClick(R.id.wishlistBtn, WishlistActivity.class);
        openOnClick(R.id.ordersBtn, OrdersActivity.class);
        openOnClick(R.id.addressBtn, AddressActivity.class);
    }

    /**
     * screen is final so the anonymous listener can use it. Each click starts a new instance of
     * that screen with no extras.
     */
    void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    public void loadCategories() {
        // Clears first so that a repeat call does not add a second copy of every category.
        categoryAdapter.clear();

        RequestQueue queue = config.getRequestQueue(this);
        String url = config.BASE_URL + "getCategories.php";
        Log.d("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray categoryArray = new JSONArray(response.trim());
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject category = categoryArray.getJSONObject(i);
                        // The position categoryList.size() appends items in the backend's order.
                        // The picture name is joined to BASE_IMAGE_URL, so "fruit.png" becomes
                        // BASE_IMAGE_URL + "fruit.png".
                        categoryAdapter.addItem(new CategoryModel(category.getInt("id"), category.getString("name"),
                                config.BASE_IMAGE_URL + category.getString("image")), categoryList.size());
                    }
                } catch (JSONException e) {
                    // A JSON error stops the loop. Categories added before the bad object stay,
                    // and later ones are dropped.
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a network failure shows this toast. A malformed answer is only logged.
                config.showToast(MainActivity.this, "Could not load categories");
            }
        });
        queue.add(stringRequest);
    }
}
