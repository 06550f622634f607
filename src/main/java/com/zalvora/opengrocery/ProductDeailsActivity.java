/*
 * Shows one product and lets the user pick a color and size variant, choose a quantity, add it to
 * the cart, toggle it in the wishlist, share it and check delivery by pincode. onCreate fills the
 * header from Intent extras and builds the color and size spinners from JSON-array extras. Each
 * spinner selection calls loadProduct, which fetches the matching variant from the server and
 * stores it as element 0 of productlist. updateData then renders price, discount, stock and
 * wishlist state from that element, and calculateFinalPrice multiplies the chosen units by the
 * price. Button handlers return early while productlist is empty, because they all read element 0.
 */
package com.zalvora.opengrocery;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.zalvora.opengrocery.DataModels.ProductModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDeailsActivity extends AppCompatActivity {

    TextView name,qty_txt,sale_text,pricetext,product_price_old,desc;

    TextView unittextview;
    ImageView product_pic;
    Button minusbtn,plusbtn;
    TextView finalPriceTextView;
    /**
     * Action sent to wishlist.php on the next tap. updateData and the wishlist handler keep it
     * opposite to isInWishlist, so it is "remove" while the product is in the wishlist.
     */
    String wish_action = "add";
    Button addcartbtn;
    /**
     * Product id from the "pid" extra, or 0 if the extra is absent. Used for both variant loads
     * and pincode checks.
     */
    int pid;
    TextView product_type;
    ImageView removebtn,wishlistBtn,shareBtn;
    Spinner spinner,cspinner,sspinner;
    /**
     * Variant passed in by the caller, used only to preselect the matching spinner entries.
     */
    String color,size;
    LinearLayout ll;
    /**
     * Badge view inside the cart menu item. It stays null until onCreateOptionsMenu runs, which is
     * why setupBadge checks for null before drawing.
     */
    TextView textCartItemCount;
    /**
     * Last cart count parsed from the server. It is kept even before the badge view exists, so
     * setupBadge can draw it later.
     */
    int mCartItemCount = 0;
    boolean isInWishlist = false;


    /**
     * Holds the currently loaded variant at index 0. loadProduct clears it at the start of every
     * load, so taps that arrive during a load are ignored by the early-return checks.
     */
    ArrayList<ProductModel> productlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_deails);

        // The action bar title and the name text both come from the "name" extra, before any
        // variant is loaded.
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        name      = (TextView) findViewById(R.id.productName);
        qty_txt      = (TextView) findViewById(R.id.qtyText);
        sale_text      = (TextView) findViewById(R.id.saleText);
        pricetext = (TextView) findViewById(R.id.productPrice);
        product_price_old = (TextView) findViewById(R.id.productPriceOld);
        desc      = (TextView) findViewById(R.id.descText);

        finalPriceTextView   = (TextView) findViewById(R.id.finalPriceText);
        unittextview = (TextView) findViewById(R.id.unittextview);
        addcartbtn   = (Button)   findViewById(R.id.addCartBtn);
        plusbtn      = (Button)   findViewById(R.id.plusBtn);
        minusbtn     = (Button)   findViewById(R.id.minusBtn);
        wishlistBtn  = (ImageView)   findViewById(R.id.wishlistBtn);
        shareBtn     = (ImageView)   findViewById(R.id.shareBtn);



        // The default of 0 is passed on unchanged to products.php and pincode_checker.php if the
        // extra is missing.
        pid  = getIntent().getIntExtra("pid",0);

        size = getIntent().getStringExtra("size");
        color = getIntent().getStringExtra("color");


        product_pic  = (ImageView) findViewById(R.id.productImage);

        ll = (LinearLayout) findViewById(R.id.ll);




        name.setText(getIntent().getStringExtra("name"));
        desc.setText(getIntent().getStringExtra("desc"));
        // The image extra is shown at once; updateData later replaces it with the loaded variant's
        // image.
        Picasso.with(this).load(getIntent().getStringExtra("image")).into(product_pic);



        spinner  = (Spinner) findViewById(R.id.spinner);
        cspinner  = (Spinner) findViewById(R.id.cspinner);
        sspinner  = (Spinner) findViewById(R.id.sspinner);

        List<String> categories = new ArrayList<>();

        List<String> color_var = new ArrayList<>();
        List<String> size_var = new ArrayList<>();
        productlist = new ArrayList<>();

        // Both extras must be JSON array strings. If parsing fails, a toast shows the exception
        // message and each list keeps whatever entries were added before the failure.
        try {
            JSONArray jarray = new JSONArray(getIntent().getStringExtra("colors_var"));
            for (int i = 0; i < jarray.length(); i++)
                color_var.add(jarray.get(i).toString());

            JSONArray jarray2 = new JSONArray(getIntent().getStringExtra("size_var"));
            for (int i = 0; i < jarray2.length(); i++)
                size_var.add(jarray2.get(i).toString());
        }catch (Exception e){
            config.showToast(ProductDeailsActivity.this,e.getMessage().toString());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, color_var);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // Both the color spinner and the size spinner display their lists through the standard
        // single-line spinner layouts.
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, color_var);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cspinner.setAdapter(dataAdapter2);

        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, size_var);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sspinner.setAdapter(dataAdapter3);

        // Opens a dialog holding a WebView that loads getSizeChart.php from config.BASE_URL.
        // Closing the dialog discards the WebView.
        findViewById(R.id.sizechartllink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ProductDeailsActivity.this);
                dialog.setTitle("Size Chart");

                WebView webView = new WebView(ProductDeailsActivity.this);
                webView.loadUrl(config.BASE_URL + "getSizeChart.php");

                // Force links and redirects to open in the WebView instead of in a browser
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                dialog.setView(webView);

                dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


                dialog.show();
            }
        });


        // Preselects the size entry equal to the "size" extra. For example, "M" with ["S","M","L"]
        // selects position 1. If there are duplicates, the last match wins.
        for(int i=0;i<size_var.size();i++){
            if(size.equals(size_var.get(i)))
                sspinner.setSelection(i);
        }

        // Same matching for the color extra against the color list.
        for(int i=0;i<color_var.size();i++){
            if(color.equals(color_var.get(i)))
                cspinner.setSelection(i);
        }



        // Prices stay hidden until a variant has loaded. updateData makes them visible again.
        product_price_old.setVisibility(View.GONE);
        pricetext.setVisibility(View.GONE);


        // No other code in onCreate calls loadProduct, so the variant shown depends on these
        // selection callbacks. Each callback reloads the variant using the current values of both
        // spinners, not just the one that changed.
        cspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                loadProduct(pid,cspinner.getSelectedItem().toString(),sspinner.getSelectedItem().toString());


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        sspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                loadProduct(pid,cspinner.getSelectedItem().toString(),sspinner.getSelectedItem().toString());



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Raises the quantity by one, capped at the loaded variant's stock.
        plusbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productlist.isEmpty()) return;
                // The quantity is kept only as the text of unittextview, which updateData sets to
                // "1" or "0".
                int currentUnits = Integer.parseInt(unittextview.getText().toString());
                int new_units    = currentUnits + 1;
                // For example, with stock 3 and 3 showing, new_units is 4, so the count stays at 3
                // and a toast says "Only 3 units available". When stock is 0 and 0 is showing, no
                // toast is shown.
                if(new_units <=  productlist.get(0).getStock_units() )
                {
                    unittextview.setText(""+new_units);
                    calculateFinalPrice();
                }
                else {
                    if(currentUnits>0) {
                        config.showToast(ProductDeailsActivity.this, "Only " + currentUnits + " units available");
                    }
                }
            }
        });

        minusbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productlist.isEmpty()) return;
                int currentUnits = Integer.parseInt(unittextview.getText().toString());
                // Quantity never drops below 1 through this button. An out-of-stock display of 0
                // stays at 0.
                if(currentUnits > 1)
                {
                    currentUnits--;
                    unittextview.setText(""+currentUnits);
                    calculateFinalPrice();
                }
            }
        });


        addcartbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productlist.isEmpty()) return;
                // Sends the loaded variant's vid, not pid, together with the unit count currently
                // shown.
                int units = Integer.parseInt(unittextview.getText().toString());
                int vid   = productlist.get(0).getVid();
                String url = "addToCart.php?uid="+config.getUid(ProductDeailsActivity.this)+"&vid="+vid+"&qty="+units+"&action=add";
                config.requestUrl(ProductDeailsActivity.this,url,"Adding Product","Added","Error");

                // Refresh the cart badge once the add request has had time to complete
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateCartBadge();
                    }
                }, 1500);


            }
        });

        // First badge fetch. The count is stored in mCartItemCount and drawn once the menu's badge
        // view exists.
        updateCartBadge();




        wishlistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productlist.isEmpty()) return;
                // Flips the local state and the icon immediately, before the server request is
                // sent. The request then carries the new action.
                if(isInWishlist){
                    isInWishlist = false;
                    wish_action = "remove";
                    wishlistBtn.setBackgroundResource(R.drawable.fav_black);
                }
                else {
                    isInWishlist = true;
                    wish_action = "add";
                    wishlistBtn.setBackgroundResource(R.drawable.fav_red);
                }

                // Sends both the pid and the vid of the loaded variant, along with the user id
                // from config.
                config.requestUrl(ProductDeailsActivity.this,"wishlist.php?action="+wish_action+"&pid="+productlist.get(0).getPid()+"&vid="+ productlist.get(0).getVid() + "&uid="+config.getUid(ProductDeailsActivity.this),"processing","Done","Error");
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("name") + " @ShopApp  Download Now!! https://play.google.com/store/apps/details?id=com.example.shopapp&hl=en");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,getIntent().getStringExtra("name") + " @ShopApp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share using"));
            }
        });

        final EditText pcet = (EditText) findViewById(R.id.pincode);
        findViewById(R.id.checkDeliveryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.hideKeyboard(ProductDeailsActivity.this);
                String pincode = pcet.getText().toString();
                // A request is sent only when 6 or more characters are entered. Shorter input does
                // nothing and shows no message.
                if(pincode.length() >= 6){
                    checkPincode(pincode);
                }
                
            }
        });



    }


    /**
     * Shows a spinner dialog, GETs pincode_checker.php for this pid and pincode, and writes the
     * outcome into the deliverystatus view.
     */
    void checkPincode(String pincode){
        final ProgressDialog progressDoalog;
        final TextView textView = (TextView) findViewById(R.id.deliverystatus);
        progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("checking....");
        progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDoalog.show();

        RequestQueue requestQueue = config.getRequestQueue(this);
        String  url = config.BASE_URL+"pincode_checker.php?pid="+pid + "&pincode="+pincode;
        // Only spaces are percent-encoded here. Other characters are sent as typed.
        url = url.replaceAll(" " , "%20");
        Log.d("url",url);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDoalog.dismiss();
                String result = response.trim();
                Log.e("data"," "+result);

                // Any response without the word "district" shows a red not-delivering message.
                // Parsing is still attempted afterwards, and a JSONException from it is only
                // logged.
                if(!result.contains("district")){
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("Sorry. Currently We are not delivering to your place.");
                    textView.setTextColor(Color.RED);
                }
                // Expects an object whose "delivery_codes" array holds entries with a
                // "postal_code" object containing "district" and "cod". For example, district X
                // with cod "Y" shows "Delivers to X. COD Available" in blue. Several entries are
                // appended one after another into the same text.
                try{
                    JSONObject jsonObject  = new JSONObject(result);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("delivery_codes"));
                    String r = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        try {
                            JSONObject postal_code = new JSONObject(object.getString("postal_code"));
                            r+="Delivers to "+ postal_code.getString("district") + ".";
                            if(postal_code.getString("cod").toLowerCase().equals("y")){
                                r+=" COD Available";
                            }else
                            {
                                r+=" COD Not Available";
                            }
                            textView.setText(r);
                            textView.setVisibility(View.VISIBLE);
                            textView.setTextColor(Color.BLUE);
                        }catch (Exception ex){}
                    }
                }
                catch (JSONException e){
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is dismissed and a generic "Error" toast is shown.
                // The status view is left as it was.
                progressDoalog.dismiss();
                config.showToast(ProductDeailsActivity.this,"Error");
            }
        });


        requestQueue.add(stringRequest);
    }

    /**
     * Renders element 0 of productlist. Callers must add a product first, since every read here
     * assumes the list is not empty.
     */
    void updateData()
    {

        qty_txt.setText(productlist.get(0).getQty_txt());
        pricetext.setText("₹"+productlist.get(0).getPrice());

        // Each load resets the quantity: 1 when in stock, 0 when not. Any quantity chosen for the
        // previous variant is discarded.
        if(productlist.get(0).getStock_units() > 0) {
            unittextview.setText("1");
        }
        else{
            unittextview.setText("0");
        }
        if(productlist.get(0).getOldprice() > 0) {
            // Uses integer arithmetic. Price 750 with old price 1000 gives 750*100/1000 = 75, so
            // "25% Off". Price 333 with old price 1000 gives 33, so "67% Off".
            int discount = 100 - ((productlist.get(0).getPrice()*100)/productlist.get(0).getOldprice());
            sale_text.setText(discount+"% Off");
            // Copies the price view's paint flags and adds strike-through, so the old price is
            // drawn crossed out.
            product_price_old.setPaintFlags(pricetext.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            product_price_old.setText("₹" + productlist.get(0).getOldprice());
            sale_text.setVisibility(View.VISIBLE);
            product_price_old.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the sale label's layout space, while the old price is removed with
            // GONE.
            sale_text.setVisibility(View.INVISIBLE);
            product_price_old.setVisibility(View.GONE);

        }
        Log.d("img",""+productlist.get(0).getImage());
        Picasso.with(this).load(productlist.get(0).getImage()).placeholder(R.drawable.placeholder_loading).into(product_pic);
        // Runs after the unit text is set, because calculateFinalPrice reads it.
        calculateFinalPrice();
        pricetext.setVisibility(View.VISIBLE);
        if(productlist.get(0).getOldprice() > 0) {
            product_price_old.setVisibility(View.VISIBLE);
        }



        // The zoom listener is attached again on every load. It reads the image at tap time, so it
        // always opens the current variant.
        product_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productlist.isEmpty()) return;
                Intent intent = new Intent(ProductDeailsActivity.this,ZoomActivity.class);
                intent.putExtra("image",productlist.get(0).getImage());
                startActivity(intent);
            }
        });

        // The model's sale text carries the product's wishlist flag
        if(productlist.get(0).getSale_text().equals("yes")){
            isInWishlist = true;
        }
        else
            isInWishlist = false;


        // Keeps the icon and the next action in step with the flag, matching the toggle logic in
        // the wishlist button handler.
        if(isInWishlist){
            wish_action = "remove";
            wishlistBtn.setBackgroundResource(R.drawable.fav_red);
        }
        else {
            wish_action = "add";
            wishlistBtn.setBackgroundResource(R.drawable.fav_black);
        }



    }


    /**
     * Clears productlist and GETs products.php for the given color and size. It either disables
     * the add button or parses the response into productlist and renders it through updateData.
     */
    public void loadProduct(int pid,String color,String size) {
        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("loading....");
        progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDoalog.show();
        productlist.clear();

        // The parameters shadow the fields of the same names. The callers always pass the field
        // pid and the spinners' current texts.
        String url = config.BASE_URL+"products.php?pid="+pid+"&color="+color+"&size="+size+"&uid="+config.getUid(this);

        url = url.replaceAll(" " , "%20");
        Log.d("url",url);

        RequestQueue queue = config.getRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDoalog.dismiss();
                String data = response.trim();
                Log.e("data"," "+data);

                // Any response containing "error" in any letter case is treated as an unavailable
                // combination. productlist stays empty, so the other buttons remain inactive as
                // well.
                if(data.toLowerCase().contains("error")){
                    addcartbtn.setEnabled(false);
                    addcartbtn.setText("Unavailable");
                    addcartbtn.setBackgroundColor(Color.GRAY);

                    config.showToast(ProductDeailsActivity.this,"Sorry this COLOR and SIZE combination is currently UNAVAILABLE");

                }else {
                    try {
                        // The add button is re-enabled here. This undoes both the unavailable
                        // state and the out-of-stock state set by calculateFinalPrice.
                        addcartbtn.setEnabled(true);
                        addcartbtn.setBackgroundColor(Color.parseColor("#041E3F"));
                        addcartbtn.setText("ADD TO CART");
                        JSONArray jsonArr = new JSONArray(data);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject object = jsonArr.getJSONObject(i);

                            try {
                                ProductModel temp;
                                String product_variation = object.getString("product_variations");

                                JSONArray jarr = new JSONArray(product_variation);

                                // Only the first entry of product_variations is used as the
                                // variant.
                                JSONObject jsonObject = jarr.getJSONObject(0);

                                int pid = object.getInt("id");
                                int vid = jsonObject.getInt("vid");
                                int stock = jsonObject.getInt("stock");
                                int price = jsonObject.getInt("price");
                                int oldprice = jsonObject.getInt("old_price");
                                String name = object.getString("name");
                                String size = jsonObject.getString("size");
                                String color = jsonObject.getString("color");
                                // The image path from the response is appended to
                                // config.BASE_IMAGE_URL.
                                String image = config.BASE_IMAGE_URL + ""+jsonObject.getString("image");
                                // For example, a weight_unit of 500 and a weight_var of "g" give
                                // "500 g".
                                String qty_txt = jsonObject.getInt("weight_unit") + " " + jsonObject.getString("weight_var");
                                String desc = object.getString("description");
                                // The server's wishlist flag is stored in the model's sale text
                                // slot, which updateData reads back.
                                String sale_txt = "" + object.getString("wishlist");
                                String product_type = object.getString("product_type");
                                String product_variations = object.getString("product_variations");
                                String colors  = object.getString("colors");
                                String sizes= object.getString("size");

                                temp = new ProductModel(pid, vid, stock, price, oldprice, name, size, color, image,qty_txt,desc,sale_txt,product_type, product_variations, colors, sizes);
                                // Inserting at index 0 makes the most recently parsed product the
                                // one every handler reads. updateData re-renders after each
                                // product.
                                productlist.add(0, temp);
                                updateData();
                            } catch (Exception jex) {
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("log_tag", "Error parsing data " + e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error productlist stays empty, leaving the buttons inactive until
                // the next successful load.
                progressDoalog.dismiss();
                config.showToast(ProductDeailsActivity.this,"Error");
            }
        });

        queue.add(stringRequest);




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // Kept final so the action view's click listener can forward this item.
        final MenuItem menuItem = menu.findItem(R.id.menu_cart);


        // The cart item uses a custom action view, which does not route clicks through the menu by
        // itself. Clicks are therefore forwarded to onOptionsItemSelected by hand.
        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);

        // Draws any count that updateCartBadge fetched before the menu existed.
        setupBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });


        // Tint all menu icons white
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // Mutating first keeps the white tint from reaching other users of the same
                // drawable.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.whitecolor), PorterDuff.Mode.SRC_ATOP);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_cart) {
            Intent intent = new Intent(this,CartActivity.class);
            startActivity(intent);
            return true;
        }
        // Up navigation closes this screen and then still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupBadge() {
        if (textCartItemCount != null) {
            // A count of 0 hides the badge completely.
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                // The display is capped at 99; for example, a count of 150 shows "99".
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Multiplies the shown units by the variant price, shows the total, and marks the button out
     * of stock when the stock is 0.
     */
    void calculateFinalPrice() {
        // Every quantity change also triggers a new network request for the cart count.
        updateCartBadge();
        long total;
        // For example, 3 units at a price of 250 gives 750, shown as "₹750".
        total = Integer.parseInt(unittextview.getText().toString()) * productlist.get(0).getPrice();
        finalPriceTextView.setText("₹"+total);
        // Nothing in this method re-enables the button. Only a later successful loadProduct does
        // that.
        if(productlist.get(0).getStock_units() == 0)
        {
            addcartbtn.setEnabled(false);
            addcartbtn.setText("Out Of Stock");
            addcartbtn.setBackgroundColor(Color.parseColor("#21427A"));
            addcartbtn.getBackground().setAlpha(50);
        }
        // A total of 0, as with zero stock, hides the final price but keeps its space.
        if(total > 0) {
            finalPriceTextView.setVisibility(View.VISIBLE);
        }
        else
            finalPriceTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the count when the user returns to this screen, for example after visiting
        // CartActivity.
        updateCartBadge();
    }

    /**
     * GETs totalCartItems.php for the current user and redraws the badge from the reply.
     */
    void updateCartBadge(){
        RequestQueue requestQueue = config.getRequestQueue(this);
        String url = config.BASE_URL+ "/totalCartItems.php?uid=" + config.getUid(this);
        Log.d("requesting",url);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String cart_count = response.trim();
                // The reply must be plain integer text after trimming.
                mCartItemCount = Integer.parseInt(cart_count);
                setupBadge();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Uses a 50000 ms timeout with no retries. On an error the listener does nothing, so the
        // badge keeps its last count.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }
}
