/*
 * Starts the stand-ins for the app's backend API (Backend) and for Aliyun OSS object storage on
 * loopback; not part of the app. The OSS stand-in keeps objects in memory: PUT /<bucket>/<key>
 * stores one, GET returns it.
 */
package com.ralvevel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.LongSupplier;

public class StubServers {

    public static final String HOST = "127.0.0.1";
    public static final int BACKEND_PORT = 18090, OSS_PORT = 18091;
    private static final String BUCKET_PATH = "/parking/";

    /** The backend's clock (epoch ms); a Robolectric run may set one that follows its fake clock. */
    public static volatile LongSupplier clock = System::currentTimeMillis;

    private static Backend backend;
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend http://" + HOST + ":" + BACKEND_PORT);
        System.out.println("oss http://" + HOST + ":" + OSS_PORT + BUCKET_PATH);
        Thread.currentThread().join();
    }

    /**
     * Starts both servers once per JVM (class loader); later calls do nothing. They are created on
     * a daemon thread, so their dispatcher threads are daemons too and never keep a test JVM alive.
     */
    public static synchronized void start() throws IOException {
        if (backend != null) return;
        final Backend api = new Backend();
        final IOException[] failure = new IOException[1];
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serve(BACKEND_PORT, api);
                    serve(OSS_PORT, new HttpHandler() {
                        @Override
                        public void handle(HttpExchange ex) throws IOException {
                            oss(ex);
                        }
                    });
                } catch (IOException e) {
                    failure[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (failure[0] != null) throw failure[0];
        backend = api;
    }

    /** The last SMS code "sent" to the phone, or null. */
    public static String lastSmsCode(String phone) {
        return backend == null ? null : backend.smsCodes.get(phone);
    }

    private static void serve(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server-" + port);
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
    }

    private static void oss(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = path.startsWith(BUCKET_PATH) ? path.substring(BUCKET_PATH.length()) : "";
        byte[] body = readAll(ex.getRequestBody());
        if (key.isEmpty()) {
            ex.sendResponseHeaders(404, -1);
        } else if ("PUT".equals(ex.getRequestMethod())) {
            objects.put(key, body);
            try {
                ex.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(body)).toUpperCase() + "\"");
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            ex.sendResponseHeaders(200, -1);
        } else if ("GET".equals(ex.getRequestMethod()) && objects.containsKey(key)) {
            byte[] data = objects.get(key);
            ex.getResponseHeaders().set("Content-Type", "image/jpeg"); // the app uploads .jpg only
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        } else {
            ex.sendResponseHeaders(404, -1);
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
