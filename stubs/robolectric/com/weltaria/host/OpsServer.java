package com.weltaria.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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

import org.json.simple.JSONObject;

/**
 * Stand-in for the maker's ops server (online parameters), which is not part of this project. It
 * runs on this machine and is made the HTTP proxy of this JVM (http.proxyHost/http.proxyPort), so
 * the app's requests to the ops server's addresses reach it and no other machine. GET
 * /OpsServ/query.do?pkg=... answers, AES-encrypted as the app expects, {"code":"0","opsContents":
 * {...}} with the parameters kept for that package, or {"code":"1"} for a package it does not
 * know.
 */
public class OpsServer {
    static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    static final String AES_IV = "0000000000000000";

    private static OpsServer instance;

    private final HttpServer server;
    private final Map<String, Map<String, String>> apps = new ConcurrentHashMap<>();
    private final List<Map<String, String>> queries = Collections.synchronizedList(new ArrayList<>());

    private OpsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/OpsServ/query.do", this::query);
        server.start();
    }

    /**
     * The server of this JVM, started on first use and set as its HTTP proxy.
     */
    public static synchronized OpsServer get() throws IOException {
        if (instance == null) {
            instance = new OpsServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
        }
        return instance;
    }

    /**
     * The parameters that the server keeps for an app; changes show in the next query.
     */
    public Map<String, String> params(String pkg) {
        return apps.computeIfAbsent(pkg, k -> new ConcurrentHashMap<>());
    }

    public void forget(String pkg) {
        apps.remove(pkg);
    }

    /**
     * The query parameters of each request received, oldest first.
     */
    public List<Map<String, String>> queries() {
        return new ArrayList<>(queries);
    }

    @SuppressWarnings("unchecked")
    private void query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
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
        byte[] body = encrypt(reply.toJSONString()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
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
