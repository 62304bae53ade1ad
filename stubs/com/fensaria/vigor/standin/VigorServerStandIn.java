/*
 * Stand-in for the SDK's server (the real one can't be had here): a plain HTTP server on
 * loopback with its state in memory. The app's string resources vigor_domain_NORMAL and
 * vigor_domain_VERIFY point at it (port 18600, stage as the first path segment). It answers the
 * SDK's calls: init, product user info, a unit's maintenance state, the payment calls and the
 * pages the web view opens. Every JSON answer holds ResultCode: "1" on success, an error code
 * otherwise, "1009003" with the unit and its end time while that unit is under maintenance. A body
 * whose Vigor-Signature doesn't match the product's app key is refused.
 *
 * What an operator sets (app keys, minimum versions, version parameters, maintenance, purchase
 * options, stopped orders) is set by the calls below, which only tests and runs make.
 * Start it on its own with: main [port].
 */
package com.fensaria.vigor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VigorServerStandIn {

    public static final int DEFAULT_PORT = 18600;

    public static final String ORDER_RUNNING = "1004001";
    public static final String ORDER_STOPPED = "1004010";

    private final HttpServer mServer;

    // Operator data
    private final Map<String, String> mAppKeys = new HashMap<>();
    private final Map<String, String> mMinimumVersions = new HashMap<>();
    private final Map<String, String> mVersionParameters = new HashMap<>();
    private final Map<String, String> mMaintenance = new HashMap<>();
    private final Map<String, String> mPurchaseOptions = new HashMap<>();

    // State
    private final Map<String, String> mDeviceIds = new HashMap<>();
    private final Map<String, JSONObject> mProductUsers = new HashMap<>();
    private final Map<String, JSONObject> mOrders = new HashMap<>();
    private final Map<String, String> mWebPaymentLogins = new HashMap<>();
    private final List<String> mRequests = new ArrayList<>();
    private int mNextId = 0;

    private VigorServerStandIn(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mVersionParameters.put("SDK_WEBVIEW_ENABLE", "1");
        mVersionParameters.put("SDK_THIRD_PARTY_PAYMENT_ENABLE", "1");
    }

    public static VigorServerStandIn start(int port) throws IOException {
        VigorServerStandIn server = new VigorServerStandIn(port);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        VigorServerStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.setAppKey("METERLIA", "YOUR_VIGOR_KEY_1");
        System.out.println("SDK server stand-in on http://127.0.0.1:" + server.mServer.getAddress().getPort());
    }

    // ---- operator calls -------------------------------------------------------------------

    public synchronized void setAppKey(String productId, String appKey) {
        mAppKeys.put(productId, appKey);
    }

    public synchronized void setMinimumVersion(String productId, String version) {
        mMinimumVersions.put(productId, version);
    }

    public synchronized void setVersionParameter(String name, String value) {
        mVersionParameters.put(name, value);
    }

    /** endTime null ends the unit's maintenance. */
    public synchronized void setMaintenance(String unit, String endTime) {
        if (endTime == null) {
            mMaintenance.remove(unit);
        } else {
            mMaintenance.put(unit, endTime);
        }
    }

    public synchronized void setPurchaseOption(String purchaseOptionId, String googlePlayProduct) {
        mPurchaseOptions.put(purchaseOptionId, googlePlayProduct);
    }

    public synchronized void stopOrder(String orderId) throws JSONException {
        mOrders.get(orderId).put("STATE", ORDER_STOPPED);
    }

    // ---- what the server holds ------------------------------------------------------------

    /** ProductUserID and ProductServerID registered for a device ID, or null. */
    public synchronized JSONObject getProductUser(String deviceId) {
        return mProductUsers.get(deviceId);
    }

    /** An order: PURCHASE_OPTION_ID, PURCHASE_ITEM_CODE, STATE, and the receipt once sent. */
    public synchronized JSONObject getOrder(String orderId) {
        return mOrders.get(orderId);
    }

    public synchronized String getWebPaymentLogin(String requestId) {
        return mWebPaymentLogins.get(requestId);
    }

    /** Each request as "<stage> <path>", in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(mRequests);
    }

    /** A new SDK order for a purchase option, as QuicklyPurchase makes it. */
    public synchronized JSONObject newOrder(String purchaseOptionId) throws JSONException {
        mNextId += 1;
        JSONObject order = new JSONObject()
                .put("ORDER_ID", String.format("VO%08d", mNextId))
                .put("PURCHASE_ITEM_CODE", mPurchaseOptions.get(purchaseOptionId))
                .put("PURCHASE_OPTION_ID", purchaseOptionId)
                .put("STATE", ORDER_RUNNING);
        mOrders.put(order.getString("ORDER_ID"), order);
        return order;
    }

    // ---- HTTP -----------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/", 3);
        String stage = parts.length > 1 ? parts[1] : "";
        String call = parts.length > 2 ? parts[2] : "";
        synchronized (this) {
            mRequests.add(stage + " " + call);
        }
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                page(exchange, call);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            if (!signed(exchange, body)) {
                reply(exchange, 401, error("1001001", "signature mismatch"));
                return;
            }
            String text = new String(body, StandardCharsets.UTF_8);
            JSONObject request = text.startsWith("{") ? new JSONObject(text) : form(text);
            reply(exchange, 200, answer(call, request, exchange.getRemoteAddress().getAddress().getHostAddress()));
        } catch (Exception e) {
            reply(exchange, 500, error("0", e.toString()));
        }
    }

    private synchronized JSONObject answer(String call, JSONObject request, String clientIp) throws JSONException {
        switch (call) {
            case "SDK/Initialize":
                return initialize(request, clientIp);
            case "SDK/ProductUserInfo":
                if (!mDeviceIds.containsValue(request.optString("DEVICE_ID"))) {
                    return error("1002001", "unknown device");
                }
                if (request.optString("PRODUCT_USER_ID").isEmpty() || request.optString("PRODUCT_SERVER_ID").isEmpty()) {
                    return error("10", "ProductUserID and ProductServerID are required");
                }
                mProductUsers.put(request.getString("DEVICE_ID"), new JSONObject()
                        .put("ProductUserID", request.getString("PRODUCT_USER_ID"))
                        .put("ProductServerID", request.getString("PRODUCT_SERVER_ID")));
                return success(new JSONObject());
            case "SDK/UnitMaintain":
                return maintenance(request.optString("UNIT"), success(new JSONObject().put("UNIT", request.optString("UNIT"))));
            case "Payment/QuicklyPurchase":
                if (!mPurchaseOptions.containsKey(request.optString("PURCHASE_OPTION_ID"))) {
                    return maintenance("SDK_IN_APP_PURCHASE", error("1004002", "unknown purchase option"));
                }
                JSONObject order = newOrder(request.getString("PURCHASE_OPTION_ID"));
                return maintenance("SDK_IN_APP_PURCHASE", success(new JSONObject()
                        .put("ORDER_ID", order.getString("ORDER_ID"))
                        .put("PURCHASE_ITEM_CODE", order.getString("PURCHASE_ITEM_CODE"))
                        .put("PURCHASE_OPTION_ID", order.getString("PURCHASE_OPTION_ID"))));
            case "Payment/SendPurchaseInfo": {
                JSONObject known = mOrders.get(request.optString("ORDER_ID"));
                if (known == null) {
                    return maintenance("SDK_IN_APP_PURCHASE", error("1004003", "unknown order"));
                }
                if (!ORDER_RUNNING.equals(known.getString("STATE"))) {
                    return maintenance("SDK_IN_APP_PURCHASE", error("1004004", "the order does not take a receipt"));
                }
                known.put("STATE", "1")
                        .put("TRANSACTION_INFO", request.optString("TRANSACTION_INFO"))
                        .put("PAYMENT_PROGRAM_ID", request.optString("PAYMENT_PROGRAM_ID"));
                return maintenance("SDK_IN_APP_PURCHASE", success(new JSONObject()));
            }
            case "Payment/GetOrderState": {
                JSONObject known = mOrders.get(request.optString("ORDER_ID"));
                if (known == null) {
                    return maintenance("SDK_IN_APP_PURCHASE", error("1004003", "unknown order"));
                }
                return maintenance("SDK_IN_APP_PURCHASE", success(new JSONObject()
                        .put("ORDER_ID", known.getString("ORDER_ID"))
                        .put("RESULT_CODE", known.getString("STATE"))));
            }
            case "Payment/WebPaymentLogin":
                if (request.optString("REQUEST_ID").isEmpty() || request.optString("DEVICE_INFO").isEmpty()) {
                    return error("10", "REQUEST_ID and DEVICE_INFO are required");
                }
                mWebPaymentLogins.put(request.getString("REQUEST_ID"), request.getString("DEVICE_INFO"));
                return maintenance("WEB_BANK", success(new JSONObject()));
            default:
                return error("404", "unknown call " + call);
        }
    }

    private JSONObject initialize(JSONObject request, String clientIp) throws JSONException {
        String device = request.optString("DEVICE");
        if (!mDeviceIds.containsKey(device)) {
            mNextId += 1;
            mDeviceIds.put(device, String.format("VD%08d", mNextId));
        }
        String minimum = mMinimumVersions.get(request.optString("PRODUCT_ID"));
        boolean enforce = minimum != null && compareVersions(request.optString("VERSION"), minimum) < 0;
        JSONArray maintain = new JSONArray();
        for (Map.Entry<String, String> unit : mMaintenance.entrySet()) {
            maintain.put(new JSONObject().put("UNIT", unit.getKey()).put("END_TIME", unit.getValue()));
        }
        return success(new JSONObject()
                .put("Status", enforce ? "ENFORCE" : "NORMAL")
                .put("DEVICE_ID", mDeviceIds.get(device))
                .put("IP", clientIp)
                .put("VERSION_PARAMETER", new JSONObject(mVersionParameters))
                .put("MAINTAIN", maintain));
    }

    /** "1.2.0_aos" against "1.10": the numbers before "_", part by part. */
    static int compareVersions(String version, String minimum) {
        String[] a = version.split("_")[0].split("\\.");
        String[] b = minimum.split("_")[0].split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    /** The answer, unless the unit is under maintenance. */
    private JSONObject maintenance(String unit, JSONObject answer) throws JSONException {
        String endTime = mMaintenance.get(unit);
        if (endTime == null) {
            return answer;
        }
        return error("1009003", unit + " is under maintenance")
                .put("Result", new JSONObject().put("UNIT", unit).put("END_TIME", endTime));
    }

    private static JSONObject success(JSONObject result) throws JSONException {
        return new JSONObject().put("ResultCode", "1").put("Result", result);
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("ResultCode", code).put("Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized boolean signed(HttpExchange exchange, byte[] body) throws Exception {
        String key = mAppKeys.get(exchange.getRequestHeaders().getFirst("Vigor-Product"));
        String signature = exchange.getRequestHeaders().getFirst("Vigor-Signature");
        if (key == null || signature == null) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return MessageDigest.isEqual(Base64.getEncoder().encodeToString(mac.doFinal(body)).getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject form(String text) throws Exception {
        JSONObject fields = new JSONObject();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** The plain pages that openPayment, openWebPayment and openBugReport load. */
    private void page(HttpExchange exchange, String call) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String html;
        if (call.startsWith("Payment/Open/")) {
            String option = call.substring("Payment/Open/".length()).replaceAll("[^A-Za-z0-9_.-]", "");
            html = "<h1>" + option + "</h1><button onclick=\"VigorPayment.purchase('" + option + "')\">Google Play</button>";
        } else if (call.equals("Payment/Web") || call.equals("BugReport")) {
            html = "<h1>" + call + "</h1><p>" + (query == null ? "" : query.replace("<", "&lt;")) + "</p>";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = ("<!DOCTYPE html><html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void reply(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }
}
