/*
 * Bundles many unrelated single-method callbacks into one class: each instance holds a target
 * object and an integer kind, and most interface methods switch on kind to decide how to use the
 * target. The heavier paths are apply, which either posts a gzip JSON request over HTTP and turns
 * the outcome into a BackendResponse or groups cursor rows into a map of sets; execute, which runs
 * store maintenance inside database transactions; and then, which reads a registration string out
 * of a finished task. The remaining methods hand the target to helper classes, or combine this
 * instance with another predicate. A kind that does not match the target's runtime type fails with
 * ClassCastException wherever a branch casts the target.
 */
package app.backend;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;

import app.messaging.MetricsBuilder;
import app.messaging.QueryFunction;

import app.push.DisclaimerComparator;
import w8.EmojiGridAdapter;
import w3.ChatController;

import io.sentry.ILogger;
import io.sentry.PropagationContext;
import io.sentry.Scope;
import io.sentry.ScopeCallback;
import io.sentry.android.core.internal.gestures.SentryGestureListener;
import io.sentry.util.HintUtils;
import io.sentry.util.TracingUtils;

import app.dispatch.DependencyContainer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.protocol.ChatSettingsWrapper;

import app.sdk.ChatSdk;

import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.function.FailableBiPredicate;
import org.apache.commons.lang3.function.FailableCallable;
import org.apache.commons.lang3.function.FailableDoublePredicate;
import org.apache.commons.lang3.function.FailableIntPredicate;
import org.apache.commons.lang3.function.FailableLongPredicate;
import org.apache.commons.lang3.function.FailablePredicate;
import org.apache.commons.lang3.function.FailableSupplier;
import org.apache.commons.lang3.reflect.TypeUtils;
import org.apache.commons.lang3.reflect.Typed;
import org.jivesoftware.smack.c2s.ModularXmppClientToServerConnection;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.util.EqualsUtil;
import org.jivesoftware.smack.util.Supplier;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.jingle.JingleSession;

import app.components.ChatActionTask;
import app.components.InstanceFactory;

import app.scheduling.EventUploader;
import app.scheduling.StartupRescheduler;
import app.scheduling.UploadScheduler;

import app.persistence.AttachmentView;
import app.persistence.ChatViewRunnable;
import app.persistence.CleanupFunction;
import app.persistence.ResetFunction;
import app.persistence.StoreFunction;

import app.synchronization.GuardedSection;

import app.tasks.PendingTask;
import app.tasks.TaskCompletionListener;
import app.tasks.TaskContinuation;
import app.tasks.TaskExecutionException;

import base.Preconditions;

import app.intfunc.FailableBiConsumers;
import app.intfunc.FailableBiPredicates;
import app.intfunc.FailableDoublePredicates;
import app.intfunc.FailableIntPredicates;
import app.intfunc.FailableLongPredicates;
import app.intfunc.FailablePredicates;

import app.runtime.UploadContext;

import app.queries.CursorFunction;

import app.metrics.HealthMetrics;

import app.time.TimeSource;

import app.heartbeat.HeartbeatConsumer;
import app.heartbeat.HeartbeatController;

import app.useragent.UserAgentSource;

import app.encoding.EncodingException;

import app.transport.PayloadEncoding;

/**
 * A single final class implements every interface, so one instance can be passed wherever any of
 * these callback types is expected; only the methods matching the chosen kind do meaningful work.
 */
public final class CallbackAdapter implements GuardedSection, StoreFunction, TaskContinuation, TaskCompletionListener, ScopeCallback, HintUtils.SentryHintFallback, Scope.IWithPropagationContext, Functions.FailableSupplier, FailableBiConsumer, FailableSupplier, FailableBiPredicate, FailableDoublePredicate, FailableIntPredicate, FailableLongPredicate, FailablePredicate, Typed, Supplier, EqualsUtil.EqualsComperator, InstanceFactory {
    // Selects which of the implemented callbacks this instance stands for.
    public final int kind;
    /**
     * The object each callback acts on; its expected type depends on the method called and on
     * kind, and it is never replaced after construction.
     */
    public final Object target;

    /**
     * Takes the target first and the kind second, the reverse of the field order.
     */
    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Casts the target to Scope and passes it, together with the given context, to a TracingUtils
     * helper.
     */
    @Override // io.sentry.Scope.IWithPropagationContext
    public void accept(PropagationContext propagationContext) {
        TracingUtils.a(propagationContext, (Scope) target);
    }

