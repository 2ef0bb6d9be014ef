/*
 * Packs many unrelated small callbacks into one class, where the fixed `type` decides which branch
 * of each shared interface method runs and what the two untyped slots `first` and `second` hold.
 * Several roles are self-contained pairs. One is a file lock paired with its channel, taken by
 * acquireFidLock and given back by releaseLock. Another is a per-version availability cache used
 * by checkAvailability. A third is a backend-name map that findBackendFactory builds lazily from a
 * Context. Others wrap a database handle for the dependency queries, or forward WebSocket
 * handshake results to a listener held in `second`. Each constructor fixes `type` and fills the
 * slots in the layout its methods cast them to, so a mismatched constructor and method fail with a
 * ClassCastException.
 */
package app.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseIntArray;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.common.api.Status;

import app.dispatch.TextHelper;

import app.media.TaskBuilder;
import app.media.TaskSource;

import app.storage.StorageProvider;

import assets.PackDatabase;

import j0.b0_2;
import j0.d0_2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.net.ProtocolException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import k7.f0_2;
import k7.g0_2;
import k7.i0_2;

import app.ui2.v0_2;

import w3.o0_2;
import w3.q0;
import w3.s0_2;
import w3.s1_2;
import w3.w1_2;

import w8.h0_2;
import w8.z_2;

/** Shared implementation of several small callbacks; {@code type} selects which one an instance is. */
public final class BackgroundWorkHelper implements v3.d_2, s0_2, z3.p_2, j5.o_2, k7.k_2, TaskSource, TaskBuilder {
    /**
     * Set once per instance; the switches in b, create and handle branch on it, and it also tells
     * which cast of `first` and `second` is valid.
     */
    public final int type;
    /**
     * Untyped slot whose content depends on `type`. Examples are a FileChannel, a SparseIntArray
     * cache, a Context or a database handle.
     */
    public Object first;
    public Object second;

    /**
     * This overload stores its arguments in reverse order (obj goes to `second`, obj2 to `first`),
     * unlike the (Object, Object, int) overload below.
     */
    public BackgroundWorkHelper(int i, Object obj, Object obj2) {
        this.type = i;
        this.second = obj;
        this.first = obj2;
    }

