// Stand-in for the app's payment backend at MainActivity's baseUrl, which can't be had here: an HTTP server
// on 127.0.0.1 for the two endpoints MainActivity posts to, with placeholder gateway settings.
package com.rg.focus11.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PaymentBackend {

    public record Post(String path, Map<String, String> params) {
    }

    private final HttpServer server;
    private final List<Post> posts = Collections.synchronizedList(new ArrayList<>());
    // transaction id -> the status last reported for it ("OPEN" until then)
    private final Map<String, String> transactions = Collections.synchronizedMap(new LinkedHashMap<>());

    public PaymentBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<Post> posts() {
        return List.copyOf(posts);
    }

    public Map<String, String> transactions() {
        return Map.copyOf(transactions);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The path as it arrives: baseUrl ends with '/' and MainActivity's paths start with one
        String path = exchange.getRequestURI().toString();
        Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        posts.add(new Post(path, params));
        Map<String, Object> answer = switch (path) {
            case "//api/auth/get_subpaisa_checksum" -> checksum(params);
            case "//api/auth/sabpaisa_notify_api" -> notifyPayment(params);
            default -> Map.of("status", "0", "Message", "No such endpoint");
        };
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Map<String, Object> checksum(Map<String, String> params) {
        for (String name : List.of("user_id", "amount", "order_id")) {
            if (params.getOrDefault(name, "").isEmpty()) {
                return Map.of("status", "0", "result", Map.of());
            }
        }
        String transactionId;
        synchronized (transactions) {
            transactionId = "TXN" + (transactions.size() + 1);
            transactions.put(transactionId, "OPEN");
        }
        return Map.of("status", "1", "result", Map.of(
                "amount", params.get("amount"),
                "ClientCode", "STANDIN",
                "AesApiIv", "standin-aes-iv",
                "AesApiKey", "standin-aes-key",
                "TransUserName", "standin-user",
                "TransUserPassword", "standin-password",
                "transaction_id", transactionId));
    }

    private Map<String, Object> notifyPayment(Map<String, String> params) {
        String transactionId = params.get("transaction_id");
        String status = params.getOrDefault("status", "");
        if (!transactions.containsKey(transactionId)) {
            return Map.of("status", "0", "Message", "Unknown transaction");
        }
        transactions.put(transactionId, status);
        return Map.of("status", "1", "Message", "Payment " + status + " recorded for transaction " + transactionId);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
