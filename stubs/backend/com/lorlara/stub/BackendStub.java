package com.lorlara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the app's backend (the hosts api.daily-devotions.example, backend.daily-devotions.example,
 * api.bookstore.example, api.backend.example, api.audio-service.example, api.ebookapp.example), which
 * can't be had here. One small HTTPS server on port 443 answers every endpoint the app calls, from the
 * JSON files in stubs/backend/data and the request's parameters. What the app sends (prayer requests,
 * purchases, donations, ...) is kept as JSON lines under the state folder, so later answers reflect it.
 *
 * The tests start it in a process of its own when it isn't running; README tells how to start it alone.
 */
public final class BackendStub {

    private BackendStub() {
    }

    /** Starts the stand-in in this JVM and keeps it running. */
    public static void main(String[] args) throws Exception {
        deleteState();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("tls.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address()), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", BackendStub::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("backend stand-in listening on https://" + address() + ":443");
    }

    static String address() {
        return System.getProperty("backend.address", "127.0.0.1");
    }

    private static boolean answering() {
        try (Socket probe = new Socket(address(), 443)) {
            return true;
        } catch (IOException notRunning) {
            return false;
        }
    }

    /**
     * Starts the stand-in in a process of its own (the tests' sandbox can't host a TLS server) unless
     * one already answers on this machine's backend address; it ends with this JVM.
     */
    public static synchronized void ensureRunning() throws Exception {
        if (answering()) {
            return;
        }
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        for (String key : new String[]{"tls.keystore", "backend.data", "backend.state", "backend.address"}) {
            if (System.getProperty(key) != null) {
                command.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        command.add(BackendStub.class.getName());
        Process process = new ProcessBuilder(command).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + 30000;
        while (!answering()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("backend stand-in did not start");
            }
            Thread.sleep(100);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            String raw = exchange.getRequestURI().getRawQuery();
            // The request line arrives as ISO-8859-1 characters; unescaped ones are the client's UTF-8 bytes.
            Map<String, String> q = query(raw == null ? null : new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            if (path.startsWith("/files/")) {
                send(exchange, 200, file(path.substring("/files/".length())));
                return;
            }
            if (path.startsWith("/api-news/content")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(exchange, 200, Routes.newsPage(q).getBytes(StandardCharsets.UTF_8));
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            JSONObject answer = Routes.answer(path, q, body(exchange));
            if (answer == null) {
                send(exchange, 404, "{\"status\":0,\"response\":\"unknown endpoint\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, ("{\"status\":0,\"response\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Query parameters in order; a key without a value (?purchase&add) maps to "". */
    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** A data file of stubs/backend/data, read at each request. */
    static JSONObject data(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8));
    }

    static File dataDir() {
        return new File(System.getProperty("backend.data", "stubs/backend/data"));
    }

    /** Bytes of a file the data names: shipped under data/files. */
    static byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(new File(dataDir(), "files"), name).toPath());
    }

    static File stateDir() {
        return new File(System.getProperty("backend.state", "target/backend-state"));
    }

    private static void deleteState() {
        File[] kept = stateDir().listFiles();
        if (kept != null) {
            for (File f : kept) {
                f.delete();
            }
        }
    }

    /** Keeps one record the app sent, as a JSON line of state/kind.jsonl. */
    static synchronized void keep(String kind, JSONObject record) throws IOException {
        stateDir().mkdirs();
        Files.write(new File(stateDir(), kind + ".jsonl").toPath(),
                (record.toString() + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** The records of one kind kept so far. */
    public static synchronized List<JSONObject> kept(String kind) throws IOException, JSONException {
        List<JSONObject> records = new ArrayList<>();
        File f = new File(stateDir(), kind + ".jsonl");
        if (f.exists()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) {
                    records.add(new JSONObject(line));
                }
            }
        }
        return records;
    }

    static JSONObject status(int status, String response) throws JSONException {
        return new JSONObject().put("status", status).put("response", response);
    }

    static JSONObject record(Map<String, String> q, String... keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) {
            r.put(k, q.getOrDefault(k, ""));
        }
        return r;
    }
}
