// Stands in for the messenger's backend server (JSON-RPC over HTTPS under /msrv/), in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.packet.StandardExtensionElement;

/**
 * The app's backend, kept in memory. Every RPC is a POST of a JSON-RPC 2.0 envelope to
 * /msrv/&lt;service&gt;; the services auth and public are open, all others need the OAuth 1.0a
 * HMAC-SHA1 Authorization header made with a token that auth/login handed out. Besides the RPC it
 * serves the two multipart uploads (user/setAvatar, chat/setThreadAvatar), attachment uploads
 * (chat/uploadAttachment), downloads of the links it hands out (GET /msrv/files/&lt;id&gt;) and the
 * browser's start of a sign-on (saml/redirect/..., beside /msrv/); it keeps the users' messages that
 * pass the XMPP server (keep).
 * Start it with start(0) for a free port; baseUrl() then names it.
 */
public final class Backend {

    // Error codes the app branches on
    public static final int INVALID_JID = -32100;
    public static final int SESSION_INVALID = -32101;
    public static final int WRONG_CREDENTIALS = -32116;
    public static final int MAIL_SENT = -32143;
    public static final int CALL_REFUSED = -32162;
    public static final int INVITE_REFUSED = -32169;
    public static final int PARTICIPANT_LIMIT = -32170;
    public static final int INVALID_INPUT = -32175;
    public static final int OTP_REQUIRED = -32176;
    public static final int OTP_TOKEN_REQUIRED = -32177;
    public static final int VERSION_UNSUPPORTED = -32180;
    public static final int CONSUMER_BLOCKED = -32182;
    public static final int IDP_REQUIRED = -32188;
    public static final int IDP_LINK_REQUIRED = -32194;
    public static final int ATTACHMENT_REJECTED = -32207;
    public static final int METHOD_NOT_FOUND = -32601;
    public static final int INVALID_PARAMS = -32602;

    /** Most members a thread takes. */
    public int memberLimit = 50;
    /** Largest attachment accepted, in bytes. */
    public int attachmentLimit = 10 * 1024 * 1024;
    /** Most files a message takes. */
    public int filesLimit = 10;

    private HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();

    // consumer key -> lowest supported version code; a blocked consumer maps to Integer.MAX_VALUE,
    // a retired one to RETIRED
    static final int RETIRED = -1;
    final Map<String, Integer> consumers = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();          // by jid
    final Map<String, Token> tokens = new HashMap<>();              // by token
    final Set<String> nonces = new HashSet<>();
    final Map<String, Thread> threads = new LinkedHashMap<>();      // by jid
    final Map<String, Conversation> conversations = new LinkedHashMap<>(); // by id
    final Map<String, Attachment> attachments = new LinkedHashMap<>();     // by id
    final Map<String, Map<String, Object>> themes = new HashMap<>();
    final Map<String, Map<String, Object>> idps = new LinkedHashMap<>();   // by id
    final Map<String, String> pendingLogins = new HashMap<>();       // loginId -> jid (second factor)
    final Map<String, String> pendingSecrets = new HashMap<>();      // loginId -> TOTP secret being set up
    final Map<String, String> samlLogins = new HashMap<>();          // samlLoginId -> idp id
    final Map<String, String[]> samlCodes = new HashMap<>();         // code -> {samlLoginId, jid}
    final Map<String, String[]> samlSecrets = new HashMap<>();       // samlLoginId -> {secret, redirectUri, loginId to link}
    final Map<String, String> loginCodes = new HashMap<>();          // QR login code -> jid
    /** The password-reset mails sent: address -> reset code. */
    public final Map<String, String> passwordResets = new HashMap<>();
    /** The welcome mails of registrations: address -> the first password. */
    public final Map<String, String> welcomeMails = new HashMap<>();
    final Map<String, Object> config = new LinkedHashMap<>();
    final Map<String, CallRoom> callRooms = new LinkedHashMap<>();   // by uuid
    /** The company features an account of a company has (conferencing, conferenceRecording, ...). */
    public final Map<String, Object> features = new LinkedHashMap<>();
    String domain = "localhost";
    /** The server's own XMPP link, for the stanzas it originates. */
    public final ServerXmpp xmpp = new ServerXmpp(this);
    /** The XMPP server's data folder (stubs/prosody/start.sh). */
    String xmppRoot = System.getProperty("backend.prosody.root", "target/prosody");

    static final class User {
        String jid, username, passwordHash, email, firstName = "", lastName = "", nickname = "", birthName = "",
                jobTitle = "", companyId = "", companyName = "", avatarUrl = "", status = "online", otpSecret, themeId = "";
        boolean otpRequired;
        /** null: the password signs in; "link": the login must first be linked with a provider; "required": providers only */
        String idpLogin;
        boolean invited, deleted;
        Boolean newsletter;
        Date modified = new Date(), lastSeen;
        final Set<String> contacts = new LinkedHashSet<>();
        final Set<String> verifications = new LinkedHashSet<>();
        final Map<String, String> devices = new HashMap<>();
        /** Further accounts this login holds besides its own (other companies), by jid. */
        final Set<String> accounts = new LinkedHashSet<>();
    }

    static final class Token {
        String token, secret, jid, consumerKey;
    }

    static final class Message {
        String referenceId, byJid, text, checksum, client, type = "message", threadJid = "", conversation = "";
        String messageType; // a call event's MessageType name, as the conference payload names it
        Date created = new Date(), modified = new Date(), lifespan;
        final List<String> attachmentIds = new ArrayList<>();
        final Set<String> seenBy = new LinkedHashSet<>(), likedBy = new LinkedHashSet<>();
        Map<String, Object> location, customData, payload;
        boolean deleted;
    }

    static final class Thread {
        String jid, subject, ownerJid, avatarUrl = "", guestCode, guestUrlCode;
        boolean closed;
        Date created = new Date(), modified = new Date();
        final Map<String, Object> settings = new LinkedHashMap<>();
        final Set<String> members = new LinkedHashSet<>(), admins = new LinkedHashSet<>(), archive = new LinkedHashSet<>(),
                invited = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();
        final Map<String, Map<String, Object>> state = new HashMap<>(); // per user: hidden, flag, ...
    }

    static final class Conversation {
        String id, a, b;
        Date created = new Date(), modified = new Date();
        final List<Message> messages = new ArrayList<>();
        final Map<String, Map<String, Object>> state = new HashMap<>();
    }

    static final class Attachment {
        String id, name, mimeType, ownerJid, threadJid = "", conversation = "", referenceId = "";
        byte[] data;
        Date created = new Date();
    }

    /** A conference call of a thread or conversation, held on the conference server as roomId. */
    static final class CallRoom {
        String uuid, roomId, chat, recordingId = "";
        boolean mixing, started;
        final Map<String, String> tokens = new HashMap<>();       // token -> jid
        final Set<String> joined = new LinkedHashSet<>();
        final Map<String, Map<String, Object>> streams = new HashMap<>(); // stream id -> status set through the backend
    }

    /** An error answer. */
    static final class RpcError extends Exception {
        final int code;
        final Object data;

        RpcError(int code, String message) {
            this(code, message, null);
        }

        RpcError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    public Backend() {
        consumers.put("android", 0);
        Map<String, Object> links = new LinkedHashMap<>();
        Map<String, Object> en = new LinkedHashMap<>();
        for (String key : new String[] {"faq", "privacy", "terms", "formContact", "formFeature", "formBug", "testVideo", "manuals"}) {
            en.put(key, "/msrv/pages/" + key);
        }
        links.put("en", en);
        config.put("links", links);
        config.put("versionSettings", new LinkedHashMap<>());
        config.put("guestAccess", Collections.singletonMap("url", "/msrv/guest/{code}"));
        for (String feature : new String[] {"conferencing", "conferenceCallSounds", "conferenceBackgroundBlur", "conferenceMixing", "conferenceSpeaker"}) {
            features.put(feature, true);
        }
        features.put("conferenceRecording", false);
        features.put("conferenceRecordingAudioOnly", false);
    }

    // === Set-up (used by a run or a test to seed the store) ===

    /** Adds an account and returns its jid. */
    public String addUser(String username, String password, String firstName, String lastName) {
        synchronized (lock) {
            User user = new User();
            user.username = username;
            user.jid = username.replaceAll("[^A-Za-z0-9._-]", "_").toLowerCase(Locale.ROOT) + "@" + domain;
            user.passwordHash = sha512(password);
            user.email = username.contains("@") ? username : username + "@" + domain;
            user.firstName = firstName;
            user.lastName = lastName;
            users.put(user.jid, user);
            return user.jid;
        }
    }

    /** Makes an account a member of a company, whose features it then has. */
    public void setCompany(String jid, String companyId, String companyName) {
        synchronized (lock) {
            User user = users.get(jid);
            user.companyId = companyId;
            user.companyName = companyName;
            user.modified = new Date();
        }
    }

    /** Makes two accounts each other's contacts. */
    public void addContact(String jid, String otherJid) {
        synchronized (lock) {
            users.get(jid).contacts.add(otherJid);
            users.get(otherJid).contacts.add(jid);
        }
    }

    /** Retires a consumer key: the builds that carry it must update (login answers -32180). */
    public void retireConsumer(String consumerKey) {
        synchronized (lock) {
            consumers.put(consumerKey, RETIRED);
        }
    }

    /** Runs an RPC ("service/method") as the account with this jid, as its app would send it. */
    public Object callAs(String jid, String serviceMethod, Map<String, Object> params) throws Exception {
        Map<String, Object> p = new LinkedHashMap<>(params);
        p.put("userJid", jid);
        synchronized (lock) {
            return dispatch(serviceMethod.substring(0, serviceMethod.indexOf('/')), serviceMethod.substring(serviceMethod.indexOf('/') + 1), p, jid);
        }
    }

    /** The account's registered push tokens by device id, as stored (the push service drops expired ones here). */
    public Map<String, String> devices(String jid) {
        return users.get(jid).devices;
    }

    /**
     * A message from one account to the other, stored in their conversation as the server stores
     * what it relays (messageType names a call event such as CONFERENCE_STARTED, or is null for
     * text). Returns the data of the push the server sends to the recipient's registered devices
     * (to none when the recipient registered none).
     */
    public Map<String, String> push(String fromJid, String toJid, String text, String messageType) {
        synchronized (lock) {
            Conversation c = conversationBetween(fromJid, toJid);
            Message m = new Message();
            m.referenceId = UUID.randomUUID().toString();
            m.byJid = fromJid;
            m.text = text;
            m.type = "chatmessage";
            m.messageType = messageType;
            m.conversation = c.id;
            m.seenBy.add(fromJid);
            c.messages.add(m);
            c.modified = new Date();
            User to = users.get(toJid);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("notification", Json.write(Collections.singletonMap("referenceId", m.referenceId)));
            data.put("fromJid", fromJid);
            data.put("toJid", toJid);
            data.put("status", to.status);
            data.put("conversation", c.id);
            data.put("date", date(m.created));
            if (messageType != null) data.put("type", messageType);
            return data;
        }
    }

    /** Sets the lowest version code a consumer still accepts. */
    public void setMinimumVersion(String consumerKey, int versionCode) {
        synchronized (lock) {
            consumers.put(consumerKey, versionCode);
        }
    }

    /** The login of loginJid also holds the account accountJid: both come with its sign-in. */
    public void addAccount(String loginJid, String accountJid) {
        synchronized (lock) {
            users.get(loginJid).accounts.add(accountJid);
        }
    }

    /** The push tokens an account registered, by device. */
    public Map<String, String> deviceTokens(String jid) {
        synchronized (lock) {
            return new HashMap<>(users.get(jid).devices);
        }
    }

    /** Makes an account set up a TOTP second factor at its next login. */
    public void requireTotp(String jid) {
        synchronized (lock) {
            users.get(jid).otpRequired = true;
        }
    }

    /** Turns on a TOTP second factor for an account; returns the base32 secret. */
    public String enableTotp(String jid) {
        synchronized (lock) {
            byte[] key = new byte[10];
            random.nextBytes(key);
            String secret = base32(key);
            users.get(jid).otpSecret = secret;
            return secret;
        }
    }

