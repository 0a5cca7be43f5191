/*
 * Stand-in for the market server (http://market.example/admin/android.php), which can't be had
 * here. It answers data=Table_Data and data=Market_Data from stubs/market.json, filtering for real,
 * and points this JVM's HTTP proxy at itself so that the app's own URL reaches it.
 */
package market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketServer {

    private static final Path DATA = Paths.get("stubs", "market.json");

    private final HttpServer server;
    /** The query of every request served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private MarketServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/admin/android.php", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static MarketServer start() throws IOException {
        return new MarketServer();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query);
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        int status = 200;
        String answer;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8));
            if ("Table_Data".equals(params.get("data"))) answer = tableData(data);
            else if ("Market_Data".equals(params.get("data"))) answer = marketData(data, params);
            else {
                status = 400;
                answer = "unknown data: " + params.get("data");
            }
        } catch (JSONException e) {
            status = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String tableData(JSONObject data) throws JSONException {
        JSONObject table = new JSONObject();
        table.put("Regions", data.getJSONArray("Regions"));
        table.put("Categories", data.getJSONArray("Categories"));
        return new JSONObject().put("Table_Data", table).toString();
    }

    private static String marketData(JSONObject data, Map<String, String> params) throws JSONException {
        String lang = params.containsKey("lang") ? params.get("lang") : "en";
        JSONArray rows = new JSONArray();
        JSONArray prices = data.getJSONArray("Prices");
        for (int i = 0; i < prices.length(); i++) {
            JSONObject price = prices.getJSONObject(i);
            if (!matches(price, params, "Region") || !matches(price, params, "Market")
                    || !matches(price, params, "Category") || !matches(price, params, "Product")) {
                continue;
            }
            JSONObject region = byId(data.getJSONArray("Regions"), price.getInt("region"));
            JSONObject category = byId(data.getJSONArray("Categories"), price.getInt("category"));
            JSONObject market = byId(region.getJSONArray("markets"), price.getInt("market"));
            JSONObject product = byId(category.getJSONArray("products"), price.getInt("product"));
            rows.put(new JSONObject()
                    .put("Product", product.getString(lang))
                    .put("Date", price.getString("date"))
                    .put("Market", market.getString(lang))
                    .put("Retail", price.getString("retail"))
                    .put("Wholesale", price.getString("wholesale"))
                    .put("Grade", price.getString("grade")));
        }
        return new JSONObject().put("Market_Data", rows).toString();
    }

    /** An entry matches a filter that is not given, or one that names its id. */
    private static boolean matches(JSONObject price, Map<String, String> params, String filter) throws JSONException {
        String wanted = params.get(filter);
        return wanted == null || wanted.equals(String.valueOf(price.getInt(filter.toLowerCase())));
    }

    private static JSONObject byId(JSONArray items, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) return items.getJSONObject(i);
        }
        throw new JSONException("no id " + id);
    }
}
