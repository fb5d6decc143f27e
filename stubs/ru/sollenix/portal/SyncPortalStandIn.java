// Stand-in for the sync portal (the sign-in and sync service that SyncUtils talks to; not reachable
// here): a small HTTP server on this machine's loopback address. It opens users, issues device ids
// and answers for the trainings sent; an unknown user token gets USER_NOT_FOUND, another exchange
// version API_VERSION_ERROR. Users live in memory only. Run alone: java ... SyncPortalStandIn [port]
// (default 8765, the port of the app's default sync_portal_url).
package ru.sollenix.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SyncPortalStandIn {

    static final int API_VERSION = 1;

    /** Trainings received so far by user token. */
    private final Map<String, Integer> users = new ConcurrentHashMap<>();
    private final HttpServer server;

    private SyncPortalStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/portal/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer;
                try {
                    String method = exchange.getRequestURI().getPath().substring("/portal/".length());
                    answer = answer(method, new JSONObject(read(exchange.getRequestBody())));
                } catch (Exception e) {
                    answer = error("BAD_REQUEST");
                }
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** Starts the portal on the loopback address; port 0 takes a free port. */
    public static SyncPortalStandIn start(int port) throws IOException {
        return new SyncPortalStandIn(port);
    }

    /** The address to put in the app's sync_portal_url setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/portal/";
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject answer(String method, JSONObject request) throws Exception {
        if (request.optInt("api_version") != API_VERSION) {
            return error("API_VERSION_ERROR");
        }
        String deviceId = request.optString("device_id", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
        }
        JSONObject ok = new JSONObject().put("status", "OK").put("device_id", deviceId);
        switch (method) {
            case "auth":
                String token = UUID.randomUUID().toString();
                users.put(token, 0);
                return ok.put("user_token", token);
            case "sync":
                String user = request.optString("user_token", "");
                if (!users.containsKey(user)) {
                    return error("USER_NOT_FOUND");
                }
                JSONArray trainings = request.optJSONArray("trainings");
                int received = trainings == null ? 0 : trainings.length();
                users.put(user, users.get(user) + received);
                return ok.put("trainings_received", received);
            case "device":
                return ok;
            default:
                return error("BAD_REQUEST");
        }
    }

    private static JSONObject error(String code) {
        try {
            return new JSONObject().put("status", "ERROR").put("code", code);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        SyncPortalStandIn portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Sync portal stand-in at " + portal.getUrl());
    }
}