    /** Makes an account sign in through an identity provider, after linking its login first when link is set. */
    public void requireIdentityProvider(String jid, boolean link) {
        synchronized (lock) {
            users.get(jid).idpLogin = link ? "link" : "required";
        }
    }

    /** An identity provider; an OpenID Connect one sends the browser to auth/validateLogin. */
    public void addIdentityProvider(String id, String title, boolean externalBrowser, boolean openIdConnect) {
        synchronized (lock) {
            Map<String, Object> idp = new LinkedHashMap<>();
            idp.put("id", id);
            idp.put("title", title);
            idp.put("useExternalBrowser", externalBrowser);
            idp.put("protocol", openIdConnect ? "oidc" : "saml");
            idps.put(id, idp);
        }
    }

    public void addTheme(String themeId, String name, Map<String, Object> colours) {
        synchronized (lock) {
            Map<String, Object> theme = new LinkedHashMap<>(colours);
            theme.put("themeId", themeId);
            theme.put("name", name);
            theme.put("modified", date(new Date()));
            themes.put(themeId, theme);
        }
    }

    /** A file the account jid has uploaded, for its messages to name; returns the attachment id. */
    public String addAttachment(String jid, String name, String mimeType, byte[] data) {
        synchronized (lock) {
            return storeFile(jid, name, mimeType, data).id;
        }
    }

    /** A call made as the signed-in account jid would make it: the other side of a two-account job. */
    public Object call(String jid, String service, String method, Map<String, Object> params) throws RpcError {
        synchronized (lock) {
            return dispatch(service, method, new LinkedHashMap<>(params), jid);
        }
    }

