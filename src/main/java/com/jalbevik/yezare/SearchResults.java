/*
 * Shows market price rows for the selection held in MainActivity's static fields. On a fresh start
 * it sets the title, downloads Market_Data with a query built from those indexes, turns each JSON
 * row into a map with the keys DataAdapter reads, and displays them. After recreation the saved
 * list is displayed without downloading. The results field is written in onPostExecute and read by
 * display and onSaveInstanceState.
 */
package com.jalbevik.yezare;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults extends AppCompatActivity {

    /**
     * Each map is one row keyed by product_region, date, market, retail, wholesale and grade;
     * ArrayList and HashMap are Serializable, which lets the list go into the saved Bundle.
     */
    private ArrayList<HashMap<String, String>> results;
    private RecyclerView recyclerView;
    DataAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);

        // Must run before the null check so that a recreated activity with saved rows skips the
        // download.
        restore(savedInstanceState);

        if (results == null){
            // The title is the region name when a region is chosen, otherwise the product name
            // when a product is chosen.
            if (MainActivity.selected_region >= 0) this.setTitle(MainActivity.regions.get(MainActivity.selected_region).getName());
            else if (MainActivity.selected_product >= 0) this.setTitle(MainActivity.categories.get(MainActivity.selected_category).getProducts().get(MainActivity.selected_product));
            new DownloadTask().execute();
        }
        else display();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("results", results);
    }

    private void restore(Bundle bundle) {
        if (bundle != null) {
            // Unchecked cast; the bundle holds what onSaveInstanceState stored under the same key.
            results = (ArrayList<HashMap<String, String>>) bundle.getSerializable("results");
        }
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
     * Builds a fresh adapter over the current results each time, fades the list in over 1000 ms
     * and hides the progress view.
     */
    private void display() {
        // set up the RecyclerView
        recyclerView = findViewById(R.id.market_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new DataAdapter(getApplicationContext(), results);
        recyclerView.setAdapter(adapter);
        recyclerView.animate().alpha(1).setDuration(1000).start();
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    public class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            String url = "http://market.example/admin/android.php?data=" + "Market_Data";

            try{
                String filter = "";
                // Example: region index 0 with ID 4, category ID 2 and product ID 12 appends
                // "&Region=4&Category=2&Product=12" to the base query.
                if (MainActivity.selected_region>=0) {
                    int rid = MainActivity.regions.get(MainActivity.selected_region).getID();
                    filter += "&Region=" + rid;
                }
                // This also reads the region index; ShowOptions sets a market only after a region
                // is picked and clears it whenever a region is picked, so a market index comes
                // with a region index.
                if (MainActivity.selected_market>=0) {
                    int mid = MainActivity.regions.get(MainActivity.selected_region).getMarket_ids().get(MainActivity.selected_market);
                    filter += "&Market=" + mid;
                }
                if (MainActivity.selected_category>=0) {
                    int cid = MainActivity.categories.get(MainActivity.selected_category).getID();
                    filter += "&Category=" + cid;
                }
                if (MainActivity.selected_product>=0) {
                    int pid = MainActivity.categories.get(MainActivity.selected_category).getProduct_ids().get(MainActivity.selected_product);
                    filter += "&Product=" + pid;
                }
                // English adds no parameter; any other language is passed as lang.
                if (!MainActivity.selected_language.equals("en")) {
                    filter += "&lang=" + MainActivity.selected_language;
                }

                url += filter;
                System.out.println(url);
                URL data = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) data.openConnection();
                InputStreamReader dataReader = new InputStreamReader(connection.getInputStream());
                int dataInt = dataReader.read();
                while (dataInt!=-1) {
                    char current = (char) dataInt;
                    result += current;
                    dataInt = dataReader.read();
                }
                dataReader.close();
                connection.disconnect();
            }catch (MalformedURLException e) {
                if(e.getMessage() != null) showMsg(e.getMessage());
            }catch (IOException e) {
                if(e.getMessage() != null) showMsg(e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Results start as a single error row, which is what display shows when the body is
            // not valid JSON or has no Market_Data array.
            HashMap<String, String> error = new HashMap<>();
            error.put("product_region", "Error fetching Data");
            results = new ArrayList<>();
            results.add(error);

            try {
                JSONObject mainJSON = new JSONObject(result);
                JSONArray data = mainJSON.getJSONArray("Market_Data");
                // The list is replaced only once the array is found; if a row lacks one of the
                // keys, getString throws and the rows parsed before it are kept.
                results = new ArrayList<>();

                for (int i=0; i<data.length(); i++) {
                    HashMap<String, String> market_data = new HashMap<>();
                    JSONObject jsonMarketData = (JSONObject) data.get(i);

                    market_data.put("product_region", jsonMarketData.getString("Product"));
                    market_data.put("date", jsonMarketData.getString("Date"));
                    market_data.put("market", jsonMarketData.getString("Market"));
                    market_data.put("retail", jsonMarketData.getString("Retail"));
                    market_data.put("wholesale", jsonMarketData.getString("Wholesale"));
                    market_data.put("grade", jsonMarketData.getString("Grade"));
                    results.add(market_data);
                }

                // An empty array gives one "No Data" row whose other keys are null, so DataAdapter
                // collapses its price fields.
                if (data.length()==0) {
                    HashMap<String, String> no_data = new HashMap<>();
                    no_data.put("product_region", "No Data");
                    results.add(no_data);
                }
            } catch (JSONException e) {
                if(e.getMessage() != null) showMsg(e.getMessage());
            }
            // Reached on every path, so the list always appears, with real rows, partial rows or
            // the error row.
            display();
        }
    }
}
