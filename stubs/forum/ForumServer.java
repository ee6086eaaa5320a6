/*
 * Stand-in for the forum's server, which can't be had here: it speaks the protocol that
 * ForumManager uses (config, login, user, logout) with users and settings from its command line
 * and sessions in memory. JDK only.
 *
 *   java stubs/forum/ForumServer.java PORT SIGN_UP_ENABLED GUEST_PEOPLE_ENABLED NAME:PASSWORD...
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public final class ForumServer {
    private final HttpServer server;
    private final String config;
    private final List<String> names = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** Session cookie value to its token and user name. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();

    /** Listens on 127.0.0.1:port (0 picks a free one); users are "name:password". */
    public ForumServer(int port, String signUpEnabled, String guestPeopleEnabled, String... users) throws IOException {
        config = "{\"signUpEnabled\":" + quote(signUpEnabled) + ",\"guestPeopleEnabled\":" + quote(guestPeopleEnabled) + "}";
        for (String user : users) {
            String[] parts = user.split(":", 2);
            names.add(parts[0]);
            passwords.put(parts[0], parts[1]);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] session = session(exchange);
        if (path.equals("/config")) {
            send(exchange, 200, config);
        } else if (path.equals("/login")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String name = form.get("username");
            String password = form.get("password");
            if (name == null || password == null || !password.equals(passwords.get(name))) {
                send(exchange, 401, "{}");
                return;
            }
            String cookie = UUID.randomUUID().toString();
            String token = UUID.randomUUID().toString();
            sessions.put(cookie, new String[] {token, name});
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + cookie + "; Path=/");
            send(exchange, 200, "{\"token\":" + quote(token) + "}");
        } else if (path.equals("/user") && session != null) {
            int userId = names.indexOf(session[1]) + 1;
            String avatar = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar/" + userId;
            send(exchange, 200, "{\"userId\":" + userId + ",\"userName\":" + quote(session[1]) + ",\"avatarUrl\":" + quote(avatar) + "}");
        } else if (path.equals("/logout") && session != null) {
            sessions.values().remove(session);
            send(exchange, 200, "{}");
        } else if (path.startsWith("/avatar/")) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(0xFF9800));
            graphics.fillRect(0, 0, 48, 48);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            send(exchange, 200, png.toByteArray());
        } else {
            send(exchange, 401, "{}");
        }
    }

    /** The session that the request's cookie and X-Token name together, or null. */
    private String[] session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String token = exchange.getRequestHeaders().getFirst("X-Token");
        String[] session = cookie == null || !cookie.startsWith("session=") ? null : sessions.get(cookie.substring(8));
        return session != null && session[0].equals(token) ? session : null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && !parts[1].isEmpty()) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, code, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        String[] users = java.util.Arrays.copyOfRange(args, 3, args.length);
        ForumServer server = new ForumServer(Integer.parseInt(args[0]), args[1], args[2], users);
        System.out.println("forum stand-in on http://127.0.0.1:" + server.port());
    }
}