    public synchronized Backend start(int port) throws IOException, GeneralSecurityException {
        String storePath = System.getProperty("backend.keystore", "stubs/backend/server.p12");
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(storePath)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/msrv/", this::handle);
        server.createContext("/saml/redirect/", this::samlRedirect);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        xmpp.connect();
        // the help links name this server
        ((Map<String, Object>) ((Map<String, Object>) config.get("links")).get("en")).replaceAll((key, path) -> "https://localhost:" + port() + path);
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        xmpp.close();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app is pointed at, ending in "msrv/". */
    public String baseUrl() {
        return "https://localhost:" + port() + "/msrv/";
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        if (args.length > 2) backend.addUser(args[1], args[2], "Test", "User");
        System.out.println("backend at " + backend.baseUrl());
    }

    // === HTTP ===

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/msrv/".length());
            byte[] body = readAll(exchange.getRequestBody());
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("files/")) {
                download(exchange, path.substring("files/".length()));
                return;
            }
            if (path.startsWith("idp/")) {
                identityProvider(exchange, path.substring("idp/".length()), body);
                return;
            }
            if (exchange.getRequestMethod().equals("GET") && (path.startsWith("pages/") || path.startsWith("whiteboard/"))) {
                page(exchange, path);
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Object id = null;
            Object result;
            try {
                String service = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
                String jid = service.equals("auth") || service.equals("public") ? null : authorize(exchange);
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    result = upload(path, jid, contentType, body);
                } else {
                    Object parsed;
                    try {
                        parsed = Json.parse(new String(body, StandardCharsets.UTF_8));
                    } catch (IllegalArgumentException e) {
                        throw new RpcError(-32700, "Parse error");
                    }
                    if (!(parsed instanceof Map)) throw new RpcError(-32600, "Invalid request");
                    Map<String, Object> envelope = (Map<String, Object>) parsed;
                    id = envelope.get("id");
                    Map<String, Object> params = envelope.get("params") instanceof Map ? (Map<String, Object>) envelope.get("params") : new LinkedHashMap<>();
                    synchronized (lock) {
                        result = dispatch(service, String.valueOf(envelope.get("method")), params, jid);
                    }
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("jsonrpc", "2.0");
                answer.put("id", id);
                answer.put("result", result);
                send(exchange, 200, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } catch (RpcError e) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("code", e.code);
                error.put("message", e.getMessage());
                if (e.data != null) error.put("data", e.data);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("jsonrpc", "2.0");
                answer.put("id", id);
                answer.put("error", error);
                send(exchange, 200, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private void download(HttpExchange exchange, String attachmentId) throws IOException {
        Attachment attachment;
        try {
            String jid = authorize(exchange);
            synchronized (lock) {
                attachment = attachments.get(attachmentId);
                if (attachment != null && !canSee(jid, attachment)) attachment = null;
            }
        } catch (RpcError e) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        if (attachment == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, attachment.mimeType, attachment.data);
    }

    /**
     * The web pages the app shows: the help pages that getConfig links (pages/&lt;name&gt;) and a
     * thread's whiteboard (whiteboard/&lt;thread jid&gt;, from chat/getWhiteboardUrl), a canvas drawn
     * on with the pointer.
     */
    private void page(HttpExchange exchange, String path) throws IOException {
        String name = decode(path.substring(path.indexOf('/') + 1));
        String title = null;
        String content = "";
        synchronized (lock) {
            if (path.startsWith("pages/")) {
                Map<String, Object> en = (Map<String, Object>) ((Map<String, Object>) config.get("links")).get("en");
                if (en.containsKey(name)) title = name;
            } else if (threads.containsKey(name)) {
                title = "Whiteboard: " + threads.get(name).subject;
                content = "<canvas id=\"board\" width=\"800\" height=\"600\"></canvas><script>"
                        + "var b=document.getElementById('board'),c=b.getContext('2d'),down=false;"
                        + "b.onpointerdown=function(e){down=true;c.beginPath();c.moveTo(e.offsetX,e.offsetY);};"
                        + "b.onpointermove=function(e){if(down){c.lineTo(e.offsetX,e.offsetY);c.stroke();}};"
                        + "b.onpointerup=function(){down=false;};</script>";
            }
        }
        if (title == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        title = title.replace("&", "&amp;").replace("<", "&lt;");
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>";
        send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The identity provider's pages, laid out as an AD FS sign-in page (the kind whose user name
     * field, userNameInput, the app remembers): GET idp/&lt;id&gt;/adfs/ls?samlLoginId= shows a
     * sign-in form; its POST checks the account's password and sends the browser back to the
     * redirect address the login was started with (the app's success address by default) with a
     * one-time login code that auth/getSamlLoginTokens exchanges for tokens.
     */
    private void identityProvider(HttpExchange exchange, String idpId, byte[] body) throws IOException {
        idpId = idpId.replace("/adfs/ls", "");
        if (idpId.endsWith("/login") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) form.put(decode(pair.substring(0, split)), decode(pair.substring(split + 1)));
            }
            String location;
            synchronized (lock) {
                String samlLoginId = form.getOrDefault("samlLoginId", "");
                User user = byUsername(form.getOrDefault("username", ""));
                String[] started = samlSecrets.get(samlLoginId);
                String linking = started != null && started[2] != null ? pendingLogins.get(started[2]) : null;
                if (!samlLogins.containsKey(samlLoginId) || user == null || !user.passwordHash.equals(sha512(form.getOrDefault("password", "")))
                        || (linking != null && !linking.equals(user.jid))) {
                    send(exchange, 403, "text/html", "<html><body>Sign-in failed</body></html>".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String code = randomHex(16);
                samlCodes.put(code, new String[] {samlLoginId, user.jid});
                String idp = idpId.substring(0, idpId.length() - "/login".length());
                if (idps.containsKey(idp) && "oidc".equals(idps.get(idp).get("protocol"))) {
                    location = baseUrlOf() + "auth/validateLogin?state=" + samlLoginId + "&code=" + code + "&session_state=" + randomHex(8);
                } else {
                    location = (started != null && started[1] != null ? started[1] : baseUrlOf() + "android/success/") + "?logincode=" + code;
                }
            }
            exchange.getResponseHeaders().set("Location", location);
            send(exchange, 302, "text/html", new byte[0]);
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        String samlLoginId = query != null && query.startsWith("samlLoginId=") ? query.substring(12) : "";
        String page = "<html><body><form method=\"post\" action=\"/msrv/idp/" + idpId + "/adfs/ls/login\">"
                + "<input type=\"hidden\" name=\"samlLoginId\" value=\"" + samlLoginId.replaceAll("[^A-Za-z0-9-]", "") + "\"/>"
                + "<input name=\"username\" id=\"userNameInput\"/><input type=\"password\" name=\"password\"/>"
                + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>";
        send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The start of a sign-on in the device's browser, outside /msrv/:
     * saml/redirect/&lt;samlLoginId&gt;/&lt;Base64 of the URL-encoded address of the provider's page&gt;
     * sends the browser on to that page of a login that auth/samlLogin (or the link or verification
     * of a login) started.
     */
    private void samlRedirect(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().substring("/saml/redirect/".length()).split("/", 2);
            boolean started;
            synchronized (lock) {
                started = samlLogins.containsKey(parts[0]);
            }
            if (!started || parts.length < 2) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Location", decode(new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8)));
            send(exchange, 302, "text/html", new byte[0]);
        } catch (IllegalArgumentException e) {
            send(exchange, 404, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    // === Signing (OAuth 1.0a, HMAC-SHA1, key "&" + token secret) ===

    private String authorize(HttpExchange exchange) throws RpcError {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) throw new RpcError(SESSION_INVALID, "No OAuth tokens");
        Map<String, String> oauth = new TreeMap<>();
        for (String part : header.substring(6).split(",")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2) oauth.put(pair[0], decode(pair[1].replaceAll("^\"|\"$", "")));
        }
        String signature = oauth.remove("oauth_signature");
        synchronized (lock) {
            Token token = tokens.get(oauth.get("oauth_token"));
            if (token == null || signature == null || !token.consumerKey.equals(oauth.get("oauth_consumer_key"))) {
                throw new RpcError(SESSION_INVALID, "Unknown token");
            }
            long timestamp;
            try {
                timestamp = Long.parseLong(oauth.get("oauth_timestamp"));
            } catch (NumberFormatException e) {
                throw new RpcError(SESSION_INVALID, "Bad timestamp");
            }
            if (Math.abs(System.currentTimeMillis() / 1000L - timestamp) > 300) throw new RpcError(SESSION_INVALID, "Stale request");
            String nonce = oauth.get("oauth_nonce");
            if (nonce == null || !nonces.add(timestamp + ":" + nonce)) throw new RpcError(SESSION_INVALID, "Replayed request");

            TreeMap<String, String> parameters = new TreeMap<>(oauth);
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.isEmpty()) continue;
                    int split = pair.indexOf('=');
                    parameters.put(decode(split < 0 ? pair : pair.substring(0, split)), split < 0 ? "" : decode(pair.substring(split + 1)));
                }
            }
            StringBuilder normalized = new StringBuilder();
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                if (normalized.length() > 0) normalized.append('&');
                normalized.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
            String url = "https://localhost:" + port() + exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null) url = "https://" + host.toLowerCase(Locale.ROOT) + exchange.getRequestURI().getPath();
            String base = exchange.getRequestMethod() + "&" + encode(url) + "&" + encode(normalized.toString());
            String expected;
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(("&" + encode(token.secret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
                throw new RpcError(SESSION_INVALID, "Bad signature");
            }
            User user = users.get(token.jid);
            if (user == null || user.deleted) throw new RpcError(SESSION_INVALID, "Account removed");
            user.lastSeen = new Date();
            return token.jid;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // === Multipart ===

    private Object upload(String path, String jid, String contentType, byte[] body) throws RpcError {
        if (jid == null) throw new RpcError(SESSION_INVALID, "No OAuth tokens");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        parseMultipart(body, boundary, fields, files, fileNames);
        synchronized (lock) {
            String userJid = fields.get("userJid");
            if (!jid.equals(userJid)) throw new RpcError(CALL_REFUSED, "Not your account");
            if (path.equals("user/setAvatar")) {
                byte[] image = files.get("contents");
                if (image == null) throw new RpcError(INVALID_PARAMS, "contents missing");
                Attachment a = storeFile(jid, "avatar.png", "image/png", image);
                users.get(jid).avatarUrl = baseUrlOf() + "files/" + a.id;
                users.get(jid).modified = new Date();
                return Boolean.TRUE;
            }
            if (path.equals("chat/setThreadAvatar")) {
                Thread thread = member(fields.get("threadJid"), jid);
                byte[] image = files.get("image");
                if (image == null) throw new RpcError(INVALID_PARAMS, "image missing");
                Attachment a = storeFile(jid, "avatar.png", "image/png", image);
                a.threadJid = thread.jid;
                thread.avatarUrl = baseUrlOf() + "files/" + a.id;
                thread.modified = new Date();
                return thread.avatarUrl;
            }
            if (path.equals("chat/uploadAttachment")) {
                byte[] data = files.get("file");
                if (data == null) throw new RpcError(INVALID_PARAMS, "file missing");
                if (data.length > attachmentLimit) throw new RpcError(ATTACHMENT_REJECTED, "Attachment too large");
                String type = fields.getOrDefault("mimeType", "application/octet-stream");
                Attachment a = storeFile(jid, fileNames.getOrDefault("file", "file"), type, data);
                return attachment(a);
            }
            throw new RpcError(METHOD_NOT_FOUND, "No upload at " + path);
        }
    }

    /** Reads a multipart body whose lines end in "\n" or "\r\n". */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files, Map<String, String> names) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) break;
            int headerStart = text.indexOf('\n', start) + 1;
            int headerEnd = text.indexOf("\n\n", headerStart);
            int crlfEnd = text.indexOf("\r\n\r\n", headerStart);
            int dataStart;
            if (crlfEnd >= 0 && (headerEnd < 0 || crlfEnd < headerEnd)) {
                headerEnd = crlfEnd;
                dataStart = crlfEnd + 4;
            } else {
                dataStart = headerEnd + 2;
            }
            String headers = text.substring(headerStart, headerEnd);
            int next = text.indexOf(delimiter, dataStart);
            if (next < 0) break;
            int dataEnd = next;
            if (dataEnd > dataStart && text.charAt(dataEnd - 1) == '\n') dataEnd--;
            if (dataEnd > dataStart && text.charAt(dataEnd - 1) == '\r') dataEnd--;
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    byte[] data = new byte[dataEnd - dataStart];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    files.put(name, data);
                    names.put(name, fileName);
                } else {
                    fields.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private Attachment storeFile(String jid, String name, String mimeType, byte[] data) {
        Attachment a = new Attachment();
        a.id = UUID.randomUUID().toString();
        a.name = name;
        a.mimeType = mimeType;
        a.ownerJid = jid;
        a.data = data;
        attachments.put(a.id, a);
        return a;
    }

    private String baseUrlOf() {
        return baseUrl();
    }

    // === RPC ===

    Object dispatch(String service, String method, Map<String, Object> p, String jid) throws RpcError {
        // userJid names the signed-in account or another account of its login (the call then acts as
        // that account), except where it names the user asked about
        String signedIn = jid;
        if (jid != null && p.containsKey("userJid") && !jid.equals(p.get("userJid")) && !method.equals("getLastSeenByJid")) {
            if (!users.get(jid).accounts.contains(p.get("userJid"))) throw new RpcError(CALL_REFUSED, "userJid is not the signed-in account");
            jid = (String) p.get("userJid");
        }
        switch (service + "/" + method) {
            // --- auth (open) ---
            case "auth/checkVersionSupport": {
                int minimum = consumer(str(p, "consumerKey"));
                int version = (int) num(p, "version");
                if (version < minimum) throw new RpcError(VERSION_UNSUPPORTED, "Version " + version + " is no longer supported");
                return Boolean.TRUE;
            }
            case "auth/login":
                return login(p);
            case "auth/validateLoginWithToken": {
                String loginId = str(p, "loginId");
                String userJid = pendingLogins.get(loginId);
                if (userJid == null) throw new RpcError(WRONG_CREDENTIALS, "Unknown login");
                User user = users.get(userJid);
                if (!totpMatches(user.otpSecret, str(p, "token"))) throw new RpcError(WRONG_CREDENTIALS, "Wrong token");
                pendingLogins.remove(loginId);
                return issueTokens(user, "android");
            }
            case "auth/add2FactorToken": {
                // Confirms the secret that the login handed out for setting up: the first token
                // the authenticator shows turns it on.
                String loginId = str(p, "loginId");
                String userJid = pendingLogins.get(loginId);
                if (userJid == null || !pendingSecrets.containsKey(loginId)) throw new RpcError(WRONG_CREDENTIALS, "Unknown login");
                if (str(p, "name").isEmpty()) throw new RpcError(INVALID_PARAMS, "name missing");
                User user = users.get(userJid);
                if (!totpMatches(pendingSecrets.get(loginId), str(p, "token"))) throw new RpcError(WRONG_CREDENTIALS, "Wrong token");
                pendingLogins.remove(loginId);
                user.otpSecret = pendingSecrets.remove(loginId);
                return issueTokens(user, "android");
            }
            case "auth/forgotPassword": {
                User user = byUsername(str(p, "username"));
                if (user == null) throw new RpcError(INVALID_INPUT, "Unknown user");
                passwordResets.put(user.email, randomHex(16));
                return Boolean.TRUE;
            }
            case "auth/registerByEmail": {
                String email = str(p, "email");
                Map<String, Object> answer = new LinkedHashMap<>();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    answer.put("succes", false);
                    answer.put("message", "Invalid email address");
                } else if (byUsername(email) != null) {
                    answer.put("succes", false);
                    answer.put("message", "A user with this email address already exists");
                } else {
                    byte[] password = new byte[12];
                    random.nextBytes(password);
                    welcomeMails.put(email, Base64.getEncoder().encodeToString(password));
                    addUser(email, welcomeMails.get(email), "", "");
                    answer.put("succes", true);
                    answer.put("message", "Registration mail sent");
                }
                return answer;
            }
            case "auth/getSamlIdpId": {
                String name = str(p, "name");
                for (Map<String, Object> idp : idps.values()) {
                    if (name.equalsIgnoreCase(String.valueOf(idp.get("title"))) || name.equalsIgnoreCase(String.valueOf(idp.get("id")))) {
                        return idp.get("id");
                    }
                }
                throw new RpcError(INVALID_INPUT, "Unknown domain");
            }
            case "auth/getIdp": {
                Map<String, Object> idp = idps.get(str(p, "idpId"));
                if (idp == null) throw new RpcError(INVALID_INPUT, "Unknown identity provider");
                return idp;
            }
            case "auth/getVerificationServices":
                return new ArrayList<>(idps.values());
            case "auth/samlLogin":
            case "auth/linkLoginWithIdp": {
                if (method.equals("samlLogin")) consumer(str(p, "consumerKey"));
                String idpId = method.equals("samlLogin") ? str(p, "uriParam") : str(p, "idp");
                if (!idps.containsKey(idpId)) throw new RpcError(INVALID_INPUT, "Unknown identity provider");
                String loginId = method.equals("linkLoginWithIdp") ? str(p, "loginId") : null;
                if (loginId != null && !pendingLogins.containsKey(loginId)) throw new RpcError(WRONG_CREDENTIALS, "Unknown login");
                String samlLoginId = UUID.randomUUID().toString();
                samlLogins.put(samlLoginId, idpId);
                samlSecrets.put(samlLoginId, new String[] {str(p, "secret"), (String) p.get("redirectUri"), loginId});
                Map<String, Object> cookies = new LinkedHashMap<>();
                cookies.put("samlLoginId", samlLoginId + "; Path=/; Secure");
                Map<String, Object> headers = new LinkedHashMap<>();
                headers.put("Set-Cookie", cookies);
                headers.put("Location", baseUrlOf() + "idp/" + idpId + "/adfs/ls?samlLoginId=" + samlLoginId);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("headers", headers);
                return answer;
            }
            case "auth/validateLogin": {
                // OpenID Connect: the provider's code for this login becomes a fresh app login code
                String[] login = samlCodes.remove(str(p, "code"));
                if (login == null || !login[0].equals(str(p, "state"))) throw new RpcError(WRONG_CREDENTIALS, "Unknown login code");
                String code = randomHex(16);
                samlCodes.put(code, login);
                return code;
            }
            case "auth/getSamlLoginTokens": {
                String[] login = samlCodes.remove(str(p, "code"));
                if (login == null || !login[0].equals(str(p, "samlLoginId"))) throw new RpcError(WRONG_CREDENTIALS, "Unknown login code");
                String[] started = samlSecrets.remove(login[0]);
                if (started == null || !String.valueOf(started[0]).equals(p.get("secret"))) throw new RpcError(WRONG_CREDENTIALS, "Wrong secret");
                User user = users.get(login[1]);
                if (started[2] != null && pendingLogins.remove(started[2]) != null) user.idpLogin = "required";
                if ("forgetAccount".equals(p.get("functionPreAuth"))) {
                    String loginId = UUID.randomUUID().toString();
                    pendingLogins.put(loginId, user.jid);
                    return Collections.singletonMap("loginId", loginId);
                }
                return issueTokens(user, "android");
            }

            // --- public (open) ---
            case "public/getConfig":
                consumer(str(p, "consumer"));
                return config;
            case "public/getTheme": {
                Map<String, Object> theme = themes.get(str(p, "themeId"));
                if (theme == null) throw new RpcError(INVALID_INPUT, "Unknown theme");
                return theme;
            }

            // --- company ---
            case "company/getDomains": {
                User user = users.get(jid);
                Set<String> found = new LinkedHashSet<>();
                for (User other : users.values()) {
                    if (!other.companyId.isEmpty() && other.companyId.equals(user.companyId) && other.email.contains("@")) {
                        found.add(other.email.substring(other.email.indexOf('@') + 1));
                    }
                }
                return new ArrayList<>(found);
            }

            // --- user ---
            case "user/getAccounts": {
                List<Object> list = new ArrayList<>();
                list.add(account(users.get(jid)));
                for (String other : users.get(jid).accounts) list.add(account(users.get(other)));
                return list;
            }
            case "user/getUsers": {
                List<Object> list = new ArrayList<>();
                for (Object other : list(p, "jids")) {
                    User user = users.get(String.valueOf(other));
                    if (user != null) list.add(user(user, jid));
                }
                return list;
            }
            case "user/setVCard": {
                User user = users.get(jid);
                Map<String, Object> vcard = map(p, "vcard");
                if (vcard.get("FIRSTNAME") != null) user.firstName = String.valueOf(vcard.get("FIRSTNAME"));
                if (vcard.get("LASTNAME") != null) user.lastName = String.valueOf(vcard.get("LASTNAME"));
                if (vcard.get("BIRTHNAME") != null) user.birthName = String.valueOf(vcard.get("BIRTHNAME"));
                if (vcard.get("NICKNAME") != null) user.nickname = String.valueOf(vcard.get("NICKNAME"));
                if (vcard.get("JOBTITLE") != null) user.jobTitle = String.valueOf(vcard.get("JOBTITLE"));
                user.modified = new Date();
                return Boolean.TRUE;
            }
            case "user/setName": {
                User user = users.get(jid);
                String name = str(p, "name").trim();
                int split = name.lastIndexOf(' ');
                user.firstName = split < 0 ? name : name.substring(0, split);
                user.lastName = split < 0 ? "" : name.substring(split + 1);
                user.modified = new Date();
                return Boolean.TRUE;
            }
            case "user/setNewsletter":
                users.get(jid).newsletter = p.get("newsletter") instanceof Boolean ? (Boolean) p.get("newsletter") : Boolean.FALSE;
                return Boolean.TRUE;
            case "user/setStatus": {
                String status = str(p, "status");
                if (!Set.of("online", "away", "dnd", "xa").contains(status)) throw new RpcError(INVALID_INPUT, "Unknown status");
                users.get(jid).status = status;
                return Boolean.TRUE;
            }
            case "user/deleteAccount": {
                String deleted = jid;
                users.get(deleted).deleted = true;
                tokens.values().removeIf(t -> t.jid.equals(deleted));
                return Boolean.TRUE;
            }
            case "user/getLastSeenByJid": {
                User user = users.get(str(p, "userJid"));
                if (user == null) throw new RpcError(INVALID_JID, "Unknown user");
                return user.lastSeen == null ? null : date(user.lastSeen);
            }
            case "user/addDeviceToken":
                users.get(jid).devices.put(str(p, "device"), str(p, "token"));
                return Boolean.TRUE;
            case "user/removeDeviceToken": {
                String token = str(p, "token");
                return users.get(jid).devices.values().removeIf(token::equals);
            }
            case "user/getConsumerKeyFor": {
                String key = str(p, "device") + "-" + UUID.randomUUID();
                consumers.put(key, 0);
                return key;
            }
            case "user/getLoginCode": {
                consumer(str(p, "consumerKey"));
                String code = str(p, "consumerKey") + ":" + str(p, "secret") + ":" + UUID.randomUUID();
                loginCodes.put(code, jid);
                return code;
            }
            case "user/forgetAccount": {
                String userJid = pendingLogins.remove(str(p, "loginId"));
                if (userJid == null || !userJid.equals(jid)) throw new RpcError(CALL_REFUSED, "Login does not belong to this account");
                // a further account leaves the login; forgetting the login's own account ends its sessions
                if (!users.get(signedIn).accounts.remove(jid)) tokens.values().removeIf(t -> t.jid.equals(userJid));
                return Boolean.TRUE;
            }
            case "user/getVerificationServices": {
                // asked about another user: the providers that user has not verified with yet
                User target = p.get("targetJid") != null ? users.get(str(p, "targetJid")) : null;
                List<Object> offered = new ArrayList<>();
                for (Map.Entry<String, Map<String, Object>> idp : idps.entrySet()) {
                    if (target == null || !target.verifications.contains(idp.getKey())) offered.add(idp.getValue());
                }
                return offered;
            }
            case "user/getVerifications": {
                User user = users.get(p.get("targetJid") != null ? str(p, "targetJid") : jid);
                if (user == null) throw new RpcError(INVALID_JID, "Unknown user");
                List<Object> mine = new ArrayList<>();
                for (String id : user.verifications) if (idps.containsKey(id)) mine.add(idps.get(id));
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("user", mine);
                answer.put("company", new ArrayList<>());
                return answer;
            }
            case "user/removeVerification":
                return users.get(jid).verifications.remove(str(p, "idpId"));
            case "user/verifyWithIdp": {
                String idpId = str(p, "uriParam");
                if (!idps.containsKey(idpId)) throw new RpcError(INVALID_INPUT, "Unknown identity provider");
                users.get(jid).verifications.add(idpId);
                String samlLoginId = UUID.randomUUID().toString();
                samlLogins.put(samlLoginId, idpId);
                Map<String, Object> cookies = new LinkedHashMap<>();
                cookies.put("samlLoginId", samlLoginId + "; Path=/");
                Map<String, Object> headers = new LinkedHashMap<>();
                headers.put("Set-Cookie", cookies);
                headers.put("Location", baseUrlOf() + "idp/" + idpId + "/adfs/ls?samlLoginId=" + samlLoginId);
                return Collections.singletonMap("headers", headers);
            }

            // --- chat ---
            case "chat/getConfig":
                return config;
            case "chat/getDefaultThreadSettings":
                return defaultSettings();
            case "chat/createThread":
            case "chat/createThreadAndInvite": {
                Thread thread = new Thread();
                thread.jid = UUID.randomUUID().toString().replace("-", "") + "@conference." + domain;
                thread.subject = str(p, "subject");
                thread.ownerJid = jid;
                newGuestAccess(thread);
                thread.settings.putAll(defaultSettings());
                if (p.get("settings") instanceof Map) thread.settings.putAll(map(p, "settings"));
                thread.members.add(jid);
                thread.admins.add(jid);
                for (Object member : p.get("extraMembers") instanceof List ? list(p, "extraMembers") : List.of()) {
                    if (!users.containsKey(String.valueOf(member))) throw new RpcError(INVALID_JID, "Unknown user " + member);
                    thread.members.add(String.valueOf(member));
                }
                if (thread.members.size() > memberLimit) throw new RpcError(PARTICIPANT_LIMIT, "Too many members");
                threads.put(thread.jid, thread);
                if (method.equals("createThread")) return thread.jid;
                for (Object invite : p.get("inviteMembers") instanceof List ? list(p, "inviteMembers") : List.of()) {
                    thread.invited.add(invite(jid, String.valueOf(invite), "", "").jid);
                }
                return Collections.singletonMap("jid", thread.jid);
            }
            case "chat/getThread":
                return thread(member(str(p, "threadJid"), jid), jid);
            case "chat/getConversation":
                return conversation(conversationOf(str(p, "conversation"), jid), jid);
            case "chat/getChats":
            case "chat/getHiddenChats":
            case "chat/getUpdatedChats": {
                boolean hidden = method.equals("getHiddenChats");
                Date since = method.equals("getUpdatedChats") ? dateParam(p, "since") : null;
                List<Map<String, Object>> all = new ArrayList<>();
                for (Thread thread : threads.values()) {
                    if (!thread.members.contains(jid)) continue;
                    if (Boolean.TRUE.equals(state(thread.state, jid).get("hidden")) != hidden) continue;
                    if (since != null && thread.modified.before(since)) continue;
                    all.add(thread(thread, jid));
                }
                for (Conversation conversation : conversations.values()) {
                    if (!conversation.a.equals(jid) && !conversation.b.equals(jid)) continue;
                    if (Boolean.TRUE.equals(state(conversation.state, jid).get("hidden")) != hidden) continue;
                    if (since != null && conversation.modified.before(since)) continue;
                    all.add(conversation(conversation, jid));
                }
                return page(all, p);
            }
            case "chat/getUpdatedUsers": {
                Date since = dateParam(p, "since");
                List<Map<String, Object>> all = new ArrayList<>();
                for (User user : related(jid)) if (since == null || !user.modified.before(since)) all.add(user(user, jid));
                return page(all, p);
            }
            case "chat/getRemovedChatJids": {
                List<Object> removed = new ArrayList<>();
                for (Thread thread : threads.values()) if (thread.archive.contains(jid)) removed.add(thread.jid);
                return removed;
            }
            case "chat/getCoWorkers":
            case "chat/getOtherContacts":
            case "chat/getPrivateContacts": {
                User me = users.get(jid);
                List<Map<String, Object>> all = new ArrayList<>();
                for (User user : users.values()) {
                    if (user == me || user.deleted) continue;
                    boolean coworker = !me.companyId.isEmpty() && me.companyId.equals(user.companyId);
                    boolean contact = me.contacts.contains(user.jid);
                    if (method.equals("getCoWorkers") ? coworker
                            : method.equals("getOtherContacts") ? contact && !coworker && !user.companyId.isEmpty()
                            : contact && user.companyId.isEmpty()) {
                        all.add(user(user, jid));
                    }
                }
                all.sort((a, b) -> String.valueOf(a.get("name")).compareToIgnoreCase(String.valueOf(b.get("name"))));
                if (Boolean.TRUE.equals(p.get("descending"))) Collections.reverse(all);
                return page(all, p);
            }
            case "chat/getMembers": {
                Thread thread = member(str(p, "threadJid"), jid);
                List<Object> members = new ArrayList<>();
                for (String m : thread.members) if (users.containsKey(m)) members.add(user(users.get(m), jid));
                List<Object> archive = new ArrayList<>();
                for (String m : thread.archive) if (users.containsKey(m)) archive.add(user(users.get(m), jid));
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("members", members);
                answer.put("membersArchive", archive);
                return answer;
            }
            case "chat/addMembers": {
                Thread thread = admin(str(p, "threadJid"), jid);
                List<Object> added = list(p, "addedUserJids");
                if (thread.members.size() + added.size() > memberLimit) throw new RpcError(PARTICIPANT_LIMIT, "Too many members");
                for (Object m : added) {
                    if (!users.containsKey(String.valueOf(m))) throw new RpcError(INVALID_JID, "Unknown user " + m);
                }
                for (Object m : added) {
                    thread.members.add(String.valueOf(m));
                    thread.archive.remove(String.valueOf(m));
                }
                thread.modified = new Date();
                membersChanged(thread, jid, added, List.of());
                return Boolean.TRUE;
            }
            case "chat/removeMembers": {
                Thread thread = admin(str(p, "threadJid"), jid);
                for (Object m : list(p, "removedUserJids")) {
                    if (String.valueOf(m).equals(thread.ownerJid)) throw new RpcError(CALL_REFUSED, "The owner stays");
                    if (thread.members.remove(String.valueOf(m))) thread.archive.add(String.valueOf(m));
                    thread.admins.remove(String.valueOf(m));
                }
                thread.modified = new Date();
                membersChanged(thread, jid, List.of(), list(p, "removedUserJids"));
                return Boolean.TRUE;
            }
            case "chat/inviteAndChangeMember": {
                Thread thread = admin(str(p, "threadJid"), jid);
                Map<String, Object> answer = new LinkedHashMap<>();
                List<Object> added = p.get("addedUserJids") instanceof List ? list(p, "addedUserJids") : List.of();
                List<Object> invites = p.get("inviteMembers") instanceof List ? list(p, "inviteMembers") : List.of();
                if (thread.members.size() + added.size() + invites.size() > memberLimit) throw new RpcError(PARTICIPANT_LIMIT, "Too many members");
                List<Object> joined = new ArrayList<>();
                for (Object m : added) {
                    if (!users.containsKey(String.valueOf(m))) throw new RpcError(INVALID_JID, "Unknown user " + m);
                    thread.members.add(String.valueOf(m));
                    joined.add(String.valueOf(m));
                }
                for (Object invite : invites) {
                    Map<?, ?> data = invite instanceof Map ? (Map<?, ?>) invite : Collections.singletonMap("email", invite);
                    User invited = invite(jid, String.valueOf(data.get("email")), String.valueOf(data.get("firstname")), String.valueOf(data.get("lastname")));
                    thread.members.add(invited.jid);
                    thread.invited.add(invited.jid);
                    joined.add(invited.jid);
                }
                thread.modified = new Date();
                membersChanged(thread, jid, joined, List.of());
                answer.put("success", true);
                return answer;
            }
            case "chat/inviteCoWorker":
            case "chat/inviteContact":
            case "chat/invitePrivate": {
                User invited = invite(jid, str(p, "email"), String.valueOf(p.getOrDefault("firstname", "")), String.valueOf(p.getOrDefault("lastname", "")));
                if (method.equals("inviteCoWorker")) invited.companyId = users.get(jid).companyId;
                Conversation conversation = conversationBetween(jid, invited.jid);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("jid", invited.jid);
                answer.put("conversation", conversation.id);
                return answer;
            }
            case "chat/cancelInvite":
            case "chat/resendInvite": {
                User invited = users.get(str(p, "targetJid"));
                if (invited == null || !invited.invited || !users.get(jid).contacts.contains(invited.jid)) {
                    throw new RpcError(INVITE_REFUSED, "No open invite");
                }
                if (method.equals("cancelInvite")) {
                    invited.deleted = true;
                    users.get(jid).contacts.remove(invited.jid);
                }
                return Boolean.TRUE;
            }
            case "chat/changeSubject": {
                Thread thread = admin(str(p, "threadJid"), jid);
                Map<String, Object> payload = new LinkedHashMap<>();
                payload.put("userJid", jid);
                payload.put("oldSubject", thread.subject);
                payload.put("newSubject", str(p, "subject"));
                thread.subject = str(p, "subject");
                thread.modified = new Date();
                xmpp.roomPayload(thread.jid, "msrv:muc:message:subjects", payload);
                return Boolean.TRUE;
            }
            case "chat/changeSettings": {
                Thread thread = admin(str(p, "threadJid"), jid);
                thread.settings.putAll(map(p, "settings"));
                thread.modified = new Date();
                xmpp.roomPayload(thread.jid, "msrv:muc:message:settings", Collections.singletonMap("userJid", jid));
                return Boolean.TRUE;
            }
            case "chat/resetGuestAccess": {
                Thread thread = admin(str(p, "threadJid"), jid);
                newGuestAccess(thread);
                thread.modified = new Date();
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("guestAccessCode", thread.guestCode);
                answer.put("guestAccessUrlCode", thread.guestUrlCode);
                return answer;
            }
            case "chat/setThreadAdmins": {
                Thread thread = admin(str(p, "threadJid"), jid);
                for (Map.Entry<String, Object> e : map(p, "jids").entrySet()) {
                    if (!thread.members.contains(e.getKey())) throw new RpcError(INVALID_JID, "Not a member: " + e.getKey());
                    if (Boolean.TRUE.equals(e.getValue())) thread.admins.add(e.getKey());
                    else if (!e.getKey().equals(thread.ownerJid)) thread.admins.remove(e.getKey());
                }
                thread.modified = new Date();
                return Boolean.TRUE;
            }
            case "chat/closeThread": {
                Thread thread = admin(str(p, "threadJid"), jid);
                thread.closed = true;
                thread.modified = new Date();
                return Boolean.TRUE;
            }
            case "chat/setThreadHidden":
            case "chat/flagThread":
            case "chat/bookmarkThread":
            case "chat/markThreadImportant":
            case "chat/setLastSeen": {
                Thread thread = member(str(p, "threadJid"), jid);
                setState(thread.state, jid, method, p);
                // the user has now seen every message of the thread
                if (method.equals("setLastSeen")) for (Message m : thread.messages) m.seenBy.add(jid);
                return Boolean.TRUE;
            }
            case "chat/setConversationHidden":
            case "chat/flagConversation":
            case "chat/bookmarkConversation":
            case "chat/markConversationImportant":
            case "chat/setConversationLastSeen": {
                Conversation conversation = conversationOf(str(p, "conversation"), jid);
                setState(conversation.state, jid, method, p);
                if (method.equals("setConversationLastSeen")) for (Message m : conversation.messages) m.seenBy.add(jid);
                return Boolean.TRUE;
            }
            case "chat/getUnreadCount": {
                Map<String, Object> counts = new LinkedHashMap<>();
                for (Thread thread : threads.values()) {
                    if (thread.members.contains(jid)) counts.put(thread.jid, (double) unread(thread.messages, thread.state, jid));
                }
                for (Conversation c : conversations.values()) {
                    if (c.a.equals(jid) || c.b.equals(jid)) counts.put(c.id, (double) unread(c.messages, c.state, jid));
                }
                return counts;
            }
            case "chat/addMessage":
            case "chat/addChatMessage":
            case "chat/addMessageWithAttachments":
            case "chat/addChatMessageWithAttachments":
            case "chat/sendRequestMessage": {
                Message message = new Message();
                List<Message> target;
                if (method.equals("sendRequestMessage")) {
                    String to = str(p, "to");
                    if (threads.containsKey(to)) {
                        target = member(to, jid).messages;
                        message.threadJid = to;
                    } else {
                        Conversation c = conversationOf(to, jid);
                        target = c.messages;
                        message.conversation = c.id;
                    }
                    message.type = "request";
                    message.customData = p.get("customData") instanceof Map ? map(p, "customData") : null;
                } else if (method.startsWith("addChat")) {
                    Conversation c = conversationOf(str(p, "conversation"), jid);
                    target = c.messages;
                    message.conversation = c.id;
                    message.type = "chatmessage";
                    c.modified = new Date();
                } else {
                    Thread thread = member(str(p, "threadJid"), jid);
                    if (thread.closed) throw new RpcError(CALL_REFUSED, "Thread is closed");
                    target = thread.messages;
                    message.threadJid = thread.jid;
                    thread.modified = new Date();
                }
                message.referenceId = str(p, "referenceId");
                for (Message m : target) {
                    if (m.referenceId.equals(message.referenceId)) return message(m, jid);
                }
                message.byJid = jid;
                message.text = String.valueOf(p.getOrDefault("message", ""));
                message.checksum = p.get("checksum") == null ? null : String.valueOf(p.get("checksum"));
                message.client = String.valueOf(p.getOrDefault("client", ""));
                if (p.get("lifespan") != null) message.lifespan = dateParam(p, "lifespan");
                if (p.get("location") instanceof Map) message.location = map(p, "location");
                if (p.get("payload") instanceof Map) message.payload = map(p, "payload");
                for (Object id : p.get("attachments") instanceof List ? list(p, "attachments") : List.of()) {
                    Attachment a = attachments.get(String.valueOf(id));
                    // a file the sender received may be sent on, as a forward of it alone does
                    if (a == null || !canSee(jid, a)) throw new RpcError(ATTACHMENT_REJECTED, "Unknown attachment " + id);
                    a.threadJid = message.threadJid;
                    a.conversation = message.conversation;
                    a.referenceId = message.referenceId;
                    message.attachmentIds.add(a.id);
                }
                message.seenBy.add(jid);
                target.add(message);
                if (!message.attachmentIds.isEmpty()) attachmentsSent(message, jid);
                return message(message, jid);
            }
            case "chat/forwardMessage": {
                Message original = findMessage(str(p, "referenceId"), jid);
                if (original == null) throw new RpcError(INVALID_INPUT, "Unknown message");
                String to = str(p, "forwardTo");
                Message copy = new Message();
                copy.referenceId = str(p, "newReferenceId");
                copy.byJid = jid;
                copy.text = original.text;
                copy.checksum = original.checksum;
                copy.client = String.valueOf(p.getOrDefault("client", ""));
                copy.attachmentIds.addAll(original.attachmentIds);
                if (threads.containsKey(to)) {
                    copy.threadJid = member(to, jid).jid;
                    threads.get(to).messages.add(copy);
                } else {
                    Conversation c = conversationOf(to, jid);
                    copy.conversation = c.id;
                    copy.type = "chatmessage";
                    c.messages.add(copy);
                }
                copy.seenBy.add(jid);
                return message(copy, jid);
            }
            case "chat/getMessages":
            case "chat/getChatMessages": {
                List<Message> source = method.equals("getMessages") ? member(str(p, "threadJid"), jid).messages
                        : conversationOf(str(p, "conversation"), jid).messages;
                Date since = p.get("since") != null ? dateParam(p, "since") : null;
                Date before = p.get("before") != null ? dateParam(p, "before") : null;
                List<Map<String, Object>> all = new ArrayList<>();
                for (Message m : source) {
                    if (since != null && m.modified.before(since)) continue;
                    if (before != null && !m.created.before(before)) continue;
                    all.add(message(m, jid));
                }
                // history pages back from the newest; changes since a date come in order
                if (since == null) Collections.reverse(all);
                return page(all, p);
            }
            case "chat/getMessageByReference":
            case "chat/getChatMessageByReference": {
                List<Message> source = method.equals("getMessageByReference") ? member(str(p, "threadJid"), jid).messages
                        : conversationOf(str(p, "conversation"), jid).messages;
                for (Message m : source) if (m.referenceId.equals(str(p, "referenceId"))) return message(m, jid);
                throw new RpcError(INVALID_INPUT, "Unknown message");
            }
            case "chat/getMessageSeenByReference":
            case "chat/getChatMessageSeenByReference": {
                List<Message> source = method.equals("getMessageSeenByReference") ? member(str(p, "threadJid"), jid).messages
                        : conversationOf(str(p, "conversation"), jid).messages;
                for (Message m : source) {
                    if (!m.referenceId.equals(str(p, "referenceId"))) continue;
                    List<Object> seen = new ArrayList<>();
                    for (String s : m.seenBy) seen.add(Collections.singletonMap("jid", s));
                    return seen;
                }
                throw new RpcError(INVALID_INPUT, "Unknown message");
            }
            case "chat/getPushNotification": {
                String notification = str(p, "notification");
                Map<?, ?> data;
                try {
                    Object parsed = Json.parse(notification);
                    data = parsed instanceof Map ? (Map<?, ?>) parsed : Map.of();
                } catch (IllegalArgumentException e) {
                    throw new RpcError(INVALID_INPUT, "Unreadable notification");
                }
                Object ref = data.get("referenceId");
                Message m = ref == null ? null : findMessage(String.valueOf(ref), jid);
                if (m == null) throw new RpcError(INVALID_JID, "No message for this account");
                return message(m, jid);
            }
            case "chat/getSharedThreadsWithUser": {
                String with = str(p, "withJid");
                List<Map<String, Object>> all = new ArrayList<>();
                for (Thread thread : threads.values()) {
                    if (thread.members.contains(jid) && thread.members.contains(with)) all.add(thread(thread, jid));
                }
                return page(all, p);
            }
            case "chat/getDisclaimers":
                return new ArrayList<>();
            case "chat/getAttachments":
            case "chat/getAttachmentsFromThread":
            case "chat/getAttachmentsFromConversation": {
                String threadJid = method.equals("getAttachmentsFromThread") ? member(str(p, "threadJid"), jid).jid : null;
                String conversation = method.equals("getAttachmentsFromConversation") ? conversationOf(str(p, "conversation"), jid).id : null;
                List<Map<String, Object>> all = new ArrayList<>();
                for (Attachment a : attachments.values()) {
                    if (a.referenceId.isEmpty() || !canSee(jid, a)) continue;
                    if (threadJid != null && !threadJid.equals(a.threadJid)) continue;
                    if (conversation != null && !conversation.equals(a.conversation)) continue;
                    all.add(attachment(a));
                }
                return page(all, p);
            }
            case "chat/getAttachmentFromThread":
            case "chat/getAttachmentFromConversation": {
                Attachment a = attachments.get(str(p, "id"));
                if (a == null || !canSee(jid, a)) throw new RpcError(INVALID_INPUT, "Unknown attachment");
                if (method.equals("getAttachmentFromThread") && !a.threadJid.equals(member(str(p, "threadJid"), jid).jid)) {
                    throw new RpcError(INVALID_INPUT, "Attachment of another thread");
                }
                Map<String, Object> answer = new LinkedHashMap<>(attachment(a));
                answer.put("link", baseUrlOf() + "files/" + a.id);
                return answer;
            }
            case "chat/getThreadPdfLink":
            case "chat/getConversationPdfLink": {
                List<Message> source = method.equals("getThreadPdfLink") ? member(str(p, "threadJid"), jid).messages
                        : conversationOf(str(p, "conversation"), jid).messages;
                StringBuilder text = new StringBuilder("%PDF-1.4\n% chat export\n");
                for (Message m : source) text.append(date(m.created)).append(' ').append(m.byJid).append(": ").append(m.text).append('\n');
                Attachment a = storeFile(jid, "export.pdf", "application/pdf", text.toString().getBytes(StandardCharsets.UTF_8));
                return baseUrlOf() + "files/" + a.id;
            }
            case "chat/searchCombined": {
                // "*" matches everything; searchIn (item kinds) narrows what is searched
                String query = str(p, "query").toLowerCase(Locale.ROOT).replace("*", "");
                List<Object> kinds = p.get("searchIn") instanceof List ? list(p, "searchIn") : null;
                List<Map<String, Object>> all = new ArrayList<>();
                for (User user : related(jid)) {
                    if ((user.firstName + " " + user.lastName + " " + user.email).toLowerCase(Locale.ROOT).contains(query)) {
                        Map<String, Object> u = user(user, jid);
                        if (kinds != null && !kinds.contains(u.get("type"))) continue;
                        u.put("type", "user");
                        all.add(u);
                    }
                }
                for (Thread thread : threads.values()) {
                    if (!thread.members.contains(jid)) continue;
                    if ((kinds == null || kinds.contains("thread")) && thread.subject.toLowerCase(Locale.ROOT).contains(query)) all.add(thread(thread, jid));
                    if (kinds != null && !kinds.contains("message")) continue;
                    for (Message m : thread.messages) if (m.text.toLowerCase(Locale.ROOT).contains(query)) all.add(message(m, jid));
                }
                for (Conversation c : conversations.values()) {
                    if (!c.a.equals(jid) && !c.b.equals(jid) || kinds != null && !kinds.contains("chatmessage")) continue;
                    for (Message m : c.messages) if (m.text.toLowerCase(Locale.ROOT).contains(query)) all.add(message(m, jid));
                }
                return page(all, p);
            }
            case "chat/reportInvalidChecksum": {
                List<Message> source = p.get("threadJid") != null ? member(str(p, "threadJid"), jid).messages
                        : conversationOf(str(p, "conversation"), jid).messages;
                for (Message m : source) {
                    if (!m.referenceId.equals(str(p, "referenceId"))) continue;
                    // The reported checksum is what the reader computed; the stored one stays.
                    return !str(p, "checksum").equals(m.checksum);
                }
                throw new RpcError(INVALID_INPUT, "Unknown message");
            }
            case "chat/getWebRtcConnectInfo": {
                String chat = str(p, "for");
                if (threads.containsKey(chat)) {
                    if (member(chat, jid).closed) throw new RpcError(CALL_REFUSED, "Thread is closed");
                } else {
                    chat = conversationOf(chat, jid).id;
                }
                CallRoom room = null;
                for (CallRoom open : callRooms.values()) if (open.chat.equals(chat)) room = open;
                if (room == null) {
                    room = new CallRoom();
                    room.uuid = UUID.randomUUID().toString();
                    room.roomId = randomHex(12);
                    room.chat = chat;
                    room.mixing = threads.containsKey(chat) && Boolean.TRUE.equals(threads.get(chat).settings.get("conferenceMixing"));
                    callRooms.put(room.uuid, room);
                }
                Map<String, Object> claims = new LinkedHashMap<>();
                claims.put("tokenId", randomHex(12));
                claims.put("host", "localhost");
                claims.put("secure", true);
                claims.put("room", room.roomId);
                claims.put("user", jid);
                claims.put("role", String.valueOf(p.getOrDefault("role", "presenter")));
                String token = Base64.getEncoder().encodeToString(Json.write(claims).getBytes(StandardCharsets.UTF_8));
                room.tokens.put(token, jid);
                Map<String, Object> android = new LinkedHashMap<>();
                android.put("framerate", 24.0);
                android.put("bitrate", 800.0);
                android.put("resolution", 480.0);
                android.put("separateFramerate", 15.0);
                android.put("separateBitrate", 400.0);
                android.put("separateResolution", 360.0);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("token", token);
                answer.put("roomUuid", room.uuid);
                answer.put("WebRtcVirtualBg", "blur");
                answer.put("WebRtcVirtualBgEnabled", false);
                answer.put("config", Collections.singletonMap("android", android));
                return answer;
            }
            case "chat/getIceServersForWebRtcRoom": {
                callRoom(p, jid);
                Map<String, Object> answer = new LinkedHashMap<>();
                for (String kind : new String[] {"turnudp", "turntcp", "stun"}) {
                    Map<String, Object> server = new LinkedHashMap<>();
                    server.put("urls", Collections.singletonList((kind.equals("stun") ? "stun:" : "turn:") + "localhost:3478"
                            + (kind.equals("turntcp") ? "?transport=tcp" : kind.equals("turnudp") ? "?transport=udp" : "")));
                    if (!kind.equals("stun")) {
                        server.put("username", jid);
                        server.put("credential", randomHex(8));
                    }
                    answer.put(kind, server);
                }
                return answer;
            }
            case "chat/getWebRTCRoom": {
                CallRoom room = callRoom(p, jid);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("roomId", room.roomId);
                answer.put("uuid", room.uuid);
                answer.put("options", Collections.singletonMap("views", room.mixing ? List.of("common") : List.of()));
                answer.put("recordingId", room.recordingId);
                answer.put("users", callParticipants(room, ""));
                return answer;
            }
            case "chat/getWebRTCRoomUsers": {
                List<Object> found = callParticipants(callRoom(p, jid), String.valueOf(p.getOrDefault("id", "")));
                return found.size() == 1 ? found.get(0) : found;
            }
            case "chat/patchWebRtcStream":
            case "chat/setWebRtcStreamStatus":
            case "chat/setWebRtcStreamVirtualBg": {
                CallRoom room = callRoom(p, jid);
                Map<String, Object> stream = room.streams.computeIfAbsent(str(p, "stream"), k -> new LinkedHashMap<>());
                if (method.equals("patchWebRtcStream")) {
                    Map<String, Object> patch = map(p, "options");
                    if (str(patch, "path").equals("/info/inViews") && (!room.mixing
                            || !owt.conference.ConferenceClient.mix(room.roomId, str(patch, "value"), str(p, "stream")))) {
                        throw new RpcError(INVALID_INPUT, "No such stream to mix");
                    }
                    stream.put(str(patch, "path"), patch.get("value"));
                } else if (method.equals("setWebRtcStreamStatus")) {
                    stream.put(str(p, "status"), p.get("enabled"));
                } else {
                    stream.put("virtualBg", Boolean.TRUE.equals(p.get("enabled")) ? str(p, "type") : "");
                }
                return Boolean.TRUE;
            }
            case "chat/webRtcRecording": {
                CallRoom room = callRoom(p, jid);
                if (!room.mixing || !Boolean.TRUE.equals(features.get("conferenceRecording")) || users.get(jid).companyId.isEmpty()) {
                    throw new RpcError(CALL_REFUSED, "Recording is not allowed here");
                }
                boolean start = str(p, "action").equals("start");
                if (start == !room.recordingId.isEmpty()) return Boolean.FALSE;
                room.recordingId = start ? randomHex(12) : "";
                announceCall(room, jid, start ? "CONFERENCE_RECORDING_STARTED" : "CONFERENCE_RECORDING_STOPPED");
                return Boolean.TRUE;
            }
            case "chat/webRtcRoomSessionAction": {
                CallRoom room = callRoom(p, jid);
                String action = str(p, "action");
                if (action.equals("joined")) {
                    if (!room.joined.add(jid)) return Boolean.TRUE;
                    announceCall(room, jid, room.started ? "CONFERENCE_JOINED" : "CONFERENCE_STARTED");
                    room.started = true;
                } else if (action.equals("rejected")) {
                    announceCall(room, jid, "CONFERENCE_REJECTED");
                } else {
                    throw new RpcError(INVALID_INPUT, "Unknown action " + action);
                }
                return Boolean.TRUE;
            }
            case "chat/leaveWebRtcRoom": {
                CallRoom room = callRoom(p, jid);
                if (!jid.equals(room.tokens.remove(str(p, "token")))) throw new RpcError(CALL_REFUSED, "Not your call token");
                // the account's last device in the call leaves it; the last member to leave ends it
                if (!room.tokens.containsValue(jid) && room.joined.remove(jid)) {
                    announceCall(room, jid, room.joined.isEmpty() ? "CONFERENCE_ENDED" : "CONFERENCE_LEFT");
                    if (room.joined.isEmpty()) callRooms.remove(room.uuid);
                }
                if (room.joined.isEmpty() && room.tokens.isEmpty()) callRooms.remove(room.uuid);
                return Boolean.TRUE;
            }
            case "chat/getWhiteboardUrl":
                return baseUrlOf() + "whiteboard/" + encode(str(p, "for"));
            default:
                throw new RpcError(METHOD_NOT_FOUND, "Method not found: " + service + "/" + method);
        }
    }

    // === Messages that passed the XMPP server ===

    /**
     * A user's message as it passed the XMPP server, which hands the service account a copy of each
     * (stubs/prosody/mod_copy_to_service.lua): one with a body is kept as chat/addMessage or
     * chat/addChatMessage keep theirs (its stanza id as the reference id, the sender, the thread or
     * the conversation with the addressee, the time it passed, the checksum, client, rule and geoloc
     * elements, a question's or request's payload), once; a delivery receipt marks the message it names seen by its sender, a like
     * adds the sender to its likers and the author's deletion deletes it. A message of a chat this
     * server does not hold is left.
     */
    void keep(StandardExtensionElement stanza) {
        String from = stanza.getAttributeValue("from"), to = stanza.getAttributeValue("to");
        if (from == null || to == null) return;
        from = from.replaceAll("/.*", "");
        synchronized (lock) {
            if (!users.containsKey(from)) return;
            StandardExtensionElement receipt = stanza.getFirstElement("received", "urn:xmpp:receipts");
            StandardExtensionElement liked = stanza.getFirstElement("liked", "urn:xmpp:rensator");
            StandardExtensionElement deleted = stanza.getFirstElement("deleted", "urn:xmpp:rensator");
            StandardExtensionElement named = receipt != null ? receipt : liked != null ? liked : deleted;
            if (named != null) {
                Message m = findMessage(String.valueOf(named.getAttributeValue(receipt != null ? "id" : "referenceId")), from);
                if (m == null) return;
                if (receipt != null) {
                    m.seenBy.add(from);
                } else if (liked != null) {
                    m.likedBy.add(from);
                    m.modified = new Date();
                } else if (m.byJid.equals(from)) {
                    m.deleted = true;
                    m.modified = new Date();
                }
                return;
            }
            StandardExtensionElement body = stanza.getFirstElement("body", "jabber:client");
            if (body == null) return;
            boolean room = "groupchat".equals(stanza.getAttributeValue("type"));
            Map<String, Object> p = new LinkedHashMap<>();
            p.put(room ? "threadJid" : "conversation", to.replaceAll("/.*", ""));
            p.put("referenceId", stanza.getAttributeValue("id"));
            p.put("message", body.getText() == null ? "" : body.getText());
            StandardExtensionElement checksum = stanza.getFirstElement("checksum", "urn:xmpp:rensator");
            if (checksum != null) p.put("checksum", checksum.getText());
            StandardExtensionElement client = stanza.getFirstElement("client", "urn:xmpp:rensator:client");
            if (client != null) p.put("client", client.getText());
            StandardExtensionElement rule = stanza.getFirstElement("rule", "urn:xmpp:rensator");
            StandardExtensionElement geoloc = stanza.getFirstElement("geoloc", "http://jabber.org/protocol/geoloc");
            StandardExtensionElement request = stanza.getFirstElement("payload", room ? "msrv:muc:message:request" : "msrv:message:request");
            if (request != null) p.put("payload", Json.parse(request.getText()));
            try {
                // an XEP-0082 date, which the RPC takes as its time in milliseconds
                if (rule != null) p.put("lifespan", org.jxmpp.util.XmppDateTime.parseDate(rule.getAttributeValue("lifespan")).getTime());
                if (geoloc != null) {
                    Map<String, Object> location = new LinkedHashMap<>();
                    location.put("latitude", Double.parseDouble(geoloc.getFirstElement("lat", "http://jabber.org/protocol/geoloc").getText()));
                    location.put("longitude", Double.parseDouble(geoloc.getFirstElement("lon", "http://jabber.org/protocol/geoloc").getText()));
                    p.put("location", location);
                }
                dispatch("chat", room ? "addMessage" : "addChatMessage", p, from);
            } catch (RpcError | ParseException | RuntimeException e) {
                System.err.println("backend: message " + p.get("referenceId") + " from " + from + " not kept: " + e.getMessage());
            }
        }
    }

    // === Calls ===

    /** The open call that room names, of a chat the account is in. */
    private CallRoom callRoom(Map<String, Object> p, String jid) throws RpcError {
        CallRoom room = callRooms.get(str(p, "room"));
        if (room == null) throw new RpcError(INVALID_INPUT, "No such call");
        if (threads.containsKey(room.chat)) member(room.chat, jid);
        else conversationOf(room.chat, jid);
        return room;
    }

    /**
     * The participants of the call on the conference server (all, or the one whose participant id
     * is given), each as {id: its user's jid, streams: {streamId: {audioEnabled, videoEnabled, ...}}}.
     */
    private List<Object> callParticipants(CallRoom room, String participantId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> participant : owt.conference.ConferenceClient.participants(room.roomId)) {
            if (!participantId.isEmpty() && !participantId.equals(participant.get("id"))) continue;
            Map<String, Object> streams = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) participant.get("streams")).entrySet()) {
                Map<String, Object> media = (Map<String, Object>) e.getValue();
                Map<String, Object> status = new LinkedHashMap<>(room.streams.getOrDefault(e.getKey(), Map.of()));
                status.put("audioEnabled", media.get("audio"));
                status.put("videoEnabled", media.get("video"));
                streams.put(e.getKey(), status);
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", participant.get("user"));
            user.put("streams", streams);
            list.add(user);
        }
        return list;
    }

    /**
     * A call event of a chat: stored as a message of its history and sent to the members over XMPP
     * as the app takes it: the payload {userJid, messageType, roomId} with the
     * urn:xmpp:rensator:conference element that goes with it (the start of a call rings), to the
     * other side of a conversation, or into a thread's room as its user; a thread's members, who
     * need not be in the room, also get the message event (a pubsub notification) that has their
     * app fetch it.
     */
    private void announceCall(CallRoom room, String jid, String messageType) {
        Message m = new Message();
        m.referenceId = UUID.randomUUID().toString();
        m.byJid = jid;
        m.text = "";
        m.client = "server";
        m.type = "conference";
        m.payload = new LinkedHashMap<>();
        m.payload.put("userJid", jid);
        m.payload.put("messageType", messageType);
        m.payload.put("roomId", room.uuid);
        Thread thread = threads.get(room.chat);
        Conversation conversation = conversations.get(room.chat);
        if (thread != null) {
            m.threadJid = thread.jid;
            thread.messages.add(m);
            thread.modified = new Date();
        } else {
            m.conversation = conversation.id;
            conversation.messages.add(m);
            conversation.modified = new Date();
        }
        m.seenBy.add(jid);
        String signal = Map.of("CONFERENCE_STARTED", "call", "CONFERENCE_JOINED", "accept", "CONFERENCE_REJECTED", "decline",
                "CONFERENCE_ENDED", "abort").get(messageType);
        try {
            org.jivesoftware.smack.packet.Message stanza = new org.jivesoftware.smack.packet.Message();
            stanza.setStanzaId(m.referenceId);
            stanza.setBody("");
            stanza.addExtension(xml("payload", (thread != null ? "msrv:muc:message:" : "msrv:message:") + "conference", Json.write(m.payload)));
            if (signal != null) stanza.addExtension(xml(signal, "urn:xmpp:rensator:conference", null));
            if (thread == null) {
                // the app takes a one-to-one event as from the payload's user
                stanza.setType(org.jivesoftware.smack.packet.Message.Type.chat);
                stanza.setTo(org.jxmpp.jid.impl.JidCreate.entityBareFrom(conversation.a.equals(jid) ? conversation.b : conversation.a));
                xmpp.send(stanza);
                return;
            }
            xmpp.sendToRoom(thread.jid, jid, stanza);
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("messageReferenceId", m.referenceId);
            event.put("chatJid", thread.jid);
            event.put("eventType", 7);
            event.put("byJid", jid);
            event.put("date", m.created.getTime());
            for (String member : thread.members) {
                org.jivesoftware.smack.packet.Message notice = new org.jivesoftware.smack.packet.Message();
                notice.setTo(org.jxmpp.jid.impl.JidCreate.entityBareFrom(member));
                notice.addExtension(org.jivesoftware.smack.packet.StandardExtensionElement.builder("event", "http://jabber.org/protocol/pubsub#event")
                        .addElement(org.jivesoftware.smack.packet.StandardExtensionElement.builder("items", "http://jabber.org/protocol/pubsub#event")
                                .addAttribute("node", "msrv:events")
                                .addElement(org.jivesoftware.smack.packet.StandardExtensionElement.builder("item", "http://jabber.org/protocol/pubsub#event")
                                        .addAttribute("id", m.referenceId).addElement(xml("payload", "msrv:event", Json.write(event))).build())
                                .build())
                        .build());
                xmpp.send(notice);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static org.jivesoftware.smack.packet.StandardExtensionElement xml(String name, String namespace, String text) {
        org.jivesoftware.smack.packet.StandardExtensionElement.Builder builder = org.jivesoftware.smack.packet.StandardExtensionElement.builder(name, namespace);
        if (text != null) builder.setText(text);
        return builder.build();
    }

    // === Rules ===

    private int consumer(String consumerKey) throws RpcError {
        Integer minimum = consumers.get(consumerKey);
        if (minimum == null || minimum == Integer.MAX_VALUE) throw new RpcError(CONSUMER_BLOCKED, "Consumer not allowed");
        if (minimum == RETIRED) throw new RpcError(VERSION_UNSUPPORTED, "This version is no longer supported");
        return minimum;
    }

    private Object login(Map<String, Object> p) throws RpcError {
        String consumerKey = str(p, "consumerKey");
        consumer(consumerKey);
        User user = byUsername(str(p, "username"));
        // The password arrives as the SHA-512 hex of what the user typed.
        if (user == null || user.deleted || !user.passwordHash.equalsIgnoreCase(str(p, "password"))) {
            throw new RpcError(WRONG_CREDENTIALS, "Wrong username or password");
        }
        if ("forgetAccount".equals(p.get("functionPreAuth"))) {
            String loginId = UUID.randomUUID().toString();
            pendingLogins.put(loginId, user.jid);
            return Collections.singletonMap("loginId", loginId);
        }
        if ("required".equals(user.idpLogin)) throw new RpcError(IDP_REQUIRED, "Sign in with your identity provider", new ArrayList<>(idps.values()));
        if ("link".equals(user.idpLogin)) {
            String loginId = UUID.randomUUID().toString();
            pendingLogins.put(loginId, user.jid);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("idpList", new ArrayList<>(idps.values()));
            data.put("loginId", loginId);
            throw new RpcError(IDP_LINK_REQUIRED, "Link your login with an identity provider", data);
        }
        if (user.otpSecret != null || user.otpRequired) {
            String loginId = UUID.randomUUID().toString();
            pendingLogins.put(loginId, user.jid);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("loginId", loginId);
            data.put("type2fa", "TOTP");
            if (user.otpSecret != null) throw new RpcError(OTP_TOKEN_REQUIRED, "Second factor required", data);
            // Not set up yet: a new secret, and the otpauth URI an authenticator app takes
            byte[] key = new byte[10];
            random.nextBytes(key);
            String secret = base32(key);
            pendingSecrets.put(loginId, secret);
            data.put("secret", secret);
            data.put("uri", "otpauth://totp/Messenger:" + encode(user.email) + "?secret=" + secret + "&issuer=Messenger");
            throw new RpcError(OTP_REQUIRED, "Set up a second factor", data);
        }
        return issueTokens(user, consumerKey);
    }

    private Map<String, Object> issueTokens(User user, String consumerKey) {
        Token token = new Token();
        token.token = randomHex(20);
        token.secret = randomHex(20);
        token.jid = user.jid;
        token.consumerKey = consumerKey;
        tokens.put(token.token, token);
        registerXmpp(user.jid, token.secret);
        for (String other : user.accounts) registerXmpp(other, token.secret);
        user.lastSeen = new Date();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("token", token.token);
        answer.put("token_secret", token.secret);
        answer.put("jid", user.jid);
        return answer;
    }

    /**
     * The app logs in to XMPP as the account's local part with its token secret, so each issued
     * secret becomes the account's password on the XMPP server (prosody, when it runs from
     * stubs/prosody/start.sh; without it there is nothing to register with).
     */
    void registerXmpp(String jid, String password) {
        if (!new java.io.File(xmppRoot, "data").isDirectory()) return;
        try {
            Process process = new ProcessBuilder("stubs/prosody/prosodyctl.sh", "register",
                    jid.substring(0, jid.indexOf('@')), domain, password).redirectErrorStream(true).start();
            readAll(process.getInputStream());
            if (process.waitFor() != 0) throw new IllegalStateException("prosodyctl register failed for " + jid);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            java.lang.Thread.currentThread().interrupt();
        }
    }

    /** Whether a six digit code is the account's TOTP (RFC 6238, 30 s steps) now or one step off. */
    static boolean totpMatches(String secret, String code) {
        if (secret == null || code == null) return false;
        long step = System.currentTimeMillis() / 30000L;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(secret, s).equals(code)) return true;
        }
        return false;
    }

    public static String totp(String secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(unbase32(secret), "HmacSHA1"));
            byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", binary % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    static String base32(byte[] data) {
        StringBuilder out = new StringBuilder();
        int buffer = 0, bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                out.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) out.append(BASE32.charAt((buffer << (5 - bits)) & 31));
        return out.toString();
    }

