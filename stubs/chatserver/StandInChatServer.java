package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the chat server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * serves the paths the chat SDK calls, keeps what it is sent and answers from it. Its errors are
 * {"error":{"code":..,"message":..}} with the codes below; a path it does not serve gets a
 * plain-text 404. JWT sign-in is a plain stand-in for the sign-in service: a well-formed token
 * (three base64url parts, the first two JSON objects) is accepted unverified, a malformed one is
 * refused. Point the SDK at url() through its setting (ApiConstants.SERVER_URL).
 */
public class StandInChatServer {

    public static final int INVALID_TOKEN = 1001;
    public static final int NOT_SIGNED_IN = 1002;
    public static final int INVALID_EMAIL = 1003;
    public static final int NO_FORM = 1004;

    /** The signed-in token of each app id. */
    public final Map<String, String> signedIn = new ConcurrentHashMap<>();
    /** How many UTS triggers each visitor got. */
    public final Map<String, Integer> triggers = new ConcurrentHashMap<>();
    /** The transcript mails asked for, each with its conversation and form parameters. */
    public final List<Map<String, String>> mails = new CopyOnWriteArrayList<>();
    /** The query parameters of each visitor form request. */
    public final List<Map<String, String>> formRequests = new CopyOnWriteArrayList<>();
    /** The visitor session requests, with their parameters. */
    public final List<Map<String, String>> visitorSessions = new CopyOnWriteArrayList<>();

    private final Map<String, String> forms = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StandInChatServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The visitor form that the portal of this screen name has set up, as JSON. */
    public void setVisitorForm(String screenName, String formJson) {
        forms.put(screenName, formJson);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m;
        try {
            if (method.equals("POST") && (m = match("/visitor/v2/([^/]+)/jwtauthentication", path)) != null) {
                signIn(exchange, new JSONObject(body));
            } else if ((method.equals("PUT") || method.equals("POST")) && (m = match("/visitor/v2/([^/]+)/jwtauthentication/logout", path)) != null) {
                signOut(exchange, new JSONObject(body));
            } else if (method.equals("POST") && (m = match("/visitor/v2/([^/]+)/visitors/([^/]+)/trigger", path)) != null) {
                int count = triggers.merge(m.group(2), 1, Integer::sum);
                answer(exchange, 200, new JSONObject().put("data", new JSONObject().put("uvid", m.group(2)).put("triggers", count)));
            } else if (method.equals("POST") && (m = match("/visitor/v2/([^/]+)/conversations/([^/]+)/mail", path)) != null) {
                mail(exchange, m.group(2), form(body));
            } else if (method.equals("GET") && (m = match("/([^/]+)/fetchvisitorconfigurations.ls", path)) != null) {
                visitorForm(exchange, m.group(1), form(exchange.getRequestURI().getRawQuery()));
            } else if (method.equals("POST") && (m = match("/([^/]+)/visitorsession.ls", path)) != null) {
                Map<String, String> params = form(body);
                visitorSessions.add(params);
                answer(exchange, 200, new JSONObject().put("data", new JSONObject(params)));
            } else {
                send(exchange, 404, "text/plain", "Not found: " + method + " " + path);
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
        }
    }

    private void signIn(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        String token = request.optString("token");
        JSONObject claims = claims(token);
        if (claims == null) {
            error(exchange, 401, INVALID_TOKEN, "Malformed token");
            return;
        }
        signedIn.put(request.optString("app_id"), token);
        answer(exchange, 200, new JSONObject().put("data", claims));
    }

    private void signOut(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        String token = request.optString("token");
        if (!token.equals(signedIn.get(request.optString("app_id")))) {
            error(exchange, 401, NOT_SIGNED_IN, "This token is not signed in");
            return;
        }
        signedIn.remove(request.optString("app_id"));
        answer(exchange, 200, new JSONObject().put("data", claims(token)));
    }

    private void mail(HttpExchange exchange, String conversationId, Map<String, String> params) throws IOException, JSONException {
        String addresses = params.getOrDefault("to_address", "").replaceAll("^\\[|]$", "");
        for (String address : addresses.split(",\\s*")) {
            if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                error(exchange, 400, INVALID_EMAIL, "Invalid e-mail address: " + address);
                return;
            }
        }
        params.put("conversation_id", conversationId);
        mails.add(params);
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private void visitorForm(HttpExchange exchange, String screenName, Map<String, String> query) throws IOException, JSONException {
        formRequests.add(query);
        String form = forms.get(screenName);
        if (form == null) {
            error(exchange, 404, NO_FORM, "No visitor form for " + screenName);
            return;
        }
        JSONArray answer = new JSONArray().put(new JSONObject().put("objString", new JSONObject().put("form", new JSONObject(form))));
        send(exchange, 200, "application/json", answer.toString());
    }

    /** The claims of a well-formed token, or null for a malformed one. */
    private static JSONObject claims(String token) {
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3 || parts[2].isEmpty()) {
            return null;
        }
        try {
            new JSONObject(new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8));
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static Matcher match(String pattern, String path) {
        Matcher matcher = Pattern.compile(pattern).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException, JSONException {
        answer(exchange, status, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }

    private static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json", json.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
