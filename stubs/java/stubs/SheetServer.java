package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the spreadsheet server that MoreAppsFragment reads
 * (https://spreadsheets.google.com/tq?key=...), which can't be reached here. It runs on loopback
 * and answers a query the way that server does, a visualization response wrapped in
 * setResponse(...), with one row per line of stubs/sheet.tsv, and serves the apps' images from
 * stubs/images. start() also points the app's https requests for that host at it, so the app's
 * URL stays as written and nothing leaves the machine; https requests for any other host fail.
 */
public final class SheetServer {

    public static final String SHEET_HOST = "spreadsheets.google.com";
    private static final String PORT_PROPERTY = "stubs.sheet.port";
    private static final Path STUBS = Paths.get("stubs");
    private static HttpServer server;

    private SheetServer() {
    }

    /** Starts the server once per class loader and returns the base URL of its images. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // Every request to /tq gets the same table, whatever key or query it carries, unlike
            // the real server, which answers per sheet and query.
            server.createContext("/tq", SheetServer::answerQuery);
            server.createContext("/images/", SheetServer::answerImage);
            server.start();
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        redirectSheetHost();
        return imageBase();
    }

    private static String imageBase() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + System.getProperty(PORT_PROPERTY) + "/images/";
    }

    /** URL takes one factory per JVM: the first call installs it, later ones find it there. */
    private static void redirectSheetHost() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!SHEET_HOST.equals(url.getHost())) {
                        throw new IOException("no network here: " + url);
                    }
                    return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(),
                            Integer.getInteger(PORT_PROPERTY), url.getFile()).openConnection();
                }
            });
        } catch (Error alreadyInstalled) {
            // installed by an earlier start in this JVM; it reads the port at each request
        }
    }

    private static void answerQuery(HttpExchange exchange) throws IOException {
        try {
            JSONArray rows = new JSONArray();
            for (String line : Files.readAllLines(STUBS.resolve("sheet.tsv"), StandardCharsets.UTF_8)) {
                if (line.startsWith("#") || line.isEmpty()) {
                    continue;
                }
                String[] cells = line.split("\t");
                cells[5] = imageBase() + cells[5];
                JSONArray c = new JSONArray();
                for (String cell : cells) {
                    // Every cell goes out as a string value, whereas the real server gives numbers
                    // and booleans their own JSON types.
                    c.put(new JSONObject().put("v", cell));
                }
                rows.put(new JSONObject().put("c", c));
            }
            // The table holds rows only, without the cols list and reqId that the real server's
            // response carries.
            JSONObject response = new JSONObject().put("version", "0.6").put("status", "ok")
                    .put("table", new JSONObject().put("rows", rows));
            send(exchange, 200, ("/*O_o*/\ngoogle.visualization.Query.setResponse(" + response + ");")
                    .getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answerImage(HttpExchange exchange) throws IOException {
        Path image = STUBS.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(image)) {
            send(exchange, 200, Files.readAllBytes(image));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
