package com.zalvora.opengrocery;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void homeShowsCategoriesAndOpensOne() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.categoryRV);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Fruits", ((TextView) grid.getChildAt(0).findViewById(R.id.catName)).getText().toString());

        grid.getChildAt(1).findViewById(R.id.ll).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        assertEquals("Clothes", search.getSupportActionBar().getTitle());
    }
}
