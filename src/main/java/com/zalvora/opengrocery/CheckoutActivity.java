/*
 * Shows the cart total passed in by the caller, fetches the user's default delivery address from
 * the backend, and places the order. onCreate fills in the total, starts loadAddress and sets up
 * the two buttons. loadAddress sets hasAddress, and the order button checks it before it calls
 * placeOrder. The change-address button starts AddressActivity for a result, and its return starts
 * a delayed reload of the default address. A successful order closes the screen with RESULT_OK for
 * the activity that started it.
 */
package com.zalvora.opengrocery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout of the cart (extra price, the cart total): the default address, and the order.
 */
public class CheckoutActivity extends AppCompatActivity {

    TextView totalText, addressText;
    /**
     * Starts false and becomes true only when an address answer has at least one row. The order
     * button refuses to place an order while it is false. A failed or unparsable answer leaves it
     * as it was.
     */
    boolean hasAddress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        getSupportActionBar().setTitle("Checkout");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        totalText = (TextView) findViewById(R.id.checkoutTotal);
        addressText = (TextView) findViewById(R.id.checkoutAddress);
        // The total comes from the int extra price, so a missing extra shows ₹0.
        totalText.setText("₹" + getIntent().getIntExtra("price", 0));

        loadAddress();

        findViewById(R.id.changeAddressBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CheckoutActivity.this, AddressActivity.class);
                intent.putExtra("back", "yes");
                // Request code 101 is not checked when the result arrives, so any return to this
                // screen reloads the address.
                startActivityForResult(intent, 101);
            }
        });

        findViewById(R.id.placeOrderBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasAddress) {
                    placeOrder();
                } else {
                    config.showToast(CheckoutActivity.this, "Add a delivery address first");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after half a second whatever the request or result code, a cancel included. The
        // delay gives the backend time to store the new default before it is asked for it.
        super.onActivityResult(requestCode, resultCode, data);
        // AddressActivity sends the new default without waiting for it
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAddress();
            }
        }, 500);
    }

    public void loadAddress() {
        RequestQueue queue = config.getRequestQueue(this);
        // show=default asks for the default address only. The answer is a JSON array, and only its
        // first object, if there is one, is shown.
        String url = config.BASE_URL + "getAddress.php?show=default&uid=" + config.getUid(this);
        Log.d("requesting", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonarray = new JSONArray(response.trim());
                    hasAddress = jsonarray.length() > 0;
                    if (hasAddress) {
                        JSONObject address = jsonarray.getJSONObject(0);
                        // Builds three lines: the name, the street, then city, state and pincode
                        // joined by commas with no spaces, for example Delhi,Delhi,110001.
                        addressText.setText(address.getString("address_name") + "\n" + address.getString("address") + "\n" + address.getString("city") + "," + address.getString("state") + "," + address.getString("pincode"));
                    } else {
                        addressText.setText("No delivery address");
                    }
                } catch (JSONException e) {
                    // A non-array answer is only logged, so the text and hasAddress keep their
                    // previous values.
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
            }
        }, new Response.ErrorListener() {
            // A network failure changes nothing on screen, and hasAddress keeps its current value.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(stringRequest);
    }

    void placeOrder() {
        RequestQueue queue = config.getRequestQueue(this);
        // The request carries only the uid. The total shown on this screen is not sent.
        String url = config.BASE_URL + "placeOrder.php?uid=" + config.getUid(this);
        Log.d("requesting", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any answer that contains "error" in any letter case, such as "ERROR", counts as
                // a failure. Every other answer, an empty one included, counts as success.
                if (response.trim().toLowerCase().contains("error")) {
                    config.showToast(CheckoutActivity.this, "Order could not be placed");
                } else {
                    config.showToast(CheckoutActivity.this, "Order Placed");
                    // RESULT_OK is set before finish so the starting activity receives it.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                config.showToast(CheckoutActivity.this, "Error");
            }
        });
        // A 50-second timeout with zero retries, so Volley never sends a slow order request a
        // second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen as back would, and the call to super still runs
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
