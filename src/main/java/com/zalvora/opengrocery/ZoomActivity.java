/*
 * Shows one product picture in a single ImageView. The image comes from the image extra, and the
 * up arrow closes the screen.
 */
package com.zalvora.opengrocery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * The product picture (extra image) at full size.
 */
public class ZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);

        getSupportActionBar().setTitle("Zoom");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView zoomImage = (ImageView) findViewById(R.id.zoomImage);
        // Picasso fetches the image away from the main thread and fills zoomImage when it arrives.
        // The placeholder drawable shows until then, and a missing extra gives Picasso a null
        // path.
        Picasso.with(this).load(getIntent().getStringExtra("image")).placeholder(R.drawable.placeholder_loading).into(zoomImage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
