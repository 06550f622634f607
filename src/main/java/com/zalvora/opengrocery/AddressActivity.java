/*
 * Shows the signed-in user's saved addresses, lets them pick one as the default by tapping it, and
 * lets them add a new one through a dialog form. loadAddress fetches a JSON array and appends to
 * two parallel lists, addressLabels for display and addressIds for server ids, so row i in the
 * list always pairs with id i. Selecting or adding an address sends a request through
 * config.requestUrl, then clears both lists and calls loadAddress again after a fixed delay rather
 * than when that request completes.
 */
package com.zalvora.opengrocery;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends AppCompatActivity {

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        getSupportActionBar().setTitle("MY ADDRESSES");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // loadAddress only queues a Volley request, and Volley delivers the response on the main
        // thread after onCreate returns, by which time the lists and adapter created below exist.
        loadAddress();


        findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddressForm();
            }
        });
        listView = (ListView)findViewById(R.id.mobile_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // The tapped position indexes addressIds, which runs parallel to addressLabels, so
                // it yields the server id of the row the user sees.
                config.requestUrl(AddressActivity.this,"updateAddress.php?id="+addressIds.get(position)+"&uid="+config.getUid(AddressActivity.this),"no","no","Error");
                config.showToast(AddressActivity.this,"Default Address Selected");
                // Appending "" turns a missing extra into the string "null", so toLowerCase never
                // meets null; only "yes" in any case closes the screen, otherwise the list is
                // rebuilt.
                String back = getIntent().getStringExtra("back")+"";
                if (back.toLowerCase().equals("yes")){
                    finish();
                }else {
                    // Both lists are emptied and the adapter notified before reloading, because
                    // loadAddress only appends and would otherwise list every address twice.
                    addressLabels.clear();
                    addressIds.clear();
                    adapter.notifyDataSetChanged();
                    // The reload waits 500 ms instead of chaining on the update request.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            loadAddress();
                        }
                    },500);

                }

            }

        });
        addressLabels = new ArrayList<>();
        addressIds = new ArrayList<>();
        // The adapter wraps addressLabels itself, so adding to or clearing that list followed by
        // notifyDataSetChanged is how the rows on screen change.
        adapter = new ArrayAdapter<String>(this, R.layout.address_list_item, addressLabels);
        listView.setAdapter(adapter);
        /**After creating the ListView and Array, we set the adapter to the ListView so
         * that the string elements are displayed in the layout
         */

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the activity like back.
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    ArrayAdapter adapter;

    /**
     * Reassigned on every showAddressForm call, so the add button's listener always reads the
     * inputs of the dialog currently shown.
     */
    EditText name,fulladdress,pincode,city,state;
    AlertDialog dialog;

    void showAddressForm(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inputs are looked up in dialogView, not the activity layout, since they exist only
        // inside this dialog.
        dialog = builder1.create();
        View dialogView = inflater.inflate(R.layout.address_input,  null);
        dialog.setView(dialogView);
        dialog.show();
        name = (EditText)dialogView.findViewById(R.id.addressName);
        fulladdress = (EditText)dialogView.findViewById(R.id.fullAddress);
        pincode = (EditText)dialogView.findViewById(R.id.addressPincode);
        city = (EditText)dialogView.findViewById(R.id.cityName);
        state = (EditText)dialogView.findViewById(R.id.addressStateName);


        ((Button)dialogView.findViewById(R.id.addBtnInDialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation checks only state length above 2 and address length above 5; state
                // "NY" (2 chars) is rejected, while name, pincode and city may be empty.
                if (state.getText().toString().length()>2 && fulladdress.getText().toString().length()>5){
                    // Each value goes through Uri.encode so spaces, '&' or '=' in user text stay
                    // inside their own query parameter.
                    config.requestUrl(AddressActivity.this,"addAddress.php?uid="+config.getUid(AddressActivity.this)+"&address_name="+Uri.encode(name.getText().toString())+
                            "&address="+Uri.encode(fulladdress.getText().toString())+
                            "&pincode="+Uri.encode(pincode.getText().toString())+
                            "&city="+Uri.encode(city.getText().toString())+
                            "&state="+Uri.encode(state.getText().toString()),"Submitting","Address Added","Error");
                    dialog.dismiss();
                    // The reload runs 1000 ms after the dialog closes, on a timer rather than on
                    // completion of the add request.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // reload from scratch so existing entries are not listed twice
                            addressLabels.clear();
                            addressIds.clear();
                            adapter.notifyDataSetChanged();
                            loadAddress();
                        }
                    },1000);
                }else {
                    config.showToast(AddressActivity.this,"Provide full address");
                }
            }
        });
    }

    ArrayList<String> addressLabels;
    ArrayList<Integer> addressIds;
    public void loadAddress(){

        RequestQueue queue = config.getRequestQueue(this);

        // Requests every address of the current uid (show=any), not just the default one.
        String url = config.BASE_URL+"/getAddress.php?show=any&uid="+config.getUid(AddressActivity.this);

        Log.d("requesting",url);
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The body is parsed only if it contains "address"; any other reply leaves
                        // the list unchanged.
                        if (response.contains("address")){
                            try {

                                JSONArray jsonarray = new JSONArray(response);
                                for(int i=0; i<jsonarray.length(); i++){
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                                    String isDef = "";
                                    // An is_default of "yes" in any case appends "(DEFAULT)"
                                    // directly after the address name.
                                    if (jsonobject.getString("is_default").toLowerCase().equals("yes")){
                                        isDef = "(DEFAULT)";

                                    }
                                    // The label is three lines, e.g. name "Home", default, address
                                    // "12 Main St", city "Pune", state "MH", pincode "411001"
                                    // gives "Home(DEFAULT)\n12 Main St\nPune,MH,411001".
                                    addressLabels.add(jsonobject.getString("address_name")+isDef+"\n"+jsonobject.getString("address")+"\n"+jsonobject.getString("city")+","+jsonobject.getString("state")+","+jsonobject.getString("pincode"));
                                    addressIds.add(jsonobject.getInt("id"));
                                }


                            }
                            catch (Exception e){

                            }
                            // Notified once after the loop, so rows appended before a parse
                            // exception still appear.
                            adapter.notifyDataSetChanged();
                        }



                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // One 50000 ms timeout with zero retries, so a slow request is attempted just once.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }


}
