/*
 * GallaLio wraps one delegate object whose type is set by the constructor used, and records a kind
 * number; most methods cast the delegate to the type they expect, and only get and x branch on
 * kind. One group of methods parses the manifest's network security policy once and later picks a
 * trust manager per domain. Other groups keep HTTP-style headers as alternating name/value entries
 * in a list, register migrations, drive a chat list's refresh and scroll UI, encode
 * length-prefixed frames, and clear preferences on first run. Calling a method that does not match
 * how the instance was built fails with a ClassCastException.
 */
package gallalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.work.impl.WorkDatabase;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.MainView;

import app.messaging.f_2;
import app.messaging.u_2;

import e5.w_2;

import g2.d_2;

import h5.q_2;

import j5.o_2;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.X509TrustManager;

import k7.v_2;

import n.h_2;

import org.xmlpull.v1.XmlPullParserException;

import s.j_2;

import app.media.MediaUtils;

import app.text.y_2;

import app.ui2.BackgroundTaskRunner;
import app.ui2.DatePickerView;
import app.ui2.ViewUpdateTask;
import app.ui2.HeaderAnimTask;

import w3.ChatController;
import w3.w1_2;

import app.dialog.DialogUtils;

import common.Holder;

import w8.EmojiGridAdapter;
import w8.TaskBuilder;
import w8.r0_2;

import y1.c_2;
import y1.ToggleClickListener;

import y2.l_2;

import z.r_2;
import z.s_2;

import z3.ResultSupplier;

public final class GallaLio implements j_2, c_2, ToggleClickListener, o2.b_2, ResultSupplier, e4.c_2, e4.b_2, o_2, p6.b_2, TaskBuilder
{
    /**
     * Set only by initialize and read by getTrustManager, which throws while it is still null.
     */
    public static GallaLio instance;
    /**
     * Selects the branch taken in get and x; constructors fix it, and other methods ignore it.
     */
    public int kind;
    public final Object delegate;

    /**
     * In a debuggable app, the debug-override fields of the configuration are forwarded; otherwise
     * null and false are passed to f_2.g. Any certificate, keystore or I/O failure there is
     * rethrown as p0.d_2.
     */
    public GallaLio(Context context, g2.g_2 configuration) {
        this.kind = 0;
        this.delegate = configuration;

        Set debugOverrides = null;
        boolean overridesEnabled = false;
        // FLAG_DEBUGGABLE is set only for apps built with android:debuggable, so release builds
        // never pass debug overrides.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            debugOverrides = (Set) configuration.d;
            overridesEnabled = configuration.b;
        }

        String packageName = context.getPackageName();
        String versionName = "N/A";
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // versionName can be null in the package info, so it falls back to "N/A" just as when
            // the package lookup fails.
            if (versionName == null) {
                versionName = "N/A";
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }

        // The key is stored in the app's default preferences file, which is named after the
        // package plus "_preferences".
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String vendorId = prefs.getString("GALLALIO_VENDOR_ID", "");
        // An empty string means no ID was stored yet; a random UUID is created once and persisted,
        // so later launches reuse it.
        if (vendorId.equals("")) {
            vendorId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("GALLALIO_VENDOR_ID", vendorId);
            editor.apply();
        }
        w_2 info = new w_2(context, packageName, versionName, vendorId);

