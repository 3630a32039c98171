/*
 * STAND-IN (stubs/): the outside usage-telemetry event hub and the viewing-point ranking server, which can't be had.
 * One small local HTTP server on the JDK's com.sun.net.httpserver, for this machine only:
 *   POST /events                            keeps each event that SendLogToEventHub sends (a JSON object);
 *   GET  /viewingpoint?service_ids=a,b,...  answers ViewingPointApiRestClient with the asked services ranked by the
 *                                           live-play events received for each: {"items":[{"service_id":a,"rank":1,"point":n},...]}.
 * Start: `java -cp <classes> jp.quavirel.px02.stationtv.stubs.ViewingLogServer [port]` (port 8790 by default, which the
 * app's settings EventHubURL / ViewingPointHostURL default to), or ViewingLogServer.start(0) from a test.
 */
package jp.quavirel.px02.stationtv.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ViewingLogServer {

    public static final int DEFAULT_PORT = 8790;

    private static final Pattern EVENT = Pattern.compile("\"event\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern SERVICE_ID = Pattern.compile("\"service_id\"\\s*:\\s*(\\d+)");

    private final HttpServer mServer;
    private final List<String> mEvents = new ArrayList<String>();
    /** live-play events received per service id */
    private final Map<Integer, Integer> mPlays = new HashMap<Integer, Integer>();

    private ViewingLogServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/events", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                onEvent(exchange);
            }
        });
        mServer.createContext("/viewingpoint", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                onViewingPoint(exchange);
            }
        });
    }

    public static ViewingLogServer start(int port) throws IOException {
        ViewingLogServer server = new ViewingLogServer(port);
        server.mServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** the bodies of the events received so far, oldest first */
    public synchronized List<String> receivedEvents() {
        return new ArrayList<String>(mEvents);
    }

    private void onEvent(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{}");
            return;
        }
        String body = read(exchange.getRequestBody());
        Matcher event = EVENT.matcher(body);
        if (!event.find()) {
            reply(exchange, 400, "{}");
            return;
        }
        synchronized (this) {
            mEvents.add(body);
            Matcher service = SERVICE_ID.matcher(body);
            if ("live_play".equals(event.group(1)) && service.find()) {
                Integer id = Integer.valueOf(service.group(1));
                Integer n = mPlays.get(id);
                mPlays.put(id, (n == null) ? 1 : n + 1);
            }
        }
        reply(exchange, 200, "{}");
    }

    private void onViewingPoint(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        List<Integer> ids = new ArrayList<Integer>();
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith("service_ids=")) {
                    for (String id : kv.substring("service_ids=".length()).split(",")) {
                        try {
                            ids.add(Integer.valueOf(id.trim()));
                        } catch (NumberFormatException e) {
                            // not a service id: left out
                        }
                    }
                }
            }
        }
        if (ids.isEmpty()) {
            reply(exchange, 400, "{}");
            return;
        }
        StringBuilder json = new StringBuilder("{\"items\":[");
        synchronized (this) {
            for (int i = 0; i < ids.size(); i++) {
                int point = points(ids.get(i));
                // rank 1 = most plays among the asked services; ties share a rank; unplayed services have no rank
                int rank = 0;
                if (point > 0) {
                    rank = 1;
                    for (Integer other : ids) {
                        if (points(other) > point) {
                            rank++;
                        }
                    }
                }
                json.append(i == 0 ? "" : ",").append("{\"service_id\":").append(ids.get(i))
                        .append(",\"rank\":").append(rank).append(",\"point\":").append(point).append('}');
            }
        }
        reply(exchange, 200, json.append("]}").toString());
    }

    private int points(Integer serviceId) {
        Integer n = mPlays.get(serviceId);
        return (n == null) ? 0 : n;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ViewingLogServer server = start(port);
        System.out.println("ViewingLogServer (event hub + viewing-point ranking stand-in) on http://127.0.0.1:" + server.getPort());
    }
}
