/*
 * Stand-in for the publisher's web service and the subscriber sign-in service, which can't be had
 * here: one small HTTP server on 127.0.0.1:80, and the same handler over https on 127.0.0.1:443, started
 * once per JVM by the start and the tests. The https certificate is the self-signed one for
 * auth.publisher.example in the keystore that surefire's argLine names as the JVM's trust store.
 * - A path with no file extension is a web-service XML call (magazine, issue): it needs the token
 *   md5(AppID + AdditionForMD5) of the app's AppConfig.json, and answers stubs/content/<path>.xml.
 * - Any other GET answers the file stubs/content/<path> (images, PDFs), or 404.
 * - POST /tablet_auth reads the sign-in JSON and answers {"validated":1} only for a login and
 *   password that a test's own call registered, and {"validated":0} otherwise.
 * stubs/hosts points the hosts the app names at this machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class PublisherServer {
    public static final File CONTENT = new File("stubs/content");
    public static final String APP_CONFIG = "src/main/assets/AppConfig.json";

    private static final Map<String, String> sSubscribers = new HashMap<String, String>();
    private static HttpServer sServer;

    /** Starts the server unless it already runs in this JVM. */
    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        HttpServer http;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        } catch (BindException e) {
            System.out.println("PublisherServer: port 80 or 443 is taken, already running: " + e.getMessage());
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", PublisherServer::handle);
            server.start();
        }
        sServer = http;
    }

    /** The key and certificate from the keystore that the JVM also trusts (surefire's argLine). */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** For tests only: the sign-in service then validates this login and password. */
    public static synchronized void registerSubscriber(String login, String password) {
        sSubscribers.put(login, password);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/tablet_auth")) {
                JSONObject login = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                boolean validated;
                synchronized (PublisherServer.class) {
                    String password = sSubscribers.get(login.optString("username"));
                    validated = password != null && password.equals(login.optString("password"));
                }
                send(exchange, 200, ("{\"validated\":" + (validated ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(CONTENT, path);
            if (!file.getName().contains(".")) {
                String query = exchange.getRequestURI().getQuery();
                if (query == null || !query.equals("token=" + token())) {
                    send(exchange, 403, "wrong token".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                file = new File(CONTENT, path + ".xml");
            }
            if (!file.getCanonicalPath().startsWith(CONTENT.getCanonicalPath() + File.separator) || !file.isFile()) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String token() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(APP_CONFIG).toPath()), StandardCharsets.UTF_8));
        byte[] digest = MessageDigest.getInstance("MD5").digest(
                (config.getString("AppID") + config.getString("AdditionForMD5")).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
