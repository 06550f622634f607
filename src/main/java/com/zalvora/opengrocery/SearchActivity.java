/*
 * Lists the products of one category and turns each backend product object into a ProductModel.
 * onCreate reads the category from the intent, sets up a vertical list over productList and calls
 * loadProducts. loadProducts clears the list and appends one model per array element. productFrom
 * is static, so WishlistActivity builds its rows from the same JSON shape in the same way.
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
import com.zalvora.opengrocery.DataModels.ProductModel;
import com.zalvora.opengrocery.RecyclerViews.ProductAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The products of one category (extras cat_id and cat_name).
 */
public class SearchActivity extends AppCompatActivity {

    private RecyclerView RVProducts;
    private ProductAdapter productAdapter;

    ArrayList<ProductModel> productList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // A missing cat_name extra gives a null title.
        getSupportActionBar().setTitle(getIntent().getStringExtra("cat_name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RVProducts = (RecyclerView) findViewById(R.id.productRV);
        RVProducts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        productList = new ArrayList<>();
        productAdapter = new ProductAdapter(SearchActivity.this, productList);
        RVProducts.setAdapter(productAdapter);

        // A missing cat_id extra falls back to 0, which is sent as cat_id=0.
        loadProducts(getIntent().getIntExtra("cat_id", 0));
    }

    /**
     * A product object of the backend as a ProductModel of its first variant, built as
     * ProductDeailsActivity.loadProduct builds it.
     */
    static ProductModel productFrom(JSONObject object) throws JSONException {
        // product_variations is a string that holds a JSON array. It is parsed here and also kept
        // raw as variation. An empty array throws JSONException, so a product must have at least
        // one variant.
        JSONObject variant = new JSONArray(object.getString("product_variations")).getJSONObject(0);
        // pid, name, description and the wishlist flag come from the product. vid, stock, both
        // prices, size, color and image come from the first variant. qty_txt joins weight_unit and
        // weight_var, so 500 and "g" give "500 g". size_var takes the product's size list, while
        // size is the variant's own size.
        return new ProductModel(object.getInt("id"), variant.getInt("vid"), variant.getInt("stock"),
                variant.getInt("price"), variant.getInt("old_price"), object.getString("name"),
                variant.getString("size"), variant.getString("color"), config.BASE_IMAGE_URL + variant.getString("image"),
                variant.getInt("weight_unit") + " " + variant.getString("weight_var"), object.getString("description"),
                object.getString("wishlist"), object.getString("product_type"), object.getString("product_variations"),
                object.getString("colors"), object.getString("size"));
    }

    public void loadProducts(int cat_id) {
        // Clearing first keeps a repeat call from listing products twice.
        productAdapter.clear();

        RequestQueue queue = config.getRequestQueue(this);
        String url = config.BASE_URL + "products.php?cat_id=" + cat_id;
        Log.d("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray productArray = new JSONArray(response.trim());
                    for (int i = 0; i < productArray.length(); i++) {
                        // The position productList.size() appends items in the backend's order.
                        productAdapter.addItem(productFrom(productArray.getJSONObject(i)), productList.size());
                    }
                } catch (JSONException e) {
                    // One malformed product ends the loop, and the products before it stay listed.
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a network failure shows this toast. A parse error is only logged.
                config.showToast(SearchActivity.this, "Could not load products");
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
