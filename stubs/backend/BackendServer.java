package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the app's backend (config payload and node list that com.misadex.Bootstrap loads) and for the
 * ad wrapper's server (com.belmevia.ads.http.SxwlHttp endpoints); neither can be had here. It binds to the
 * loopback address and serves what its data file (see data.json) holds:
 * <ul>
 * <li>GET /config: the "config" object (AdConfig JSON) as Base64 of its UTF-8 text, the same plain encoding as
 *   rocket.service.superv.utils.NativeHelper (Base64 NO_WRAP of UTF-8);</li>
 * <li>GET /nodes: the "nodes" array. A node with "listen": true gets a TCP listener on the loopback address at
 *   its "port" (0 = any free port, then served with the bound port), so it is reachable on this machine;</li>
 * <li>POST /appApi/app/free/biz/high and /biz/config: "sxwl"."high" and "sxwl"."config" as plain JSON;</li>
 * <li>POST /appApi/app/free/test/enc: {code:200, msg:"ok", data: the request body as received}.</li>
 * </ul>
 * Every answer has a Date header (HttpServer sets it to the current time; TimeChecker reads it).
 */
public class BackendServer {
    private final HttpServer server;
    private final List<ServerSocket> listeners = new ArrayList<>();
    private final JsonObject data;

    private BackendServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (JsonElement e : data.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject();
            JsonElement listen = n.remove("listen");
            if (listen == null || !listen.getAsBoolean()) continue;
            ServerSocket s = new ServerSocket(n.get("port").getAsInt(), 50, loopback);
            n.addProperty("port", s.getLocalPort());
            listeners.add(s);
            Thread t = new Thread(() -> accept(s), "node-" + s.getLocalPort());
            t.setDaemon(true);
            t.start();
        }
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        for (ServerSocket s : listeners) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    // A node's server only has to accept connections: callers time a connect or check reachability.
    private static void accept(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                s.accept().close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject sxwl = data.getAsJsonObject("sxwl");
        String body = switch (ex.getRequestMethod() + " " + ex.getRequestURI().getPath()) {
            case "GET /config" -> Base64.getEncoder().encodeToString(data.get("config").toString().getBytes(StandardCharsets.UTF_8));
            case "GET /nodes" -> data.get("nodes").toString();
            case "POST /appApi/app/free/biz/high" -> sxwl.get("high").toString();
            case "POST /appApi/app/free/biz/config" -> sxwl.get("config").toString();
            case "POST /appApi/app/free/test/enc" -> echo(req);
            default -> null;
        };
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] out = (body == null ? "{\"code\":404,\"msg\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String echo(String req) {
        JsonElement got;
        try {
            got = JsonParser.parseString(req);
        } catch (JsonParseException e) {
            got = new JsonPrimitive(req);
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", 200);
        r.addProperty("msg", "ok");
        r.add("data", got);
        return r.toString();
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
