/*
 * Lists the signed-in user's orders, one row per order, in the order the backend returns them.
 * onCreate sets up a vertical list over orderList and calls loadOrders. loadOrders clears the
 * adapter, asks getOrders.php for the uid from config.getUid, and appends an OrdersModel for each
 * JSON object. The up arrow closes the screen.
 */
package com.zalvora.opengrocery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvora.opengrocery.DataModels.OrdersModel;
import com.zalvora.opengrocery.RecyclerViews.OrdersAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends AppCompatActivity {

    private RecyclerView RVOrders;
    private OrdersAdapter ordersAdapter;

    ArrayList<OrdersModel> orderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        getSupportActionBar().setTitle("My Orders");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RVOrders = (RecyclerView) findViewById(R.id.ordersRV);
        RVOrders.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        orderList = new ArrayList<>();
        ordersAdapter = new OrdersAdapter(OrdersActivity.this, orderList);
        RVOrders.setAdapter(ordersAdapter);

        loadOrders();
    }

    public void loadOrders() {
        // Clearing before the request keeps a repeat call from listing orders twice.
        ordersAdapter.clear();

        RequestQueue queue = config.getRequestQueue(this);
        // When no uid is stored, config.getUid returns "1", so the request still goes out.
        String url = config.BASE_URL + "getOrders.php?uid=" + config.getUid(this);
        Log.d("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray orderArray = new JSONArray(response.trim());
                    for (int i = 0; i < orderArray.length(); i++) {
                        JSONObject order = orderArray.getJSONObject(i);
                        // Each order needs all four keys. A missing key or a non-integer oid
                        // throws and ends the loop, and the orders already added stay. The
                        // position orderList.size() keeps the backend's order.
                        ordersAdapter.addItem(new OrdersModel(order.getInt("oid"), order.getString("display_name"),
                                order.getString("status"), order.getString("ordered_on")), orderList.size());
                    }
                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
            }
        }, new Response.ErrorListener() {
            // A failed request leaves the list empty, as cleared above, and shows no message.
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
