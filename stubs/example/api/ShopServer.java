// Stand-in for the shop server at api.example:8060, which can't be had here. It answers
// GET /restful/order/getShopLocation?id=N with the shops that shops.json lists under "N".
package example.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class ShopServer {
    /** Serves the shops of the data file on port 8060 of this machine until stopped. */
    public static HttpServer start(String dataFile) throws Exception {
        final JsonObject shops = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8060), 0);
        server.createContext("/restful/order/getShopLocation", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
            JsonObject answer = new JsonObject();
            answer.add("data", shops.has(id) ? shops.get(id) : new JsonArray());
            System.out.println("shop server: " + exchange.getRequestURI() + " -> " + answer);
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
