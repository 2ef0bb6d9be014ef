package com.rensator.android.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.json.JsonRpcError;
import com.rensator.android.library.json.JsonRpcResponse;
import com.rensator.android.library.messages.AttachmentMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.DisclaimerData;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.MessagePayloadOption;
import com.rensator.android.library.model.ThemeData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.xmpp.extensions.RequestExtension;

import app.config.AppConfig;
import app.emoji.MessageBus;
import app.media.MediaUtils;
import app.media.ProgressFileInputStream;
import app.store.DatabaseManager;
import app.errors.InvalidAttachmentException;
import app.model.ChatType;
import app.model.MessageStatus;
import app.model.StatusType;
import app.model.UserType;
import app.types.ChatMemberType;
import errors.AccountException;
import errors.ApiException;
import model.IceServerInfo;
import model.ParticipantInfo;
import model.StreamStatus;
import types.MessageType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The backend client. Every call is a JSON-RPC 2.0 POST to baseUrl + service, the method name in
 * the envelope. Calls to any service but auth and public carry an OAuth 1.0a style Authorization
 * header (HMAC-SHA1) made from the consumer key and the .token / .token_secret pair that a login
 * stores. The result comes back as a Map, a List, a String, a Double, a Boolean or null; an error
 * answer is thrown as ApiException whose cause is the JsonRpcError.
 */
public final class ApiClient2 {

    /** Server error: the answer could not be read. */
    public static final int SERVER_ERROR = -32189;
    /** No connection to the server. */
    public static final int NO_CONNECTION = -32137;
    /** Error code for a jid (user, thread or conversation) the server does not know. */
    public static final int INVALID_JID = -32100;

    public final Context context;
    /**
     * The app's settings file, the one AppPreferences keeps: keys are the package name followed by
     * the setting name, so .token and .token_secret written here are what AppPreferences.hasToken
     * reads.
     */
    public final SharedPreferences preferences;
    private final String prefix;
    /** The server, ending in "msrv/"; every service lives right below it. */
    public final String baseUrl;
    public final String consumerKey;
    /** The consumer sent to public/getConfig, the same key as consumerKey. */
    public final String consumer;
    /** The Cookie header sent with every request, taken from the server's last Set-Cookie. */
    public String cookie;
    /** The server's session cookie value; logout clears it. */
    public String session;
    /** The Cookie header that download() passes on, kept with cookie. */
    public String downloadSession;
    /**
     * The platform's factory until ApiClient sets the one whose trust comes from the app's network
     * security configuration through GallaLio (TlsSocketFactory).
     */
    public SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    public final JsonRpcResponse.Parser responseParser = new JsonRpcResponse.Parser();
    /** Local clock minus server clock in milliseconds, from the Date headers of the answers. */
    public long serverTimeOffset;
    /** Whether serverTimeOffset was read from an answer since the last reset. */
    private boolean timeOffsetRead;

    private int requestId;
    private final SecureRandom random = new SecureRandom();

    public ApiClient2(Context context) {
        this.context = context;
        prefix = context.getPackageName();
        preferences = context.getSharedPreferences(prefix, Context.MODE_PRIVATE);
        final AppConfig config = AppConfig.getInstance();
        baseUrl = config.serverUrl;
        consumerKey = config.consumerKey;
        consumer = consumerKey;
    }

    // === JSON-RPC calls ===

