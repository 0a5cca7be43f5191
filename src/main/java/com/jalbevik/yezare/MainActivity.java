/*
 * Start screen that loads the region and category tables, shows the current selection on two
 * buttons and opens the picker and results screens. The table JSON is read from SharedPreferences
 * when stored there, otherwise downloaded in the background and stored; writeRegionAndCategory
 * parses it into the static regions and categories lists. The static selected_* indexes are shared
 * with ShowOptions, which writes them, and SearchResults, which reads them to build its query,
 * with -1 meaning nothing chosen. refreshRegionProduct runs on create and on every resume, so a
 * choice made in ShowOptions shows on the buttons on return.
 */
package com.jalbevik.yezare;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so the parsed tables outlive this activity instance and are read directly by
     * ShowOptions and SearchResults; they stay null until writeRegionAndCategory gets past reading
     * the Table_Data object.
     */
    public static ArrayList<Region> regions = null;
    public static ArrayList<Category> categories = null;

    /**
     * Assigned in onCreate, and both writeRegionAndCategory and the download task's onPostExecute
     * use it, so onCreate must have run before either.
     */
    private static SharedPreferences sharedPref;

    /**
     * These are positions in regions, in a region's market list, in categories and in a category's
     * product list, not server IDs; a market index only means something together with the region
     * index, and a product index together with the category index.
     */
    public static int selected_region = -1;
    public static int selected_market = -1;
    public static int selected_category = -1;
    public static int selected_product = -1;
    /**
     * JSON key used to pick every name out of the table, e.g. "en" reads the "en" field of each
     * region, market, category and product.
     */
    public static String selected_language = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getPreferences gives a file private to this activity, holding the cached table under
        // TABLE_DATA and the language under LANGUAGE.
        sharedPref = this.getPreferences(MODE_PRIVATE);
        selected_language = sharedPref.getString("LANGUAGE", "en");
        refreshRegionProduct();
    }

    /**
     * With no tables loaded it only loads them, from the cache or the network, and leaves the
     * buttons alone; the labels are set on a later call once regions is non-null, such as the
     * onResume that follows onCreate.
     */
    private void refreshRegionProduct() {
        if (regions == null) {
            String tableData = sharedPref.getString("TABLE_DATA", "none");
            if (tableData.equals("none")) {
                new downloadTableData().execute();
            }
            else writeRegionAndCategory(tableData);
        }
        else {
            // Example: region index 2 named "North" with market index 0 named "Central" gives
            // "North (Central)"; with no region chosen the label stays "Region".
            String regionLabel = "Region";
            if (selected_region>=0) {
                regionLabel = regions.get(selected_region).getName();
                if (selected_market>=0) {
                    String market = regions.get(selected_region).getMarkets().get(selected_market);
                    regionLabel += " (" + market + ")";
                }
            }

            String categoryLabel = "Product";
            if (selected_category>=0) {
                categoryLabel = categories.get(selected_category).getName();
                if (selected_product>=0) {
                    String product = categories.get(selected_category).getProducts().get(selected_product);
                    categoryLabel += " (" + product + ")";
                }
            }

            Button region = findViewById(R.id.select_region);
            region.setText(regionLabel);

            Button product = findViewById(R.id.select_product);
            product.setText(categoryLabel);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshRegionProduct();
    }

    /**
     * Walks Regions and Categories in JSON order, so list positions match the positions
     * ShowOptions offers after its leading "all" row; each entry keeps names and IDs in two
     * parallel lists where index i of one pairs with index i of the other.
     */
    private void writeRegionAndCategory(String tableData) {
        try {
            JSONObject mainJSON = new JSONObject(tableData);
            JSONObject data = mainJSON.getJSONObject("Table_Data");
            // The lists are replaced before parsing. On a JSONException they keep whatever entries
            // were added up to that point and stay non-null, and the stored table is dropped so
            // that the next refresh downloads it again.
            regions = new ArrayList<>();
            categories = new ArrayList<>();

            JSONArray region = data.getJSONArray("Regions");
            for (int i = 0; i < region.length(); i++) {
                JSONObject jsonRegion = region.getJSONObject(i);
                ArrayList<Integer> market_ids = new ArrayList<>();
                ArrayList<String> markets = new ArrayList<>();
                JSONArray market = jsonRegion.getJSONArray("markets");

                for (int j = 0; j < market.length(); j++) {
                    JSONObject jsonMarket = market.getJSONObject(j);
                    int id = jsonMarket.getInt("id");
                    market_ids.add(id);

                    // getString throws JSONException when an entry has no field for the current
                    // language, which ends the parse at that entry.
                    String name = jsonMarket.getString(selected_language);
                    markets.add(name);
                }
                regions.add(
                        new Region(
                                jsonRegion.getInt("id"),
                                jsonRegion.getString(selected_language),
                                markets,
                                market_ids
                        )
                );
            }

            JSONArray category = data.getJSONArray("Categories");
            for (int i = 0; i < category.length(); i++) {
                JSONObject jsonCategory = category.getJSONObject(i);
                ArrayList<Integer> product_ids = new ArrayList<>();
                ArrayList<String> products = new ArrayList<>();
                JSONArray product = jsonCategory.getJSONArray("products");

                for (int j = 0; j < product.length(); j++) {
                    JSONObject jsonProduct = product.getJSONObject(j);
                    int id = jsonProduct.getInt("id");
                    product_ids.add(id);

                    String name = jsonProduct.getString(selected_language);
                    products.add(name);
                }
                categories.add(
                        new Category(
                                jsonCategory.getInt("id"),
                                jsonCategory.getString(selected_language),
                                products,
                                product_ids
                        )
                );
            }
        } catch (JSONException e) {
            // The message is shown before the cached table is removed; commit() writes
            // synchronously.
            if (e.getMessage() != null) showMsg(e.getMessage());
            sharedPref.edit().remove("TABLE_DATA").commit();
        }
    }

    /**
     * A category chosen without a product does not pass this check, even though SearchResults
     * would also filter by category.
     */
    public void search(View view) {
        if (selected_product >= 0 || selected_region >= 0) {
            Intent start_search = new Intent(this, SearchResults.class);
            startActivity(start_search);
        }
        else Toast.makeText(this, "Please select a region or product", Toast.LENGTH_LONG).show();
    }

    public void select_region(View view) {
        Intent select_region = new Intent(this, ShowOptions.class);
        // ShowOptions compares this extra against "Region" and "Category" to decide which list to
        // show.
        select_region.putExtra("Show_Option_title", "Region");
        startActivity(select_region);
    }

    public void select_product(View view) {
        Intent select_product = new Intent(this, ShowOptions.class);
        select_product.putExtra("Show_Option_title", "Category");
        startActivity(select_product);
    }

    /**
     * Callers include the download tasks' doInBackground, which runs on a worker thread, so the
     * toast is posted through runOnUiThread while the console print happens on the calling thread.
     */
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
     * Inner, non-static class, so each instance keeps a reference to the MainActivity that built
     * it. The constructor copies both lists, while the setters store the given list as is.
     */
    public class Region {
        private int ID;
        private String Name;
        private ArrayList<String> markets;
        private ArrayList<Integer> market_ids;

        public Region(int ID, String name, ArrayList<String> markets, ArrayList<Integer> market_ids) {
            this.ID = ID;
            this.Name = name;
            this.markets = new ArrayList<>(markets);
            this.market_ids = new ArrayList<>(market_ids);
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public ArrayList<String> getMarkets() {
            return markets;
        }

        public void setMarkets(ArrayList<String> markets) {
            this.markets = markets;
        }

        public ArrayList<Integer> getMarket_ids() {
            return market_ids;
        }

        public void setMarket_ids(ArrayList<Integer> market_ids) {
            this.market_ids = market_ids;
        }
    }

    /**
     * Same shape as Region: products[i] is the name of the product whose server ID is
     * product_ids[i].
     */
    public class Category {
        private int ID;
        private String Name;
        private ArrayList<String> products;
        private ArrayList<Integer> product_ids;

        public Category(int ID, String name, ArrayList<String> products, ArrayList<Integer> product_ids) {
            this.ID = ID;
            this.Name = name;
            this.products = new ArrayList<>(products);
            this.product_ids = new ArrayList<>(product_ids);
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public ArrayList<String> getProducts() {
            return products;
        }

        public void setProducts(ArrayList<String> products) {
            this.products = products;
        }

        public ArrayList<Integer> getProduct_ids() {
            return product_ids;
        }

        public void setProduct_ids(ArrayList<Integer> product_ids) {
            this.product_ids = product_ids;
        }
    }

    /**
     * Fetches the table on a background thread; onPostExecute then runs on the UI thread to cache
     * and parse it.
     */
    public class downloadTableData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.i("debugLog", "downloading ... table data");
            String result = "";
            String url = "http://market.example/admin/android.php?data=" + "Table_Data";

            try{
                URL data = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) data.openConnection();
                InputStreamReader dataReader = new InputStreamReader(connection.getInputStream());
                // Reads one character at a time until read() returns -1 at end of stream,
                // appending each to the result string.
                int dataInt = dataReader.read();
                while (dataInt!=-1) {
                    char current = (char) dataInt;
                    result += current;
                    dataInt = dataReader.read();
                }
                dataReader.close();
                connection.disconnect();
            }catch (MalformedURLException e) {
                // Errors are shown rather than rethrown, so the partial or empty text read so far
                // is still returned and handed to onPostExecute.
                if(e.getMessage() != null) showMsg(e.getMessage());
            }catch (IOException e) {
                if(e.getMessage() != null) showMsg(e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            SharedPreferences.Editor editor = sharedPref.edit();
            // An empty or cut-short result is stored too, and writeRegionAndCategory drops it again
            // when it fails to parse. commit() writes synchronously on the UI thread.
            editor.putString("TABLE_DATA", result);
            editor.commit();
            writeRegionAndCategory(result);
        }
    }
}
