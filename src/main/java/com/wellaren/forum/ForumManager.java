/*
 * Builds each request from a module's url plus a path, sends it with the stored session if there
 * is one, and parses JSON answers with Gson. getModule also sets the current module that signIn
 * posts to, so getModule, loadConfig, loadUser or signOut must run before signIn. The cookie and
 * token are plain fields shared by every module's requests. A request not answered with 200 throws
 * IOException.
 */
package com.wellaren.forum;

import com.google.gson.Gson;
import com.wellaren.common.ErrorLogger;
import com.wellaren.entity.Metadata;
import com.wellaren.entity.forum.ForumModule;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the forums over HTTP: config, sign-in, the signed-in user and sign-out. The session
 * belongs to the forum last named by getModule.
 */
public class ForumManager {
    /**
     * Holds only the cookie's name=value part, set by signIn; non-null means logged in.
     */
    public String sessionCookie;
    public String sessionToken;

    private final Metadata metadata;
    private final Gson gson = new Gson();
    private ForumModule currentModule;

    public ForumManager(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Linear search by id; with no match it returns null and leaves the previous current module in
     * place.
     */
    public ForumModule getModule(long id) {
        for (ForumModule module : metadata.forumModules) {
            if (module.id == id) {
                currentModule = module;
                return module;
            }
        }
        return null;
    }

    public void loadConfig(long id) throws IOException {
        ForumModule module = getModule(id);
        module.config = read(open(module, "GET", "config", null), ForumModule.ForumConfig.class);
    }

    public void loadUser(long id) throws IOException {
        ForumModule module = getModule(id);
        module.user = read(open(module, "GET", "user", null), ForumModule.ForumUser.class);
    }

    public void signIn(String userName, String password) throws IOException {
        String form = "username=" + encode(userName) + "&password=" + encode(password);
        HttpURLConnection connection = open(currentModule, "POST", "login", form);
        // The header is taken before read, which disconnects the connection.
        String cookie = connection.getHeaderField("Set-Cookie");
        sessionToken = read(connection, Session.class).token;
        // Drops cookie attributes, so "sid=abc; Path=/" becomes "sid=abc". Both fields are set
        // only after a 200 answer, so a refused sign-in leaves the earlier session as it was.
        sessionCookie = cookie.split(";", 2)[0];
    }

    public boolean isLoggedIn() {
        return sessionCookie != null;
    }

    /** Ends the session on the forum; false when the forum did not, for whatever reason. */
    public boolean signOut(long id) {
        try {
            open(getModule(id), "POST", "logout", "").disconnect();
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /** Sends one request with the session, if any; throws unless the forum answers 200. */
    private HttpURLConnection open(ForumModule module, String method, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + "/" + path).openConnection();
        connection.setRequestMethod(method);
        // The token is sent only together with a cookie, never on its own.
        if (sessionCookie != null) {
            connection.setRequestProperty("Cookie", sessionCookie);
            connection.setRequestProperty("X-Token", sessionToken);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the answer.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException(method + " " + path + " answered " + code);
        }
        return connection;
    }

    private <T> T read(HttpURLConnection connection, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } finally {
            // Disconnects even when parsing fails, so each connection is read once.
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        // Null becomes empty; otherwise the value is form-encoded, so "a b&c" becomes "a+b%26c".
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static class Session {
        String token;
    }
}