    static byte[] unbase32(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0, bits = 0;
        for (char c : text.toUpperCase(Locale.ROOT).toCharArray()) {
            int v = BASE32.indexOf(c);
            if (v < 0) continue;
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xff);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }

    private User byUsername(String username) {
        for (User user : users.values()) {
            if (!user.deleted && (user.username.equalsIgnoreCase(username) || user.email.equalsIgnoreCase(username))) return user;
        }
        return null;
    }

    private User invite(String inviterJid, String email, String firstName, String lastName) throws RpcError {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new RpcError(INVALID_INPUT, "Invalid email address");
        User existing = byUsername(email);
        if (existing != null) {
            if (existing.jid.equals(inviterJid)) throw new RpcError(INVITE_REFUSED, "You cannot invite yourself");
            users.get(inviterJid).contacts.add(existing.jid);
            existing.contacts.add(inviterJid);
            return existing;
        }
        byte[] password = new byte[12];
        random.nextBytes(password);
        User user = users.get(addUser(email, Base64.getEncoder().encodeToString(password), firstName, lastName));
        user.invited = true;
        users.get(inviterJid).contacts.add(user.jid);
        user.contacts.add(inviterJid);
        return user;
    }

    private Thread member(String threadJid, String jid) throws RpcError {
        Thread thread = threads.get(threadJid);
        if (thread == null) throw new RpcError(INVALID_JID, "Unknown thread " + threadJid);
        if (!thread.members.contains(jid)) throw new RpcError(CALL_REFUSED, "Not a member of " + threadJid);
        return thread;
    }

