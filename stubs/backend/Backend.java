package backend;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import fi.iki.elonen.NanoHTTPD;

/**
 * STAND-IN for the maker's backend (api.service.example, api.vendor.example, api.browser.example,
 * api.push-service.example, api.example and the ws://api.service.example:3000 push socket), which
 * can't be had here. It serves the endpoints the app calls over HTTPS on 127.0.0.1:443 (certificate
 * backend.p12 beside this file) and the push socket on 127.0.0.1:3000; the test JVM reaches it through
 * the hosts file and trust store that pom.xml's surefire argLine names (src/test/resources/backend-*),
 * so no URL in the app changes. Binding port 443 needs root (as .ci/run has).
 * Answers are {code, msg, data}: 200 ok, 304 the caller's cached copy is current, 400 bad parameters or
 * signature, 401 not signed in, 1001 a business refusal. State (sessions, allowed QR tokens, connected
 * push clients, each account's bookmarks) lives in memory; the search engines, social links and the
 * media-selection script come from search_engines.json, social.json and extract.js beside this file.
 * Start it with Backend.start() (or `java backend.Backend`), stop it with stop().
 */
public final class Backend {
    private static final File DIR = new File("stubs/backend");
    private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

    /** sid → the signed-in account as signinGoogle received it. */
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    /** QR token → sid of the session the phone allowed for it. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** push client id → its socket (attachment: {id, name, systemType, sid}). */
    private final Map<String, WebSocket> clients = new ConcurrentHashMap<>();
    /** account → its bookmark snapshot. */
    private final Map<String, JSONArray> bookmarks = new ConcurrentHashMap<>();
    private Api api;
    private Push push;

    public static Backend start() throws Exception {
        Backend backend = new Backend();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "backend.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        backend.api = backend.new Api();
        backend.api.makeSecure(NanoHTTPD.makeSSLSocketFactory(keyStore, kmf), null);
        backend.api.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        backend.push = backend.new Push();
        backend.push.setReuseAddr(true);
        backend.push.start();
        if (!backend.push.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("push socket did not start");
        }
        return backend;
    }

    public void stop() throws InterruptedException {
        api.stop();
        push.stop(1000);
    }

    /** The account that allowed the QR token, or null while no signed-in phone has allowed it. */
    public String allowedAccount(String token) {
        String sid = tokens.get(token);
        JSONObject user = sid == null ? null : sessions.get(sid);
        return user == null ? null : user.getString("account");
    }

    /** Whether sid is a session that has not signed out. */
    public boolean isSignedIn(String sid) {
        return sessions.containsKey(sid);
    }

    /** Whether a push client of the session sid is connected. */
    public boolean isConnected(String sid) {
        return clients.values().stream().anyMatch(socket -> sid.equals(((JSONObject) socket.getAttachment()).getString("sid")));
    }

    /** The bookmark snapshot stored for the account, null before its first sync. */
    public JSONArray bookmarksOf(String account) {
        return bookmarks.get(account);
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    private static JSONObject answer(int code, String msg, Object data) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return body;
    }

    /** The request's signature: md5 of the sorted characters of its JSON with the key, no quotes or spaces. */
    private static boolean signed(JSONObject params) throws Exception {
        JSONObject copy = JSON.parseObject(params.toJSONString());
        String sign = (String) copy.remove("sign");
        copy.put("key", SIGN_KEY);
        char[] chars = copy.toJSONString().replace("\n", "").replace(" ", "").replace("\"", "").toCharArray();
        Arrays.sort(chars);
        return sign != null && sign.equals(md5(new String(chars)));
    }

    private JSONObject route(String host, String path, JSONObject params, String sid) throws Exception {
        if (!signed(params)) {
            return answer(400, "bad signature", null);
        }
        JSONObject user = sid == null ? null : sessions.get(sid);
        JSONObject data = new JSONObject();
        switch (host + path) {
            case "api.service.example/user/v1/account/signinGoogle":
                if (params.getString("systemUserId") == null || params.getString("account") == null) {
                    return answer(400, "account missing", null);
                }
                String newSid = UUID.randomUUID().toString();
                sessions.put(newSid, params);
                data.put("sid", newSid);
                return answer(200, "ok", data);
            case "api.browser.example/app/core/searchEngineList/v1":
                return cached(params, "search_engines.json");
            case "api.vendor.example/ralrelor/core/socialInfo/v1":
                return cached(params, "social.json");
            case "api.example/app/core/extract/v1":
                data.put("script", new String(Files.readAllBytes(new File(DIR, "extract.js").toPath()), StandardCharsets.UTF_8));
                return answer(200, "ok", data);
            case "api.service.example/ralrelor/core/extractFacebook/v1":
                String url = bestVideo(params.getString("mpd"));
                if (url == null) {
                    return answer(1001, "no video in the manifest", null);
                }
                data.put("url", url);
                return answer(200, "ok", data);
        }
        if (user == null) {
            return answer(401, "not logged in", null);
        }
        if (path.startsWith("/user/v1/token/allow/")) {
            tokens.put(path.substring("/user/v1/token/allow/".length()), sid);
            return answer(200, "ok", data);
        }
        switch (host + path) {
            case "api.service.example/user/v1/account/signout":
                sessions.remove(sid);
                for (WebSocket socket : clients.values()) {
                    if (sid.equals(((JSONObject) socket.getAttachment()).getString("sid"))) {
                        socket.close();
                    }
                }
                return answer(200, "ok", data);
            case "api.push-service.example/push/v1/client/list":
                JSONArray array = new JSONArray();
                for (WebSocket socket : clients.values()) {
                    JSONObject client = socket.getAttachment();
                    JSONObject owner = sessions.get(client.getString("sid"));
                    if (owner != null && owner.getString("account").equals(user.getString("account"))) {
                        JSONObject row = new JSONObject(client);
                        row.remove("sid");
                        array.add(row);
                    }
                }
                data.put("clientArray", array);
                return answer(200, "ok", data);
            case "api.vendor.example/ralrelor/core/sendContent/v1":
                WebSocket target = clients.get(String.valueOf(params.getString("clientId")));
                JSONObject owner = target == null ? null : sessions.get(((JSONObject) target.getAttachment()).getString("sid"));
                if (owner == null || !owner.getString("account").equals(user.getString("account"))) {
                    return answer(1001, "client offline", null);
                }
                target.send(params.getString("content"));
                return answer(200, "ok", data);
            case "api.service.example/ralrelor/core/syncBookmark/v1":
                JSONArray stored = bookmarks.computeIfAbsent(user.getString("account"), k -> new JSONArray());
                synchronized (stored) {
                    merge(stored, params.getJSONArray("bookmarks"));
                    data.put("bookmarks", JSON.parseArray(stored.toJSONString()));
                }
                return answer(200, "ok", data);
        }
        return null;
    }

