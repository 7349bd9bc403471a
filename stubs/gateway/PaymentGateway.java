// Stand-in: the payment gateway, a billing service that can't be had. It serves, over HTTPS on
// 127.0.0.1 (a free port), each path that the payment tasks (com.payu.india.Tasks) call, and computes each
// answer from the request and its own small tables; failures get the answers the tasks check.
// The run points the tasks' hosts here (stubs/gateway/hosts) and gives the key (pom.xml); start()
// opens their https URLs, which name no port, on the gateway's.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGateway {

    private static PaymentGateway running;

    /** Banks by IFSC and BIN prefix: name, EMI interest rate (% a year), lowest EMI amount. */
    private static final Object[][] BANKS = {
            {"HDFC", "HDFC Bank", 13.0, 5000}, {"ICIC", "ICICI Bank", 14.0, 3000},
            {"SBIN", "State Bank of India", 12.5, 8000}};
    /** Cards by BIN: bank code, category, card type. */
    private static final String[][] BINS = {
            {"411111", "HDFC", "creditcard", "VISA"}, {"512345", "ICIC", "debitcard", "MAST"},
            {"652150", "SBIN", "debitcard", "RUPAY"}};
    /** Offers: key, title, percent off (or 0), flat amount off, most off, lowest and highest amount (null: none), payment key. */
    private static final Object[][] OFFERS = {
            {"CARD10", "10% off with cards", 10.0, 0.0, 150.0, 500.0, 100000.0, "creditCard"},
            {"UPI50", "50 off with UPI", 0.0, 50.0, 50.0, 300.0, 50000.0, "upi"},
            {"BIG1", "1% off above 2 lakh", 1.0, 0.0, 5000.0, 200000.0, null, "upi"}};

    /** The merchants the gateway knows: key to salt. */
    public final Map<String, String> merchants = new HashMap<>();
    /** IFSC lookups allowed in a minute; more are answered 429. */
    public int ifscLookupsPerMinute = 60;
    /** While set, every path answers 503 with this text (no body when empty), as a gateway that is down. */
    public String outage;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> otpSessions = new HashMap<>();
    private final Map<String, String> smsByMobile = new HashMap<>();
    private final Map<String, String> mobileByToken = new HashMap<>();
    private final Map<String, JSONObject> savedOptions = new HashMap<>();
    private final Map<String, String[]> cards = new HashMap<>();
    private final ArrayDeque<Long> ifscLookups = new ArrayDeque<>();
    private int lastPgId;

    /** Starts the gateway once for this run and returns it. */
    public static synchronized PaymentGateway start() throws Exception {
        if (running == null) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            PaymentGateway gateway = new PaymentGateway();
            server.createContext("/", gateway::handle);
            server.start();
            // An https URL without a port is opened on the gateway's, by the JDK's handler (this URL's)
            URL https = new URL("https://127.0.0.1/");
            int port = server.getAddress().getPort();
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL(https, "//" + url.getHost() + ":" + (url.getPort() == -1 ? port : url.getPort()) + url.getFile())
                            .openConnection();
                }
            });
            running = gateway;
        }
        return running;
    }

    /** The merchant's signature of a signing string: SHA-512 of it and the salt, in hex. */
    public static String hash(String signingString, String salt) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512")
                    .digest((signingString + "|" + salt).getBytes(StandardCharsets.UTF_8));
            return String.format("%0128x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last OTP texted to a mobile number. */
    public synchronized String smsTo(String mobile) {
        return smsByMobile.get(mobile);
    }

    /** Saves a payment option ("cc", "dc", "nb", "upi", "bnpl", "cashcard") for a user; returns its pgId. */
    public synchronized int saveOption(String mobile, String mode, String title, String ibiboCode) throws JSONException {
        JSONObject options = savedOptions.computeIfAbsent(mobile, m -> new JSONObject());
        if (!options.has(mode)) {
            options.put(mode, new JSONArray());
        }
        options.getJSONArray(mode).put(new JSONObject().put("pgId", ++lastPgId).put("pgTitle", title).put("ibiboCode", ibiboCode)
                .put("pgDisplay", true).put("pgUP", true).put("tokenTxn", true).put("phoneNumber", mobile));
        return lastPgId;
    }

    /** Issues a prepaid card with its PIN and balance. */
    public synchronized void issueCard(String number, String name, String pin, String balance) {
        cards.put(number, new String[]{name, pin, balance});
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        try {
            if (outage != null) {
                reply(exchange, 503, outage);
                return;
            }
            // Postservice commands are answered with no key or hash check, unlike the real
            // gateway's postservice API, which rejects a request whose SHA-512 hash of key,
            // command, var1 and salt does not match.
            if (path.startsWith("/merchant/postservice")) {
                reply(exchange, 200, postservice(form(body)));
                return;
            }
            if (path.equals("/sdk/verifyIFSC") && !ifscLookupAllowed()) {
                reply(exchange, 429, new JSONObject().put("description", "Too many requests"));
                return;
            }
            String key = exchange.getRequestHeaders().getFirst("key");
            String hash = exchange.getRequestHeaders().getFirst("hash");
            if (key == null || !merchants.containsKey(key) || !hash(body, merchants.get(key)).equals(hash)) {
                reply(exchange, 401, error(401, "Wrong key or hash"));
                return;
            }
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            switch (path) {
                case "/otp/sdk/send":
                    sendOtp(exchange, request.optString("mobile"), null);
                    break;
                case "/otp/sdk/resend":
                    sendOtp(exchange, request.optString("mobile"), exchange.getRequestHeaders().getFirst("uuid"));
                    break;
                case "/otp/sdk/verify":
                    verifyOtp(exchange, request);
                    break;
                case "/recommendation/v1/fetch":
                    reply(exchange, 200, quickPay(request));
                    break;
                case "/sdk/instrumentDetail/consent":
                    reply(exchange, 200, deleteOption(request));
                    break;
                case "/offers/transactions":
                    reply(exchange, 200, offers(request.optDouble("amount")));
                    break;
                case "/offers/transactions/validate":
                    reply(exchange, 200, validateOffer(request.optString("offerKey"), request.optDouble("amount")));
                    break;
                case "/calculateEmi/v3":
                    reply(exchange, 200, emi(request.optString("bankCode"), request.optDouble("amount")));
                    break;
                case "/sdk/verifyIFSC":
                    ifsc(exchange, form(exchange.getRequestURI().getRawQuery()).get("ifscCode"));
                    break;
                case "/fems/sdk/v1/device-details":
                    reply(exchange, 200, deviceId(request));
                    break;
                default:
                    reply(exchange, 404, error(404, "No such path " + path));
            }
        } catch (JSONException e) {
            reply(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    private void sendOtp(HttpExchange exchange, String mobile, String uuid) throws IOException, JSONException {
        if (!mobile.matches("[6-9][0-9]{9}")) {
            reply(exchange, 400, error(400, "Invalid mobile number"));
        } else if (uuid != null && (!otpSessions.containsKey(uuid) || !otpSessions.get(uuid)[0].equals(mobile))) {
            reply(exchange, 404, error(404, "No OTP session " + uuid + " for this number"));
        } else {
            uuid = uuid == null ? UUID.randomUUID().toString() : uuid;
            String otp = String.format("%06d", random.nextInt(1000000));
            otpSessions.put(uuid, new String[]{mobile, otp});
            smsByMobile.put(mobile, otp);
            reply(exchange, 200, new JSONObject().put("httpStatusCode", 200).put("uuid", uuid));
        }
    }

    private void verifyOtp(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        String[] session = otpSessions.get(request.optString("uuid"));
        if (session == null) {
            reply(exchange, 404, error(404, "No OTP session " + request.optString("uuid")));
        } else if (!session[1].equals(request.optString("otp"))) {
            reply(exchange, 401, error(401, "Wrong OTP"));
        } else {
            otpSessions.remove(request.optString("uuid"));
            String token = UUID.randomUUID().toString();
            mobileByToken.put(token, session[0]);
            reply(exchange, 200, new JSONObject().put("httpStatusCode", 200).put("token", token));
        }
    }

    private JSONObject quickPay(JSONObject request) throws JSONException {
        String mobile = mobileByToken.get(request.optString("token"));
        if (mobile == null) {
            return new JSONObject().put("status", "0").put("msg", "Sign in first")
                    .put("result", new JSONObject().put("savedPaymentOptions", new JSONObject()));
        }
        JSONObject options = savedOptions.getOrDefault(mobile, new JSONObject());
        JSONArray tiles = new JSONArray();
        for (String mode : new String[]{"cc", "dc", "nb", "upi", "bnpl", "cashcard"}) {
            JSONArray saved = options.optJSONArray(mode);
            if (saved != null && saved.length() > 0) {
                JSONObject first = saved.getJSONObject(0);
                tiles.put(new JSONObject().put("paymentMode", mode.toUpperCase()).put("ibiboCode", first.getString("ibiboCode"))
                        .put("title", "Pay with " + first.getString("pgTitle")).put("action", "pay"));
            }
        }
        return new JSONObject().put("status", "1")
                .put("result", new JSONObject().put("savedPaymentOptions", options).put("tiles", tiles));
    }

    private JSONObject deleteOption(JSONObject request) throws JSONException {
        String mobile = mobileByToken.get(request.optString("token"));
        JSONObject options = mobile == null ? null : savedOptions.get(mobile);
        for (Iterator<String> modes = options == null ? null : options.keys(); modes != null && modes.hasNext(); ) {
            JSONArray saved = options.getJSONArray(modes.next());
            for (int i = 0; i < saved.length(); i++) {
                if (String.valueOf(saved.getJSONObject(i).getInt("pgId")).equals(request.optString("pgId"))) {
                    saved.remove(i);
                    return new JSONObject().put("status", 1).put("msg", "Saved option " + request.optString("pgId") + " deleted");
                }
            }
        }
        return new JSONObject().put("status", 0)
                .put("msg", mobile == null ? "Sign in first" : "No saved option " + request.optString("pgId"));
    }

    /** The offer with its discount on the amount. */
    private static JSONObject offer(Object[] offer, double amount) throws JSONException {
        double discount = Math.min((Double) offer[4], (Double) offer[3] + amount * (Double) offer[2] / 100);
        JSONObject json = new JSONObject().put("offerKey", offer[0]).put("title", offer[1]).put("offerType", "INSTANT")
                .put("minTxnAmount", offer[5]).put("maxTxnAmount", offer[6]).put("amount", amount).put("discount", discount)
                .put("discountedAmount", amount - discount).put("isValid", true).put("discountDetail", new JSONObject()
                        .put("maxDiscount", offer[4]).put("discountPercentage", String.valueOf(offer[2])).put("discount", discount)
                        .put("discountType", (Double) offer[2] > 0 ? "PERCENTAGE" : "FLAT").put("discountedAmount", amount - discount));
        if (offer[7].equals("creditCard")) {
            JSONArray banks = new JSONArray();
            for (Object[] bank : BANKS) {
                banks.put(new JSONObject().put("title", bank[1]).put("code", bank[0]));
            }
            json.put("creditCard", new JSONArray().put(new JSONObject().put("banks", banks)
                    .put("networks", new JSONArray().put(new JSONObject().put("title", "Visa").put("code", "VISA")))));
        } else {
            json.put(offer[7].toString(), new JSONArray().put(new JSONObject().put("title", "UPI").put("paymentCode", "UPI")));
        }
        return json;
    }

    private JSONObject offers(double amount) throws JSONException {
        JSONArray offers = new JSONArray();
        for (Object[] offer : OFFERS) {
            if (amount >= (Double) offer[5] && (offer[6] == null || amount <= (Double) offer[6])) {
                offers.put(offer(offer, amount));
            }
        }
        return new JSONObject().put("result", new JSONObject()
                .put("isUserPersonalizedOffersAvailable", false).put("offers", offers));
    }

    private JSONObject validateOffer(String offerKey, double amount) throws JSONException {
        JSONObject result = new JSONObject().put("amount", amount).put("isValid", false);
        for (Object[] offer : OFFERS) {
            if (offer[0].equals(offerKey)) {
                if (amount < (Double) offer[5] || offer[6] != null && amount > (Double) offer[6]) {
                    result.put("failureReason", "The amount is outside the offer's range");
                } else {
                    JSONObject valid = offer(offer, amount);
                    result.put("isValid", true).put("offers", new JSONArray().put(valid)).put("totalDiscountDetail", new JSONObject()
                            .put("totalInstantDiscount", valid.get("discount")).put("totalCashbackDiscount", 0)
                            .put("totalDiscountedAmount", valid.get("discountedAmount")));
                }
                return new JSONObject().put("result", result);
            }
        }
        return new JSONObject().put("result", result.put("failureReason", "No offer " + offerKey));
    }

    private JSONObject emi(String bankCode, double amount) throws JSONException {
        for (Object[] bank : BANKS) {
            if (bank[0].equals(bankCode)) {
                if (amount < (Integer) bank[3]) {
                    return new JSONObject().put("status", 0).put("msg", "EMI starts at " + bank[3]);
                }
                double monthlyRate = (Double) bank[2] / 1200;
                JSONObject tenures = new JSONObject();
                for (int months : new int[]{3, 6, 9, 12}) {
                    double instalment = amount * monthlyRate / (1 - Math.pow(1 + monthlyRate, -months));
                    double rounded = Math.round(instalment * 100) / 100.0;
                    tenures.put("EMI" + months, new JSONObject().put("tenure", months).put("interestRate", bank[2])
                            .put("emiAmount", rounded).put("totalAmount", Math.round(rounded * months * 100) / 100.0));
                }
                return new JSONObject().put("status", 1).put("result", new JSONObject().put(bankCode, tenures));
            }
        }
        return new JSONObject().put("status", 0).put("msg", "No EMI with bank " + bankCode);
    }

    private boolean ifscLookupAllowed() {
        long now = System.currentTimeMillis();
        while (!ifscLookups.isEmpty() && ifscLookups.peekFirst() < now - 60000) {
            ifscLookups.pollFirst();
        }
        ifscLookups.addLast(now);
        return ifscLookups.size() <= ifscLookupsPerMinute;
    }

    private void ifsc(HttpExchange exchange, String code) throws IOException, JSONException {
        if (code == null || !code.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            reply(exchange, 400, new JSONObject().put("description", "Not an IFSC code"));
            return;
        }
        for (Object[] bank : BANKS) {
            if (code.startsWith((String) bank[0])) {
                // The last six characters name the branch.
                reply(exchange, 200, new JSONObject().put("response", new JSONObject().put("result", new JSONObject()
                        .put("bank", bank[1]).put("ifsc", code).put("branch", code.substring(5))
                        .put("office", bank[1] + " " + code.substring(5)))));
                return;
            }
        }
        reply(exchange, 404, new JSONObject().put("description", "No bank " + code.substring(0, 4)));
    }

    private JSONObject deviceId(JSONObject request) throws JSONException {
        if (request.optString("androidId").isEmpty()) {
            return new JSONObject().put("status", 0).put("msg", "No Android id");
        }
        String device = request.optString("deviceModel") + "|" + request.optString("androidId");
        return new JSONObject().put("status", 1)
                .put("deviceId", UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString());
    }

    /**
     * The postservice commands: bin_lookup and check_balance (var1 the card number, the PIN in the
     * param pin), check_eligibility (var1 the amount).
     */
    private JSONObject postservice(Map<String, String> form) throws JSONException {
        String var1 = form.getOrDefault("var1", "");
        switch (form.getOrDefault("command", "")) {
            case "bin_lookup":
                for (String[] bin : BINS) {
                    if (var1.matches("[0-9]{12,19}") && var1.startsWith(bin[0])) {
                        return new JSONObject().put("status", 1).put("data", new JSONObject().put("bins_data", new JSONObject()
                                .put("bin", bin[0]).put("issuing_bank", bin[1]).put("category", bin[2]).put("card_type", bin[3])
                                .put("is_domestic", "1").put("is_si_supported", bin[2].equals("creditcard") ? 1 : 0)));
                    }
                }
                return new JSONObject().put("status", 0).put("data", "No card with number " + var1);
            case "check_balance":
                String[] card = cards.get(var1);
                if (card == null || !card[1].equals(form.get("pin"))) {
                    return new JSONObject().put("status", 0).put("msg", card == null ? "No such card" : "Wrong PIN");
                }
                return new JSONObject().put("status", 1).put("cardNo", "XXXX" + var1.substring(var1.length() - 4))
                        .put("cardName", card[0]).put("cardBalance", card[2]).put("msg", "Balance fetched");
            case "check_eligibility":
                if (!var1.matches("[0-9]+(\\.[0-9]+)?")) {
                    return new JSONObject().put("status", 0).put("msg", "Not an amount: " + var1);
                }
                JSONObject details = new JSONObject();
                Object[] nearest = BANKS[0];
                for (Object[] bank : BANKS) {
                    if (Double.parseDouble(var1) >= (Integer) bank[3]) {
                        JSONArray bins = new JSONArray();
                        for (String[] bin : BINS) {
                            if (bin[1].equals(bank[0])) {
                                bins.put(bin[0]);
                            }
                        }
                        details.put((String) bank[0], new JSONObject().put("minAmount", bank[3]).put("cardBins", bins));
                    }
                    nearest = (Integer) bank[3] < (Integer) nearest[3] ? bank : nearest;
                }
                if (details.length() == 0) {
                    return new JSONObject().put("status", 0).put("msg", "No bank for this amount").put("details", new JSONObject()
                            .put("bank", nearest[0]).put("isEligible", 0).put("minAmount", nearest[3])
                            .put("msg", "Below the lowest amount"));
                }
                return new JSONObject().put("status", 1).put("msg", "Eligible").put("details", details);
            default:
                return new JSONObject().put("status", 0).put("msg", "No command " + form.get("command"));
        }
    }

    private static JSONObject error(int status, String message) throws JSONException {
        return new JSONObject().put("httpStatusCode", status).put("responseCode", status).put("responseMessage", message)
                .put("description", message).put("status", 0).put("msg", message);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body instanceof JSONObject ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
