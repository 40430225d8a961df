package bankstandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the bank's server (not part of the app): a JDK HTTPS server on 127.0.0.1 at
 * bank.port of stubs/settings.properties, with the self-signed certificate that
 * stubs/bank/make-cert.sh writes to target/bank/server.p12. A POST to .../&lt;method&gt; with a JSON
 * body (and the session id in the Session-Id header) is answered with
 * {"ok":bool,"message":...,"data":...} by the Area that holds the method.
 * Run alone: java -cp ... bankstandin.BankServer
 */
public final class BankServer {

    static final String SESSION_HEADER = "Session-Id";

    private static BankServer running;

    private final HttpsServer server;
    private final Bank bank;
    private final Map<String, Area.Method> methods = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    private BankServer(Bank bank, int port, SSLContext sslContext) throws IOException {
        this.bank = bank;
        for (Area area : new Area[]{new SessionHandler(bank), new DepositsHandler(bank),
                new CardsHandler(bank), new LoansHandler(bank), new ChequesHandler(bank), new TransfersHandler(bank), new ServicesHandler(bank), new BillsHandler(bank), new ChargeHandler(bank)}) {
            methods.putAll(area.methods);
            open.addAll(area.open);
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    /**
     * Starts the stand-in once per JVM and returns it; later calls return the running one.
     */
    public static synchronized BankServer start() throws Exception {
        if (running == null) {
            Properties settings = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream(
                    System.getProperty("bank.settings", "stubs/settings.properties")), StandardCharsets.UTF_8)) {
                settings.load(reader);
            }
            int port = Integer.parseInt(System.getProperty("bank.port", settings.getProperty("bank.port", "8443")).trim());
            BankServer bankServer = new BankServer(new Bank(System.getProperty("bank.data", "stubs/bank/bank.json")),
                    port, sslContext(System.getProperty("bank.keystore", "target/bank/server.p12")));
            bankServer.server.start();
            System.out.println("[bank] listening on https://127.0.0.1:" + port);
            running = bankServer;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /**
     * The bank's state, for tests that look at balances and sessions.
     */
    public static synchronized Bank bank() {
        return running == null ? null : running.bank;
    }

    /**
     * The last one-time code sent by SMS to this mobile (09...), null when none was sent.
     */
    public static synchronized String lastSms(String mobile) {
        if (running == null) {
            return null;
        }
        synchronized (running.bank) {
            return running.bank.sms.get(mobile);
        }
    }

    /**
     * TLS with the stand-in's key; the engine is Conscrypt's, which works whichever provider the
     * app put first in the same JVM.
     */
    private static SSLContext sslContext(String keystore) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            JsonObject body = readBody(exchange.getRequestBody());
            Area.Method method = methods.get(name);
            if (method == null || !"POST".equals(exchange.getRequestMethod())) {
                throw new Area.Refusal("سرویس در حال حاضر در دسترس نیست");
            }
            Bank.Session session = null;
            if (!open.contains(name)) {
                session = bank.session(exchange.getRequestHeaders().getFirst(SESSION_HEADER));
                if (session == null) {
                    // 401 tells the app its session is over (it opens the login screen again).
                    status = 401;
                    throw new Area.Refusal("نشست شما به پایان رسیده است، لطفا دوباره وارد شوید");
                }
            }
            Object data;
            synchronized (bank) {
                data = method.call(body, session);
            }
            answer.addProperty("ok", true);
            answer.addProperty("message", "");
            answer.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            System.out.println("[bank] " + name + ": ok");
        } catch (Area.Refusal refusal) {
            answer.addProperty("ok", false);
            answer.addProperty("message", refusal.getMessage());
            System.out.println("[bank] " + name + ": refused: " + refusal.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.addProperty("ok", false);
            answer.addProperty("message", "خطا در انجام عملیات");
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