    @Override
    public FailableBiPredicate and(FailableBiPredicate failableBiPredicate) {
        return FailableBiPredicates.and(this, failableBiPredicate);
    }

    /**
     * Both branches chain the same way, so the result does not depend on kind.
     */
    @Override // org.apache.commons.lang3.function.FailableBiConsumer
    public FailableBiConsumer andThen(FailableBiConsumer failableBiConsumer) {
        switch (this.kind) {
            case 17:
                return FailableBiConsumers.andThen(this, failableBiConsumer);
            default:
                return FailableBiConsumers.andThen(this, failableBiConsumer);
        }
    }

    @Override
    public Object apply(Object obj) {
        try {
            switch (this.kind) {
                // Kind 0 expects a ChatListRowType target, which supplies the read timeout and the
                // encoder, and a ChatRequest argument holding the URL, optional API key and body.
                case 0: {
                    ChatListRowType chatListRowType = (ChatListRowType) this.target;
                    ChatRequest chatRequest = (ChatRequest) obj;
                    URL url = chatRequest.url;
                    if (Log.isLoggable(Preconditions.logTag("CctTransportBackend"), 4)) {
                        String.format("Making request to: %s", url);
                    }

                    HttpURLConnection httpURLConnection = (HttpURLConnection) chatRequest.url.openConnection();
                    // Connecting may take up to 30 seconds, while the read timeout comes from the
                    // target.
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setReadTimeout(chatListRowType.readTimeout);
                    httpURLConnection.setDoOutput(true);
                    // Redirects are not followed here, so a 3xx status reaches the check below and
                    // the new location is returned to the caller.
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", new Object[]{"3.1.8"}));
                    httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                    String key = chatRequest.apiKey;
                    // The API key header is sent only when the request carries a key.
                    if (key != null) {
                        httpURLConnection.setRequestProperty("X-Goog-Api-Key", key);
                    }
                    // The encoder writes the body through gzip into the connection;
                    // try-with-resources closes the gzip stream, which writes its trailer, before
                    // the response is read.
                    try (OutputStream outputStream = httpURLConnection.getOutputStream();
                         OutputStream outputStream2 = new GZIPOutputStream(outputStream)) {
                        chatListRowType.encoder.encode(chatRequest.body, new BufferedWriter(new OutputStreamWriter(outputStream2)));
                    } catch (ConnectException | UnknownHostException e) {
                        Log.isLoggable(Preconditions.logTag("CctTransportBackend"), 6);
                        return new BackendResponse(500, null, 0L);
                    } catch (EncodingException | IOException e) {
                        Log.isLoggable(Preconditions.logTag("CctTransportBackend"), 6);
                        return new BackendResponse(400, null, 0L);
                    }
                    int responseCode = httpURLConnection.getResponseCode();
                    if (Log.isLoggable(Preconditions.logTag("CctTransportBackend"), 4)) {
                        String.format("Status Code: %d", responseCode);
                    }
                    Preconditions.logDebug(httpURLConnection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s");
                    Preconditions.logDebug(httpURLConnection.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s");
                    // Only 301, 302 and 307 count as redirects; any other status except 200 is
                    // returned unchanged, so a 503 becomes BackendResponse(503, null, 0).
                    if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                        if (responseCode != 200) {
                            return new BackendResponse(responseCode, null, 0L);
                        }
                        // The response body is unzipped only when its Content-Encoding header is
                        // exactly "gzip".
                        try (InputStream inputStream = httpURLConnection.getInputStream();
                             InputStream inputStream2 = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                                     ? new GZIPInputStream(inputStream) : inputStream) {
                            // A 200 response must carry a settings body, and its nextRequestMillis
                            // is passed back as the third BackendResponse field.
                            long nextRequestMillis = ChatSettingsWrapper.parse(new BufferedReader(new InputStreamReader(inputStream2))).nextRequestMillis;
                            return new BackendResponse(responseCode, null, nextRequestMillis);
                        }
                    }
                    // Redirect: hand the new location back to the caller.
                    return new BackendResponse(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
                }
                // Other kinds group cursor rows by the long id in column 0: rows (5,a,b), (5,c,d),
                // (7,e,f) leave the target map with key 5 holding two AttachmentView entries and
                // key 7 holding one.
                default: {
                    Map map = (Map) this.target;
                    Cursor cursor = (Cursor) obj;
                    PayloadEncoding defaultEncoding = ChatViewRunnable.defaultEncoding;
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        // The long id is boxed to Long for both get and put, so keys already in
                        // the map must be Long for lookups to hit.
                        Set set = (Set) map.get(id);
                        if (set == null) {
                            set = new HashSet<>();
                            map.put(id, set);
                        }
                        set.add(new AttachmentView(cursor.getString(1), cursor.getString(2)));
                    }
                    return null;
                }
            }
        } catch (Throwable th) {
            // Checked exceptions from the connection or the stream leave as they are, without
            // being wrapped.
            throw rethrow(th);
        }
    }

    /**
     * Kinds 0 and 1 return the stored target as the instance; other kinds build a new
     * HeartbeatController from container lookups, using the target as the qualifier for its
     * Executor.
     */
    @Override
    public Object create(DependencyContainer container) {
        switch (this.kind) {
            case 0:
            case 1:
                return this.target;
            default:
                ChatActionTask chatActionTask = (ChatActionTask) this.target;
                return new HeartbeatController((Context) container.get(Context.class), ((ChatSdk) container.get(ChatSdk.class)).getKey(), container.setOf(HeartbeatConsumer.class),
                        container.providerOf(UserAgentSource.class), (Executor) container.getQualified(chatActionTask));
        }
    }

    /**
     * Turns a finished task into a registration string, or into an IOException whose message names
     * the failure.
     */
    @Override
    public Object then(PendingTask task) throws IOException {
        try {
            Object result;
            // The task's flags, exception and result are read together under its lock, so they
            // come from one consistent state.
            synchronized (task.lock) {
                // Must run only after the task has completed; calling it on a pending task fails
                // this check.
                Preconditions.checkState(task.complete, "Task is not yet complete");
                if (task.canceled) {
                    throw new CancellationException("Task is already canceled.");
                }
                // An IOException from the task is rethrown as is, while any other exception is
                // wrapped in TaskExecutionException.
                if (IOException.class.isInstance(task.exception)) {
                    throw IOException.class.cast(task.exception);
                }
                Exception exception = task.exception;
                if (exception != null) {
                    throw new TaskExecutionException(exception);
                }
                result = task.result;
            }
            // The result must be a Bundle; a null result is reported as SERVICE_NOT_AVAILABLE.
            BaseBundle bundle = (Bundle) result;
            if (bundle == null) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            // Keys are tried in order: registration_id, then unregistered; a missing value for
            // both falls through to the error key, where "RST" gives INSTANCE_ID_RESET, any other
            // error text becomes the message, and no error gives SERVICE_NOT_AVAILABLE.
            String string = bundle.getString("registration_id");
            if (string == null) {
                string = bundle.getString("unregistered");
                if (string == null) {
                    String error = bundle.getString("error");
                    if ("RST".equals(error)) {
                        throw new IOException("INSTANCE_ID_RESET");
                    }
                    if (error != null) {
                        throw new IOException(error);
                    }
                    bundle.toString();
                    new Throwable();
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
            }
            return string;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Puts the target on the left and the argument on the right of the builder's comparison, with
     * the element type chosen by kind: 27 for roster items, 28 for discovery features, and any
     * other kind for Jingle sessions.
     */
    @Override
    public void compare(EqualsUtil.Builder builder, Object obj) {
        int kind = this.kind;
        Object obj2 = this.target;
        switch (kind) {
            case 27:
                builder.append((RosterPacket.Item) obj2, (RosterPacket.Item) obj);
                return;
            case 28:
                builder.append((DiscoverInfo.Feature) obj2, (DiscoverInfo.Feature) obj);
                return;
            default:
                builder.append((JingleSession) obj2, (JingleSession) obj);
                return;
        }
    }

    @Override
    public Object execute() {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 1:
                // The cutoff is the current time minus the retention period: at time 10,000,000
                // with retention 3,000,000 the cleanup gets 7,000,000, and the Integer produced by
                // the transaction is returned.
                ChatViewRunnable eventStore = (ChatViewRunnable) obj;
                long cutoff = ((TimeSource) eventStore.clock).getTime() - eventStore.settings.retentionMillis;
                return Integer.valueOf(((Integer) eventStore.inTransaction(new CleanupFunction(0, cutoff, eventStore))).intValue());
            case 2:
                // The target here is an EventUploader, and the reset runs against its store inside
                // one transaction.
                ChatViewRunnable chatViewRunnable = (ChatViewRunnable) ((EventUploader) obj).store;
                chatViewRunnable.inTransaction(new ResetFunction(chatViewRunnable, 0));
                return null;
            case 3:
                ChatViewRunnable metricsStore = (ChatViewRunnable) obj;
                int flags = HealthMetrics.flags;
                MetricsBuilder metricsBuilder = new MetricsBuilder();
                HashMap hashMap = new HashMap();
                SQLiteDatabase database = metricsStore.getDatabase();
                // This kind drives the transaction by hand rather than through inTransaction: it
                // marks success only after the cursor function returns, so an exception while
                // reading leaves it unmarked, and the finally block still ends it.
                database.beginTransaction();
                try {
                    // Every row of log_event_dropped is read, and the CursorFunction is given the
                    // store, an empty map and a fresh builder to collect the counts into the
                    // HealthMetrics it returns.
                    HealthMetrics healthMetrics = (HealthMetrics) ChatViewRunnable.tryWithCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new CursorFunction(3, metricsStore, hashMap, metricsBuilder));
                    database.setTransactionSuccessful();
                    return healthMetrics;
                } finally {
                    database.endTransaction();
                }
            default:
                StartupRescheduler startupRescheduler = (StartupRescheduler) obj;
                ChatViewRunnable chatViewRunnable2 = (ChatViewRunnable) startupRescheduler.store;
                // The contexts are read inside a transaction first and scheduled afterward, each
                // with the arguments 1 and false.
                Iterator it = ((Iterable) chatViewRunnable2.inTransaction(new QueryFunction(4))).iterator();
                while (it.hasNext()) {
                    ((UploadScheduler) startupRescheduler.scheduler).schedule((UploadContext) it.next(), 1, false);
                }
                return null;
        }
    }

    @Override
    public Object get() {
        int kind = this.kind;
        Object obj = this.target;
        try {
            switch (kind) {
                // Kinds 16 and 19 just call the wrapped callable and return its value.
                case 16:
                    return ((Functions.FailableCallable) obj).call();
                case 19:
                    return ((FailableCallable) obj).call();
                default:
                    // The connection's featuresReceived flag, which Smack keeps protected.
                    java.lang.reflect.Field featuresReceived = org.jivesoftware.smack.AbstractXMPPConnection.class.getDeclaredField("featuresReceived");
                    // The field is not public, so access has to be opened before it can be read; a
                    // missing field or a denied access is rethrown unchecked.
                    featuresReceived.setAccessible(true);
                    return featuresReceived.get((ModularXmppClientToServerConnection) obj);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override // org.apache.commons.lang3.reflect.Typed
    public Type getType() {
        // The target must be a Type, and it is passed to a TypeUtils helper.
        return TypeUtils.a((Type) this.target);
    }

    /**
     * The finished task is ignored; only the target is used.
     */
    @Override
    public void onComplete(PendingTask task) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 9:
                DisclaimerComparator.handleIntent((Intent) obj);
                return;
            case 10:
                ChatController chatController = (ChatController) obj;
                int flags = EmojiGridAdapter.flags;
                // Completes the controller's pending result with null.
                chatController.resultSource.setResult(null);
                return;
            default:
                ((ScheduledFuture) obj).cancel(false);
                return;
        }
    }

    @Override
    public FailableBiPredicate negateBiPredicate() {
        return FailableBiPredicates.negate(this);
    }

    @Override
    public FailableBiPredicate or(FailableBiPredicate failableBiPredicate) {
        return FailableBiPredicates.or(this, failableBiPredicate);
    }

    @Override // io.sentry.ScopeCallback
    public void run(Scope scope) {
        SentryGestureListener.d((SentryGestureListener) this.target, scope);
    }

    /**
     * Each single-value test passes the target, cast to the matching predicate type, to the
     * matching testNegate helper, so it is the target that gets evaluated, not this instance.
     */
    @Override
    public boolean test(double d) {
        return FailableDoublePredicates.testNegate((FailableDoublePredicate) this.target, d);
    }

    @Override
    public boolean test(int value) throws Throwable {
        return FailableIntPredicates.testNegate((FailableIntPredicate) this.target, value);
    }

    @Override
    public boolean test(long value) {
        return FailableLongPredicates.testNegate((FailableLongPredicate) this.target, value);
    }

    @Override
    public boolean test(Object obj) {
        return FailablePredicates.testNegate((FailablePredicate) this.target, obj);
    }

    /**
     * The and, or and negate combinators wrap this instance, so the predicates they build end up
     * calling back into the test methods here.
     */
    @Override // org.apache.commons.lang3.function.FailableDoublePredicate
    public FailableDoublePredicate and(FailableDoublePredicate failableDoublePredicate) {
        return FailableDoublePredicates.and(this, failableDoublePredicate);
    }

    @Override
    public FailableDoublePredicate negateDoublePredicate() {
        return FailableDoublePredicates.negate(this);
    }

    @Override // org.apache.commons.lang3.function.FailableDoublePredicate
    public FailableDoublePredicate or(FailableDoublePredicate failableDoublePredicate) {
        return FailableDoublePredicates.or(this, failableDoublePredicate);
    }

    @Override
    public FailableIntPredicate and(FailableIntPredicate failableIntPredicate) {
        return FailableIntPredicates.and(this, failableIntPredicate);
    }

    @Override
    public FailableIntPredicate negateIntPredicate() {
        return FailableIntPredicates.negate(this);
    }

    @Override
    public FailableIntPredicate or(FailableIntPredicate failableIntPredicate) {
        return FailableIntPredicates.or(this, failableIntPredicate);
    }

    @Override // org.apache.commons.lang3.function.FailableLongPredicate
    public FailableLongPredicate and(FailableLongPredicate failableLongPredicate) {
        return FailableLongPredicates.and(this, failableLongPredicate);
    }

    @Override
    public FailableLongPredicate negateLongPredicate() {
        return FailableLongPredicates.negate(this);
    }

    @Override // org.apache.commons.lang3.function.FailableLongPredicate
    public FailableLongPredicate or(FailableLongPredicate failableLongPredicate) {
        return FailableLongPredicates.or(this, failableLongPredicate);
    }

    @Override // org.apache.commons.lang3.function.FailablePredicate
    public FailablePredicate and(FailablePredicate failablePredicate) {
        return FailablePredicates.and(this, failablePredicate);
    }

    @Override // org.apache.commons.lang3.function.FailablePredicate
    public FailablePredicate negate() {
        return FailablePredicates.negate(this);
    }

    @Override // org.apache.commons.lang3.function.FailablePredicate
    public FailablePredicate or(FailablePredicate failablePredicate) {
        return FailablePredicates.or(this, failablePredicate);
    }

    /**
     * Like the single-value tests, evaluates the target as a bi-predicate through testNegate.
     */
    @Override
    public boolean test(Object obj, Object obj2) {
        return FailableBiPredicates.testNegate((FailableBiPredicate) this.target, obj, obj2);
    }

    @Override
    public void accept(Object obj, Class<?> cls) {
        // Kind 13 treats the target as a SentryNullableConsumer, and other kinds treat it as an
        // ILogger; each is passed to a HintUtils helper along with the object and class.
        switch (this.kind) {
            case 13:
                HintUtils.c((HintUtils.SentryNullableConsumer) this.target, obj, cls);
                return;
            default:
                HintUtils.b((ILogger) this.target, obj, cls);
                return;
        }
    }

    @Override // org.apache.commons.lang3.function.FailableBiConsumer
    public void accept(Object obj, Object obj2) {
        switch (this.kind) {
            // Kind 17 waits on the target's monitor for a Long of milliseconds plus an Integer of
            // nanoseconds, for example 100 and 0 for up to 100 ms; the caller must hold that
            // monitor, or wait throws IllegalMonitorStateException.
            case 17:
                try {
                    ((Object) this.target).wait(((Long) obj).longValue(), ((Integer) obj2).intValue());
                    return;
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            default:
                // Other kinds join the target thread with the same millisecond and nanosecond
                // arguments, and an InterruptedException leaves unchecked through rethrow.
                try {
                    ((Thread) this.target).join(((Long) obj).longValue(), ((Integer) obj2).intValue());
                    return;
                } catch (Throwable th2) {
                    throw rethrow(th2);
                }
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves unchanged while the compiler
        // sees only an unchecked type; the RuntimeException return type lets callers write throw
        // rethrow(th) so every path visibly ends.
        throw (T) thrown;
    }
}