    /** A data file's list, or 304 when the caller's cacheId is the md5 of the copy it holds. */
    private static JSONObject cached(JSONObject params, String file) throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File(DIR, file).toPath()), StandardCharsets.UTF_8));
        if (md5(data.toJSONString()).equals(params.getString("cacheId"))) {
            return answer(304, "not modified", null);
        }
        return answer(200, "ok", data);
    }

    /** The BaseURL of the video Representation with the highest bandwidth, null for no video. */
    private static String bestVideo(String mpd) throws Exception {
        if (mpd == null) {
            return null;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList list = factory.newDocumentBuilder().parse(new ByteArrayInputStream(mpd.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("Representation");
        String best = null;
        long bandwidth = -1;
        for (int i = 0; i < list.getLength(); i++) {
            Element rep = (Element) list.item(i);
            String mime = rep.getAttribute("mimeType") + ((Element) rep.getParentNode()).getAttribute("mimeType");
            NodeList base = rep.getElementsByTagName("BaseURL");
            long bw = rep.getAttribute("bandwidth").isEmpty() ? 0 : Long.parseLong(rep.getAttribute("bandwidth"));
            if (mime.startsWith("video") && base.getLength() > 0 && bw > bandwidth) {
                best = base.item(0).getTextContent().trim();
                bandwidth = bw;
            }
        }
        return best;
    }

    /** Adds what the snapshot holds: folders join by title, a bookmark already in its folder (by url) is skipped. */
    private static void merge(JSONArray stored, JSONArray incoming) {
        for (int i = 0; incoming != null && i < incoming.size(); i++) {
            JSONObject item = incoming.getJSONObject(i);
            if (item.getIntValue("folder") == 1) {
                JSONObject folder = null;
                for (int j = 0; j < stored.size(); j++) {
                    JSONObject o = stored.getJSONObject(j);
                    if (o.getIntValue("folder") == 1 && o.getString("title").equals(item.getString("title"))) {
                        folder = o;
                    }
                }
                if (folder == null) {
                    folder = new JSONObject(item);
                    folder.put("children", new JSONArray());
                    stored.add(folder);
                }
                merge(folder.getJSONArray("children"), item.getJSONArray("children"));
            } else if (stored.stream().noneMatch(o -> item.getString("url").equals(((JSONObject) o).getString("url")))) {
                stored.add(item);
            }
        }
    }

    /** The HTTPS endpoints. GET/DELETE parameters come in the query, POST/PUT as a JSON body. */
    private final class Api extends NanoHTTPD {
        Api() {
            super("127.0.0.1", 443);
        }

        @Override
        public Response serve(IHTTPSession session) {
            try {
                JSONObject params = new JSONObject();
                if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                    Map<String, String> files = new HashMap<>();
                    session.parseBody(files);
                    String body = files.get(session.getMethod() == Method.POST ? "postData" : "content");
                    if (session.getMethod() == Method.PUT && body != null) {
                        body = new String(Files.readAllBytes(new File(body).toPath()), StandardCharsets.UTF_8);
                    }
                    params = JSON.parseObject(body);
                } else {
                    params.putAll(session.getParms());
                }
                String host = session.getHeaders().get("host").replaceAll(":\\d+$", "");
                String path = URLDecoder.decode(session.getUri(), "UTF-8");
                JSONObject body = route(host, path, params, session.getHeaders().get("sid"));
                if (body == null) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such endpoint");
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json", body.toJSONString());
            } catch (Exception e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", answer(500, String.valueOf(e), null).toJSONString());
            }
        }
    }

    /** The push socket: /ws/signin/v1?app&sid&systemType&deviceName; a client of an unknown sid is closed. */
    private final class Push extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Push() {
            super(new InetSocketAddress("127.0.0.1", 3000));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Map<String, String> query = new HashMap<>();
            String descriptor = handshake.getResourceDescriptor();
            for (String pair : descriptor.substring(descriptor.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            if (!sessions.containsKey(query.get("sid"))) {
                conn.close(4001, "not logged in");
                return;
            }
            JSONObject client = new JSONObject();
            client.put("id", UUID.randomUUID().toString());
            client.put("name", query.get("deviceName"));
            client.put("systemType", query.get("systemType"));
            client.put("sid", query.get("sid"));
            conn.setAttachment(client);
            clients.put(client.getString("id"), conn);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            JSONObject client = conn.getAttachment();
            if (client != null) {
                clients.remove(client.getString("id"));
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // "1" is the client's heartbeat; nothing else is sent up
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
