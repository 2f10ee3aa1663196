package com.weltaria.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.simple.JSONObject;

/**
 * Stand-in for the maker's servers that the app reaches over HTTP and HTTPS, which are not part of
 * this project: the ops server (online parameters), the update server and the ad SDK's image
 * server. It runs on this machine and is made the HTTP and HTTPS proxy of this JVM
 * (http.proxyHost, https.proxyHost), so the app's requests to those servers' addresses reach it
 * and no other machine. An HTTPS request's tunnel (CONNECT) ends at its TLS server, whose
 * certificate, made here by the JDK's keytool for the ops server's names, this JVM trusts as a
 * device trusts the real server's.
 * <ul>
 * <li>GET https://.../OpsServ/query.do?pkg=... answers, AES-encrypted as the app expects,
 * {"code":"0","opsContents":{...}} with the parameters kept for that package, or {"code":"1"}
 * for a package it does not know.</li>
 * <li>GET /UpdateServ/check.do?pkg=... answers {"code":"0","versionCode":N,"versionName":"..."}
 * with the latest version kept for that package, or {"code":"1"} for a package it does not know.</li>
 * <li>GET /adimg/icon_N.png and /adimg/big_N.png answer an ad's icon (100x100) or big picture
 * (600x300) as a PNG of one colour.</li>
 * </ul>
 */
public class StandInServer {
    static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    static final String AES_IV = "0000000000000000";

    private static StandInServer instance;

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnels;
    private final Map<String, Map<String, String>> apps = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> versions = new ConcurrentHashMap<>();
    private final List<Map<String, String>> queries = Collections.synchronizedList(new ArrayList<>());

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/UpdateServ/check.do", this::update);
        server.createContext("/adimg/", this::adImage);
        server.start();
        SSLContext tls = tlsContext();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.createContext("/OpsServ/query.do", this::query);
        tlsServer.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        tunnels = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptTunnels);
    }

    /**
     * The server of this JVM, started on first use and set as its HTTP and HTTPS proxy.
     */
    public static synchronized StandInServer get() throws IOException {
        if (instance == null) {
            instance = new StandInServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(instance.tunnels.getLocalPort()));
        }
        return instance;
    }

    /**
     * A key and self-signed certificate for the ops server's names, made by keytool; also the
     * only certificate that the context trusts.
     */
    private static SSLContext tlsContext() throws IOException {
        char[] password = "standin".toCharArray();
        File store = File.createTempFile("standin", ".p12");
        store.delete();
        store.deleteOnExit();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "ops", "-keyalg", "EC", "-validity", "2",
                    "-dname", "CN=ops.vendor.example",
                    "-ext", "SAN=dns:ops.vendor.example,dns:foreign.ops.vendor.example",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(password))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return tls;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "StandInServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnels.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Answers a CONNECT, whatever its host, and then joins the client to the TLS server.
     */
    private void tunnel(Socket client) {
        try (Socket from = client; Socket to = new Socket("127.0.0.1", tlsServer.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            String end = "\r\n\r\n";
            for (int matched = 0, b; matched < end.length(); ) {
                if ((b = in.read()) < 0) {
                    return;
                }
                matched = (b == end.charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pipe(to, from));
            pipe(from, to);
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    /**
     * The parameters that the server keeps for an app; changes show in the next query.
     */
    public Map<String, String> params(String pkg) {
        return apps.computeIfAbsent(pkg, k -> new ConcurrentHashMap<>());
    }

    /**
     * The latest version of an app that the update server offers, from the next check on.
     */
    @SuppressWarnings("unchecked")
    public void latestVersion(String pkg, int versionCode, String versionName) {
        JSONObject version = new JSONObject();
        version.put("code", "0");
        version.put("versionCode", versionCode);
        version.put("versionName", versionName);
        versions.put(pkg, version);
    }

    public void forget(String pkg) {
        apps.remove(pkg);
        versions.remove(pkg);
    }

    /**
     * The query parameters of each request received, oldest first.
     */
    public List<Map<String, String>> queries() {
        return new ArrayList<>(queries);
    }

    private static Map<String, String> queryOf(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void update(HttpExchange exchange) throws IOException {
        JSONObject version = versions.get(queryOf(exchange).get("pkg"));
        send(exchange, (version != null ? version.toJSONString() : "{\"code\":\"1\"}").getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private void query(HttpExchange exchange) throws IOException {
        Map<String, String> query = queryOf(exchange);
        queries.add(query);
        JSONObject reply = new JSONObject();
        Map<String, String> params = apps.get(query.get("pkg"));
        if (params != null) {
            reply.put("code", "0");
            JSONObject contents = new JSONObject();
            contents.putAll(params);
            reply.put("opsContents", contents);
        } else {
            reply.put("code", "1");
        }
        send(exchange, encrypt(reply.toJSONString()).getBytes(StandardCharsets.UTF_8));
    }

    private void adImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/adimg/".length());
        boolean big = name.startsWith("big_");
        BufferedImage image = new BufferedImage(big ? 600 : 100, big ? 300 : 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Math.abs(name.hashCode()) & 0xFFFFFF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    static String encrypt(String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(AES_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
