// Stand-in for the app's API server, which can't be had here: a small working replacement that
// serves the login, the following and followers lists and unfollow on loopback, over plain http,
// from a data file of accounts and follow relations (stubs/accounts.json is a sample).
// On its own: java -cp target/classes:<gson jar> standin.ApiServer [port] [data file]
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    private static final String BASE = "/api/v1/";
    private static final int PAGE_SIZE = 3;

    private final Map<Long, JsonObject> accounts = new LinkedHashMap<>();
    /** Each relation as {follower pk, followed pk}. */
    private final List<long[]> follows = new ArrayList<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final HttpServer server;

    public ApiServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement account : data.getAsJsonArray("accounts")) {
                accounts.put(account.getAsJsonObject().get("pk").getAsLong(), account.getAsJsonObject());
            }
            for (JsonElement relation : data.getAsJsonArray("follows")) {
                JsonArray pair = relation.getAsJsonArray();
                follows.add(new long[]{pair.get(0).getAsLong(), pair.get(1).getAsLong()});
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** The base URL to give InstagramClient through the api.url property. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    /** Ends the relation, as when the follower unfollows the followed account. */
    public synchronized void removeFollow(long follower, long followed) {
        follows.removeIf(pair -> pair[0] == follower && pair[1] == followed);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        String[] parts = path.split("/");
        Long user = sessions.get(cookie(exchange, "sessionid"));
        JsonObject reply;
        if (path.equals("accounts/login/")) {
            reply = login(exchange);
        } else if (user == null) {
            reply = fail("login_required");
        } else if (parts.length == 3 && parts[0].equals("friendships") && parts[1].equals("destroy")) {
            removeFollow(user, Long.parseLong(parts[2]));
            reply = status("ok");
        } else if (parts.length == 3 && parts[0].equals("friendships")
                && (parts[2].equals("following") || parts[2].equals("followers"))) {
            reply = page(Long.parseLong(parts[1]), parts[2].equals("following"), queryValue(exchange, "max_id"));
        } else {
            reply = fail("not_found");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.get("status").getAsString().equals("ok") ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject login(HttpExchange exchange) throws IOException {
        JsonObject params = signedBody(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + newToken() + "; Path=/");
        for (Map.Entry<Long, JsonObject> account : accounts.entrySet()) {
            if (!account.getValue().get("username").getAsString().equals(params.get("username").getAsString())) {
                continue;
            }
            if (!account.getValue().get("password").getAsString().equals(params.get("password").getAsString())) {
                return fail("The password you entered is incorrect. Please try again.");
            }
            String session = newToken();
            sessions.put(session, account.getKey());
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
            JsonObject reply = status("ok");
            reply.add("logged_in_user", user(account.getKey()));
            return reply;
        }
        return fail("The username you entered doesn't belong to an account.");
    }

    /** One page of the accounts that pk follows (or that follow pk), from the index in max_id. */
    private JsonObject page(long pk, boolean following, String maxId) {
        List<Long> list = new ArrayList<>();
        for (long[] pair : follows) {
            if (pair[following ? 0 : 1] == pk) {
                list.add(pair[following ? 1 : 0]);
            }
        }
        int from = maxId == null ? 0 : Integer.parseInt(maxId);
        int to = Math.min(from + PAGE_SIZE, list.size());
        JsonArray users = new JsonArray();
        for (Long other : list.subList(from, to)) {
            users.add(user(other));
        }
        JsonObject reply = status("ok");
        reply.add("users", users);
        if (to < list.size()) {
            reply.addProperty("next_max_id", String.valueOf(to));
        }
        return reply;
    }

    private JsonObject user(long pk) {
        JsonObject user = accounts.get(pk).deepCopy();
        user.remove("password");
        return user;
    }

    /** The JSON of a body "ig_sig_key_version=4&signed_body=<hmac>.<url-encoded JSON>". */
    private static JsonObject signedBody(String body) throws IOException {
        for (String field : body.split("&")) {
            if (field.startsWith("signed_body=")) {
                String signed = field.substring(field.indexOf('.') + 1);
                return JsonParser.parseString(URLDecoder.decode(signed, "UTF-8")).getAsJsonObject();
            }
        }
        throw new IOException("no signed_body");
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(name)) {
                    return nameValue[1].replace("\"", "");
                }
            }
        }
        return null;
    }

    private static String queryValue(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String field : query == null ? new String[0] : query.split("&")) {
            if (field.startsWith(name + "=")) {
                return field.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = status("fail");
        reply.addProperty("message", message);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/accounts.json");
        System.out.println("api.url=" + server.getUrl());
    }
}
