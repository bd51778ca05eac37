package claim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Https;

/**
 * Stand-in for the phone-number claim API of https://api.service.example/ (not part of the
 * project), on loopback only. The app reaches it through settings: -Djdk.net.hosts.file maps
 * api.service.example to 127.0.0.1, and the key store made by standin.Https.keyStore is the
 * JVM's trust store (javax.net.ssl.trustStore), so the URLs in the code stay as they are.
 *
 * POST calldefender/claim/v1/sms {region, number, force_claim}: makes a 4-digit code, holds it
 * for the phone (the number read in the region, with or without its calling code) and "sends" it (the SMS text is kept in {@link #sentMessages}); a number that
 * is already claimed answers 251, and gets a new code only with force_claim.
 * POST calldefender/claim/v1/verify {region, number, code}: 200 and the number is claimed when
 * the code is the one held, 400 when it is not, 403 when no code was sent to the number.
 * A body without region or number is 400.
 *
 * POST calldefender/account/v1/login {account_type, account_id, account_authtoken, client, app_id}:
 * the account server's sign-in (sign-in services are not rebuilt; the token is not checked with
 * Google or Facebook). A Google (1) or Facebook (2) account with an id and a token gets 200 and
 * a new access and refresh token of its own, and the client and app it signed in from as its user
 * agent; anything else is 400.
 */
public class ClaimApiServer {
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> claimed = new HashSet<>();
    private final List<String> sent = new ArrayList<>();
    private final Map<String, String> accessTokens = new HashMap<>();

    /**
     * Listens on 127.0.0.1:port, with TLS when keyStore (standin.Https.keyStore) is given.
     */
    public ClaimApiServer(int port, File keyStore) throws Exception {
        server = Https.create(port, keyStore);
        server.createContext("/calldefender/claim/v1/sms", exchange -> handle(exchange, true));
        server.createContext("/calldefender/claim/v1/verify", exchange -> handle(exchange, false));
        server.createContext("/calldefender/account/v1/login", this::login);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS texts sent so far, oldest first. */
    public synchronized List<String> sentMessages() {
        return new ArrayList<>(sent);
    }

    /** The access token that the last sign-in of the account was given, or null. */
    public synchronized String accessToken(String accountId) {
        return accessTokens.get(accountId);
    }

    private void login(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        int status = 400;
        try {
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            int type = body.optInt("account_type");
            String account = body.optString("account_id");
            if ((type == 1 || type == 2) && !account.isEmpty() && !body.optString("account_authtoken").isEmpty()
                    && "POST".equals(exchange.getRequestMethod())) {
                String token = newToken();
                synchronized (this) {
                    accessTokens.put(account, token);
                }
                answer.put("accesstoken", token);
                answer.put("refresh_token", newToken());
                answer.put("user_agent", body.optString("client") + "|" + body.optString("app_id"));
                status = 200;
            } else {
                answer.put("msg", "bad request");
            }
        } catch (JSONException e) {
            status = 400;
        }
        respond(exchange, status, answer.toString());
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private void handle(HttpExchange exchange, boolean sendCode) throws IOException {
        int status;
        String message;
        try {
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String region = body.optString("region");
            String number = body.optString("number");
            if (region.isEmpty() || number.isEmpty() || !"POST".equals(exchange.getRequestMethod())) {
                status = 400;
                message = "bad request";
            } else if (sendCode) {
                status = sendCode(phoneKey(region, number), body.optBoolean("force_claim"));
                message = status == 251 ? "number already claimed" : "code sent";
            } else {
                status = verify(phoneKey(region, number), body.optString("code"));
                message = status == 200 ? "verified" : "verification failed";
            }
        } catch (JSONException e) {
            status = 400;
            message = "bad request";
        }
        respond(exchange, status, "{\"msg\":" + JSONObject.quote(message) + "}");
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * One key per phone: the number in E.164, read in the region, or with the calling code in
     * front ("91234567" and "85291234567" in HK are the same phone); the raw text otherwise.
     */
    private static String phoneKey(String region, String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (String candidate : new String[]{number, "+" + number}) {
            try {
                Phonenumber.PhoneNumber parsed = util.parse(candidate, region.toUpperCase());
                if (util.isValidNumber(parsed)) {
                    return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
                }
            } catch (NumberParseException ignored) {
            }
        }
        return region.toUpperCase() + ":" + number;
    }

    private synchronized int sendCode(String key, boolean force) {
        boolean isClaimed = claimed.contains(key);
        if (!isClaimed || force) {
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(key, code);
            sent.add("Your verification code is " + code + " ");
        }
        return isClaimed ? 251 : 200;
    }

    private synchronized int verify(String key, String code) {
        String held = codes.get(key);
        if (held == null) {
            return 403;
        }
        if (!held.equals(code)) {
            return 400;
        }
        codes.remove(key);
        claimed.add(key);
        return 200;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
