/*
 * Stand-in for the payment servers that Constant, StageConfig and YouniPay name (they can't be had
 * here): a small HTTP server on this machine that answers from what it is sent. Point the SDK at it
 * with the system property smc.server=PaymentServer.baseUrl().
 *
 *   GET  .../smc_version.json   the newest SMC app: {"version", "url-release"} pointing at /download/
 *   GET  /download/NAME         an installer file of a few kilobytes
 *   GET  .../switch/list?key=K  the wallet version set with setWalletVersion, under "result"/K
 *   POST .../smc/auth.htm       the auth request: a known localTicket gives returnCode 0; an unknown
 *                               one 10003; no ticket and no phone session 10004; a session id that
 *                               did not come from a SIM sign-in ("woa-...") 10005; a SIM session a
 *                               new ticket (0). Replies carry ticket, ticketVersion, pubKey.
 *   POST .../hybridpay.htm      a JSON order (Youni gateway): its transInfo, or "message" when
 *                               orderNo or orderAmount is missing. Form parameters (hybrid screen):
 *                               decrypted with the ticket's key when encryptedKey is sent, and
 *                               answered as the order result JSON.
 *   POST .../log.htm            stores the uploaded log: {"success": true} when "log" is not empty
 */
package com.zaltedex.smc.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentServer {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final KeyPair keyPair;
    private final AtomicInteger counter = new AtomicInteger();
    /** ticket -> the auth request that earned it */
    private final Map<String, JSONObject> tickets = new ConcurrentHashMap<String, JSONObject>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    private volatile JSONObject walletVersion;

    public PaymentServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public List<Request> requests(String pathEnd) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : requests()) {
            if (request.path.endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    public List<String> logs() {
        return new ArrayList<String>(logs);
    }

    public void clear() {
        requests.clear();
        logs.clear();
        tickets.clear();
    }

    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** The wallet that .../switch/list announces. */
    public void setWalletVersion(String pkg, int version, String md5, String sha1) throws JSONException {
        walletVersion = new JSONObject().put("pkg", pkg).put("version", version).put("md5", md5)
                .put("sha1", sha1).put("msg", "").put("url", baseUrl() + "/download/wallet.apk");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod(), path, body));
        try {
            if (path.startsWith("/download/")) {
                byte[] apk = new byte[4096];
                for (int i = 0; i < apk.length; i++) {
                    apk[i] = (byte) i;
                }
                reply(exchange, 200, apk, "application/vnd.android.package-archive");
            } else if (path.endsWith("smc_version.json")) {
                reply(exchange, new JSONObject().put("version", 1).put("url-release", baseUrl() + "/download/smc.apk"));
            } else if (path.endsWith("/switch/list")) {
                reply(exchange, versionList(query(exchange.getRequestURI().getRawQuery())));
            } else if (path.endsWith("auth.htm")) {
                reply(exchange, auth(new JSONObject(body)));
            } else if (path.endsWith("hybridpay.htm")) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                reply(exchange, type != null && type.startsWith("application/json")
                        ? transInfo(new JSONObject(body)) : orderResult(query(body)));
            } else if (path.endsWith("log.htm")) {
                String log = new JSONObject(body).optString("log");
                logs.add(log);
                reply(exchange, new JSONObject().put("success", log.length() > 0));
            } else {
                reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } catch (Exception e) {
            reply(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private JSONObject versionList(Map<String, String> query) throws JSONException {
        String key = query.get("key");
        if (key == null || walletVersion == null) {
            return new JSONObject().put("resultCode", "1");
        }
        return new JSONObject().put("resultCode", "0").put("result", new JSONObject().put(key, walletVersion));
    }

    private JSONObject auth(JSONObject request) throws JSONException {
        String ticket = request.optString("localTicket");
        String sid = request.optString("phoneVerifySessionId1");
        if (sid.length() == 0) {
            sid = request.optString("phoneVerifySessionId2");
        }
        JSONObject reply = new JSONObject();
        String code;
        if (ticket.length() > 0) {
            code = tickets.containsKey(ticket) ? "0" : "10003";
        } else if (sid.length() == 0) {
            code = "10004";
        } else if (!sid.startsWith("woa-")) {
            code = "10005";
        } else {
            code = "0";
            ticket = "TK" + counter.incrementAndGet();
            tickets.put(ticket, request);
        }
        reply.put("returnCode", code).put("returnMsg", "0".equals(code) ? "ok" : "verify phone " + code);
        if ("0".equals(code)) {
            reply.put("ticket", ticket).put("ticketVersion", "1").put("pubKey", publicKey())
                    .put("phoneNo1", "").put("phoneNo2", "");
        }
        return reply;
    }

    private JSONObject transInfo(JSONObject order) throws JSONException {
        for (String key : new String[] {"orderNo", "orderAmount"}) {
            if (order.optString(key).length() == 0) {
                return new JSONObject().put("message", key + " is missing");
            }
        }
        String transNo = "T" + counter.incrementAndGet();
        return new JSONObject().put("transInfo", new JSONObject().put("transNo", transNo)
                .put("sessionId", "S" + transNo).put("tokenId", "K" + transNo)
                .put("productName", order.optString("productName"))
                .put("customerName", order.optString("buyerName")));
    }

    private JSONObject orderResult(Map<String, String> form) throws Exception {
        Map<String, String> params = form;
        boolean encrypted = form.containsKey("encryptedKey");
        if (encrypted) {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            String secret = new String(rsa.doFinal(Base64.getDecoder().decode(form.get("encryptedKey"))), StandardCharsets.UTF_8);
            String randomKey = secret.substring(0, 16);
            JSONObject auth = tickets.get(secret.substring(16));
            if (auth == null) {
                return new JSONObject().put("returnCode", "10003").put("returnMsg", "unknown ticket");
            }
            String aesSecret = randomKey + md5Hex(auth.optString("appId") + auth.optString("imei"));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(aesSecret.getBytes(StandardCharsets.UTF_8)), "AES"));
            params = query(new String(aes.doFinal(Base64.getDecoder().decode(form.get("encryptedData"))),
                    StandardCharsets.UTF_8));
        }
        if (!params.containsKey("orderNo")) {
            return new JSONObject().put("returnCode", "20001").put("returnMsg", "orderNo is missing");
        }
        return new JSONObject().put("returnCode", "0").put("encrypted", encrypted)
                .put("orderNo", params.get("orderNo")).put("orderAmount", params.get("orderAmount"))
                .put("seqId", params.get("seqId"));
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, JSONObject json) throws IOException {
        reply(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