        try {
            f_2.g(debugOverrides, overridesEnabled, info);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            throw new p0.d_2("Could not parse <debug-overrides> certificates");
        }
    }

    public GallaLio(Object delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Stores the WorkDatabase as the delegate with kind 5.
     */
    public GallaLio(WorkDatabase workDatabase) {
        this.kind = 5;
        this.delegate = workDatabase;
    }

    /**
     * Requires f_2.b to be set and initialize to have run; otherwise it throws
     * IllegalStateException. The domain must pass the d_2 check or IllegalArgumentException is
     * thrown.
     */
    public static X509TrustManager getTrustManager(String domain) {
        if (f_2.b == null) {
            throw new IllegalStateException("TrustManagerBuilder has not been initialized");
        }

        GallaLio gallaLio = instance;
        if (gallaLio == null) {
            throw new IllegalStateException("GallaLio has not been initialized");
        }

        g2.g_2 configuration = (g2.g_2) gallaLio.delegate;

        configuration.getClass();
        d_2 matcher = d_2.d;
        d_2 domainMatcher = null;
        synchronized (d_2.class) {
            domainMatcher = d_2.e;
        }

        if (!domainMatcher.e(domain)) {
            throw new IllegalArgumentException(util.StringUtils.concat("Invalid domain supplied: ", domain));
        }

        // Exact match wins; otherwise the longest parent domain that includes subdomains
        g2.b_2 matchedConfig = null;
        // Example: with entries "example.com" and "b.example.com", both including subdomains, the
        // domain "a.b.example.com" matches both and the longer "b.example.com" is kept.
        for (g2.b_2 config : (Set<g2.b_2>) configuration.c) {
            if (config.a.equals(domain)) {
                matchedConfig = config;
                break;
            } else if (config.b) {
                String configDomain = config.a;
                // The dot check stops "badexample.com" from matching "example.com": charAt(14 - 11
                // - 1 = 2) is 'd', not '.'. If the domain is shorter, endsWith is false and charAt
                // is never reached.
                boolean matches = domain.endsWith(configDomain) && domain.charAt((domain.length() - configDomain.length()) - 1) == '.';
                if (matches) {
                    if (matchedConfig == null || config.a.length() > matchedConfig.a.length()) {
                        matchedConfig = config;
                    }
                }
            }
        }

        // With no matching entry, or when f_2.c is true, the shared f_2.b manager is returned
        // unwrapped.
        if (matchedConfig != null && !f_2.c) {
            return new h2.c_2(domain, matchedConfig, f_2.b);
        } else {
            return f_2.b;
        }
    }

    /**
     * Initialization is allowed only once; a second call throws. From API 24 on, the policy id
     * must equal the networkSecurityConfigRes declared in the manifest, which is read by dumping
     * ApplicationInfo through NetworkConfigResIdPrinter.
     */
    public static synchronized GallaLio initialize(Context context, int policyResId) {
        GallaLio gallaLio;
        synchronized (GallaLio.class) {
            if (instance != null) {
                throw new IllegalStateException("GallaLio has already been initialized");
            }

            if (Build.VERSION.SDK_INT >= 24) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                NetworkConfigResIdPrinter printer = new NetworkConfigResIdPrinter();
                applicationInfo.dump(printer, "");

                int networkConfigResId = printer.configResId;
                // -1 is the printer's value when no networkSecurityConfigRes line was printed.
                if (networkConfigResId == -1) {
                    throw new p0.d_2("GallaLio was initialized with a network policy that was not properly configured for Android N - make sure it is in the App's Manifest.");
                }
                if (networkConfigResId != policyResId) {
                    throw new p0.d_2("GallaLio was initialized with a different network policy than the one configured in the App's manifest.");
                }
            }

            g2.g_2 configuration;
            try {
                // XML and I/O errors and certificate errors each become p0.d_2, with different
                // messages.
                configuration = g2.g_2.b(context, context.getResources().getXml(policyResId));
            } catch (XmlPullParserException | IOException ex) {
                throw new p0.d_2("Could not parse network security policy file");
            } catch (CertificateException ex2) {
                throw new p0.d_2("Could not find the debug certificate in the network security police file");
            }

            GallaLio newInstance = new GallaLio(context, configuration);
            instance = newInstance;

            gallaLio = newInstance;
        }
        return gallaLio;
    }

    public static synchronized void initializeFromResources(Context context) {
        synchronized (GallaLio.class) {
            // getIdentifier returns 0 when res/xml/network_security_config is absent, and that 0
            // is passed on to initialize.
            int resId = context.getResources().getIdentifier("network_security_config", "xml", context.getPackageName());
            initialize(context, resId);
        }
    }

    /**
     * The delegate must be a q4.g_2. The exception is wrapped in n.c_2, and h_2.i runs only if
     * h_2.f.c(future, null, failure) returns true.
     */
    public final void setException(Exception exception) {
        q4.g_2 future = (q4.g_2) this.delegate;
        future.getClass();
        n.c_2 failure = new n.c_2(exception);
        if (h_2.f.c(future, null, failure)) {
            h_2.i(future);
        }
    }


    /**
     * The latch starts at one, so a single a call or a default-branch x call releases every thread
     * waiting on it.
     */
    public GallaLio(util.StringUtils stringUtils) {
        this.kind = 12;
        this.delegate = new CountDownLatch(1);
    }

    @Override
    public final void a(Exception exception) {
        // Failure counts the latch down just as success does in x, so waiters are released in
        // either case.
        CountDownLatch countDownLatch = (CountDownLatch) this.delegate;
        countDownLatch.countDown();
    }

    @Override
    public final Object createWorkerFactory() {
        // The delegate is a ResultSupplier, and its result is cast to w1_2 to obtain the Context
        // used for the ChatController.
        Context context = ((w1_2) ((ResultSupplier) this.delegate)).a();
        return new ChatController(context);
    }

    @Override
    public final void onProgressChanged(int progress) {
    }

    public GallaLio(EmojiGridAdapter adapter) {
        this.kind = 21;
        this.delegate = new g5.StorageProvider(adapter, 18);
    }

    /**
     * The delegate must be assigned before clearIfFirstRun, because clearing reads the preferences
     * through the delegate.
     */
    public GallaLio(Context context) {
        this.kind = 14;
        this.delegate = context.getSharedPreferences("com.google.android.gms.appid", 0);
        clearIfFirstRun(context);
    }

    @Override
    public final void onRefreshPulled() {
        // Ignored while the adapter is missing or its loading indicator is visible. With a
        // non-empty search, the list is reloaded through loadChatList; otherwise chats are fetched
        // from the server.
        if (((MainView) this.delegate).chatListAdapter != null && !((MainView) this.delegate).chatListAdapter.loadingVisible) {
            if (!((MainView) this.delegate).isSearchEmpty()) {
                MainView.loadChatList((MainView) this.delegate, false);
            } else {
                ((MainView) this.delegate).loadChatsFromServer(false);
            }
        }
    }

    @Override
    public final void onScrolled(int scrollDelta, int overScroll) {
        // Only pane 0 shows the pull header. Example: with refreshOverScroll 200, an overscroll of
        // 50 gives header 50 and progress 0.25, and an overscroll of 300 is capped at header 200
        // and progress 1.0.
        if (overScroll > 0 && ((MainView) this.delegate).selectedLeftPane == 0) {
            if (overScroll > ((MainView) this.delegate).refreshOverScroll) {
                ((MainView) this.delegate).chatListView.setHeaderSize(((MainView) this.delegate).refreshOverScroll);
                ((MainView) this.delegate).refreshProgress.setProgress(1.0f);
            } else {
                ((MainView) this.delegate).chatListView.setHeaderSize(overScroll);
                ((MainView) this.delegate).refreshProgress.setProgress(overScroll / ((float) ((MainView) this.delegate).refreshOverScroll));
            }
        }
        ((MainView) this.delegate).expandedAddHeight += scrollDelta;
        // expandedAddHeight is clamped to the range 0 to addButtonHeight. Example: addButtonHeight
        // 120, current 100 and delta 40 give 140, which is clamped to 120 before scrolling.
        if (((MainView) this.delegate).expandedAddHeight < 0) {
            ((MainView) this.delegate).expandedAddHeight = 0;
        } else if (((MainView) this.delegate).expandedAddHeight > ((MainView) this.delegate).addButtonHeight) {
            ((MainView) this.delegate).expandedAddHeight = ((MainView) this.delegate).addButtonHeight;
        }
        ((MainView) this.delegate).addButtonsScroll.scrollTo(0, ((MainView) this.delegate).expandedAddHeight);
    }

    @Override
    public final int f(Object o) {
        return ((w.h_2) o).c;
    }

    @Override
    public final void onPageSelected(int distance) {
        // A refresh starts only when the released distance reaches refreshOverScroll on pane 0;
        // without a network an offline message is shown instead. The kind-1 HeaderAnimTask is
        // posted in every case.
        if (distance >= ((MainView) this.delegate).refreshOverScroll && ((MainView) this.delegate).selectedLeftPane == 0) {
            if (MediaUtils.isNetworkAvailable(((MainView) this.delegate).activityContext)) {
                new Thread(new HeaderAnimTask(new Holder(this.delegate), 0)).start();
            } else {
                DialogUtils.showMessage(((MainView) this.delegate).activityContext, StringResourceIds.offlineRefreshMessage);
            }
        }
        ((MainView) this.delegate).post(new HeaderAnimTask(new Holder(this.delegate), 1));
    }

    /**
     * Delegates to the (Object, int) constructor with kind 9; the second assignment sets the same
     * value.
     */
    public GallaLio(Boolean bool) {
        this(bool, 9);
        this.kind = 9;
    }

    /**
     * Kind 8 builds an r2.b_2 from a clock and one u_2 entry per j2.c_2 priority; every other kind
     * returns the delegate unchanged.
     */
    @Override
    public final Object get() {
        switch (this.kind) {
            case 8:
                u2.a_2 clock = (u2.a_2) ((w6.a_2) this.delegate).get();
                HashMap hashMap = new HashMap();
                j2.c_2 defaultPriority = j2.c_2.DEFAULT;
                u_2 defaultBuilder = new u_2(8);
                Set defaultFlags = Collections.emptySet();
                if (defaultFlags == null) {
                    throw new NullPointerException("Null flags");
                }
                defaultBuilder.d = defaultFlags;
                // DEFAULT gets b = 30000 and c = 86400000, HIGHEST gets b = 1000, and VERY_LOW
                // gets 86400000 for both and the DEVICE_IDLE flag.
                defaultBuilder.b = 30000L;
                defaultBuilder.c = 86400000L;
                hashMap.put(defaultPriority, defaultBuilder.c());
                j2.c_2 highestPriority = j2.c_2.HIGHEST;
                u_2 highestBuilder = new u_2(8);
                Set highestFlags = Collections.emptySet();
                if (highestFlags == null) {
                    throw new NullPointerException("Null flags");
                }
                highestBuilder.d = highestFlags;
                highestBuilder.b = 1000L;
                highestBuilder.c = 86400000L;
                hashMap.put(highestPriority, highestBuilder.c());
                j2.c_2 veryLowPriority = j2.c_2.VERY_LOW;
                u_2 veryLowBuilder = new u_2(8);
                Set veryLowFlags = Collections.emptySet();
                if (veryLowFlags == null) {
                    throw new NullPointerException("Null flags");
                }
                veryLowBuilder.d = veryLowFlags;
                veryLowBuilder.b = 86400000L;
                veryLowBuilder.c = 86400000L;
                Set idleFlags = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new r2.e_2[]{r2.e_2.DEVICE_IDLE})));
                if (idleFlags == null) {
                    throw new NullPointerException("Null flags");
                }
                veryLowBuilder.d = idleFlags;
                hashMap.put(veryLowPriority, veryLowBuilder.c());
                if (clock != null) {
                    // Only three priorities are put into the map, so any further j2.c_2 constant
                    // makes this throw.
                    if (hashMap.keySet().size() < j2.c_2.values().length) {
                        throw new IllegalStateException("Not all priorities have been configured");
                    }
                    new HashMap<>();
                    return new r2.b_2(clock, hashMap);
                }
                // A null clock from the w6.a_2 supplier ends here with a NullPointerException.
                throw new NullPointerException("missing required property: clock");
            default:
                return this.delegate;
        }
    }

    @Override
    public final boolean h(Object o) {
        return ((w.h_2) o).d;
    }

    /**
     * Example: the String "hello" gives the header [0, 5, -1] followed by five payload bytes. A
     * 12-byte array gives [1, 1, 2, -1] followed by the array itself.
     */
    @Override
    public final void i(Serializable frame) {
        // Header: type marker, one byte per decimal digit of the payload length, then -1
        if (frame instanceof String) {
            String str = (String) frame;
            String lengthDigits = String.valueOf(str.length());
            byte[] header = new byte[lengthDigits.length() + 2];
            header[0] = 0;
            for (int index = 0; index < lengthDigits.length(); index++) {
                header[index + 1] = (byte) Character.getNumericValue(lengthDigits.charAt(index));
            }
            header[header.length - 1] = -1;
            byte[] payload = new byte[str.length()];
            for (int index = 0; index < payload.length; index++) {
                // The index walks chars, and the byte cast keeps only the low eight bits of each
                // code point.
                payload[index] = (byte) str.codePointAt(index);
            }
            ((p6.b_2) this.delegate).i(y_2.p(new byte[][]{header, payload}));
        } else {
            byte[] bytes = (byte[]) frame;
            String lengthDigits = String.valueOf(bytes.length);
            byte[] header = new byte[lengthDigits.length() + 2];
            header[0] = 1;
            for (int index = 0; index < lengthDigits.length(); index++) {
                header[index + 1] = (byte) Character.getNumericValue(lengthDigits.charAt(index));
            }
            header[header.length - 1] = -1;
            ((p6.b_2) this.delegate).i(y_2.p(new byte[][]{header, bytes}));
        }
    }

    @Override
    public final void onStart() {
        DatePickerView.onDayPicked((DatePickerView) ((ViewUpdateTask) this.delegate).target);
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onStop() {
        ((r0_2) this.delegate).d0(0);
    }

    /**
     * The delegate must be a ParameterizedType whose first type argument is a Class. For example,
     * EnumMap<Color, String> yields new EnumMap(Color.class). A raw type, a type variable or a
     * wildcard throws q_2.
     */
    @Override
    public final Object m() {
        Object obj = this.delegate;
        if (!(obj instanceof ParameterizedType)) {
            StringBuilder message = new StringBuilder("Invalid EnumMap type: ");
            message.append(((Type) obj).toString());
            throw new q_2(message.toString());
        }
        Type type = ((ParameterizedType) ((Type) obj)).getActualTypeArguments()[0];
        if (type instanceof Class) {
            return new EnumMap((Class) type);
        }
        StringBuilder message = new StringBuilder("Invalid EnumMap type: ");
        message.append(((Type) obj).toString());
        throw new q_2(message.toString());
    }

    /**
     * The colon search starts at index 1, so a leading colon stays part of the name.
     * ":authority:x" gives name ":authority" and value "x", ":x" gives name "" and value "x", and
     * "x" gives name "" and value "x".
     */
    public final void parseHeaderLine(String str) {
        int indexOf = str.indexOf(":", 1);
        if (indexOf != -1) {
            addHeader(str.substring(0, indexOf), str.substring(indexOf + 1));
        } else if (str.startsWith(":")) {
            addHeader("", str.substring(1));
        } else {
            addHeader("", str);
        }
    }

    /**
     * The delegate maps start version a to a TreeMap keyed by end version b. Migrations 1→2 and
     * 1→3 both sit under key 1, and a repeated pair replaces the earlier migration.
     */
    public final void addMigrations(k0.a_2... migrations) {
        for (k0.a_2 migration : migrations) {
            Map map = (Map) this.delegate;
            Integer startKey = Integer.valueOf(migration.a);
            TreeMap treeMap = (TreeMap) map.get(startKey);
            if (treeMap == null) {
                treeMap = new TreeMap();
                map.put(startKey, treeMap);
            }
            int targetVersion = migration.b;
            if (treeMap.containsKey(Integer.valueOf(targetVersion))) {
                Objects.toString(treeMap.get(Integer.valueOf(targetVersion)));
                migration.toString();
            }
            treeMap.put(Integer.valueOf(targetVersion), migration);
        }
    }

    /**
     * On error, the "reconnect_error" event carries the error. On success, backoff.d is read
     * before it is reset to 0, so the "reconnect" event receives the value it had before the
     * reset, and manager.g runs for every key in manager.s first.
     */
    public final void onReconnect(l_2 error) {
        BackgroundTaskRunner backgroundTaskRunner = (BackgroundTaskRunner) this.delegate;
        if (error != null) {
            l6.p_2.t.fine("reconnect attempt error");
            l6.h_2 handler = (l6.h_2) backgroundTaskRunner.target;
            l6.p_2 manager = handler.a;
            manager.e = false;
            manager.i();
            ((l6.h_2) backgroundTaskRunner.target).a.f("reconnect_error", error);
            return;
        }
        l6.p_2.t.fine("reconnect success");
        l6.p_2 manager = ((l6.h_2) backgroundTaskRunner.target).a;
        k6.a_2 backoff = manager.h;
        int attempts = backoff.d;
        manager.e = false;
        backoff.d = 0;
        for (Map.Entry entry : (Set<Map.Entry>) manager.s.entrySet()) {
            String key = (String) entry.getKey();
            l6.x_2 socket = (l6.x_2) entry.getValue();
            manager.g(key);
            socket.getClass();
        }
        manager.f("reconnect", Integer.valueOf(attempts));
    }

    /**
     * The marker file limits clearing to one run: once it exists, the method returns at once.
     * Preferences are cleared only if this call created the marker and they are non-empty. A
     * failure to create the marker leaves them untouched and is not rethrown.
     */
    public final void clearIfFirstRun(Context context) {
        Object obj = l3.c_2.a;
        File file = q.b_2.c(context);
        File markerFile = new File(file, "com.google.android.gms.appid-no-backup");
        if (markerFile.exists()) {
            return;
        }
        try {
            if (markerFile.createNewFile()) {
                boolean isEmpty;
                // This lock is the same monitor that clearPreferences synchronizes on, so the
                // emptiness check and the clear do not interleave with each other.
                synchronized (this) {
                    isEmpty = ((SharedPreferences) this.delegate).getAll().isEmpty();
                }
                if (!isEmpty) {
                    clearPreferences();
                }
            }
        } catch (IOException e) {
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                e.getMessage();
            }
        }
    }

    /**
     * commit writes synchronously, unlike the apply used for the vendor ID.
     */
    public final synchronized void clearPreferences() {
        ((SharedPreferences) this.delegate).edit().clear().commit();
    }

    /**
     * Pairs are scanned from the end, so the most recently added value wins, and names compare
     * case-insensitively. For [A, 1, a, 2], getHeaderValue("A") returns "2". It returns null when
     * no name matches.
     */
    public final String getHeaderValue(String str) {
        for (int size = ((List) this.delegate).size() - 2; size >= 0; size -= 2) {
            if (str.equalsIgnoreCase((String) ((List) this.delegate).get(size))) {
                return (String) ((List) this.delegate).get(size + 1);
            }
        }
        return null;
    }

    /**
     * Kind 11 deletes files whose names are missing from the result list and whose w3.q_2.b value
     * differs from fileStore.b.a(). Any other kind counts the latch down.
     */
    public final void x(Object result) {
        switch (this.kind) {
            case 11:
                w3.q_2 fileStore = (w3.q_2) this.delegate;
                List list = (List) result;
                int expected = fileStore.b.a();
                ArrayList<File> files = (ArrayList<File>) fileStore.e();
                for (File file : files) {
                    if (!list.contains(file.getName()) && w3.q_2.b(file, true) != expected) {
                        w3.q_2.g(file);
                    }
                }
                return;
            default:
                CountDownLatch countDownLatch = (CountDownLatch) this.delegate;
                countDownLatch.countDown();
                return;
        }
    }

    /**
     * After a pair is removed, the index is stepped back by two, so the entry that shifted into
     * that slot is examined next. [a, 1, b, 2, a, 3] with "a" ends as [b, 2].
     */
    public final void removeHeader(String str) {
        int index = 0;
        while (index < ((List) this.delegate).size()) {
            if (str.equalsIgnoreCase((String) ((List) this.delegate).get(index))) {
                ((List) this.delegate).remove(index);
                ((List) this.delegate).remove(index);
                index -= 2;
            }
            index += 2;
        }
    }

    /**
     * v_2.a and v_2.b run before the list changes, so if either throws, the existing headers stay
     * intact. Every earlier entry with that name is then replaced by a single new one.
     */
    public final void setHeader(String str, String str2) {
        v_2.a(str);
        v_2.b(str2, str);
        removeHeader(str);
        addHeader(str, str2);
    }

    /**
     * Names are stored as given and duplicates are allowed; only the value is trimmed.
     */
    public final void addHeader(String str, String value) {
        ((List) this.delegate).add(str);
        ((List) this.delegate).add(value.trim());
    }

    /**
     * Kind 4 gives an insertion-ordered map, which suits the Map cast in addMigrations. Kind 20
     * gives a list that suits the header methods. Every other kind picks z.t_2, s_2 or r_2 by SDK
     * level: 30 and up, 29, or lower.
     */
    public GallaLio(int kind) {
        this.kind = kind;
        switch (kind) {
            case 4:
                this.delegate = new LinkedHashMap();
                return;
            case 20:
                this.delegate = new ArrayList<>(20);
                return;
            default:
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 30) {
                    this.delegate = new z.t_2();
                } else if (sdkInt >= 29) {
                    this.delegate = new s_2();
                } else {
                    this.delegate = new r_2();
                }
        }
    }
}
