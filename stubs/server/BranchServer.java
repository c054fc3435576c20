package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for Branch's API server (the deep link service that the Branch SDK opens its sessions
 * with): a small HTTPS server on the loopback interface, as the SDK takes only an https API URL.
 * Its certificate (for 127.0.0.1) is made by the JDK's keytool at start; {@link #sslContext()}
 * trusts it, for the client that should reach this server.
 *
 * Answers:
 *   POST v1/install, v1/open   a new session, from what the app sends: its ids, and as data the
 *                              app's link as Branch answers a link that is not a Branch link
 *                              (+non_branch_link, from external_intent_uri); it knows no Branch link
 *   anything else              404
 *
 * Start: {@code new BranchServer().start(port)} (0 = any free port).
 */
public class BranchServer
{
    private static final String PASSWORD = "standin";

    /**
     * Ids here come from one counter starting after 1000, shared by sessions, identities and
     * fingerprints: a first install that sends no ids gets identity 1001, session 1002 and
     * fingerprint 1003.
     */
    private final AtomicLong ids = new AtomicLong(1000);
    private HttpsServer server;
    private SSLContext sslContext;

    /**
     * Binds 127.0.0.1:[port] (0 takes a free port) and starts serving.
     */
    public BranchServer start(int port) throws IOException, GeneralSecurityException, InterruptedException
    {
        sslContext = makeSslContext();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop()
    {
        if (server != null)
        {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The server's TLS context, which trusts its own certificate.
     */
    public SSLContext sslContext()
    {
        return sslContext;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            if ("POST".equals(exchange.getRequestMethod()) && (path.equals("v1/install") || path.equals("v1/open")))
            {
                JsonObject sent = new JsonParser().parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                send(exchange, 200, session(sent, path.equals("v1/install")).toString());
            }
            else
            {
                send(exchange, 404, "{}");
            }
        }
        finally
        {
            exchange.close();
        }
    }

    private JsonObject session(JsonObject sent, boolean firstSession)
    {
        String identity = sent.has("identity_id") ? sent.get("identity_id").getAsString() : String.valueOf(ids.incrementAndGet());
        JsonObject data = new JsonObject();
        data.addProperty("+clicked_branch_link", false);
        data.addProperty("+is_first_session", firstSession);
        JsonElement link = sent.get("external_intent_uri");
        if (link != null)
        {
            data.addProperty("+non_branch_link", link.getAsString());
        }
        JsonObject session = new JsonObject();
        session.addProperty("session_id", String.valueOf(ids.incrementAndGet()));
        session.addProperty("identity_id", identity);
        session.addProperty("device_fingerprint_id", sent.has("device_fingerprint_id") ? sent.get("device_fingerprint_id").getAsString() : String.valueOf(ids.incrementAndGet()));
        session.addProperty("link", "https://127.0.0.1:" + server.getAddress().getPort() + "/a/" + sent.get("branch_key").getAsString() + "?%24identity_id=" + identity);
        session.addProperty("data", data.toString());
        return session;
    }

    /** A key pair and certificate for 127.0.0.1, made by keytool in a temporary key store. */
    private static SSLContext makeSslContext() throws IOException, GeneralSecurityException, InterruptedException
    {
        File store = File.createTempFile("branch-standin", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0)
        {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store))
        {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        return in.readAllBytes();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
