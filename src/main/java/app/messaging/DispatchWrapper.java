/*
 * Packs several unrelated behaviours into one class, chosen by kind, with two untyped slots whose
 * types depend on the constructor used. The default construction uses first as a lock and second
 * as a map from WorkSpec to StartStopToken, and all four map methods synchronize on that lock.
 * Kind 12 is a Reed-Solomon encoder over a Galois field that keeps a growing cache of generator
 * polynomials. Other kinds drive media extraction and pipeline steps, attachment queues, HTTP
 * callbacks, key=value descriptions, PGP key flags and reflective instance creation. Each method
 * casts the slots to its own expected types, so it only works on an instance built for that
 * behaviour.
 */
package app.messaging;

import android.media.MediaExtractor;
import android.os.Handler;
import android.os.Looper;

import app.attachments.AttachmentItem;
import app.attachments.AttachmentQueueTask;

import app.media2.TrackFormat;

import app.task.ErrorCallback;

import calls.CallHandler;

import app.model.ChatTarget;

import app.ui2.AttachmentActionTask;
import app.ui2.ViewUpdateTask;

import collections.CollectionUtils;

import com.rensator.android.library.model.Attachment;
import com.rensator.messenger.components.ChatView;

import app.config.AppConfig;

import database.RoomDatabase;

import app.tasks2.TypefaceResult;
import app.tasks2.DispatchTask;

import media.AudioTrackFormat;
import media.VideoFormatInfo;

import http.HttpCall;
import http.HttpResponse;
import http.ResponseListener;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

import strings.TextBuilder;

import app.media.CallPreferences;
import app.media.ChatController;
import codecs.CodecConfig;
import pipeline.Command;
import codecs.OutputBuffer;
import pipeline.Player;
import pipeline.Result;
import pipeline.Source;
import app.media.TaskBuilder;
import app.media.TaskSource;
import pipeline.TrackMuxer;
import pipeline.TrackSelector;
import pipeline.VideoOutput;

import media.AttachmentUtils;

import reedsolomon.FieldPoly;
import reedsolomon.GaloisField;

import reflection.Callback;
import reflection.InstanceAllocator;

import results.ResultRunnable;

import sinks.SinkTask;

import app.storage.StorageProvider;

import store.ByKeyCollector;
import store.Entry;
import store.EntryStore;
import base.Preconditions;

import checks.ColorUtils;

import work.StartStopToken;

public final class DispatchWrapper implements ByKeyCollector, Callback, ResponseListener, TaskBuilder, TaskSource {

    // Selects which of the merged behaviours this instance carries out.
    public final int kind;
    /**
     * For example, first is the lock object, GaloisField, MediaExtractor or pending-item list, and
     * second is the token map, generator-polynomial cache, Handler or described object.
     */
    public Object first;
    public Object second;

    public DispatchWrapper(final int kind, final Object first, final Object second) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kinds 4 and 6 leave both slots null, and kind 14 sets only first to null. Kind 5 gets an
     * empty string and an empty list, kind 8 a concurrent map with a reference queue, and kind 15
     * a MediaExtractor for createTrackFormat.
     */
    public DispatchWrapper(final int kind) {
        super();
        this.kind = kind;

        switch (kind) {
            case 4:
                break;

            case 5:
                this.first = "";
                this.second = new ArrayList<>();
                break;

            case 6:
                break;

            case 8:
                // Initial capacity 16, load factor 0.75 and concurrency level 10, as the
                // ConcurrentHashMap constructor defines them.
                this.first = new ConcurrentHashMap<>(16, 0.75F, 10);
                this.second = new ReferenceQueue<>();
                break;

            case 14:
                this.first = null;
                break;

            case 15:
                this.first = new MediaExtractor();
                break;

            default:
                // Any other kind is set up as the token registry: a private lock object, with a
                // LinkedHashMap so removeByWorkSpecId returns tokens in insertion order.
                this.first = new Object();
                this.second = new LinkedHashMap<>();
                break;
        }
    }