    private Thread admin(String threadJid, String jid) throws RpcError {
        Thread thread = member(threadJid, jid);
        if (!thread.admins.contains(jid)) throw new RpcError(CALL_REFUSED, "Only admins may do this");
        return thread;
    }

    private Conversation conversationOf(String id, String jid) throws RpcError {
        Conversation conversation = conversations.get(id);
        if (conversation == null) {
            // A conversation may also be named by the partner's jid.
            if (users.containsKey(id) && !id.equals(jid)) return conversationBetween(jid, id);
            throw new RpcError(INVALID_JID, "Unknown conversation " + id);
        }
        if (!conversation.a.equals(jid) && !conversation.b.equals(jid)) throw new RpcError(CALL_REFUSED, "Not your conversation");
        return conversation;
    }

    private Conversation conversationBetween(String a, String b) {
        for (Conversation c : conversations.values()) {
            if ((c.a.equals(a) && c.b.equals(b)) || (c.a.equals(b) && c.b.equals(a))) return c;
        }
        Conversation c = new Conversation();
        c.id = UUID.randomUUID().toString();
        c.a = a;
        c.b = b;
        conversations.put(c.id, c);
        return c;
    }

    private boolean canSee(String jid, Attachment a) {
        if (a.ownerJid.equals(jid)) return true;
        if (!a.threadJid.isEmpty()) {
            Thread thread = threads.get(a.threadJid);
            return thread != null && thread.members.contains(jid);
        }
        if (!a.conversation.isEmpty()) {
            Conversation c = conversations.get(a.conversation);
            return c != null && (c.a.equals(jid) || c.b.equals(jid));
        }
        // Avatars and exports are public to signed-in users.
        return a.referenceId.isEmpty();
    }

