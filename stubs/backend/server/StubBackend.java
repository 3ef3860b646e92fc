// Stand-in for the app's backend (the PHP scripts below MyServerInfo.phpBaseUrl) and its image host
// (base_address), which can't be had here: a small HTTP server on loopback with its own tables, seeded
// from stubs/backend/data.json, that serves the placeholder images below stubs/backend/www. The scripts
// answer over TLS only, with the certificate for server.example in stubs/backend/server.p12. The app
// reaches it through the JVM's http(s).proxyHost/Port settings, its own addresses unchanged: https
// requests come through a CONNECT tunnel in front of the TLS side.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend {

    /** The tables: apps (appid, appname, developername, version, applink), ad entries (appid,
     *  network, type, preference) and suggestions (s_appid, s_appname, s_appicon_address,
     *  developer_store_id). */
    public final JSONArray apps;
    public final JSONArray adEntries;
    public final JSONArray suggestions;

    /** The password of stubs/backend/server.p12, which clients also read as their trust store. */
    public static final String KEYSTORE_PASSWORD = "stubstore";

    private final Path www;
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;

    public StubBackend(Path dir) throws IOException, JSONException, GeneralSecurityException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8));
        apps = data.getJSONArray("apps");
        adEntries = data.getJSONArray("adEntries");
        suggestions = data.getJSONArray("suggestions");
        www = dir.resolve("www");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(this::acceptTunnels);
        accepting.setDaemon(true);
        accepting.start();
    }

    /** The port for http.proxyPort. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The port for https.proxyPort. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                new Thread(() -> carry(client)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Answers a client's CONNECT, then carries its bytes to the TLS side and back. */
    private void carry(Socket client) {
        try (Socket tlsSide = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            String headEnd = "\r\n\r\n";
            for (int matched = 0, b; matched < headEnd.length(); ) {
                if ((b = in.read()) < 0) return;
                matched = b == headEnd.charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> pipe(in, tlsSide));
            up.start();
            pipe(tlsSide.getInputStream(), client);
            up.join();
        } catch (IOException | InterruptedException ignored) {
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** The app's row, or null when the app is unknown. */
    public synchronized JSONObject app(String appid) throws JSONException {
        JSONArray rows = rowsWith(apps, "appid", appid);
        return rows.length() == 0 ? null : rows.getJSONObject(0);
    }

    /** Replaces the rows whose key equals each new row's, then adds the new rows. */
    public synchronized void save(JSONArray table, String key, JSONArray newRows) throws JSONException {
        for (int i = 0; i < newRows.length(); i++) {
            String value = newRows.getJSONObject(i).getString(key);
            for (int j = table.length() - 1; j >= 0; j--) {
                if (table.getJSONObject(j).getString(key).equals(value)) table.remove(j);
            }
        }
        for (int i = 0; i < newRows.length(); i++) table.put(newRows.getJSONObject(i));
    }

    private static JSONArray rowsWith(JSONArray table, String key, String value) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < table.length(); i++) {
            if (table.getJSONObject(i).getString(key).equals(value)) rows.put(table.getJSONObject(i));
        }
        return rows;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        byte[] body;
        try {
            String answer;
            // The scripts answer over TLS only; over plain HTTP they are unknown files.
            switch (exchange instanceof HttpsExchange ? path.substring(path.lastIndexOf('/') + 1) : "") {
                case "get_version.php":
                    JSONObject app = app(query.get("appid"));
                    answer = app == null ? "-1" : String.valueOf(app.getInt("version"));
                    break;
                case "save_app.php":
                    save(apps, "appid", new JSONArray().put(new JSONObject(query.get("json"))));
                    answer = "1";
                    break;
                case "save_ads.php":
                    save(adEntries, "appid", new JSONObject(query.get("json")).getJSONArray("adEntries"));
                    answer = "1";
                    break;
                case "get_ads_in_json.php":
                    answer = new JSONObject().put("adEntries", rowsWith(adEntries, "appid", query.get("appid"))).toString();
                    break;
                case "get_suggestions_in_json.php":
                    answer = new JSONObject().put("suggestionEntries",
                            rowsWith(suggestions, "developer_store_id", query.get("developer_store_id"))).toString();
                    break;
                default:
                    answer = null;
            }
            if (answer != null) {
                body = answer.getBytes(StandardCharsets.UTF_8);
            } else {
                Path file = www.resolve(path.substring(1));
                if (Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                } else {
                    status = 404;
                    body = new byte[0];
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