    /**
     * Same fields as the three-argument constructor, with the parameter order reversed.
     */
    public DispatchWrapper(final Object second, final Object first, final int kind) {
        super();
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Kind 7 describes the object in second; first collects "name=value" strings from appendPair,
     * and toString renders them.
     */
    public DispatchWrapper(final Object second) {
        super();
        this.kind = 7;
        Preconditions.checkNotNull(second);
        this.second = second;
        this.first = new ArrayList<>();
    }

    public DispatchWrapper(final RoomDatabase first) {
        super();
        this.kind = 0;
        this.first = first;
        // The progress state receives this wrapper and the database, with variant 3.
        this.second = new AttachmentProgressState(this, first, 3);
    }

    /**
     * The cache starts with the constant polynomial 1 at index 0, so index d always holds the
     * generator of degree d once it has been built.
     */
    public DispatchWrapper(final GaloisField first) {
        super();
        this.kind = 12;
        this.first = first;
        final List list = new ArrayList<>();
        this.second = list;
        list.add(new FieldPoly(first, new int[]{1}));
    }

    public DispatchWrapper(final AppConfig first) {
        super();
        this.kind = 10;
        // The handler is bound to the main looper, so notifyResult always delivers its results on
        // the main thread.
        this.second = new Handler(Looper.getMainLooper());
        this.first = first;
    }

    public DispatchWrapper(final StorageProvider first) {
        super();
        this.kind = 21;
        // setKeyFlags writes into this subpacket generator, and first keeps the StorageProvider.
        this.second = new PGPSignatureSubpacketGenerator();
        this.first = first;
    }

    /**
     * The value comes first and the name second; for example, appendPair(3, "size") adds "size=3".
     */
    public final void appendPair(final Object o, final String str) {
        ((List) this.first).add(str + "=" + o);
    }

    /**
     * Holding the same lock as the other map methods makes this check consistent with concurrent
     * get-or-create and remove calls.
     */
    public final boolean containsKey2(final WorkSpec attachmentView) {
        final boolean containsKey;
        synchronized (this.first) {
            containsKey = ((Map) this.second).containsKey(attachmentView);
        }
        return containsKey;
    }

    /**
     * toEncode holds data in its first length-ecBytes entries; the last ecBytes entries are
     * overwritten with the parity coefficients, the remainder of data·x^ecBytes divided by the
     * degree-ecBytes generator. Example: length 10 and ecBytes 4 give 6 data entries, and entries
     * 6 to 9 receive parity. Polynomials store the highest-degree coefficient at index 0.
     */
    public final void encodeErrorCorrection(final int ecBytes, final int[] toEncode) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        final int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        // Extend the cached generator polynomials up to the requested degree.
        if (ecBytes >= ((List) this.second).size()) {
            // Each pass multiplies the last cached generator by (x + exp[degree-1+generatorBase]);
            // in characteristic two, subtraction and addition are the same, so the root appears
            // with a plus sign.
            final List generators = (List) this.second;
            FieldPoly generator = (FieldPoly) generators.get(generators.size() - 1);
            for (int degree = ((List) this.second).size(); degree <= ecBytes; degree++) {
                int[] factor = new int[2];
                factor[0] = 1;
                final GaloisField field = (GaloisField) this.first;
                final int exponent = degree - 1 + field.generatorBase;
                factor[1] = field.exp[exponent];
                if (factor[0] == 0) {
                    int firstNonZero;
                    for (firstNonZero = 1; firstNonZero < 2 && factor[firstNonZero] == 0; firstNonZero++) {}
                    if (firstNonZero == 2) {
                        factor = new int[]{0};
                    } else {
                        final int trimmedLength = 2 - firstNonZero;
                        final int[] trimmed = new int[trimmedLength];
                        System.arraycopy(factor, firstNonZero, trimmed, 0, trimmedLength);
                        factor = trimmed;
                    }
                }
                final GaloisField generatorField = generator.field;
                // Both polynomials must share one field object, or their coefficients are not
                // comparable.
                if (!generatorField.equals(field)) {
                    throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
                }
                // Schoolbook multiplication with field products summed by XOR; for example, [1]
                // times [1,a] gives [1,a], and that times [1,b] gives [1, a XOR b, a·b].
                if (!generator.isZero() && factor[0] != 0) {
                    final int[] coefficients = generator.coefficients;
                    final int length = coefficients.length;
                    final int factorLength = factor.length;
                    final int[] product = new int[length + factorLength - 1];
                    for (int i = 0; i < length; i++) {
                        final int coefficient = coefficients[i];
                        for (int j = 0; j < factorLength; j++) {
                            final int index = i + j;
                            final int previous = product[index];
                            product[index] = generatorField.multiply(coefficient, factor[j]) ^ previous;
                        }
                    }
                    generator = new FieldPoly(generatorField, product);
                } else {
                    generator = generatorField.zero;
                }
                ((List) this.second).add(generator);
            }
        }
        // The cache now reaches at least index ecBytes, so this generator has ecBytes+1
        // coefficients.
        final FieldPoly generator = (FieldPoly) ((List) this.second).get(ecBytes);
        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
        final GaloisField field = (GaloisField) this.first;
        if (dataBytes == 0) {
            throw new IllegalArgumentException();
        }
        // Leading zero data coefficients are stripped so the dividend's first entry is its true
        // leading term; all-zero data collapses to [0].
        if (dataBytes > 1 && infoCoefficients[0] == 0) {
            int firstNonZero;
            for (firstNonZero = 1; firstNonZero < dataBytes && infoCoefficients[firstNonZero] == 0; firstNonZero++) {}
            if (firstNonZero == dataBytes) {
                infoCoefficients = new int[]{0};
            } else {
                final int trimmedLength = dataBytes - firstNonZero;
                final int[] trimmed = new int[trimmedLength];
                System.arraycopy(infoCoefficients, firstNonZero, trimmed, 0, trimmedLength);
                infoCoefficients = trimmed;
            }
        }
        if (ecBytes < 0) {
            throw new IllegalArgumentException();
        }
        final int infoLength = infoCoefficients.length;
        // Copying into an array ecBytes longer multiplies the data polynomial by x^ecBytes;
        // multiplying each coefficient by 1 leaves it unchanged.
        final int[] shifted = new int[ecBytes + infoLength];
        for (int i = 0; i < infoLength; i++) {
            shifted[i] = field.multiply(infoCoefficients[i], 1);
        }
        FieldPoly remainder = new FieldPoly(field, shifted);
        if (!field.equals(generator.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (generator.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }
        final int[] generatorCoefficients = generator.coefficients;
        final int generatorDegree = generatorCoefficients.length - 1;
        // The index works out to 0, the generator's leading coefficient, which must be nonzero to
        // have an inverse.
        final int leadingTerm = generatorCoefficients[generatorCoefficients.length - 1 - generatorDegree];
        if (leadingTerm == 0) {
            throw new ArithmeticException();
        }
        final int leadingLog = field.log[leadingTerm];
        // The inverse comes from the log and exp tables: for a nonzero a, exp[size - 1 - log[a]]
        // is its inverse.
        final int inverseIndex = field.size - leadingLog - 1;
        final int inverseLeading = field.exp[inverseIndex];
        FieldPoly quotient;
        final FieldPoly zero = quotient = field.zero;
        int[] remainderCoefficients;
        // Long division: each step scales the generator so its leading term matches the
        // remainder's, shifts it by the degree difference, and XORs it into the remainder. The
        // loop repeats while the remainder is nonzero and its degree is at least the generator's.
        while (true) {
            remainderCoefficients = remainder.coefficients;
            if (remainderCoefficients.length - 1 < generatorCoefficients.length - 1 || remainder.isZero()) {
                break;
            }
            int degreeDifference = remainderCoefficients.length - 1 - (generatorCoefficients.length - 1);
            final int remainderDegree = remainderCoefficients.length - 1;
            final int[] current = remainder.coefficients;
            // The index works out to 0, the remainder's leading coefficient, which is divided by
            // the generator's leading coefficient.
            final int scale = field.multiply(current[current.length - 1 - remainderDegree], inverseLeading);
            if (degreeDifference < 0) {
                throw new IllegalArgumentException();
            }
            final GaloisField generatorField = generator.field;
            final FieldPoly term;
            if (scale == 0) {
                term = generatorField.zero;
            } else {
                final int generatorLength = generatorCoefficients.length;
                // The extra degreeDifference trailing zeros shift the scaled generator up by
                // x^degreeDifference.
                final int[] scaled = new int[degreeDifference + generatorLength];
                for (int i = 0; i < generatorLength; i++) {
                    scaled[i] = generatorField.multiply(generatorCoefficients[i], scale);
                }
                term = new FieldPoly(generatorField, scaled);
            }
            if (degreeDifference < 0) {
                throw new IllegalArgumentException();
            }
            final FieldPoly monomial;
            if (scale == 0) {
                monomial = zero;
            } else {
                degreeDifference++;
                final int[] monomialCoefficients = new int[degreeDifference];
                monomialCoefficients[0] = scale;
                monomial = new FieldPoly(field, monomialCoefficients);
            }
            quotient = quotient.addOrSubtract(monomial);
            remainder = remainder.addOrSubtract(term);
        }
        // The remainder can have fewer than ecBytes coefficients, so it is left-padded with zeros.
        // Example: ecBytes 4 with a 3-term remainder writes one 0, then the three coefficients.
        final int padding = ecBytes - remainderCoefficients.length;
        for (int i = 0; i < padding; i++) {
            toEncode[dataBytes + i] = 0;
        }
        System.arraycopy(remainderCoefficients, 0, toEncode, dataBytes + padding, remainderCoefficients.length);
    }

    /**
     * Kind 15 only. The track's mime string chooses the wrapper: containing "video" (as in
     * "video/avc") gives VideoFormatInfo, containing "audio" gives AudioTrackFormat, and anything
     * else gives null.
     */
    public final CodecConfig createTrackFormat(final int n) {
        if (((MediaExtractor) this.first).getTrackFormat(n).getString("mime").contains("video")) {
            return new VideoFormatInfo(((MediaExtractor) this.first).getTrackFormat(n));
        }
        if (((MediaExtractor) this.first).getTrackFormat(n).getString("mime").contains("audio")) {
            return new AudioTrackFormat(((MediaExtractor) this.first).getTrackFormat(n));
        }
        return null;
    }

    /**
     * Works through the pending items in first from the head, one per call. Once the list is
     * empty, it posts a view update (variant 10) to the ChatView that owns the queue task's
     * callback.
     */
    public final void processNext() {
        if (((List) this.first).isEmpty()) {
            final StorageProvider provider = (StorageProvider) ((AttachmentQueueTask) this.second).callback;
            ((ChatView) provider.owner).post(new ViewUpdateTask(provider, 10));
        }
        else {
            final AttachmentItem attachmentItem = (AttachmentItem) ((List) this.first).remove(0);
            AttachmentUtils.processItem(((AttachmentQueueTask) this.second).context, attachmentItem);
        }
    }

    /**
     * Posts an attachment action (variant 1) for the item's attachment to the ChatView owning the
     * queue task's callback, so it runs on that view's thread.
     */
    public final void sendAttachment(final AttachmentItem attachmentItem) {
        final Object callback = ((AttachmentQueueTask) this.second).callback;
        final Attachment attachment = attachmentItem.attachment;
        final StorageProvider provider = (StorageProvider) callback;
        ((ChatView) provider.owner).post(new AttachmentActionTask(provider, attachment, 1));
    }

    /**
     * For each name listed in second, keeps the entry with the highest version; a missing entry
     * counts as -1, and a tie keeps the entry met first. Example: versions 2 and 5 under "a" yield
     * the version-5 entry. Names not in the list are ignored.
     */
    @Override
    public final Object collectLatestByKey() {
        final EntryStore entryStore = (EntryStore) this.first;
        final List keys = (List) this.second;
        final HashMap hashMap = new HashMap<>();
        for (final Entry entry : (Collection<Entry>) entryStore.entries.values()) {
            final String name = entry.key.name;
            if (keys.contains(name)) {
                final Entry entry2 = (Entry) hashMap.get(name);
                if ((entry2 == null ? -1 : entry2.version) < entry.version) {
                    hashMap.put(name, entry);
                }
            }
        }
        return hashMap;
    }

    /**
     * A nonzero status posts a ResultRunnable carrying that status, and zero posts a DispatchTask
     * carrying the value; either way the work runs through the Handler, not on the calling thread.
     */
    public final void notifyResult(final TypefaceResult dispatchResult) {
        final int status = dispatchResult.status;
        if (status != 0) {
            ((Handler) this.second).post(new ResultRunnable(this, (StorageProvider) this.first, status));
            return;
        }
        ((Handler) this.second).post(new DispatchTask(0, this, (StorageProvider) this.first, dispatchResult.value));
    }

    /**
     * Network failures reach the call handler under the "error" key.
     */
    @Override
    public final void onFailure(final IOException ex) {
        final androidx.lifecycle.j_2 callHandler = (CallHandler) this.first;
        callHandler.a("error", ex);
    }

    /**
     * Stores the response and passes its headers under "responseHeaders". Any 2xx code finishes
     * the call, and any other code is reported as an IOException whose message is the code, for
     * example "404". The finally block closes the response even if finishing throws.
     */
    @Override
    public final void onResponse(final HttpCall call, final HttpResponse response) {
        final CallHandler callHandler = (CallHandler) this.first;
        callHandler.response = response;
        final TreeMap map = response.headers.toMap();
        callHandler.a("responseHeaders", map);
        final int code = response.code;
        final boolean successful = code >= 200 && code < 300;
        try {
            if (successful) {
                CallHandler.finish((CallHandler) this.first);
            } else {
                final androidx.lifecycle.j_2 callHandler2 = (CallHandler) this.first;
                final IOException ex = new IOException(Integer.toString(code));
                callHandler2.a("error", ex);
            }
        }
        finally {
            response.close();
        }
    }

    /**
     * Default kind: takes the next decoded output, releases its index, and updates the format and
     * output surface only when the buffer is non-empty, then renders and begins. Kind 16 queues
     * HasData for the player's track before swapping its source. Kind 17 registers the output
     * format with the muxer before reading back that format's track index.
     */
    @Override
    public final void handle() {
        switch (this.kind) {
            default: {
                final Result dequeue = ((VideoOutput) this.first).dequeue();
                ((VideoOutput) this.first).release(dequeue.index);
                final OutputBuffer buffer = dequeue.buffer;
                if (buffer.size != 0) {
                    ((VideoOutput) this.first).setFormat(buffer.offset);
                }
                if (buffer.size != 0) {
                    ((ChatController) this.second).setOutputSurface(((VideoOutput) this.first).getSurface());
                }
                ((ChatController) this.second).render(dequeue);
                ((ChatController) this.second).begin();
                return;
            }
            case 16: {
                ((CallPreferences) this.first).getOutputCommandQueue().queue(Command.HasData, ((Player) this.second).trackId);
                ((Player) this.second).setSource(((CallPreferences) this.first).getSource());
                return;
            }
            case 17: {
                final TrackSelector selector = (TrackSelector) this.second;
                final CodecConfig format = ((Player) this.first).getOutputFormat();
                ((TrackMuxer) selector).addTrack(format);
                final Player player = (Player) this.first;
                final TrackSelector selector2 = (TrackSelector) this.second;
                final CodecConfig format2 = player.getOutputFormat();
                final TrackMuxer muxer = (TrackMuxer) selector2;
                // Video formats use the muxer's video index and TrackFormat uses its audio index;
                // either still at -1 throws. Any other format leaves the index at -1.
                final boolean isVideo = format2 instanceof VideoFormatInfo;
                int trackIndex = -1;
                if (isVideo) {
                    trackIndex = muxer.videoTrackIndex;
                    if (trackIndex == -1) {
                        throw new IllegalStateException("Video track not initialised");
                    }
                } else if (format2 instanceof TrackFormat) {
                    trackIndex = muxer.audioTrackIndex;
                    if (trackIndex == -1) {
                        throw new IllegalStateException("Audio track not initialised");
                    }
                }
                ((ChatController) player).trackIndex = trackIndex;
                ((TrackSelector) this.second).start();
                ((Player) this.first).begin();
                return;
            }
        }
    }

    /**
     * Under the lock, first copies the matching entries, then removes their keys in a second pass,
     * so the map is not changed while its entry set is being iterated. Returns the removed tokens
     * in map order, and an empty list when nothing matches.
     */
    public final List removeByWorkSpecId(final String workSpecId) {
        final List list;
        synchronized (this.first) {
            final Map map = (Map) this.second;
            final LinkedHashMap linkedHashMap = new LinkedHashMap<>();
            for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                if (ColorUtils.areEqual(((WorkSpec) entry.getKey()).id, workSpecId)) {
                    linkedHashMap.put(entry.getKey(), entry.getValue());
                }
            }
            for (final WorkSpec attachmentView : (Set<WorkSpec>) linkedHashMap.keySet()) {
                ((Map) this.second).remove(attachmentView);
            }
            list = CollectionUtils.toList((Iterable) linkedHashMap.values());
        }
        return list;
    }

    /**
     * Any failure during allocation is rethrown as a RuntimeException that names the class held in
     * first.
     */
    @Override
    public final Object newInstance() {
        try {
            return InstanceAllocator.INSTANCE.allocate((Class) this.first);
        }
        catch (final Exception ex) {
            throw new RuntimeException("Unable to create instance of " + (Class) this.first + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", ex);
        }
    }

    /**
     * Returns the removed token, or null when the WorkSpec had no entry.
     */
    public final StartStopToken removeEntry(final WorkSpec attachmentView) {
        final StartStopToken token;
        synchronized (this.first) {
            token = (StartStopToken) ((Map) this.second).remove(attachmentView);
        }
        return token;
    }

    /**
     * Kind 18 wraps the TrackSelector in a SinkTask (variant 22); every other kind wraps the
     * Source in a StorageProvider (variant 20).
     */
    @Override
    public final TaskBuilder create() {
        switch (this.kind) {
            default: {
                return new StorageProvider((Source) this.first, 20);
            }
            case 18: {
                return new SinkTask((TrackSelector) this.first, 22);
            }
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            default: {
                return super.toString();
            }
            // Renders the described object's simple class name followed by the collected pairs,
            // for example "Foo{size=3, id=7}"; with no pairs it gives "Foo{}".
            case 7: {
                final StringBuilder sb = new StringBuilder(100);
                sb.append(this.second.getClass().getSimpleName());
                sb.append('{');
                final int size = ((List) this.first).size();
                for (int i = 0; i < size; ++i) {
                    sb.append((String) ((List) this.first).get(i));
                    if (i < size - 1) {
                        sb.append(", ");
                    }
                }
                return sb.append('}').toString();
            }
        }
    }

    /**
     * The lookup and insert happen under one lock, so concurrent callers for the same WorkSpec all
     * receive the same token; a stored null value is treated as absent and replaced.
     */
    public final StartStopToken getOrCreateEntry(final WorkSpec attachmentView) {
        final StartStopToken token;
        synchronized (this.first) {
            final Map map = (Map) this.second;
            Object value = map.get(attachmentView);
            if (value == null) {
                value = new StartStopToken(attachmentView);
                map.put(attachmentView, value);
            }
            token = (StartStopToken) value;
        }
        return token;
    }

    /**
     * Translates each flag and ORs them into one mask, so an empty array yields 0. The mask is set
     * as a non-critical subpacket, and the result is a new ErrorCallback (variant 14) wrapping
     * this instance.
     */
    public final ErrorCallback setKeyFlags(final int... array) {
        final PGPSignatureSubpacketGenerator pgpSignatureSubpacketGenerator = (PGPSignatureSubpacketGenerator) this.second;
        int n = 0;
        for (final int flag : array) {
            n |= TextBuilder.keyFlag(flag);
        }
        pgpSignatureSubpacketGenerator.setKeyFlags(false, n);
        return new ErrorCallback(this, 14);
    }
}
