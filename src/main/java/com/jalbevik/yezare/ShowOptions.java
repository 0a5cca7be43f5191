/*
 * Two-step picker that writes the user's choice into MainActivity's static selected_* indexes. The
 * intent extra chooses Region or Category; a tap at that level either finishes for "all" or
 * refills the same list with that region's markets or that category's products, and a tap at the
 * second level finishes. The option field holds the current level and decides how onItemClick
 * reads the tapped position. Every list has "all" at position 0, so position minus one is the
 * index into MainActivity's lists and "all" becomes -1.
 */
package com.jalbevik.yezare;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class ShowOptions extends AppCompatActivity implements OptionAdapter.ItemClickListener {

    private RecyclerView recyclerView;
    OptionAdapter adapter;
    String option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        // Only "Region" and "Category" add entries below; any other string leaves the list with
        // just "all".
        option = getIntent().getStringExtra("Show_Option_title");
        this.setTitle("Select " + option);

        ArrayList<String> options = new ArrayList<>();
        options.add("all");

        if (option.equals("Region")) {
            // When the tables have not been loaded yet, only the "all" row is offered.
            if (MainActivity.regions != null) {
                for (int i = 0; i < MainActivity.regions.size(); i++) {
                    options.add(MainActivity.regions.get(i).getName());
                }
            }
        }
        else if (option.equals("Category")){
            if (MainActivity.categories != null) {
                for (MainActivity.Category category : MainActivity.categories) {
                    options.add(category.getName());
                }
            }
        }

        // set up the RecyclerView
        recyclerView = findViewById(R.id.market_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new OptionAdapter(this, options);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.animate().alpha(1).setDuration(500).start();
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    private void showMsg(final String msg) {
        System.out.println(msg);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A new list is built on every tap; for a final choice it stays empty and the adapter swap
     * below still runs while the activity finishes.
     */
    @Override
    public void onItemClick(View view, int index) {
        ArrayList<String> options = new ArrayList<>();

        if (option.equals("Region")) {
            // For example, position 1 becomes region index 0. Choosing "all" or another region
            // also clears the market, which belonged to the region picked before.
            MainActivity.selected_region = index - 1;
            if (index == 0) {
                MainActivity.selected_market = -1;
                finish();
            }
            else {
                MainActivity.selected_market = -1;
                // Switching the level makes the next tap be read as a market index within the
                // region just stored.
                option = "Market";
                recyclerView.animate().alpha(0).setDuration(500).start();
                this.setTitle("Select " + option);
                options.add("all");
                ArrayList<String> markets = MainActivity.regions.get(MainActivity.selected_region).getMarkets();
                for (int j = 0; j < markets.size(); j++) {
                    options.add(markets.get(j));
                }
            }
        }
        else if (option.equals("Category")){
            // As with regions, position minus one gives the category index, and "all" or another
            // category also clears the product.
            MainActivity.selected_category = index - 1;
            if (index == 0){
                MainActivity.selected_product = -1;
                finish();
            } else {
                MainActivity.selected_product = -1;
                recyclerView.animate().alpha(0).setDuration(500).start();
                option = "Product";
                this.setTitle("Select " + option);
                ArrayList<String> products = MainActivity.categories.get(MainActivity.selected_category).getProducts();
                options.add("all");
                for (int j = 0; j < products.size(); j++) {
                    options.add(products.get(j));
                }
            }
        }
        else if (option.equals("Product")){
            // Example: position 3 stores product index 2; position 0 stores -1, meaning all
            // products of the chosen category.
            MainActivity.selected_product = index - 1;
            finish();
        }
        else if (option.equals("Market")){
            // Same mapping for markets, within the region stored by the previous tap.
            MainActivity.selected_market = index - 1;
            finish();
        }
        // Replaces the adapter with the new list and fades it back in after the fade-out started
        // above.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new OptionAdapter(this, options);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.animate().alpha(1).setDuration(500).start();
    }

}
