/*
 * Loads one backend page into a WebView. The url extra is appended to BASE_URL with no encoding,
 * and the up arrow closes the screen.
 */
package com.zalvora.opengrocery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A page of the backend (extra url, relative to BASE_URL) with title and subtitle in the action bar.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("subtitle"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.webView);
        // Without a WebViewClient, links would be handed to an outside browser. With one, they
        // load in this view.
        webView.setWebViewClient(new WebViewClient());
        // The extra is joined as it is: "terms.php" loads BASE_URL + "terms.php", and a missing
        // extra appends the text "null".
        webView.loadUrl(config.BASE_URL + getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