    private Message findMessage(String referenceId, String jid) {
        for (Thread thread : threads.values()) {
            if (!thread.members.contains(jid)) continue;
            for (Message m : thread.messages) if (m.referenceId.equals(referenceId)) return m;
        }
        for (Conversation c : conversations.values()) {
            if (!c.a.equals(jid) && !c.b.equals(jid)) continue;
            for (Message m : c.messages) if (m.referenceId.equals(referenceId)) return m;
        }
        return null;
    }

    private List<User> related(String jid) {
        User me = users.get(jid);
        List<User> list = new ArrayList<>();
        for (User user : users.values()) {
            if (user == me || user.deleted) continue;
            boolean coworker = !me.companyId.isEmpty() && me.companyId.equals(user.companyId);
            boolean shared = false;
            for (Thread thread : threads.values()) if (thread.members.contains(jid) && thread.members.contains(user.jid)) shared = true;
            if (coworker || shared || me.contacts.contains(user.jid)) list.add(user);
        }
        return list;
    }

    private static Map<String, Object> state(Map<String, Map<String, Object>> states, String jid) {
        return states.computeIfAbsent(jid, k -> new LinkedHashMap<>());
    }

    private static void setState(Map<String, Map<String, Object>> states, String jid, String method, Map<String, Object> p) throws RpcError {
        Map<String, Object> state = state(states, jid);
        if (method.endsWith("Hidden")) state.put("hidden", p.getOrDefault("hidden", Boolean.TRUE));
        else if (method.startsWith("flag")) state.put("flag", p.get("flag"));
        else if (method.startsWith("bookmark")) state.put("bookmark", p.get("bookmark"));
        else if (method.startsWith("mark")) state.put("important", p.get("important"));
        else state.put("lastSeen", new Date());
    }

