package com.rensator.android.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensator.android.library.json.JsonRpcError;
import com.rensator.android.library.json.JsonRpcResponse;

import app.config.AppConfig;
import errors.ApiException;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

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
    /** Local clock minus server clock in milliseconds, from the Date header of the last answer. */
    public long serverTimeOffset;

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
                final int status = connection.getResponseCode();
                readHeaders(connection);
                final InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                text = input == null ? "" : readText(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new ApiException(NO_CONNECTION, e);
        }

        final JsonRpcResponse response = (JsonRpcResponse) responseParser.parse(text);
        if (response == null) {
            throw new ApiException(SERVER_ERROR, new IOException("Unreadable answer to " + service + "/" + method));
        }
        final JsonRpcError error = response.getError();
        if (error != null) {
            throw new ApiException(error.getCode(), error);
        }
        return response.getResult();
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
    public File download(String url, String path, String session, ProgressListener progress) {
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
                    if (progress != null && total > 0) progress.onProgress((int) (done * 100 / total));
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
    public interface ProgressListener {
        void onProgress(int percent);
    }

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
            serverTimeOffset = System.currentTimeMillis() - serverDate;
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
