/*
 * Shows the user's cart, fetched from the server, in a RecyclerView driven by CartListAdapter,
 * which is also handed the total TextView. loadCartProducts shows a spinner, clears the adapter,
 * requests the cart, builds a ProductModel per JSON item and inserts it at the front, and swaps
 * between the list and an empty-cart layout. Checkout parses the total text into an int and starts
 * CheckoutActivity for a result; any return from it reloads the cart.
 */
package com.zalvora.opengrocery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvora.opengrocery.DataModels.ProductModel;
import com.zalvora.opengrocery.RecyclerViews.CartListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {

    private RecyclerView RVProducts;
    private RecyclerView.Adapter productAdapter;
    private RecyclerView.LayoutManager productLayoutManager;

    /**
     * Raw list handed to CartListAdapter, which then holds the rows shown.
     */
    ArrayList productList;

    TextView cartTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        getSupportActionBar().setTitle("My Cart");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cartTotal = (TextView)findViewById(R.id.cartPriceTotal);
        RVProducts = (RecyclerView) findViewById(R.id.productListPopularRV);
        RVProducts.setHasFixedSize(true);

        productLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        RVProducts.setLayoutManager(productLayoutManager);


        productList = new ArrayList<>();

        // cartTotal is given to the adapter; the checkout button parses whatever text this view
        // holds at click time.
        productAdapter = new CartListAdapter(CartActivity.this,productList,cartTotal);
        RVProducts.setAdapter(productAdapter);


        loadCartProducts();

        findViewById(R.id.checkOutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent= new Intent(CartActivity.this,CheckoutActivity.class);
                // The text must be digits once "₹" is removed, e.g. "₹250" becomes 250; anything
                // else makes Integer.parseInt throw.
                intent.putExtra("price",Integer.parseInt(cartTotal.getText().toString().replace("₹","")));
                // Request code 100 is set but onActivityResult ignores both it and the result
                // code.
                startActivityForResult(intent,100);
            }
        });

    }

    /**
     * Used when the cart array is empty: hides the list and bottom options and shows the
     * empty-cart layout.
     */
    public void hideExtra(){
        findViewById(R.id.bootomOptionsLL).setVisibility(View.GONE);
        findViewById(R.id.productListPopularRV).setVisibility(View.GONE);
        findViewById(R.id.emptyCartLL).setVisibility(View.VISIBLE);

    }
    public void showExtra(){
        findViewById(R.id.bootomOptionsLL).setVisibility(View.VISIBLE);
        findViewById(R.id.productListPopularRV).setVisibility(View.VISIBLE);
        findViewById(R.id.emptyCartLL).setVisibility(View.GONE);
    }
    public void loadCartProducts(){




        // Final so both Volley callbacks can dismiss it; success and error paths each do, leaving
        // the spinner up only while the request is pending.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("loading cart items");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();





        ((CartListAdapter) productAdapter).clear();


        // The adapter was cleared just above, before the request, so a reload replaces rows rather
        // than adding to them.
        RequestQueue queue = config.getRequestQueue(this);
        String url = config.BASE_URL+"addToCart.php?action=view&uid="+config.getUid(this);
        // Spaces in the URL are replaced with %20 before sending.
        url=url.replaceAll(" ", "%20");
        Log.d("url",url);
        StringRequest MyStringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code is executed if the server responds, whether or not the response contains data.
                //The String 'response' contains the server's response.
                dialog.dismiss();
                // Trimmed so surrounding whitespace in the body does not reach the JSONArray
                // parser.
                String responseData = response.trim();
                Log.e("data"," "+responseData);

                JSONArray productArray = null;
                try{
                    productArray = new JSONArray(responseData);

                    // The visible layout is chosen from the array length before any item is
                    // parsed, so a non-empty array whose items all fail still shows the list view.
                    if (productArray.length() == 0){
                        hideExtra();

                    }else {
                        showExtra();
                    }
                    for (int j=0; j<productArray.length(); j++) {
                        JSONObject product = productArray.getJSONObject(j);
                        // Per-item try: an item missing a field or holding a non-integer is
                        // skipped while the rest still load.
                        try {
                            int id = product.getInt("pid");
                            int vid = product.getInt("vid");
                            int stock = product.getInt("stock");
                            int price = product.getInt("price");
                            int old_price = product.getInt("old_price");
                            String pname = (product.getString("name"));
                            String psize = (product.getString("size"));
                            String pcolor = (product.getString("color"));

                            // The image field is a path joined onto config.BASE_IMAGE_URL.
                            String pic = config.BASE_IMAGE_URL + product.getString("image");
                            String variant = product.getString("size")+" "+ product.getString("color");
                            String quantity = ""+ product.getString("qty");
                            // The remaining constructor arguments get fixed constants here, not
                            // values from the response.
                            String sale_text = "mm";
                            String product_type = "single";
                            String variation = "mm";
                            String color_var = "mm";
                            String size_var = "l";
                            // Each item is inserted at position 0, so server order A, B, C is
                            // shown as C, B, A.
                            ProductModel model = new ProductModel(id, vid, stock, price, old_price,pname, psize, pcolor, pic, variant, quantity, sale_text, product_type, variation, color_var, size_var);

                            ((CartListAdapter) productAdapter).addItem(model, 0);

                        }catch (Exception ed){

                        }



                    }

                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //This code is executed if there is an error.
                dialog.dismiss();
            }
        });
        queue.add(MyStringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after CheckoutActivity returns for any reason, refreshing the cart.
        loadCartProducts();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow closes the cart screen.
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);

    }
}
