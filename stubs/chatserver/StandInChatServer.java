// Stand-in for the chat server, which can't be had here: a small HTTP server on 127.0.0.1 that
// serves the paths the chat SDK calls, keeps what it is sent and answers from it. Its errors are
// {"error":{"code":..,"message":..}} with the codes below; a path it does not serve gets a
// plain-text 404. JWT sign-in is a plain stand-in for the sign-in service: a well-formed token
// (three base64url parts, the first two JSON objects) is accepted unverified, a malformed one is
// refused. Point the SDK at url() through its setting (ApiConstants.SERVER_URL).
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInChatServer {

    public static final int INVALID_TOKEN = 1001;
    public static final int NOT_SIGNED_IN = 1002;
    public static final int INVALID_EMAIL = 1003;
    public static final int NO_FORM = 1004;
    public static final int NO_CONVERSATION = 1005;
    public static final int NO_MESSAGE = 1006;
    public static final int EMPTY_MESSAGE = 1007;
    public static final int NO_ARTICLE = 1301;
    public static final int NO_ACTION = 1302;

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

    /** The messages of each open conversation, oldest first, as JSON. */
    public final Map<String, List<JSONObject>> conversations = new ConcurrentHashMap<>();
    /** The conversations each started with, and the messages left on missed ones. */
    public final List<JSONObject> started = new CopyOnWriteArrayList<>();
    public final List<JSONObject> leftMessages = new CopyOnWriteArrayList<>();
    /** The files uploaded: their message id, name, chat id and size. */
    public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    /** The ratings and feedback given on conversations. */
    public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    /** The messages read, as "conversation/message", and the translation consents given. */
    public final List<String> reads = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> translateConsents = new CopyOnWriteArrayList<>();
    /** The files sent in conversations, by their url; a conversation's download gives them back. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** While set, a message sent waits for it before it is kept and answered, as over a slow line. */
    public volatile CountDownLatch sendGate;
    /** The knowledge base's articles, by id, as JSON with their counts (stats: viewed, liked, disliked). */
    public final Map<String, JSONObject> articles = new ConcurrentHashMap<>();
    /** The photos of the operators and bots, by id, as image files' bytes. */
    public final Map<String, byte[]> photos = new ConcurrentHashMap<>();

    private final Map<String, String> forms = new ConcurrentHashMap<>();
    private long clock;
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

    /** Opens a conversation, as an operator taking it does. */
    public void openConversation(String conversationId) {
        conversations.putIfAbsent(conversationId, new CopyOnWriteArrayList<>());
    }

    /** A message an operator (or a chat event, when event is set) adds to an open conversation. */
    public JSONObject addMessage(String conversationId, String sender, String displayName, String text, String event) throws JSONException {
        JSONObject message = new JSONObject().put("id", String.valueOf(++clock)).put("sender", sender).put("display_name", displayName)
                .put("text", text).put("time", time());
        if (event != null) {
            message.put("event", event);
        }
        conversations.get(conversationId).add(message);
        return message;
    }

    /** An article of the knowledge base, not yet viewed or voted on; change or remove it in articles. */
    public JSONObject putArticle(String id, String title, String content, boolean enabled) throws JSONException {
        JSONObject article = new JSONObject().put("id", id).put("title", title).put("content", content).put("enabled", enabled)
                .put("stats", new JSONObject().put("viewed", 0).put("liked", 0).put("disliked", 0));
        articles.put(id, article);
        return article;
    }

    private synchronized long time() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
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
            } else if ((m = match("/visitor/v2/([^/]+)/conversations/([^/]+)/messages(/[^/]+)?(/read)?", path)) != null) {
                messages(exchange, method, m.group(2), m.group(3) == null ? null : m.group(3).substring(1), m.group(4) != null,
                        body, form(exchange.getRequestURI().getRawQuery()));
            } else if (method.equals("POST") && (m = match("/visitor/v2/([^/]+)/conversations", path)) != null) {
                JSONObject conversation = new JSONObject(body);
                started.add(conversation);
                openConversation(conversation.getString("id"));
                answer(exchange, 200, new JSONObject().put("data", conversation));
            } else if (method.equals("POST") && (m = match("/visitor/v2/([^/]+)/conversations/([^/]+)/(missed|join)", path)) != null) {
                boolean open = conversations.containsKey(m.group(2));
                if (m.group(3).equals("missed")) {
                    leftMessages.add(new JSONObject(body).put("conversation_id", m.group(2)));
                    answer(exchange, 200, new JSONObject().put("data", new JSONObject().put("conversation_started", open)));
                } else if (open) {
                    answer(exchange, 200, new JSONObject().put("data", new JSONObject(body)));
                } else {
                    error(exchange, 404, NO_CONVERSATION, "No conversation " + m.group(2));
                }
            } else if (method.equals("POST") && (m = match("/visitor/v2/([^/]+)/visitors/([^/]+)/chats/([^/]+)/files", path)) != null) {
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                if (body.isEmpty()) {
                    error(exchange, 400, EMPTY_MESSAGE, "The file is empty");
                    return;
                }
                params.put("chat_id", m.group(3));
                params.put("size", String.valueOf(body.length()));
                uploads.add(params);
                answer(exchange, 200, new JSONObject().put("data", new JSONObject(params)));
            } else if (method.equals("POST") && (m = match("/visitor/v2/([^/]+)/conversations/([^/]+)/feedback", path)) != null) {
                Map<String, String> params = form(body);
                params.put("conversation_id", m.group(2));
                feedbacks.add(params);
                answer(exchange, 200, new JSONObject().put("data", new JSONObject(params)));
            } else if (method.equals("POST") && (m = match("/([^/]+)/translateconsent.ls", path)) != null) {
                translateConsents.add(form(body));
                answer(exchange, 200, new JSONObject().put("data", new JSONObject()));
            } else if (method.equals("POST") && (m = match("/([^/]+)/visitorsession.ls", path)) != null) {
                Map<String, String> params = form(body);
                visitorSessions.add(params);
                answer(exchange, 200, new JSONObject().put("data", new JSONObject(params)));
            } else if ((m = match("/visitor/v2/([^/]+)/resources/articles/([^/]+)(/actions)?", path)) != null) {
                article(exchange, method, m.group(2), m.group(3) != null, form(body));
            } else if (method.equals("GET") && (m = match("/visitor/v2/([^/]+)/(operators|bots|users)/([^/]+)/photo", path)) != null
                    && photos.containsKey(m.group(3))) {
                byte[] photo = photos.get(m.group(3));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, photo.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(photo);
                }
            } else if (method.equals("GET") && (m = match("/visitor/v2/([^/]+)/conversations/([^/]+)/download", path)) != null) {
                byte[] file = files.get(form(exchange.getRequestURI().getRawQuery()).get("url"));
                if (file == null) {
                    send(exchange, 404, "text/plain", "No file");
                } else {
                    exchange.sendResponseHeaders(200, file.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(file);
                    }
                }
            } else {
                send(exchange, 404, "text/plain", "Not found: " + method + " " + path);
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
        }
    }

    /** An article (GET), or an action on it that its counts keep (POST actions: opened, liked, disliked). */
    private void article(HttpExchange exchange, String method, String id, boolean action, Map<String, String> params)
            throws IOException, JSONException {
        JSONObject article = articles.get(id);
        if (article == null) {
            error(exchange, 404, NO_ARTICLE, "No article " + id);
            return;
        }
        if (action) {
            String count = Map.of("opened", "viewed", "liked", "liked", "disliked", "disliked").get(params.getOrDefault("action", ""));
            if (!method.equals("POST") || count == null) {
                error(exchange, 400, NO_ACTION, "No action " + params.get("action"));
                return;
            }
            JSONObject stats = article.getJSONObject("stats");
            stats.put(count, stats.getInt(count) + 1);
        }
        answer(exchange, 200, new JSONObject().put("data", article));
    }

    /** A conversation's messages: fetched newest first, sent, edited, deleted or read. */
    private void messages(HttpExchange exchange, String method, String conversationId, String messageId, boolean read,
                          String body, Map<String, String> query) throws IOException, JSONException {
        List<JSONObject> messages = conversations.get(conversationId);
        if (messages == null) {
            error(exchange, 404, NO_CONVERSATION, "No conversation " + conversationId);
        } else if (method.equals("GET") && messageId == null) {
            long before = query.containsKey("before") ? Long.parseLong(query.get("before")) : Long.MAX_VALUE;
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
            JSONArray page = new JSONArray();
            int older = 0;
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getLong("time") < before && older++ < limit) {
                    page.put(messages.get(i));
                }
            }
            answer(exchange, 200, new JSONObject().put("data", page).put("more_data_available", older > limit));
        } else if (method.equals("POST") && messageId == null) {
            JSONObject message = new JSONObject(body);
            if (message.optString("text").trim().isEmpty() && !message.has("file")) {
                error(exchange, 400, EMPTY_MESSAGE, "The message is empty");
                return;
            }
            CountDownLatch gate = sendGate;
            if (gate != null) {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            message.put("time", time());
            messages.add(message);
            answer(exchange, 200, new JSONObject().put("data", message));
        } else {
            JSONObject message = null;
            for (JSONObject each : messages) {
                message = each.optString("id").equals(messageId) ? each : message;
            }
            if (message == null) {
                error(exchange, 404, NO_MESSAGE, "No message " + messageId);
                return;
            }
            if (read) {
                reads.add(conversationId + "/" + messageId);
            } else if (method.equals("PUT")) {
                message.put("text", new JSONObject(body).optString("text"));
            } else {
                messages.remove(message);
            }
            answer(exchange, 200, new JSONObject().put("data", message));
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
        // Only the token's shape is checked here: the third part must be non-empty but is never
        // checked as a signature, the first part need only parse as JSON, and no claim such as exp
        // is looked at, so an expired token still signs in, whereas JWT rules require a token past
        // its exp time to be refused.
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
