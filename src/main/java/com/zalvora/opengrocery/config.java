/*
 * Holds the backend address and the helpers every screen shares: one Volley queue, the user id, a
 * GET that does not wait for its answer and can show a dialog and toasts, toasts, and hiding the
 * keyboard. BASE_URL and BASE_IMAGE_URL are mutable statics, so they can be pointed elsewhere
 * before any request. Every URL in the app is built by plain concatenation onto them.
 */
package com.zalvora.opengrocery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * App-wide settings and helpers. BASE_URL is the backend's address: this machine's stand-in
 * (stubs/Backend.java) by default.
 */
public class config {

    public static String BASE_URL = "http://localhost:8080/api/";
    /**
     * Computed once, when the class loads, from BASE_URL. Changing BASE_URL later does not change
     * this value, so both must be set together, as AppTest does.
     */
    public static String BASE_IMAGE_URL = BASE_URL + "images/";

    /**
     * Created on the first getRequestQueue call and kept for the life of the process.
     */
    private static RequestQueue requestQueue;

    /** The app's one Volley queue: its dispatcher threads start once and serve every request. */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context keeps the static queue from holding on to the activity that
            // asked for it first.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The signed-in user's id. Sign-in is not part of this app: the id is the "uid" entry of the
     * app's preferences, "1" when unset.
     */
    public static String getUid(Context context) {
        // Read on every call, so a changed uid entry takes effect with the next request.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("uid", "1");
    }

    /**
     * Sends a GET of BASE_URL + path without waiting for it. Each message shows a progress dialog
     * or a toast, unless it is "no".
     */
    public static void requestUrl(final Context context, String path, String progressMsg, final String successMsg, final String errorMsg) {
        // The dialog is built even when progressMsg is "no". It is then never shown, and the
        // dismiss calls below leave it as it is.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(progressMsg);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (!progressMsg.equals("no")) {
            dialog.show();
        }

        RequestQueue queue = getRequestQueue(context);
        String url = BASE_URL + path;
        // Only spaces are encoded, as %20, so "5 Park Road" becomes "5%20Park%20Road".
        url = url.replaceAll(" ", "%20");
        Log.d("requesting", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The answer body is not read. Any successful response dismisses the dialog and
                // shows successMsg.
                dialog.dismiss();
                if (!successMsg.equals("no")) {
                    showToast(context, successMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                if (!errorMsg.equals("no")) {
                    showToast(context, errorMsg);
                }
            }
        });
        // A 50-second timeout and no retry, so a slow request is sent only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard call is skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