    /** Locks the "generatefid.lock" file; returns null if the lock can't be taken. */
    public static BackgroundWorkHelper acquireFidLock(Context context) {
        FileLock lock = null;
        FileChannel fileChannel = null;
        try {
            // Opening the file in "rw" mode creates it if absent. A failure here is caught by the
            // outer handler and yields null with nothing to clean up.
            FileChannel channel2 = new RandomAccessFile(new File(context.getFilesDir(), "generatefid.lock"), "rw").getChannel();
            try {
                // FileChannel.lock blocks until the whole file is locked. It throws
                // OverlappingFileLockException if this JVM already holds an overlapping lock.
                lock = channel2.lock();
                // Goes through the (Object, Object, int) constructor, so `first` is the channel
                // and `second` the lock, which is the layout releaseLock expects.
                return new BackgroundWorkHelper(channel2, lock, 11);
            } catch (IOException | Error | OverlappingFileLockException unused) {
                fileChannel = channel2;
                // Undoes whatever was acquired before the failure, so a null return leaves no open
                // channel or held lock behind.
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (IOException unused2) {
                    }
                }
                if (fileChannel != null) {
                    try {
                        fileChannel.close();
                    } catch (IOException unused3) {
                    }
                }
                return null;
            }
        } catch (IOException | Error | OverlappingFileLockException unused4) {
            return null;
        }
    }

    @Override
    public final void a(IOException iOException) {
        ((v7.d_2) this.second).c(iOException);
    }

    @Override
    public final Object b() {
        Object obj;
        // Only type 9 has its own branch; every other type uses the provider-based default.
        switch (this.type) {
            case 9:
                PackDatabase sessionStore = (PackDatabase) this.first;
                Bundle bundle = (Bundle) this.second;
                // A missing or zero "session_id" counts as nothing to guard against, so the result
                // is TRUE.
                int i = bundle.getInt("session_id");
                if (i == 0) {
                    obj = Boolean.TRUE;
                } else if (!sessionStore.d.containsKey(Integer.valueOf(i))) {
                    obj = Boolean.TRUE;
                } else {
                    q0 session = (q0) sessionStore.d.get(Integer.valueOf(i));
                    // A tracked session whose state is 6 yields FALSE without reading any status
                    // from the bundle.
                    if (session.c.d == 6) {
                        obj = Boolean.FALSE;
                    } else {
                        // The status key is built from "status" plus a value derived from the
                        // bundle. The result is the negation of o0_2.E0 applied to the session's
                        // current state and that status.
                        int i2 = bundle.getInt(w7.t_2.T("status", PackDatabase.d(bundle)));
                        obj = Boolean.valueOf(true ^ o0_2.E0(session.c.d, i2));
                    }
                }
                return obj;
            default:
                // Obtains the manager from the provider in `first` and the Context from `second`.
                // It then calls m4.b_2.K on the two extraction-service components of this package
                // before passing the manager to o0_2.B0 and returning it.
                Object provided = ((z3.p_2) this.first).b();
                Context context = ((w1_2) this.second).a();
                s1_2 manager = (s1_2) provided;
                m4.b_2.K(context.getPackageManager(), new ComponentName(context.getPackageName(), "com.google.android.play.core.assetpacks.AssetPackExtractionService"));
                m4.b_2.K(context.getPackageManager(), new ComponentName(context.getPackageName(), "com.google.android.play.core.assetpacks.ExtractionForegroundService"));
                o0_2.B0(manager);
                return manager;
        }
    }

    @Override
    public final void c(f0_2 call, i0_2 response) {
        // The listener in `second` validates the response first. A ProtocolException reports the
        // failure, hands the response to l7.b_2.d and stops before any stream is built.
        try {
            ((v7.d_2) this.second).a(response);
        } catch (ProtocolException e) {
            ((v7.d_2) this.second).c(e);
            l7.b_2.d(response);
            return;
        }
        // After the handshake, the call's allocation supplies the connection whose source and sink
        // become the WebSocket streams.
        n7.f_2 allocation = call.b.b;
        allocation.f();
        n7.c_2 connection = allocation.b();
        n7.b_2 streams = new n7.b_2(connection.i, connection.j, allocation);
        try {
            j3.a_2 listener = ((v7.d_2) this.second).b;
            TreeMap headers = response.f.f();
            // The listener is notified with the response headers through t6.a_2.a before the
            // reader loop is started.
            t6.a_2.a(new e4.g_2(15, listener, headers));
            String str = "OkHttp WebSocket " + ((g0_2) this.first).a.n();
            ((v7.d_2) this.second).d(str, streams);
            // A read timeout of 0 means reads wait without limit, so an idle WebSocket is not cut
            // by the timeout used during the handshake.
            allocation.b().e.setSoTimeout(0);
            ((v7.d_2) this.second).e();
        } catch (Exception e) {
            ((v7.d_2) this.second).c(e);
        }
    }

    @Override
    public final TaskBuilder create() {
        // Types 19 and 21 build the provider with mode 20, and type 20 and every other type use
        // mode 19. Type 18 passes `first` to a8.a_2.A and builds one with no source.
        switch (this.type) {
            case 18:
                a8.a_2.A(this.first);
                return new StorageProvider(null, 20);
            case 19:
                return new StorageProvider(this.first, 20);
            case 20:
                return new StorageProvider(this.first, 19);
            case 21:
                return new StorageProvider(this.first, 20);
            default:
                return new StorageProvider(this.first, 19);
        }
    }

    public final void onFontFailed() {
        // The text keeps the typeface it has, so a failed font load changes nothing.
    }

    /**
     * Posting to a Handler on the main Looper means the TaskRunnable runs on the UI thread even
     * when the font arrives on a worker thread.
     */
    public final void onFontRetrieved(Typeface typeface) {
        // Applied on the main thread, whatever thread loaded the font.
        new Handler(Looper.getMainLooper()).post(new app.dispatch.TaskRunnable(1, this, typeface));
    }

    @Override
    public final void g(v3.p_2 task) {
        // A non-null location goes to the receiver in `first`. A null one makes the fallback in
        // `second` act on that receiver instead.
        Location location = (Location) task.h();
        if (location != null) {
            ((v0_2) this.first).b(location);
        } else {
            ((x1.b_2) this.second).e((v0_2) this.first);
        }
    }

    /** Backend names are read once from the "backend:" meta-data entries of the discovery service. */
    public final CctBackendFactory findBackendFactory(String str) {
        // `second` stays null until the first lookup, so the package manager is queried at most
        // once per instance. Later calls reuse the map.
        if (this.second == null) {
            Context context = (Context) this.first;
            BaseBundle metaData;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    // Flag 128 is what fills serviceInfo.metaData. A missing package manager,
                    // service or meta-data all lead to an empty map.
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context, TransportBackendDiscovery.class), 128);
                    if (serviceInfo != null) {
                        metaData = serviceInfo.metaData;
                    } else {
                        metaData = null;
                    }
                } else {
                    metaData = null;
                }
            } catch (PackageManager.NameNotFoundException unused) {
                metaData = null;
            }
            Map map;
            if (metaData == null) {
                map = Collections.emptyMap();
            } else {
                HashMap backends = new HashMap();
                for (String key : metaData.keySet()) {
                    Object value = metaData.get(key);
                    if (value instanceof String && key.startsWith("backend:")) {
                        // The split limit of -1 keeps trailing empty pieces, and the isEmpty check
                        // then drops them. For example, the entry "backend:com.x.F" = "cct, ,b,"
                        // maps "cct" to "com.x.F" and "b" to "com.x.F".
                        for (String name : ((String) value).split(",", -1)) {
                            String trimmed = name.trim();
                            if (!trimmed.isEmpty()) {
                                // Eight is the length of "backend:", so the map value is the class
                                // name after the prefix. A name listed under two keys keeps
                                // whichever key is iterated last.
                                backends.put(trimmed, key.substring(8));
                            }
                        }
                    }
                }
                map = backends;
            }
            this.second = map;
        }
        String str3 = (String) ((Map) this.second).get(str);
        if (str3 == null) {
            return null;
        }
        try {
            // The factory is created through its public no-argument constructor. Any reflection
            // failure below ends in a null return, as does an unknown name.
            return (CctBackendFactory) Class.forName(str3).asSubclass(CctBackendFactory.class).getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (ClassNotFoundException unused) {
            String.format("Class %s is not found.", str3);
        } catch (IllegalAccessException unused2) {
            String.format("Could not instantiate %s.", str3);
        } catch (InstantiationException unused3) {
            String.format("Could not instantiate %s.", str3);
        } catch (NoSuchMethodException unused4) {
            String.format("Could not instantiate %s", str3);
        } catch (InvocationTargetException unused5) {
            String.format("Could not instantiate %s", str3);
        }
        return null;
    }

    public final ArrayList getDependentWorkIds(String str) {
        // Lists the work items that name `str` as their prerequisite, which is the reverse
        // direction of a Dependency row.
        d0_2 query = d0_2.c0(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        // A null id is bound as SQL NULL. Since "= NULL" never matches, the list is then empty.
        if (str == null) {
            query.v(1);
        } else {
            query.m(1, str);
        }
        ((b0_2) this.first).b();
        Cursor cursor = m4.b_2.t((b0_2) this.first, query);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Keeps SQL NULL ids as null entries instead of skipping them, so the list size
                // equals the row count.
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return arrayList;
        } finally {
            // The finally block closes the cursor and calls d0 on the query even when reading a
            // row throws.
            cursor.close();
            query.d0();
        }
    }

    public final boolean hasCompletedAllPrerequisites(String str) {
        boolean allDone = true;
        // The query yields 1 only when no prerequisite of `str` has a workspec state other than 2.
        // For example, prerequisites in states 2 and 1 give COUNT 1, so the comparison is 0 and
        // the method returns false.
        d0_2 query = d0_2.c0(1, "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)");
        if (str == null) {
            query.v(1);
        } else {
            query.m(1, str);
        }
        ((b0_2) this.first).b();
        boolean result = false;
        Cursor cursor = m4.b_2.t((b0_2) this.first, query);
        try {
            // With no row at all, `result` stays false.
            if (cursor.moveToFirst()) {
                int i = cursor.getInt(0);
                if (i == 0) {
                    allDone = false;
                }
                result = allDone;
            }
            return result;
        } finally {
            cursor.close();
            query.d0();
        }
    }

    @Override
    public final void handle() {
        switch (this.type) {
            // Copies the state snapshot of `first` into `second`, then calls D on `second` with
            // w8.l_2.g.
            case 16:
                h0_2 snapshot = ((w8.g0_2) this.first).k0();
                ((w8.g0_2) this.second).r0(snapshot);
                ((w8.g0_2) this.second).D(w8.l_2.g);
                return;
            case 23:
                if (((w8.g0_2) this.second).o0() == null) {
                    a8.a_2.A(this.first);
                    throw null;
                }
                a8.a_2.A(this.first);
                throw null;
            default:
                z_2 source = (z_2) this.first;
                w8.l_2 current = source.L();
                // The source's h method is called only when its current state differs from
                // w8.l_2.f.
                if (!current.equals(w8.l_2.f)) {
                    source.h(current.d);
                }
                a8.a_2.A(this.second);
                throw null;
        }
    }

    /**
     * Releases the lock before closing the channel it belongs to. An IOException from either step
     * is ignored.
     */
    public final void releaseLock() {
        try {
            ((FileLock) this.second).release();
            ((FileChannel) this.first).close();
        } catch (IOException unused) {
        }
    }

    @Override
    public final Object m() {
        // Every call throws, using the text held in `first` as the message.
        throw new h5.q_2((String) this.first);
    }

    public final int checkAvailability(Context context, c3.g_2 client) {
        o0_2.s(context);
        o0_2.s(client);
        int requiredVersion = client.c();
        // Returns a cached answer for this exact version when one exists, or -1 when none does.
        int result = ((SparseIntArray) this.first).get(requiredVersion, -1);
        if (result == -1) {
            result = 0;
            int i = 0;
            while (true) {
                if (i >= ((SparseIntArray) this.first).size()) {
                    result = -1;
                    break;
                }
                int keyAt = ((SparseIntArray) this.first).keyAt(i);
                // SparseIntArray keys are sorted, and a cached 0 for any higher version settles a
                // lower one. For example, with the cache {20: 0}, a request for 15 returns 0
                // without a query, while a request for 25 finds no higher key and asks `second`.
                if (keyAt > requiredVersion && ((SparseIntArray) this.first).get(keyAt) == 0) {
                    break;
                }
                i++;
            }
            if (result == -1) {
                result = ((z2.e_2) this.second).b(context, requiredVersion);
            }
            ((SparseIntArray) this.first).put(requiredVersion, result);
            return result;
        }
        return result;
    }

    public final void notifyListeners(boolean z9, Status status) {
        HashMap hashMap;
        // Each map is copied under its own lock, so callbacks run on the copies without holding a
        // lock. Listeners can then register or unregister during delivery.
        synchronized ((Map) this.first) {
            hashMap = new HashMap((Map) this.first);
        }
        HashMap hashMap2;
        synchronized ((Map) this.second) {
            hashMap2 = new HashMap((Map) this.second);
        }
        Iterator entrySet = hashMap.entrySet().iterator();
        while (true) {
            if (!entrySet.hasNext()) {
                break;
            }
            Map.Entry entry = (Map.Entry) entrySet.next();
            if (z9 || ((Boolean) entry.getValue()).booleanValue()) {
                a8.a_2.A(entry.getKey());
                throw null;
            }
        }
        Iterator entrySet2 = hashMap2.entrySet().iterator();
        while (true) {
            if (!entrySet2.hasNext()) {
                return;
            }
            Map.Entry entry2 = (Map.Entry) entrySet2.next();
            // A listener is notified when `z9` is true or when its own flag in the map is true.
            if (z9 || ((Boolean) entry2.getValue()).booleanValue()) {
                ((v3.i_2) entry2.getKey()).b(new a3.d_2(status));
            }
        }
    }

    public BackgroundWorkHelper(IBinder iBinder) throws RemoteException {
        this.type = 6;
        String interfaceDescriptor = iBinder.getInterfaceDescriptor();
        // Exactly one slot ends up non-null: `first` for a plain Messenger, or `second` for the
        // compat wrapper. Any other descriptor throws RemoteException.
        if ("android.os.IMessenger".equals(interfaceDescriptor)) {
            this.first = new Messenger(iBinder);
            this.second = null;
        } else if ("com.google.android.gms.iid.IMessengerCompat".equals(interfaceDescriptor)) {
            this.second = new y2.e_2(iBinder);
            this.first = null;
        } else {
            String valueOf = String.valueOf(interfaceDescriptor);
            if (valueOf.length() != 0) {
                "Invalid interface descriptor: ".concat(valueOf);
            }
            throw new RemoteException();
        }
    }

    public BackgroundWorkHelper(Object unused) {
        z2.d_2 availability = z2.d_2.c;
        this.type = 8;
        // Starts with an empty version cache backed by the shared z2.d_2.c checker; this is the
        // state checkAvailability expects.
        this.first = new SparseIntArray();
        this.second = availability;
    }

    public BackgroundWorkHelper(Object obj, Object obj2, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
    }

    public BackgroundWorkHelper(b0_2 database, int i) {
        this.type = i;
        // Type 2 keeps an identity-based set, which compares entries by reference and not by
        // equals. Other types attach an AttachmentProgressState bound to this helper.
        if (i != 2) {
            this.first = database;
            this.second = new AttachmentProgressState(this, database, 0);
            return;
        }
        q6.a_2.k(database, "database");
        this.first = database;
        Set newSetFromMap = Collections.newSetFromMap(new IdentityHashMap());
        q6.a_2.j(newSetFromMap, "newSetFromMap(IdentityHashMap())");
        this.second = newSetFromMap;
    }

    public BackgroundWorkHelper(Context context) {
        this.type = 5;
        // Leaving `second` null triggers the lazy backend-map build on the first
        // findBackendFactory call.
        this.second = null;
        this.first = context;
    }

    public BackgroundWorkHelper(int i) {
        this.type = i;
        switch (i) {
            case 7:
                // Type 7 keeps two synchronized weak-keyed maps, the ones notifyListeners copies
                // under lock. Entries disappear once a key is no longer referenced elsewhere.
                this.first = Collections.synchronizedMap(new WeakHashMap());
                this.second = Collections.synchronizedMap(new WeakHashMap());
                return;
            // Types 13 and 14 leave both slots at their default of null, like the default case,
            // but say so without assigning.
            case 13:
            case 14:
                return;
            default:
                this.first = null;
                this.second = null;
                return;
        }
    }

    /**
     * `second` holds the TextHelper, and `first` holds a WeakReference rather than a strong
     * reference.
     */
    public BackgroundWorkHelper(TextHelper helper, WeakReference reference) {
        this.type = 1;
        this.second = helper;
        this.first = reference;
    }
}