    private static int unread(List<Message> messages, Map<String, Map<String, Object>> states, String jid) {
        Object lastSeen = state(states, jid).get("lastSeen");
        int count = 0;
        for (Message m : messages) {
            if (m.byJid.equals(jid) || m.deleted) continue;
            if (lastSeen instanceof Date && !m.created.after((Date) lastSeen)) continue;
            count++;
        }
        return count;
    }

    private static Map<String, Object> defaultSettings() {
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("private", false);
        settings.put("allowContacts", true);
        settings.put("allowPrivate", true);
        settings.put("allowMemberInvite", true);
        settings.put("showMessageHistory", true);
        settings.put("autoClose", false);
        settings.put("closeAfter", 0.0);
        settings.put("autoExpire", false);
        settings.put("expireAfter", 0.0);
        settings.put("mailConversation", false);
        settings.put("ownerForwardAllMessages", false);
        settings.put("contactsForwardAllMessages", false);
        settings.put("coWorkerForwardAllMessages", false);
        settings.put("conferenceMixing", false);
        settings.put("conferenceStartEverybody", true);
        settings.put("conferenceSpeaker", false);
        return settings;
    }

    /** New guest access codes: a nine digit dial-in code and a code for the guest link. */
    private void newGuestAccess(Thread thread) {
        thread.guestCode = String.format("%09d", random.nextInt(1000000000));
        thread.guestUrlCode = randomHex(8);
    }

