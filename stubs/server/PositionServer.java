/*
 * Stand-in for the tracking server that the app reports its position to, which can't be had here.
 * It accepts the app's form-encoded POSTs, keeps and prints each fix with its fields, answers 400
 * to a POST without a date or coordinates, and lists the fixes that it received on a GET, one a
 * line. Run: java stubs/server/PositionServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PositionServer {

    private static final List<String> REQUIRED = List.of("dhRegistro", "latitude", "longitude");

    private final HttpServer server;
    private final List<Map<String, String>> fixes = new CopyOnWriteArrayList<>();

    public PositionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PositionServer server = new PositionServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Position server listening at " + server.url());
    }

    /** The URL to set as the app's server. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/mk/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The fixes received so far, oldest first. */
    public List<Map<String, String>> fixes() {
        return fixes;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        StringBuilder answer = new StringBuilder();
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> fix = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (fix.keySet().containsAll(REQUIRED)) {
                fixes.add(fix);
                System.out.println("Fix received: " + fix);
                answer.append("OK\n");
            } else {
                status = 400;
                answer.append("A fix needs ").append(REQUIRED).append('\n');
            }
        } else {
            for (Map<String, String> fix : fixes) {
                answer.append(fix).append('\n');
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