    /**
     * Posts method with params (null sends an empty object) to the service and returns the result.
     */
    public Object request(Map params, String service, String method) throws ApiException {
        final HashMap<String, Object> envelope = new HashMap<>();
        envelope.put("jsonrpc", "2.0");
        synchronized (this) {
            envelope.put("id", ++requestId);
        }
        envelope.put("method", method);
        envelope.put("params", params != null ? params : new HashMap<>());
        final byte[] body = JsonRpcResponse.Parser.write(envelope).getBytes(StandardCharsets.UTF_8);

        String text;
        try {
            final HttpsURLConnection connection = openConnection(new URL(baseUrl + service), null);
            try {
                connection.setFixedLengthStreamingMode(body.length);
                final OutputStream output = connection.getOutputStream();
                output.write(body);
                output.close();
                text = answerText(connection);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new ApiException(NO_CONNECTION, e);
        }
        return result(text, service + "/" + method);
    }

    /** The text of the connection's answer (an error status's too), once its headers are read. */
    private String answerText(HttpsURLConnection connection) throws IOException {
        final int status = connection.getResponseCode();
        readHeaders(connection);
        final InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return input == null ? "" : readText(input);
    }

    /** The result of an answer's text; an error answer is thrown. */
    private Object result(String text, String call) throws ApiException {
        final JsonRpcResponse response = (JsonRpcResponse) responseParser.parse(text);
        if (response == null) {
            throw new ApiException(SERVER_ERROR, new IOException("Unreadable answer to " + call));
        }
        final JsonRpcError error = response.getError();
        if (error != null) {
            throw new ApiException(error.getCode(), error);
        }
        return response.getResult();
    }

    /**
     * Uploads the attachment's file (chat/uploadAttachment, multipart: userJid, mimeType and the
     * file) and gives the attachment the id the server answers with. While it runs the upload's
     * stream is the attachment's file task; its start and its end or failure are posted.
     */
    public void uploadAttachment(String userJid, Attachment attachment) throws ApiException {
        final File file = new File(attachment.getPath());
        final String boundary = createBoundary();
        final byte[] header = (formField(boundary, "userJid", userJid) + formField(boundary, "mimeType", attachment.getMime())
                + "--" + boundary + "\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + attachment.getName() + "\"\n"
                + "Content-Type: " + attachment.getMime() + "\n\n").getBytes(StandardCharsets.UTF_8);
        final byte[] footer = ("\n--" + boundary + "--\n").getBytes(StandardCharsets.UTF_8);
        MessageBus.getInstance().post(new AttachmentMessage(AttachmentMessage.EventType.STARTED_ATTACHMENT_UPLOAD, attachment));
        String text;
        try {
            final HttpsURLConnection connection = openConnection(new URL(baseUrl + "chat/uploadAttachment"), boundary);
            try (ProgressFileInputStream input = new ProgressFileInputStream(file)) {
                input.setTotalBytes(file.length());
                AttachmentController.setFileTask(context, attachment, input);
                connection.setFixedLengthStreamingMode(header.length + file.length() + footer.length);
                final OutputStream output = connection.getOutputStream();
                output.write(header);
                MediaUtils.copyStream(input, output);
                output.write(footer);
                output.close();
                text = answerText(connection);
            } finally {
                AttachmentController.setFileTask(context, attachment, null);
                connection.disconnect();
            }
            final Map map = toMap(result(text, "chat/uploadAttachment"));
            if (map == null || toStr(map.get("id")) == null) throw new ApiException(SERVER_ERROR, new IOException("No attachment id"));
            attachment.setAttachmentId(toStr(map.get("id")));
        } catch (IOException | ApiException e) {
            MessageBus.getInstance().post(new AttachmentMessage(AttachmentMessage.EventType.FAILED_ATTACHMENT_UPLOAD, attachment));
            throw e instanceof ApiException ? (ApiException) e : new ApiException(NO_CONNECTION, e);
        }
        MessageBus.getInstance().post(new AttachmentMessage(AttachmentMessage.EventType.COMPLETED_ATTACHMENT_UPLOAD, attachment));
    }

    public Object call(Map params, String service, String method) throws ApiException {
        return request(params, service, method);
    }

    public Object callApi(Map params, String service, String method) throws ApiException {
        return request(params, service, method);
    }

    public Object invoke(Map params, String service, String method) throws ApiException {
        return request(params, service, method);
    }

    /**
     * A POST connection to url with the client's trust, session cookie and, outside the auth and
     * public services, the Authorization header. With a boundary the body is multipart form data,
     * otherwise JSON.
     */
    public HttpsURLConnection openConnection(URL url, String boundary) throws IOException {
        final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(sslSocketFactory);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        if (boundary != null) {
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        } else {
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        }
        connection.setRequestProperty("Accept", "application/json");
        final String link = url.toString();
        if (link.startsWith(baseUrl) && !link.startsWith(baseUrl + "auth") && !link.startsWith(baseUrl + "public")) {
            connection.setRequestProperty("Authorization", createAuthorization(url, "POST"));
        }
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection;
    }

    public static String createBoundary() {
        return "----" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * One text part of a multipart body, lines ending in "\n" like the rest of the body the
     * callers build.
     */
    public static String formField(String boundary, String name, String value) {
        return "--" + boundary + "\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\n\n"
                + value + "\n";
    }

    /**
     * Fetches url (a link the server handed out) into path. Returns the file, or null when the
     * server does not answer 200 or the transfer fails; a partial file is removed.
     */
    public File download(String url, String path, String session, progress.ProgressListener progress) {
        final File file = new File(path);
        HttpsURLConnection connection = null;
        try {
            final URL link = new URL(url.startsWith("http") ? url : "https://" + url);
            connection = (HttpsURLConnection) link.openConnection();
            connection.setSSLSocketFactory(sslSocketFactory);
            connection.setDoInput(true);
            if (url.startsWith(baseUrl) && !url.startsWith(baseUrl + "auth") && !url.startsWith(baseUrl + "public")) {
                connection.setRequestProperty("Authorization", createAuthorization(link, "GET"));
            }
            if (session != null) {
                connection.setRequestProperty("Cookie", session);
            }
            if (connection.getResponseCode() != 200) return null;
            final long total = connection.getContentLengthLong();
            final InputStream input = connection.getInputStream();
            final OutputStream output = new FileOutputStream(file);
            try {
                final byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    done += read;
                    if (progress != null && total > 0) progress.onProgress((float) done / total);
                }
            } finally {
                output.close();
                input.close();
            }
            return file;
        } catch (IOException e) {
            if (file.exists()) file.delete();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Told how far a download is, in percent.
     */
    // === Signing ===

    /**
     * The OAuth 1.0a Authorization header for a request: HMAC-SHA1 over the method, the URL
     * without its query and the sorted oauth and query parameters, keyed with "&" + token
     * secret. The JSON body is not part of the signature.
     */
    public String createAuthorization(URL url, String method) {
        final String token = preferences.getString(prefix + ".token", "");
        final String tokenSecret = preferences.getString(prefix + ".token_secret", "");
        final TreeMap<String, String> oauth = new TreeMap<>();
        oauth.put("oauth_consumer_key", consumerKey);
        oauth.put("oauth_token", token);
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf((System.currentTimeMillis() - serverTimeOffset) / 1000L));
        oauth.put("oauth_nonce", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        oauth.put("oauth_version", "1.0");
        oauth.put("oauth_signature", sign(method, url, oauth, tokenSecret));

        final StringBuilder header = new StringBuilder("OAuth ");
        boolean first = true;
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            if (!first) header.append(", ");
            first = false;
            header.append(entry.getKey()).append("=\"").append(encode(entry.getValue())).append('"');
        }
        return header.toString();
    }

    /**
     * The signature the server recomputes; oauth holds the oauth_* parameters without the
     * signature.
     */
    public static String sign(String method, URL url, Map<String, String> oauth, String tokenSecret) {
        final TreeMap<String, String> parameters = new TreeMap<>(oauth);
        parameters.remove("oauth_signature");
        if (url.getQuery() != null) {
            for (String pair : url.getQuery().split("&")) {
                if (pair.isEmpty()) continue;
                final int split = pair.indexOf('=');
                parameters.put(decode(split < 0 ? pair : pair.substring(0, split)), split < 0 ? "" : decode(pair.substring(split + 1)));
            }
        }
        final StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (normalized.length() > 0) normalized.append('&');
            normalized.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        final String scheme = url.getProtocol().toLowerCase();
        final int port = url.getPort();
        final boolean defaultPort = port == -1 || (scheme.equals("https") && port == 443) || (scheme.equals("http") && port == 80);
        final String base = method.toUpperCase() + "&"
                + encode(scheme + "://" + url.getHost().toLowerCase() + (defaultPort ? "" : ":" + port) + url.getPath()) + "&"
                + encode(normalized.toString());
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(("&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return java.net.URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // === Session ===

    /**
     * Stores the tokens of a login answer ({token, token_secret}); true when both were there.
     */
    public boolean isSuccess(Map<String, Object> response) {
        if (response == null) return false;
        final String token = toStr(response.get("token"));
        final String tokenSecret = toStr(response.get("token_secret"));
        if (token == null || token.isEmpty() || tokenSecret == null || tokenSecret.isEmpty()) return false;
        preferences.edit().putString(prefix + ".token", token).putString(prefix + ".token_secret", tokenSecret).apply();
        return true;
    }

    public boolean handleLoginResponse(Map<String, Object> response) {
        return isSuccess(response);
    }

    public boolean isSuccessful(Map<String, Object> response) {
        return isSuccess(response);
    }

    public boolean isLoggedIn() {
        return !preferences.getString(prefix + ".token", "").isEmpty() && !preferences.getString(prefix + ".token_secret", "").isEmpty();
    }

    /**
     * Forgets the tokens, the session cookie and the clock offset.
     */
    public synchronized void reset() {
        preferences.edit().remove(prefix + ".token").remove(prefix + ".token_secret").apply();
        cookie = null;
        downloadSession = null;
        serverTimeOffset = 0L;
        timeOffsetRead = false;
    }

    public long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public long getTimeOffset() {
        return serverTimeOffset;
    }

    private void readHeaders(HttpsURLConnection connection) {
        final long serverDate = connection.getHeaderFieldDate("Date", 0L);
        if (serverDate > 0L) {
            // the header's whole seconds and a late read (a loaded device) only make an answer's
            // offset larger: the smallest is kept, unless the clock moved by more than a minute
            final long offset = System.currentTimeMillis() - serverDate;
            if (!timeOffsetRead || offset < serverTimeOffset || offset - serverTimeOffset > 60000L) {
                serverTimeOffset = offset;
                timeOffsetRead = true;
            }
        }
        final String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            final String value = setCookie.split(";", 2)[0].trim();
            cookie = value;
            downloadSession = value;
            session = value.substring(value.indexOf('=') + 1);
        }
    }

    private static String readText(InputStream input) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream(8192);
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
        input.close();
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    // === Wrappers that read answers into the model ===

    public static UserInfo parseUserInfo(Object value, Account account) {
        final Map<String, Object> map = toMap(value);
        if (map == null || toStr(map.get("jid")) == null) return null;
        final UserInfo userInfo = new UserInfo();
        userInfo.setJid(toStr(map.get("jid")));
        userInfo.setName(text(map, "name"));
        userInfo.setFirstName(text(map, "firstName"));
        userInfo.setLastName(text(map, "lastName"));
        userInfo.setFullName(text(map, "fullName"));
        userInfo.setNickname(text(map, "nickname"));
        userInfo.setBirthName(text(map, "birthName"));
        userInfo.setJobTitle(text(map, "jobTitle"));
        userInfo.setEmail(text(map, "email"));
        userInfo.setCompanyId(text(map, "companyId"));
        userInfo.setCompanyName(text(map, "companyName"));
        userInfo.setAvatarUrl(text(map, "avatarUrl"));
        userInfo.setConversation(toStr(map.get("conversation")));
        userInfo.setModified(date(map.get("modified")));
        userInfo.setLastSeen(date(map.get("lastSeen")));
        userInfo.setInviteUser(toBoolean(map.get("invite")));
        userInfo.setDeleted(toBoolean(map.get("deleted")));
        userInfo.setActive(!toBoolean(map.get("deleted")));
        userInfo.setHasUserVerification(toBoolean(map.get("hasUserVerification")));
        userInfo.setType("coworker".equals(map.get("type")) ? UserType.COWORKER : "private".equals(map.get("type")) ? UserType.PRIVATE : UserType.CONTACT);
        userInfo.setCanCancelInvite(toBoolean(map.get("canCancelInvite")));
        if (account != null) userInfo.setAccount(account);
        return userInfo;
    }

    public static ArrayList<UserInfo> parseUserInfos(Object value, Account account) {
        final ArrayList<UserInfo> userInfos = new ArrayList<>();
        final List list = toList(value);
        if (list == null) return userInfos;
        for (Object item : list) {
            final UserInfo userInfo = parseUserInfo(item, account);
            if (userInfo != null) userInfos.add(userInfo);
        }
        return userInfos;
    }

    /**
     * One user, or null when the server does not know it or cannot be reached.
     */
    public UserInfo getUser(Account account, String jid) {
        final ArrayList<String> jids = new ArrayList<>();
        jids.add(jid);
        try {
            final ArrayList<UserInfo> userInfos = getUsers(account, jids, 0);
            return userInfos.isEmpty() ? null : userInfos.get(0);
        } catch (AccountException e) {
            return null;
        }
    }

    /**
     * Users by jid, at most 1000 a call; page numbers the slice for the server's paging.
     */
    public ArrayList<UserInfo> getUsers(Account account, List jids, int page) throws AccountException {
        if (account == null) throw new AccountException("No account");
        final HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", account.getJid());
        params.put("jids", jids);
        params.put("page", page);
        try {
            return parseUserInfos(request(params, "user", "getUsers"), account);
        } catch (ApiException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The accounts of the signed-in login. An ApiException (an invalid session among them) reaches
     * ApiClient.persist, which tells it apart from an empty list.
     */
    public ArrayList<Account> getAccounts() throws ApiException {
        final ArrayList<Account> accounts = new ArrayList<>();
        final List list = toList(request(null, "user", "getAccounts"));
        if (list == null) return accounts;
        for (Object item : list) {
            final Map<String, Object> map = toMap(item);
            if (map == null || toStr(map.get("jid")) == null) continue;
            final Account account = new Account();
            account.setJid(toStr(map.get("jid")));
            account.setOwnJid(toStr(map.get("jid")));
            account.setEmail(text(map, "email"));
            account.setCompanyId(text(map, "companyId"));
            account.setCompanyName(text(map, "companyName"));
            account.setThemeId(text(map, "themeId"));
            account.setPrivateAccount(toBoolean(map.get("private")));
            account.setCompanyActive(toBoolean(map.get("companyActive")));
            account.setCanGenerateLoginQR(toBoolean(map.get("canGenerateLoginQR")));
            account.setFeatureCreateThread(toBoolean(map.get("featureCreateThread")));
            account.setFeatureInviteUser(toBoolean(map.get("featureInviteUser")));
            account.setFeatureCoworkers(toBoolean(map.get("featureCoworkers")));
            account.setFeatureAdvancedThreadSettings(toBoolean(map.get("featureAdvancedThreadSettings")));
            account.setMailConversationSend(toBoolean(map.get("mailConversationSend")));
            account.setThreadMembersLimit(map.get("threadMembersLimit") instanceof Double ? ((Double) map.get("threadMembersLimit")).longValue() : 0L);
            account.setFileSizeLimit(map.get("fileSizeLimit") instanceof Double ? ((Double) map.get("fileSizeLimit")).longValue() : 0L);
            account.setFilesLimit(map.get("filesLimit") instanceof Double ? ((Double) map.get("filesLimit")).longValue() : 0L);
            account.setHasActivity(toBoolean(map.get("hasActivity")));
            account.setCanLike(toBoolean(map.get("canLike")));
            account.setCanShare(toBoolean(map.get("canShare")));
            account.setCanExportPdf(toBoolean(map.get("canExportPdf")));
            account.setFeatureLike(toBoolean(map.get("featureLike")));
            account.setFeaturePdfExport(toBoolean(map.get("featurePdfExport")));
            account.setFeatureSeenBy(toBoolean(map.get("featureSeenBy")));
            account.setFeatureMessageStatus(toBoolean(map.get("featureMessageStatus")));
            account.setNewsletterPopup(toBoolean(map.get("newsletterPopup")));
            account.setNewsletter(toBoolean(map.get("newsletter")));
            account.setCanSubscribeNewsletter(toBoolean(map.get("canSubscribeNewsletter")));
            account.setUseVerificationServices(toBoolean(map.get("useVerificationServices")));
            account.setFeatureThreadMemberAsContact(toBoolean(map.get("featureThreadMemberAsContact")));
            account.setFeatureConferencing(toBoolean(map.get("featureConferencing")));
            account.setFeatureConferenceCallSounds(toBoolean(map.get("featureConferenceCallSounds")));
            account.setFeatureConferenceBackgroundBlur(toBoolean(map.get("featureConferenceBackgroundBlur")));
            // the status as user/setStatus stores it: online, away, dnd or xa
            final String status = text(map, "status");
            account.setShowNotificationContext(toBoolean(map.get("showNotificationContext")));
            account.setFeatureShowNotificationContext(toBoolean(map.get("featureShowNotificationContext")));
            account.setStatus(status.equals("away") ? StatusType.AWAY : status.equals("dnd") ? StatusType.BUSY : status.equals("xa") ? StatusType.OFFLINE : StatusType.ONLINE);
            account.setActive(true);
            account.setUser(parseUserInfo(map, null));
            accounts.add(account);
        }
        return accounts;
    }

    public IdentityProvider parseIdentityProvider(Object value) {
        final Map<String, Object> map = toMap(value);
        if (map == null || toStr(map.get("id")) == null) return null;
        final IdentityProvider provider = new IdentityProvider();
        provider.setIdpId(toStr(map.get("id")));
        provider.setTitle(text(map, "title"));
        provider.setUseExternalBrowser(toBoolean(map.get("useExternalBrowser")));
        provider.setShowOnLogin(true);
        return provider;
    }

    public ArrayList<IdentityProvider> parseIdentityProviders(Object value) {
        final ArrayList<IdentityProvider> providers = new ArrayList<>();
        final List list = toList(value);
        if (list == null) return providers;
        for (Object item : list) {
            final IdentityProvider provider = parseIdentityProvider(item);
            if (provider != null) providers.add(provider);
        }
        return providers;
    }

    public Attachment parseAttachment(String accountJid, Map map) throws InvalidAttachmentException {
        final String id = toStr(map.get("id"));
        if (id == null || id.isEmpty()) throw new InvalidAttachmentException("Attachment without id");
        final Attachment attachment = new Attachment();
        attachment.setAttachmentId(id);
        attachment.setName(text(map, "name"));
        attachment.setMime(text(map, "mimeType"));
        attachment.setSize(map.get("size") instanceof Double ? ((Double) map.get("size")).longValue() : 0L);
        attachment.setMd5sum(text(map, "md5sum"));
        attachment.setThreadJid(text(map, "threadJid"));
        attachment.setConversation(text(map, "conversation"));
        attachment.setMessageReferenceId(text(map, "referenceId"));
        attachment.setDate(date(map.get("created")));
        attachment.setAccountJid(accountJid);
        return attachment;
    }

    public ArrayList<Attachment> parseAttachments(Object value, String accountJid) {
        final ArrayList<Attachment> attachments = new ArrayList<>();
        final List list = toList(value);
        if (list == null) return attachments;
        for (Object item : list) {
            final Map map = toMap(item);
            if (map == null) continue;
            try {
                attachments.add(parseAttachment(accountJid, map));
            } catch (InvalidAttachmentException ignored) {
                // an entry without id is left out
            }
        }
        return attachments;
    }

    /**
     * A thread or a conversation as the server describes it; accountJid decides ownership.
     */
    public Chat parseChat(Map map, Account account) {
        if (map == null || toStr(map.get("jid")) == null) return null;
        final Chat chat = new Chat();
        chat.setJid(toStr(map.get("jid")));
        chat.setCreated(date(map.get("created")));
        chat.setModified(date(map.get("modified")));
        chat.setHidden(toBoolean(map.get("hidden")));
        chat.setBookmarked(toBoolean(map.get("bookmark")));
        chat.setImportant(toBoolean(map.get("important")));
        chat.setExistsOnServer(true);
        if (account != null) chat.setAccount(account);
        if ("thread".equals(map.get("type"))) {
            final String ownJid = account != null ? account.getJid() : "";
            chat.setType(ChatType.GROUP);
            chat.setSubject(text(map, "subject"));
            chat.setAvatarUrl(text(map, "avatarUrl"));
            chat.setOwnerJid(text(map, "ownerJid"));
            chat.setOwner(ownJid.equals(map.get("ownerJid")));
            chat.setClosed(toBoolean(map.get("closed")));
            final List members = toList(map.get("memberJids"));
            final List admins = toList(map.get("adminJids"));
            final ArrayList<String> memberJids = new ArrayList<>();
            if (members != null) for (Object member : members) memberJids.add(String.valueOf(member));
            chat.setMemberJids(memberJids);
            chat.setAdmin(admins != null && admins.contains(ownJid));
            final HashMap<String, ChatMemberType> memberTypes = new HashMap<>();
            for (String member : memberJids) {
                memberTypes.put(member, member.equals(map.get("ownerJid")) ? ChatMemberType.OWNER
                        : admins != null && admins.contains(member) ? ChatMemberType.ADMIN : ChatMemberType.MEMBER);
            }
            chat.setMemberJidTypes(memberTypes);
            chat.setCompanyId(text(map, "companyId"));
            chat.setCompanyName(text(map, "companyName"));
            chat.setMaxMembers(map.get("maxMembers") instanceof Double ? ((Double) map.get("maxMembers")).longValue() : 0L);
            chat.setGuestAccessCode(toStr(map.get("guestAccessCode")));
            chat.setGuestAccessUrlCode(toStr(map.get("guestAccessUrlCode")));
            chat.setFeatureAdvancedThreadSettings(toBoolean(map.get("featureAdvancedThreadSettings")));
            chat.setFeatureConferencing(toBoolean(map.get("featureConferencing")));
            chat.setFeatureConferenceMixing(toBoolean(map.get("featureConferenceMixing")));
            chat.setFeatureConferenceSpeaker(toBoolean(map.get("featureConferenceSpeaker")));
            final Map<String, Object> settings = toMap(map.get("settings"));
            if (settings != null) {
                chat.setAllowContacts(toBoolean(settings.get("allowContacts")));
                chat.setAllowPrivate(toBoolean(settings.get("allowPrivate")));
                chat.setAllowMemberInvite(toBoolean(settings.get("allowMemberInvite")));
                chat.setShowMessageHistory(toBoolean(settings.get("showMessageHistory")));
                chat.setAutoClose(toBoolean(settings.get("autoClose")));
                chat.setAutoExpire(toBoolean(settings.get("autoExpire")));
                chat.setCloseAfter(settings.get("closeAfter") instanceof Double ? ((Double) settings.get("closeAfter")).longValue() : 0L);
                chat.setExpireAfter(settings.get("expireAfter") instanceof Double ? ((Double) settings.get("expireAfter")).longValue() : 0L);
                chat.setMailConversation(toBoolean(settings.get("mailConversation")));
                chat.setOwnerForwardAllMessages(toBoolean(settings.get("ownerForwardAllMessages")));
                chat.setContactsForwardAllMessages(toBoolean(settings.get("contactsForwardAllMessages")));
                chat.setCoworkerForwardAllMessages(toBoolean(settings.get("coWorkerForwardAllMessages")));
                chat.setConferenceMixing(toBoolean(settings.get("conferenceMixing")));
                chat.setConferenceStartEverybody(toBoolean(settings.get("conferenceStartEverybody")));
                chat.setConferenceSpeaker(toBoolean(settings.get("conferenceSpeaker")));
                chat.setReceivedWhiteboard(true);
                chat.setWhiteboard(toBoolean(settings.get("whiteboard")));
            }
            chat.setFeatureConferenceRecording(toBoolean(map.get("featureConferenceRecording")));
            chat.setFeatureConferenceRecordingAudioOnly(toBoolean(map.get("featureConferenceRecordingAudioOnly")));
            chat.setConferenceMixingThread(toBoolean(map.get("conferenceMixingThread")));
        } else {
            // a conversation is of the kind its partner is to the account
            chat.setType("coworker".equals(map.get("userType")) ? ChatType.COWORKER : "private".equals(map.get("userType")) ? ChatType.PRIVATE : ChatType.CONTACT);
        }
        return chat;
    }

    public ArrayList<Chat> parseChats(Object value, Account account) {
        final ArrayList<Chat> chats = new ArrayList<>();
        final List list = toList(value);
        if (list == null) return chats;
        for (Object item : list) {
            final Chat chat = parseChat(toMap(item), account);
            if (chat != null) chats.add(chat);
        }
        return chats;
    }

    /**
     * A thread (jid of a room) or the conversation with a user (its id or the partner's jid); null
     * when the server cannot be asked or refuses. A chat the server no longer knows (INVALID_JID)
     * throws AccountException, so the caller drops its local copy.
     */
    public Chat fetchChat(String jid, Account account) throws AccountException {
        return fetchChatByJid(jid, account, true, jid.contains("@conference."));
    }

    /**
     * As fetchChat(jid, account), for callers that retry: a chat the server no longer knows is
     * null here too.
     */
    public Chat fetchChat(Account account, String jid) {
        try {
            return fetchChat(jid, account);
        } catch (AccountException e) {
            return null;
        }
    }

    public Chat fetchChat(String jid, Account account, boolean withMembers, boolean multiUser) throws AccountException {
        return fetchChatByJid(jid, account, withMembers, multiUser);
    }

    /**
     * multiUser asks chat/getThread, else chat/getConversation; the server's answer always holds
     * the members, so withMembers asks nothing more of it.
     */
    public Chat fetchChatByJid(String jid, Account account, boolean withMembers, boolean multiUser) throws AccountException {
        if (account == null) throw new AccountException("No account");
        final HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", account.getJid());
        // callers ask for threads with multiUser unset too (findChatByJid): a room jid is a thread
        final boolean thread = multiUser || jid.contains("@conference.");
        params.put(thread ? "threadJid" : "conversation", jid);
        try {
            return parseChat(toMap(request(params, "chat", thread ? "getThread" : "getConversation")), account);
        } catch (ApiException e) {
            if (e.code == INVALID_JID) throw new AccountException("Chat " + jid + " is gone from the server");
            return null;
        }
    }

    public ArrayList<DisclaimerData> fetchDisclaimers(String conversation, String userJid) {
        final ArrayList<DisclaimerData> disclaimers = new ArrayList<>();
        final HashMap<String, Object> params = new HashMap<>();
        params.put("conversation", conversation);
        params.put("userJid", userJid);
        final List list;
        try {
            list = toList(request(params, "chat", "getDisclaimers"));
        } catch (ApiException e) {
            return disclaimers;
        }
        if (list == null) return disclaimers;
        for (Object item : list) {
            final Map<String, Object> map = toMap(item);
            if (map == null) continue;
            final DisclaimerData disclaimer = new DisclaimerData();
            disclaimer.setDisclaimerId(text(map, "id"));
            disclaimer.setCompanyId(text(map, "companyId"));
            disclaimer.setCompanyName(text(map, "companyName"));
            disclaimer.setDisclaimer(text(map, "disclaimer"));
            disclaimer.setModified(date(map.get("modified")));
            disclaimers.add(disclaimer);
        }
        return disclaimers;
    }

    /**
     * A message as the server describes it; inOrder tells whether it arrived in sequence.
     */
    public MessageData parseMessage(Object value, String accountJid, boolean inOrder) {
        final Map<String, Object> map = toMap(value);
        if (map == null || toStr(map.get("referenceId")) == null) return null;
        final MessageData message = new MessageData();
        message.setReferenceId(toStr(map.get("referenceId")));
        message.setMessage(text(map, "message"));
        message.setByJid(text(map, "userJid"));
        message.setUserJid(text(map, "userJid"));
        message.setThreadJid(text(map, "threadJid"));
        message.setConversation(text(map, "conversation"));
        message.setClient(text(map, "client"));
        message.setChecksum(toStr(map.get("checksum")));
        message.setCreated(date(map.get("created")));
        message.setLifespan(date(map.get("lifespan")));
        message.setHasSeen(toBoolean(map.get("hasSeen")));
        message.setDeleted(toBoolean(map.get("deleted")));
        message.setOwner(accountJid != null && accountJid.equals(map.get("userJid")));
        message.setInOrder(inOrder);
        message.setStatus(MessageStatus.SENT);
        final List liked = toList(map.get("liked"));
        final ArrayList<String> likedBy = new ArrayList<>();
        if (liked != null) for (Object jid : liked) likedBy.add(String.valueOf(jid));
        message.setLikedByUserJids(likedBy);
        message.setNumLikes(likedBy.size());
        message.setHasLiked(likedBy.contains(accountJid));
        final List attachments = toList(map.get("attachments"));
        message.setType(attachments != null && !attachments.isEmpty() ? MessageType.ATTACHMENT : MessageType.STANDARD);
        for (Attachment attachment : parseAttachments(attachments, accountJid)) message.addParsedAttachment(attachment);
        // a call event of the chat: {userJid, messageType, roomId}
        final Map<String, Object> payload = toMap(map.get("payload"));
        if (payload != null) {
            for (MessageType type : MessageType.values()) if (type.name().equals(payload.get("messageType"))) message.setType(type);
            message.setRoomId(toStr(payload.get("roomId")));
            // a question or a verification request: its targets, options and answers, as its XMPP payload has them
            if (payload.get("options") != null || payload.get("payloadUserJids") != null) {
                final RequestExtension request = new RequestExtension("payload", new JSONObject(payload));
                for (String jid : request.payloadUserJids) message.addPayloadUserJid(jid);
                for (MessagePayloadOption option : request.options) message.addPayloadOption(option);
                for (Map.Entry<String, String> answer : request.answers.entrySet()) {
                    final MessagePayloadAnswer payloadAnswer = new MessagePayloadAnswer();
                    payloadAnswer.setUserJid(answer.getKey());
                    payloadAnswer.setAnswer(answer.getValue());
                    message.addPayloadAnswer(payloadAnswer);
                }
                if (request.idpId != null) message.setIdpId(request.idpId);
                if (request.idpTitle != null) message.setIdpTitle(request.idpTitle);
                if (request.questionStyle != null) message.setQuestionStyle(request.questionStyle);
                message.setMultiAnswer(request.multiAnswer);
            }
        }
        // A call event names its MessageType as the conference payload does
        for (MessageType type : MessageType.values()) if (type.name().equals(map.get("messageType"))) message.setType(type);
        final Map<String, Object> location = toMap(map.get("location"));
        if (location != null && location.get("latitude") instanceof Double && location.get("longitude") instanceof Double) {
            message.setLatitude((Double) location.get("latitude"));
            message.setLongitude((Double) location.get("longitude"));
        }
        return message;
    }

    public MessageData parseMessageData(Object value, String accountJid, boolean inOrder) {
        return parseMessage(value, accountJid, inOrder);
    }

    private ArrayList<MessageData> parseMessages(Object value, String accountJid) {
        final ArrayList<MessageData> messages = new ArrayList<>();
        final List list = toList(value);
        if (list == null) return messages;
        for (Object item : list) {
            final MessageData message = parseMessage(item, accountJid, true);
            if (message != null) messages.add(message);
        }
        return messages;
    }

    private ArrayList<MessageData> messages(String key, String chat, String userJid, String when, Date date, int page) throws ApiException {
        final HashMap<String, Object> params = new HashMap<>();
        params.put(key, chat);
        params.put("userJid", userJid);
        if (date != null) params.put(when, JsonRpcResponse.DateText.format(date));
        params.put("page", page);
        params.put("itemsPerPage", 20);
        return parseMessages(request(params, "chat", key.equals("threadJid") ? "getMessages" : "getChatMessages"), userJid);
    }

    /** Messages of a thread changed since the date, pages of 20. */
    public ArrayList<MessageData> getGroupMessages(String threadJid, String userJid, Date since, int page) throws ApiException {
        return messages("threadJid", threadJid, userJid, "since", since, page);
    }

    public ArrayList<MessageData> getConversationMessages(String conversation, String userJid, Date since, int page) throws ApiException {
        return messages("conversation", conversation, userJid, "since", since, page);
    }

    /** Older history, newest first, pages of 20. */
    public ArrayList<MessageData> getGroupMessages(String threadJid, int page, String userJid) throws ApiException {
        return messages("threadJid", threadJid, userJid, "since", null, page);
    }

    public ArrayList<MessageData> getMessages(String conversation, int page, String userJid) throws ApiException {
        return messages("conversation", conversation, userJid, "since", null, page);
    }

    public ArrayList<MessageData> getGroupMessagesBefore(String threadJid, String userJid, Date before) throws ApiException {
        return messages("threadJid", threadJid, userJid, "before", before, 0);
    }

    public ArrayList<MessageData> getMessagesBefore(String conversation, String userJid, Date before) throws ApiException {
        return messages("conversation", conversation, userJid, "before", before, 0);
    }

    /** The messages of a group chat that contain search, page by page (20 a page). */
    public ArrayList<MessageData> loadGroupMessages(String userJid, String threadJid, String search, int page) throws ApiException {
        return searchMessages("threadJid", threadJid, userJid, search, page);
    }

    /** The messages of a one-to-one conversation that contain search, page by page (20 a page). */
    public ArrayList<MessageData> loadChatMessages(String userJid, String conversation, String search, int page) throws ApiException {
        return searchMessages("conversation", conversation, userJid, search, page);
    }

    /**
     * The server searches all of the user's chats at once (searchCombined); the messages of other
     * chats are dropped here.
     */
    private ArrayList<MessageData> searchMessages(String key, String chat, String userJid, String search, int page) throws ApiException {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", userJid);
        params.put("query", search);
        params.put("page", page);
        params.put("itemsPerPage", 20);
        final ArrayList<String> searchIn = new ArrayList<>();
        searchIn.add(key.equals("threadJid") ? "message" : "chatmessage");
        params.put("searchIn", searchIn);
        final ArrayList<MessageData> messages = new ArrayList<>();
        final List results = toList(request(params, "chat", "searchCombined"));
        if (results == null) return messages;
        for (Object result : results) {
            final Map<String, Object> map = toMap(result);
            if (map == null || !chat.equals(map.get(key))) continue;
            final MessageData message = parseMessage(map, userJid, true);
            if (message != null) messages.add(message);
        }
        return messages;
    }

    private ArrayList<Chat> chats(String method, Account account, Date since, int offset) throws ApiException {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", account.getJid());
        if (since != null) params.put("since", JsonRpcResponse.DateText.format(since));
        params.put("offset", offset);
        params.put("itemsPerPage", 20);
        return parseChats(request(params, "chat", method), account);
    }

    public ArrayList<Chat> getUpdatedChats(Account account, Date since, int offset) throws ApiException {
        return chats("getUpdatedChats", account, since, offset);
    }

    public ArrayList<Chat> getChats(Account account, int offset) throws ApiException {
        return chats("getChats", account, null, offset);
    }

    public ArrayList<Chat> getHiddenChats(Account account, int offset) throws ApiException {
        return chats("getHiddenChats", account, null, offset);
    }

    public ArrayList<UserInfo> getUpdatedUsers(Account account, Date since, int offset) throws ApiException {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", account.getJid());
        params.put("since", JsonRpcResponse.DateText.format(since));
        params.put("offset", offset);
        params.put("itemsPerPage", 20);
        return parseUserInfos(request(params, "chat", "getUpdatedUsers"), account);
    }

    public ArrayList<String> getRemovedChatJids(String userJid, Date since) throws ApiException {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", userJid);
        params.put("since", JsonRpcResponse.DateText.format(since));
        final ArrayList<String> jids = new ArrayList<>();
        final List list = toList(request(params, "chat", "getRemovedChatJids"));
        if (list != null) for (Object jid : list) jids.add(String.valueOf(jid));
        return jids;
    }

    public void reportInvalidChecksum(String conversation, String userJid, String referenceId, String checksum) throws ApiException {
        final HashMap<String, Object> params = new HashMap<>();
        params.put(conversation.contains("@conference.") ? "threadJid" : "conversation", conversation);
        params.put("userJid", userJid);
        params.put("referenceId", referenceId);
        params.put("checksum", checksum);
        request(params, "chat", "reportInvalidChecksum");
    }

    public boolean removeMembers(String threadJid, String userJid, List jids) throws ApiException {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("threadJid", threadJid);
        params.put("userJid", userJid);
        params.put("removedUserJids", jids);
        return toBoolean(request(params, "chat", "removeMembers"));
    }

    public MessageData sendGroupAttachmentMessage(String threadJid, String userJid, String text, String checksum, List<String> attachmentIds,
                                                  String referenceId, String client, Date lifespan, Location location) throws ApiException {
        return sendMessage("addMessageWithAttachments", "threadJid", threadJid, userJid, text, checksum, attachmentIds, referenceId, client, lifespan, location);
    }

    public MessageData sendChatAttachmentMessage(String withJid, String userJid, String text, String checksum, List<String> attachmentIds,
                                                 String referenceId, String client, Date lifespan, Location location) throws ApiException {
        return sendMessage("addChatMessageWithAttachments", "conversation", withJid, userJid, text, checksum, attachmentIds, referenceId, client, lifespan, location);
    }

    /**
     * The form that names the method and fills one of threadJid (a group) or withJid (a
     * conversation), the other being "". Attachments go by their attachment ids; one not uploaded
     * yet is uploaded first and stored with its id.
     */
    public MessageData sendAttachmentMessage(String method, String threadJid, String withJid, String userJid, String text, String checksum,
                                             List<Attachment> attachments, String referenceId, String client, Date lifespan, Location location) throws ApiException {
        final ArrayList<String> attachmentIds = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (attachment.getAttachmentId() == null || attachment.getAttachmentId().isEmpty()) {
                uploadAttachment(userJid, attachment);
                DatabaseManager.getInstance().saveAttachment(attachment);
            }
            attachmentIds.add(attachment.getAttachmentId());
        }
        final boolean thread = threadJid != null && !threadJid.isEmpty();
        return sendMessage(method, thread ? "threadJid" : "conversation", thread ? threadJid : withJid, userJid, text, checksum, attachmentIds, referenceId, client, lifespan, location);
    }

    private MessageData sendMessage(String method, String key, String chat, String userJid, String text, String checksum, List<String> attachmentIds,
                                    String referenceId, String client, Date lifespan, Location location) throws ApiException {
        final HashMap<String, Object> params = new HashMap<>();
        params.put(key, chat);
        params.put("userJid", userJid);
        params.put("message", text);
        params.put("checksum", checksum);
        params.put("attachments", attachmentIds);
        params.put("referenceId", referenceId);
        params.put("client", client);
        if (lifespan != null) params.put("lifespan", JsonRpcResponse.DateText.format(lifespan));
        if (location != null) {
            final HashMap<String, Object> position = new HashMap<>();
            position.put("latitude", location.getLatitude());
            position.put("longitude", location.getLongitude());
            params.put("location", position);
        }
        return parseMessage(request(params, "chat", method), userJid, true);
    }

    /**
     * A theme: colours come as "#rrggbb" text under the names of the ThemeData fields.
     */
    /**
     * One entry of chat/getIceServersForWebRtcRoom (turnudp, turntcp or stun): its urls (a list or
     * one string) with the username and credential they share, one IceServerInfo a url.
     */
    public static ArrayList<IceServerInfo> parseIceServers(Map<String, Object> map) {
        final ArrayList<IceServerInfo> iceServers = new ArrayList<>();
        final List urls = map.get("urls") instanceof String ? Collections.singletonList(map.get("urls")) : toList(map.get("urls"));
        if (urls == null) return iceServers;
        for (Object url : urls) {
            final IceServerInfo iceServer = new IceServerInfo();
            iceServer.url = toStr(url);
            iceServer.username = toStr(map.get("username"));
            iceServer.password = toStr(map.get("credential"));
            iceServers.add(iceServer);
        }
        return iceServers;
    }

    /**
     * A participant of a conference room: id, and streams as {streamId: {audioEnabled, videoEnabled}}.
     */
    public static ParticipantInfo parseParticipant(Map map) {
        final ParticipantInfo participant = new ParticipantInfo();
        participant.id = toStr(map.get("id"));
        final Map<String, Object> streams = toMap(map.get("streams"));
        if (streams != null) {
            participant.streams = new HashMap<>();
            for (Map.Entry<String, Object> entry : streams.entrySet()) {
                final Map<String, Object> status = toMap(entry.getValue());
                final StreamStatus streamStatus = new StreamStatus();
                if (status != null) {
                    streamStatus.audioEnabled = toBoolean(status.get("audioEnabled"));
                    streamStatus.videoEnabled = toBoolean(status.get("videoEnabled"));
                }
                participant.streams.put(entry.getKey(), streamStatus);
            }
        }
        return participant;
    }

    public static ThemeData parseTheme(Object value) {
        final Map<String, Object> map = toMap(value);
        if (map == null || toStr(map.get("themeId")) == null) return null;
        final ThemeData theme = new ThemeData();
        theme.setThemeId(toStr(map.get("themeId")));
        theme.setName(text(map, "name"));
        theme.setModified(date(map.get("modified")));
        theme.setTopBarLogoUrl(text(map, "topBarLogoUrl"));
        theme.setAvatarBackgroundColor(colour(map, "avatarBackgroundColor"));
        theme.setButtonColor(colour(map, "buttonColor"));
        theme.setButtonActiveColor(colour(map, "buttonActiveColor"));
        theme.setLinkColor(colour(map, "linkColor"));
        theme.setMainColor(colour(map, "mainColor"));
        theme.setMainActiveColor(colour(map, "mainActiveColor"));
        theme.setTopColor(colour(map, "topColor"));
        theme.setTopActiveColor(colour(map, "topActiveColor"));
        theme.setTopMenuActiveColor(colour(map, "topMenuActiveColor"));
        theme.setLogoActionBarTransparency(toBoolean(map.get("logoActionBarTransparency")));
        return theme;
    }

    private static int colour(Map map, String key) {
        final String value = toStr(map.get(key));
        if (value == null || !value.matches("#[0-9a-fA-F]{6}")) return 0;
        return 0xff000000 | Integer.parseInt(value.substring(1), 16);
    }

    private static String text(Map map, String key) {
        final String value = toStr(map.get(key));
        return value != null ? value : "";
    }

    private static Date date(Object value) {
        return value instanceof String ? JsonRpcResponse.DateText.parse((String) value) : null;
    }

    /**
     * OpenID Connect: trades what the provider sent back to msrv/auth/validateLogin (state, code,
     * session_state) for the app's login code, which auth/getSamlLoginTokens then takes.
     */
    public String requestLoginCode(String state, String code, String sessionState) throws ApiException {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("state", state);
        params.put("code", code);
        params.put("session_state", sessionState);
        return toStr(request(params, "auth", "validateLogin"));
    }

    /**
     * SAML POST binding: hands the SAMLResponse that the identity provider's page carried to
     * auth/samlPostResponse for the login samlLoginId and returns the app's login code from the
     * redirect to android/success/?logincode=. Null when no code comes back.
     */
    public String loginWithSamlLocation(String idpId, String samlLoginId, String samlResponse) throws ApiException {
        return samlLoginCode("auth/samlPostResponse", idpId, samlLoginId, "SAMLResponse", samlResponse);
    }

    /**
     * SAML artifact binding: the same through auth/samlArtifactResponse with the SAMLart value.
     */
    public String loginWithSamlArtifact(String idpId, String samlLoginId, String artifact) throws ApiException {
        return samlLoginCode("auth/samlArtifactResponse/", idpId, samlLoginId, "SAMLart", artifact);
    }

    private String samlLoginCode(String path, String idpId, String samlLoginId, String name, String value) throws ApiException {
        try {
            final byte[] body = ("idp=" + URLEncoder.encode(idpId != null ? idpId : "", "UTF-8")
                    + "&samlLoginId=" + URLEncoder.encode(samlLoginId != null ? samlLoginId : "", "UTF-8")
                    + "&" + name + "=" + URLEncoder.encode(value, "UTF-8")).getBytes(StandardCharsets.UTF_8);
            final HttpsURLConnection connection = openConnection(new URL(baseUrl + path), null);
            try {
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(body.length);
                final OutputStream output = connection.getOutputStream();
                output.write(body);
                output.close();
                connection.getResponseCode();
                readHeaders(connection);
                final String location = connection.getHeaderField("Location");
                final int start = location != null ? location.indexOf("logincode=") : -1;
                if (start == -1) {
                    return null;
                }
                String code = location.substring(start + "logincode=".length());
                if (code.indexOf('&') != -1) {
                    code = code.substring(0, code.indexOf('&'));
                }
                return java.net.URLDecoder.decode(code, "UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new ApiException(NO_CONNECTION, e);
        }
    }

    // === Reading results ===

    public static Map<String, Object> toMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    public static Map<String, Object> asMap(Object value) {
        return toMap(value);
    }

    public static Map<String, Object> asResultMap(Object value) {
        return toMap(value);
    }

    public static Map<String, Object> parseMap(Object value) {
        return toMap(value);
    }

    /**
     * The result as a Map, for answers that carry several values (samlLogin's headers, login's
     * loginId).
     */
    public static Map<String, Object> parseResponse(Object value) {
        return toMap(value);
    }

    /**
     * A date the server wrote as text, or null.
     */
    public static Date parseResponse(String value) {
        return JsonRpcResponse.DateText.parse(value);
    }

    public static List toList(Object value) {
        return value instanceof List ? (List) value : null;
    }

    public static String toStr(Object value) {
        return value instanceof String ? (String) value : null;
    }

    public static String asString(Object value) {
        return toStr(value);
    }

    public static String toStringValue(Object value) {
        return toStr(value);
    }

    public static String readResponse(Object value) {
        return toStr(value);
    }

    public static boolean toBoolean(Object value) {
        return Boolean.TRUE.equals(value);
    }

    /**
     * A Boolean true or a Map answer counts as done; null otherwise.
     */
    public static Object parseResult(Object value) {
        if (Boolean.TRUE.equals(value) || value instanceof Map) return value;
        return null;
    }

    /**
     * forgetAccount answers true, or {success: true}.
     */
    public static boolean parseSuccess(Object value) {
        if (value instanceof Map) return toBoolean(((Map) value).get("success"));
        return toBoolean(value);
    }

    /**
     * getSamlIdpId answers the id itself or {idpId}.
     */
    public static String parseSamlIdpId(Object value) {
        if (value instanceof Map) return toStr(((Map) value).get("idpId"));
        return toStr(value);
    }

    /**
     * getDomains answers a list of domain names; anything else gives no domains.
     */
    public static List<String> parseDomains(Object value) {
        final ArrayList<String> domains = new ArrayList<>();
        final List list = toList(value);
        if (list != null) {
            for (Object item : list) {
                if (item instanceof String) domains.add((String) item);
            }
        }
        return domains;
    }
}