    /** Tells the thread's room who joined and who left. */
    private void membersChanged(Thread thread, String jid, List<Object> added, List<Object> removed) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("userJid", jid);
        payload.put("addedUserJids", new ArrayList<>(added));
        payload.put("removedUserJids", new ArrayList<>(removed));
        xmpp.roomPayload(thread.jid, "msrv:muc:message:members", payload);
    }

    /** Tells the thread's room, or the other side of the conversation, of a message's files. */
    private void attachmentsSent(Message m, String jid) {
        List<Object> files = new ArrayList<>();
        for (String id : m.attachmentIds) {
            Attachment a = attachments.get(id);
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("attachmentId", a.id);
            file.put("name", a.name);
            file.put("mime", a.mimeType);
            file.put("size", (double) a.data.length);
            file.put("md5sum", md5(a.data));
            file.put("hasPreview", false);
            file.put("date", (double) a.created.getTime());
            files.add(file);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("userJid", jid);
        payload.put("attachments", files);
        if (!m.threadJid.isEmpty()) {
            xmpp.payload(m.threadJid, null, m.referenceId, m.text, m.checksum, "msrv:muc:message:attachments", payload);
        } else {
            Conversation c = conversations.get(m.conversation);
            xmpp.payload(null, c.a.equals(jid) ? c.b : c.a, m.referenceId, m.text, m.checksum, "msrv:message:attachments", payload);
        }
    }

    // === Answers ===

    private Map<String, Object> account(User user) {
        Map<String, Object> map = user(user, user.jid);
        map.put("username", user.username);
        map.put("private", user.companyId.isEmpty());
        map.put("companyActive", true); // the app drops every event of an account whose company is suspended; none is here
        // a company account has the company's features; a private one has none of them
        for (String feature : new String[] {"featureCreateThread", "featureInviteUser", "featureCoworkers", "featureAdvancedThreadSettings", "mailConversationSend", "canGenerateLoginQR"}) {
            map.put(feature, !user.companyId.isEmpty());
        }
        map.put("threadMembersLimit", (double) memberLimit);
        map.put("fileSizeLimit", (double) attachmentLimit);
        map.put("filesLimit", (double) filesLimit);
        map.put("themeId", user.themeId);
        map.put("status", user.status);
        for (String feature : new String[] {"canLike", "canShare", "canExportPdf", "featureLike", "featurePdfExport", "featureSeenBy",
                "featureMessageStatus"}) {
            map.put(feature, true);
        }
        map.put("hasActivity", hasActivity(user.jid));
        // the newsletter is offered (once, as a dialog) until the account answers it
        map.put("canSubscribeNewsletter", true);
        map.put("newsletter", user.newsletter != null && user.newsletter);
        map.put("newsletterPopup", user.newsletter == null);
        // company features: identity providers verify its people; threads show who is in them
        map.put("useVerificationServices", !user.companyId.isEmpty() && !idps.isEmpty());
        map.put("featureThreadMemberAsContact", !user.companyId.isEmpty());
        if (!user.companyId.isEmpty()) putFeatures(map);
        // notifications may show who wrote what (the company's feature and the account's setting)
        map.put("featureShowNotificationContext", true);
        map.put("showNotificationContext", true);
        return map;
    }

    /** The company's features, each as feature<Name> (conferencing: featureConferencing). */
    private void putFeatures(Map<String, Object> map) {
        for (Map.Entry<String, Object> feature : features.entrySet()) {
            map.put("feature" + Character.toUpperCase(feature.getKey().charAt(0)) + feature.getKey().substring(1), feature.getValue());
        }
    }

    /** Whether the account takes part in a chat: a thread it is a member of, or a conversation with messages. */
    private boolean hasActivity(String jid) {
        for (Thread thread : threads.values()) {
            if (thread.members.contains(jid)) return true;
        }
        for (Conversation conversation : conversations.values()) {
            if ((conversation.a.equals(jid) || conversation.b.equals(jid)) && !conversation.messages.isEmpty()) return true;
        }
        return false;
    }

    private Map<String, Object> user(User user, String viewerJid) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("jid", user.jid);
        map.put("name", (user.firstName + " " + user.lastName).trim());
        map.put("firstName", user.firstName);
        map.put("lastName", user.lastName);
        map.put("fullName", (user.firstName + " " + user.lastName).trim());
        map.put("nickname", user.nickname);
        map.put("birthName", user.birthName);
        map.put("jobTitle", user.jobTitle);
        map.put("email", user.email);
        map.put("companyId", user.companyId);
        map.put("companyName", user.companyName);
        map.put("avatarUrl", user.avatarUrl);
        map.put("modified", date(user.modified));
        if (user.lastSeen != null) map.put("lastSeen", date(user.lastSeen));
        map.put("invite", user.invited);
        map.put("deleted", user.deleted);
        map.put("hasUserVerification", !user.verifications.isEmpty());
        User viewer = users.get(viewerJid);
        map.put("canCancelInvite", user.invited && viewer != null && viewer.contacts.contains(user.jid));
        String type = "private";
        if (viewer != null && !viewer.companyId.isEmpty() && viewer.companyId.equals(user.companyId)) type = "coworker";
        else if (!user.companyId.isEmpty()) type = "contact";
        map.put("type", type);
        // every other user has a conversation with the viewer, made when first named
        if (viewer != null && viewer != user) map.put("conversation", conversationBetween(viewerJid, user.jid).id);
        return map;
    }

    private Map<String, Object> thread(Thread thread, String jid) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", "thread");
        map.put("jid", thread.jid);
        map.put("subject", thread.subject);
        map.put("ownerJid", thread.ownerJid);
        map.put("avatarUrl", thread.avatarUrl);
        map.put("closed", thread.closed);
        map.put("created", date(thread.created));
        map.put("modified", date(thread.modified));
        map.put("settings", new LinkedHashMap<>(thread.settings));
        map.put("memberJids", new ArrayList<>(thread.members));
        map.put("adminJids", new ArrayList<>(thread.admins));
        map.put("guestAccessCode", thread.guestCode);
        map.put("guestAccessUrlCode", thread.guestUrlCode);
        // a company's thread has the company's thread features and member limit
        map.put("companyId", users.get(thread.ownerJid).companyId);
        map.put("companyName", users.get(thread.ownerJid).companyName);
        map.put("maxMembers", (double) memberLimit);
        boolean company = !users.get(thread.ownerJid).companyId.isEmpty();
        map.put("featureAdvancedThreadSettings", company);
        if (company) putFeatures(map);
        map.put("conferenceMixingThread", thread.settings.get("conferenceMixing"));
        map.putAll(copyState(thread.state, jid));
        return map;
    }

    private Map<String, Object> conversation(Conversation c, String jid) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", "conversation");
        map.put("conversation", c.id);
        map.put("jid", c.a.equals(jid) ? c.b : c.a);
        if (users.containsKey(c.a.equals(jid) ? c.b : c.a)) map.put("userType", user(users.get(c.a.equals(jid) ? c.b : c.a), jid).get("type"));
        map.put("created", date(c.created));
        map.put("modified", date(c.modified));
        map.putAll(copyState(c.state, jid));
        return map;
    }

    private static Map<String, Object> copyState(Map<String, Map<String, Object>> states, String jid) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : state(states, jid).entrySet()) {
            map.put(e.getKey(), e.getValue() instanceof Date ? date((Date) e.getValue()) : e.getValue());
        }
        return map;
    }

    private Map<String, Object> message(Message m, String jid) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", m.type);
        map.put("referenceId", m.referenceId);
        if (!m.threadJid.isEmpty()) map.put("threadJid", m.threadJid);
        if (!m.conversation.isEmpty()) map.put("conversation", m.conversation);
        map.put("userJid", m.byJid);
        map.put("message", m.deleted ? "" : m.text);
        map.put("checksum", m.checksum);
        map.put("client", m.client);
        map.put("created", date(m.created));
        map.put("modified", date(m.modified));
        if (m.lifespan != null) map.put("lifespan", date(m.lifespan));
        if (m.messageType != null) map.put("messageType", m.messageType);
        map.put("hasSeen", m.seenBy.contains(jid));
        map.put("liked", new ArrayList<>(m.likedBy));
        map.put("deleted", m.deleted);
        if (m.location != null) map.put("location", m.location);
        if (m.customData != null) map.put("customData", m.customData);
        if (m.payload != null) map.put("payload", m.payload);
        List<Object> list = new ArrayList<>();
        for (String id : m.attachmentIds) if (attachments.containsKey(id)) list.add(attachment(attachments.get(id)));
        map.put("attachments", list);
        return map;
    }

    private Map<String, Object> attachment(Attachment a) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", a.id);
        map.put("name", a.name);
        map.put("mimeType", a.mimeType);
        map.put("size", (double) a.data.length);
        map.put("md5sum", md5(a.data));
        map.put("userJid", a.ownerJid);
        if (!a.threadJid.isEmpty()) map.put("threadJid", a.threadJid);
        if (!a.conversation.isEmpty()) map.put("conversation", a.conversation);
        map.put("referenceId", a.referenceId);
        map.put("created", date(a.created));
        return map;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, Object> p) {
        int perPage = p.get("itemsPerPage") instanceof Number ? ((Number) p.get("itemsPerPage")).intValue() : 20;
        int page = p.get("page") instanceof Number ? ((Number) p.get("page")).intValue() : 0;
        if (p.get("offset") instanceof Number) page = ((Number) p.get("offset")).intValue() / Math.max(1, perPage);
        int from = Math.min(all.size(), page * perPage);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + perPage)));
    }

    // === Parameters ===

    private static String str(Map<String, Object> p, String key) throws RpcError {
        Object value = p.get(key);
        if (value == null) throw new RpcError(INVALID_PARAMS, "Missing parameter " + key);
        return value instanceof Double && (Double) value == Math.rint((Double) value) ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
    }

    private static double num(Map<String, Object> p, String key) throws RpcError {
        Object value = p.get(key);
        if (!(value instanceof Number)) throw new RpcError(INVALID_PARAMS, "Missing number " + key);
        return ((Number) value).doubleValue();
    }

    private static List<Object> list(Map<String, Object> p, String key) throws RpcError {
        Object value = p.get(key);
        if (!(value instanceof List)) throw new RpcError(INVALID_PARAMS, "Missing list " + key);
        return (List<Object>) value;
    }

    private static Map<String, Object> map(Map<String, Object> p, String key) throws RpcError {
        Object value = p.get(key);
        if (!(value instanceof Map)) throw new RpcError(INVALID_PARAMS, "Missing object " + key);
        return (Map<String, Object>) value;
    }

    private static Date dateParam(Map<String, Object> p, String key) throws RpcError {
        Object value = p.get(key);
        if (value instanceof Number) return new Date(((Number) value).longValue());
        if (value == null) return null;
        for (String pattern : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(value.toString());
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        throw new RpcError(INVALID_INPUT, "Unreadable date " + value);
    }

    static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static String sha512(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
