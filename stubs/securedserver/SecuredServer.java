/*
 * Stand-in for the secured server that the handlers of this library talk to, which can't be had
 * here. It runs on the JDK's HTTP server, bound to 127.0.0.1 on a free port.
 */
package securedserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Its protected path answers 401 with a WWW-Authenticate challenge whose realm is its login URL,
 * unless the request brings an Authorization header or a session value that the login URL gave
 * out, as a cookie or in a header. Such a request gets 200, with the Authorization and Cookie
 * headers it brought in the body.
 */
public class SecuredServer {

    public static final String SESSION_NAME = "SESSION";

    private final HttpServer server;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger logins = new AtomicInteger();
    private final AtomicInteger protectedRequests = new AtomicInteger();
    private volatile String authenticate;

    public SecuredServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", this::login);
        server.createContext("/protected", this::serveProtected);
        server.start();
        authenticate = "Negotiate ,NTLM realm=\"" + getLoginUrl() + "\",CredentialStoreKeys=\"alm\"";
    }

    /**
     * @param authenticate the WWW-Authenticate value of later 401 answers
     */
    public void setAuthenticate(String authenticate) {
        this.authenticate = authenticate;
    }

    public String getProtectedUrl() {
        return url("/protected");
    }

    public String getLoginUrl() {
        return url("/login");
    }

    /**
     * @return how many times the login URL gave out a session
     */
    public int getLoginCount() {
        return logins.get();
    }

    /**
     * @return how many requests reached the protected path
     */
    public int getProtectedRequestCount() {
        return protectedRequests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void login(HttpExchange exchange) throws IOException {
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        logins.incrementAndGet();
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_NAME + "=" + session);
        respond(exchange, 200, SESSION_NAME + "=" + session + "\n");
    }

    private void serveProtected(HttpExchange exchange) throws IOException {
        protectedRequests.incrementAndGet();
        Headers headers = exchange.getRequestHeaders();
        if (headers.containsKey("Authorization") || bringsSession(headers)) {
            respond(exchange, 200, "Authorization: " + headers.getFirst("Authorization") + "\nCookie: "
                    + headers.get("Cookie") + "\n");
        } else {
            exchange.getResponseHeaders().add("WWW-Authenticate", authenticate);
            respond(exchange, 401, "");
        }
    }

    /**
     * A session counts whether a header holds it alone or as SESSION=value among cookies.
     */
    private boolean bringsSession(Headers headers) {
        for (List<String> values : headers.values()) {
            for (String value : values) {
                for (String part : value.split("[;,]")) {
                    String session = part.trim();
                    if (session.startsWith(SESSION_NAME + "=")) {
                        session = session.substring(SESSION_NAME.length() + 1);
                    }
                    if (sessions.contains(session)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
