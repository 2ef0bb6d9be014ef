/*
 * Holds one of many unrelated roles in a single object: the int kind picks the role, and the
 * untyped slots primary, secondary and extra carry that role's state. Roles shown here include
 * reading styled attributes from a TypedArray, choosing QR segments and the smallest fitting
 * version, wiring and starting a media pipeline graph, building and posting a notification from a
 * push payload, reading and writing work tags in a database, and invoking a method by reflection.
 * Builder methods check the slots and turn them into value objects. Methods cast the slots to the
 * types their role expects, so calling one on an instance built for another role fails with
 * ClassCastException.
 */
package app.messaging;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.lifecycle.c0_2;

import apis.ContextColors;
import audio.AudioFormat;
import backend.DeliveryContext;
import app.view.ChatViewBinder;
import builders.BigPictureStyle;
import builders.BigTextStyle;
import builders.NotificationBuilder;
import cache.MemoryCache;
import callbacks.TaskAction;
import channels.DataChannel;
import channels.MessageChannel;
import base.Preconditions;
import colors.ColorCompat;
import compat.SystemServices;
import database.QueryUtils;
import encoders.Encoder;
import app.encoding.EncodingException;
import encoders.ObjectEncoder;
import encoding.EncoderContext;
import events.Priority;
import executors.SerialExecutor;
import fonts.FontFamilyEntry;
import fonts.ResourceHelper;
import handlers.LinkHolder;
import http.RequestFactory;
import links.AudioAction;
import links.ClassRule;
import links.DecoderAction;
import links.EffectorAction;
import links.EncoderAction;
import links.EndOfStreamAction;
import links.EndpointRule;
import links.FormatChangeAction;
import links.TrackFormatAction;
import links.TrackRenderAction;
import listeners.DataListener;
import logs.AppLogger;
import media.EglContextHolder;
import notifications.DisplayUtils;
import notifications.ImageDownload;
import params.StorageProvider;
import qrcode.ErrorLevel;
import qrcode.Mode;
import qrcode.Version;
import qrencoder.Edge;
import qrencoder.MinimalEncoder;
import qrencoder.QrCodeEncoder;
import qrencoder.ResultNode;
import resources.ResourceLookup;
import scheduling.ConfigValue;
import settings.Preferences;
import states.TransitionTable;
import storage.Enums;
import storage.InsertAdapter;
import storage.SqlQuery;
import storage.TaskRunnable;
import storage.WakeLock;
import support.SurfaceWrapper;
import support.WorkTimer;
import tasks.TaskResult;
import tasks.TaskCallback;
import threads.MainThreadExecutor;
import tokens.ResponseCode;
import tokens.TokenResult;
import typefaces.TypefaceFactory;
import util.StringUtils;
import checks.ColorUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

import pipeline.AudioDecoder;
import pipeline.AudioEffector;
import pipeline.AudioEncoder;
import pipeline.AudioSource;
import codecs.CodecConfig;
import pipeline.Command;
import pipeline.CommandProcessor;
import pipeline.Connection;
import pipeline.ConnectionRule;
import pipeline.EncoderPlugin;
import pipeline.FrameConsumer;
import pipeline.FrameFilter;
import pipeline.FrameProducer;
import pipeline.FrameSource;
import pipeline.GraphNode;
import codecs.InputSurface;
import pipeline.MediaCodecPlugin;
import app.media.MediaSource;
import pipeline.MultiTrackSource;
import pipeline.MultipleTrackSink;
import pipeline.Pair;
import pipeline.PassThroughPlugin;
import pipeline.PipelineGraph;
import pipeline.PreviewRender;
import pipeline.Processor;
import pipeline.Render;
import pipeline.ResolvedTree;
import pipeline.Sink;
import pipeline.SinkNode;
import pipeline.Source;
import pipeline.Startable;
import pipeline.StreamSource;
import pipeline.SurfaceEncoder;
import pipeline.SurfaceSource;
import app.media.TaskBuilder;
import app.media.TaskSource;
import pipeline.TrackRender;
import pipeline.TrackType;
import pipeline.VideoDecoder;
import pipeline.VideoEffector;
import pipeline.VideoEncoder;

public class PayloadHandler implements TaskCallback, DataListener, TaskSource {
    // Selects which role this instance plays; the three slots below are read according to it.
    public int kind;
    /**
     * Main slot for the role: the Context for kind 1, the ResultNode list for kind 17, the
     * PipelineGraph for kind 20, the database for kind 0, the SerialExecutor for kind 5 and the
     * ExecutorService for kind 16. The builder methods store the backend name, delta or token
     * here.
     */
    public Object primary;
    /**
     * Second slot for the role: the TypedArray for kind 1, the chosen Version for kind 17, the
     * CommandProcessor for kind 20, the insert adapter for kind 0, the Context for kind 16 and a
     * Handler for kinds 3 and 5. findMethod reads the method name from it.
     */
    public Object secondary;
    /**
     * Third slot for the role: the payload StorageProvider for kind 16, the MinimalEncoder for
     * kind 17, a lazily created TypedValue for font loading, the priority for transport contexts
     * and the parameter types for findMethod. postEvent keeps its last dispatch here.
     */
    public Object extra;

    /**
     * Kind 10 holder: the name goes to extra, the request factory to primary and the logger to
     * secondary.
     */
    public PayloadHandler(String name, RequestFactory requestFactory, AppLogger logger) {
        this.kind = 10;
        this.extra = name;
        this.primary = requestFactory;
        this.secondary = logger;
    }

    /**
     * Positional form that stores the arguments in the order kind, primary, secondary, extra.
     */
    public PayloadHandler(int kind, Object primary, Object secondary, Object extra) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }

    /**
     * Fills the same slots as the previous constructor but takes extra first and kind last, so
     * argument order decides placement. start() calls it with (holder, mediaSource, render, 25),
     * which puts the holder in extra, the source in primary and the render in secondary. That is
     * the layout create() reads for kind 25.
     */
    public PayloadHandler(Object extra, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.extra = extra;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Sets only the kind and default slot values; extra stays null in every branch.
     */
    public PayloadHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            // Kind 6 starts with primary as Boolean.FALSE and the other two slots null.
            case 6: this.primary = Boolean.FALSE; break;
            // Kinds 7, 8, 11, 14 and 15 leave all three slots null.
            case 7:
            case 8:
            case 11:
            case 14:
            case 15:
                break;
            // Any other kind gets the same immutable empty list in both primary and secondary, so
            // adding to either throws UnsupportedOperationException.
            default:
                List<Object> list = Collections.emptyList();
                this.primary = list;
                this.secondary = list;
        }
    }

    /**
     * Kind 1 attribute reader: the getters below read the TypedArray in secondary and resolve
     * resource ids against the Context in primary. recycle() must be called once reading is done.
     */
    public PayloadHandler(Context context, TypedArray typedArray) {
        this.kind = 1;
        this.primary = context;
        this.secondary = typedArray;
    }

    /**
     * Ignores its argument and delegates to the int constructor with kind 11, leaving all slots
     * null.
     */
    public PayloadHandler(StringUtils utils) {
        this(11);
    }

    /**
     * Kind 17: turns the encoder's chain of edges into an ordered list of ResultNode segments in
     * primary, then picks the version stored in secondary. The chain is walked from its last edge
     * back to its first, so every node is inserted at index 0 to end up in reading order.
     */
    public PayloadHandler(MinimalEncoder encoder, Version version, Edge solution) {
        this.kind = 17;
        this.extra = encoder;
        this.primary = new ArrayList<>();
        List nodes = (List) this.primary;
        // Character count gathered over consecutive edges that share a mode; it is reset each time
        // a segment node is emitted.
        int length = 0;
        boolean containsECI = false;
        for (Edge edge = solution; edge != null; edge = edge.previous) {
            length += edge.characterLength;
            Mode mode = edge.mode;
            int charsetIndex = edge.charsetEncoderIndex;
            Edge previous = edge.previous;
            // An ECI marker is needed when the charset index changes from the earlier edge, or
            // when the first edge is byte mode with a non-zero charset index. For a chain
            // BYTE(charset 0) then BYTE(charset 3), the second edge needs an ECI.
            boolean needECI = (mode == Mode.BYTE && previous == null && charsetIndex != 0)
                    || (previous != null && charsetIndex != previous.charsetEncoderIndex);
            if (needECI) containsECI = true;
            // A segment node is emitted at the first edge of a run: when there is no earlier edge,
            // when the earlier edge has another mode, or when a charset switch forces a split. The
            // length passed in covers every edge of that run walked so far.
            if (previous == null || previous.mode != mode || needECI) {
                nodes.add(0, new ResultNode(this, mode, edge.fromPosition, charsetIndex, length));
                length = 0;
            }
            // Inserted in front of the segment node just added at index 0, so the ECI marker ends
            // up directly before the segment whose charset it switches.
            if (needECI) nodes.add(0, new ResultNode(this, Mode.ECI, edge.fromPosition, edge.charsetEncoderIndex, 0));
        }
        // For GS1 input, an ECI with charset index 0 is put first when some segment used ECI but
        // the list does not already start with one. An FNC1 first-position marker then goes right
        // after a leading ECI, or at the very front otherwise.
        if (encoder.isGS1) {
            ResultNode first = (ResultNode) nodes.get(0);
            if (first != null && first.mode != Mode.ECI && containsECI) nodes.add(0, new ResultNode(this, Mode.ECI, 0, 0, 0));
            ResultNode head = (ResultNode) nodes.get(0);
            nodes.add(head.mode == Mode.ECI ? 1 : 0, new ResultNode(this, Mode.FNC1_FIRST_POSITION, 0, 0, 0));
        }
        // The search limits come from the size class of the starting version. The value passed to
        // Enums.ordinal is 1 for versions up to 9, 2 up to 26 and 3 above that. A resulting
        // sizeOrdinal of 0 gives limits 1 to 9, 1 gives 10 to 26, and any other value gives 27 to
        // 40.
        int versionNumber = version.versionNumber;
        int lowerLimit = 1;
        int upperLimit = 26;
        int sizeOrdinal = Enums.ordinal(versionNumber <= 9 ? 1 : (versionNumber <= 26 ? 2 : 3));
        if (sizeOrdinal != 0) {
            if (sizeOrdinal != 1) { lowerLimit = 27; upperLimit = 40; }
            else { lowerLimit = 10; }
        } else {
            upperLimit = 9;
        }
        // The bit length is computed once, with character count widths for the starting version,
        // and reused unchanged for every candidate version in the two loops below.
        int calculateBitLength = calculateBitLength(version);
        Object ecLevel = encoder.ecLevel;
        // Grow to the smallest fitting version, then shrink while a smaller one still fits.
        while (versionNumber < upperLimit && !QrCodeEncoder.willFit(calculateBitLength, Version.getVersionForNumber(versionNumber), (ErrorLevel) ecLevel)) versionNumber++;
        while (versionNumber > lowerLimit && QrCodeEncoder.willFit(calculateBitLength, Version.getVersionForNumber(versionNumber - 1), (ErrorLevel) ecLevel)) versionNumber--;
        // Stores the chosen version. For example, starting at 12 where version 11 also fits but 10
        // does not: the grow loop does nothing because 12 fits. The shrink loop steps to 11 and
        // stops, since it only steps down while version n-1 fits and n stays above the lower
        // limit.
        this.secondary = Version.getVersionForNumber(versionNumber);
    }

    /**
     * Kind 16 notification role: the executor runs the image download, the context reaches system
     * services and resources, and the StorageProvider holds the incoming payload read by
     * showNotification.
     */
    public PayloadHandler(Context context, StorageProvider params, ExecutorService executor) {
        this.kind = 16;
        this.primary = executor;
        this.secondary = context;
        this.extra = params;
    }

    /**
     * Kind 0 work-tag store: the insert adapter in secondary and the statement in extra are both
     * built over the same database that queryTags and insertTags use from primary.
     */
    public PayloadHandler(WakeLock database) {
        this.kind = 0;
        this.primary = database;
        this.secondary = new EntityAdapter(this, database, 6);
        this.extra = new SharedStatement(this, database, 2);
    }

    /**
     * Kind 20 media pipeline: callers fill the fresh graph in primary, then start() wires it. The
     * CommandProcessor in secondary receives the connections that start() builds.
     */
    public PayloadHandler(CommandProcessor processor) {
        this.kind = 20;
        this.primary = new PipelineGraph();
        this.extra = new ChatViewBinder(this);
        this.secondary = processor;
    }

    /**
     * Kind 3: the no-argument Handler binds to the constructing thread's Looper, so this must be
     * built on a thread that has one. postEvent dispatches through it.
     */
    public PayloadHandler(androidx.lifecycle.o_2 owner) {
        this.kind = 3;
        this.primary = new androidx.lifecycle.r_2(owner);
        this.secondary = new Handler();
    }

    /**
     * Kind 5: runnables given to execute() go to a SerialExecutor over the given service. A
     * main-looper Handler and a main-thread executor built around this object sit in secondary and
     * extra.
     */
    public PayloadHandler(ExecutorService service) {
        this.kind = 5;
        this.secondary = new Handler(Looper.getMainLooper());
        this.extra = new MainThreadExecutor(this, 0);
        this.primary = new SerialExecutor(service);
    }

    /**
     * Creates a kind 1 reader. The passed int is the default style attribute and the default style
     * resource is 0. The returned object holds the TypedArray, and recycle() must be called on it
     * when done.
     */
    public static PayloadHandler obtainAttributes(Context context, AttributeSet attributeSet, int[] attributeIds, int i) {
        return new PayloadHandler(context, context.obtainStyledAttributes(attributeSet, attributeIds, i, 0));
    }

    /**
     * The dispatch stored by the previous call has its run() invoked directly on the calling
     * thread before the new one is created. The new dispatch is then stored in extra and posted at
     * the front of the Handler's queue, so the earlier dispatch runs before the newer one can be
     * dequeued.
     */
    public final void postEvent(androidx.lifecycle.h_2 event) {
        Object previous = this.extra;
        if (previous != null) {
            ((c0_2) previous).run();
        }
        c0_2 dispatch = new c0_2((androidx.lifecycle.r_2) this.primary, event);
        this.extra = dispatch;
        ((Handler) this.secondary).postAtFrontOfQueue(dispatch);
    }

    /**
     * Releases the TypedArray; none of the attribute getters may be used afterwards.
     */
    public final void recycle() {
        ((TypedArray) this.secondary).recycle();
    }

    /**
     * Wires the kind 20 graph and starts it. It finds an audio format, registers the allowed
     * connection rules and resolves the graph into trees. It then builds a Connection with a
     * TransitionTable for each resolved source/sink pair, configuring and starting the codecs at
     * both ends. Only after all pairs are wired does it start the sources.
     */
    public final void start() {
        // Takes the audio format from the first MultiTrackSource that reports one; sources of
        // other types are skipped. The format is only checked later, when an AudioDecoder feeds an
        // AudioEncoder.
        Iterator sources = ((PipelineGraph) this.primary).getSources().iterator();
        AudioFormat audioFormat = null;
        while (sources.hasNext()) {
            Source source = (Source) sources.next();
            if (!(source instanceof MultiTrackSource)) {
                continue;
            }
            audioFormat = (AudioFormat) ((MultiTrackSource) source).getMediaFormat(TrackType.AUDIO);
            if (audioFormat != null) {
                break;
            }
        }
        Processor processor = (Processor) this.secondary;
        // Allowed links by class, from source type to sink type; resolution builds trees from
        // these rules.
        LinkedList rules = new LinkedList<>();
        rules.add(ClassRule.between(FrameSource.class, VideoEncoder.class));
        rules.add(ClassRule.between(FrameSource.class, VideoEffector.class));
        rules.add(ClassRule.between(SurfaceSource.class, VideoEncoder.class));
        rules.add(ClassRule.between(SurfaceSource.class, VideoEffector.class));
        rules.add(ClassRule.between(VideoDecoder.class, VideoEncoder.class));
        rules.add(ClassRule.between(VideoDecoder.class, VideoEffector.class));
        rules.add(ClassRule.between(VideoDecoder.class, PreviewRender.class));
        rules.add(ClassRule.between(VideoEncoder.class, Render.class));
        rules.add(ClassRule.between(VideoEffector.class, VideoEncoder.class));
        rules.add(ClassRule.between(AudioEffector.class, AudioEncoder.class));
        rules.add(ClassRule.between(AudioSource.class, AudioEffector.class));
        rules.add(ClassRule.between(AudioSource.class, AudioEncoder.class));
        rules.add(ClassRule.between(MediaSource.class, Render.class));
        rules.add(ClassRule.between(VideoDecoder.class, FrameFilter.class));
        rules.add(ClassRule.between(FrameFilter.class, VideoEncoder.class));
        rules.add(new EndpointRule(AudioEffector.class, 0));
        rules.add(new EndpointRule(AudioEncoder.class, 1));
        // The rules taking class sets share ChatViewBinder lists. The first lists three encoder
        // classes alone. The next two pair StreamSource and MediaSource with decoder classes, and
        // the MediaSource set also allows PassThroughPlugin.
        ChatViewBinder encoders = new ChatViewBinder(new Class[]{PassThroughPlugin.class, SurfaceEncoder.class, AudioEncoder.class});
        rules.add(new ClassRule(encoders));
        Class<StreamSource> streamSourceClass = StreamSource.class;
        ChatViewBinder decoders = new ChatViewBinder(new Class[]{VideoDecoder.class, AudioDecoder.class});
        rules.add(new ClassRule(streamSourceClass, decoders, 1));
        Class<MediaSource> mediaSourceClass = MediaSource.class;
        ChatViewBinder consumers = new ChatViewBinder(new Class[]{VideoDecoder.class, AudioDecoder.class, PassThroughPlugin.class});
        rules.add(new ClassRule(mediaSourceClass, consumers, 1));
        // Each rule passes checkModifiable on the graph before it is appended to the graph's rule
        // list.
        for (ConnectionRule rule : (LinkedList<ConnectionRule>) rules) {
            PipelineGraph graph = (PipelineGraph) this.primary;
            graph.checkModifiable();
            graph.rules.add(rule);
        }
        PipelineGraph graph = (PipelineGraph) this.primary;
        // Resolution runs once and later calls reuse graph.trees. An unresolvable graph aborts
        // with IllegalStateException before any connection is made, and each source node yields
        // one resolved tree.
        if (!graph.resolved) {
            if (!graph.isResolvable()) {
                throw new IllegalStateException("Cannot resolve");
            }
            graph.trees = new LinkedList<>();
            for (GraphNode node : (LinkedList<GraphNode>) graph.sourceNodes) {
                graph.trees.add(graph.resolve(node));
            }
            graph.resolved = true;
        }
        // Flattens every resolved tree into (source, sink) pairs, passing the true flag to
        // collectConnections for each tree.
        LinkedList pairs = new LinkedList<>();
        Iterator trees = graph.trees.iterator();
        while (trees.hasNext()) {
            PipelineGraph.collectConnections((ResolvedTree) trees.next(), pairs, true);
        }
        // The branches below are tested in order, so a MediaSource feeding a TrackRender takes the
        // first branch before the plain Render test is tried. A pair that matches no branch ends
        // in the RuntimeException at the bottom.
        for (Pair pair : (LinkedList<Pair>) pairs) {
            Source from = (Source) pair.first;
            Sink to = (Sink) pair.second;
            boolean fromMediaSource = from instanceof MediaSource;
            // Each TransitionTable entry maps a (source command, track) pair and a (sink command,
            // track) pair to the action that handles that combination.
            Command needInputFormat = Command.NeedInputFormat;
            Command endOfFile = Command.EndOfFile;
            Command outputFormatChanged = Command.OutputFormatChanged;
            Integer trackZero = 0;
            Command needData = Command.NeedData;
            Command hasData = Command.HasData;
            // Selects the track matching the render's media type and tells the render which track
            // it owns. The render then gets that track's format before the source is initialized.
            // Only a MultipleTrackSink has a Connection registered in this branch.
            if (fromMediaSource && to instanceof TrackRender) {
                LinkHolder holder = new LinkHolder(processor, 12);
                MediaSource mediaSource = (MediaSource) from;
                TrackRender render = (TrackRender) to;
                int trackId = mediaSource.getTrackId(render.getMediaType());
                mediaSource.selectTrack(trackId);
                render.setTrackId(trackId);
                if (render instanceof MultipleTrackSink) {
                    TransitionTable table = new TransitionTable();
                    // Entries keyed by the render's track id: data, a format change and end of
                    // file while the sink needs data map to TrackRenderAction variants 0, 1 and 2.
                    // End of file while the sink needs its input format maps to variant 3, and
                    // data while the format is still needed goes to TrackFormatAction.
                    table.add(new Pair(hasData, render.trackId), new Pair(needData, render.trackId), new TrackRenderAction(mediaSource, render, 0));
                    table.add(new Pair(outputFormatChanged, render.trackId), new Pair(needData, render.trackId), new TrackRenderAction(mediaSource, render, 1));
                    table.add(new Pair(endOfFile, render.trackId), new Pair(needData, render.trackId), new TrackRenderAction(mediaSource, render, 2));
                    table.add(new Pair(endOfFile, render.trackId), new Pair(needInputFormat, render.trackId), new TrackRenderAction(mediaSource, render, 3));
                    table.add(new Pair(hasData, render.trackId), new Pair(needInputFormat, render.trackId), new TrackFormatAction(holder, mediaSource, render));
                    Connection connection = new Connection(mediaSource, render, table);
                    ((CommandProcessor) holder.processor).add(connection);
                }
                render.setMediaFormat(mediaSource.getMediaFormat(render.getMediaType()));
                mediaSource.initialize();
            } else if (fromMediaSource && to instanceof Render) {
                LinkHolder holder = new LinkHolder(processor, 12);
                MediaSource mediaSource = (MediaSource) from;
                Render render = (Render) to;
                TransitionTable table = new TransitionTable();
                table.add(new Pair(hasData, trackZero), new Pair(needData, trackZero), new PayloadHandler(holder, mediaSource, render, 25));
                Connection connection = new Connection(mediaSource, render, table);
                ((CommandProcessor) holder.processor).add(connection);
                TrackType video = TrackType.VIDEO;
                // The video track's format is applied first. The plugin is then configured, its
                // pending buffers emptied and the plugin started, all before the source selects
                // the video track.
                CodecConfig format = mediaSource.getMediaFormat(video);
                MediaCodecPlugin plugin = (MediaCodecPlugin) render;
                plugin.setMediaFormat(format);
                plugin.configure();
                plugin.pendingBuffers.clear();
                plugin.start();
                mediaSource.selectTrack(mediaSource.getTrackId(video));
            } else {
                boolean fromDecoder = from instanceof VideoDecoder;
                // Video decoder to video encoder: data, end of file and a format change on track 0
                // map to DecoderAction, EndOfStreamAction and FormatChangeAction, each with
                // variant 2.
                if (fromDecoder && to instanceof VideoEncoder) {
                    VideoDecoder decoder = (VideoDecoder) from;
                    VideoEncoder encoder = (VideoEncoder) to;
                    TransitionTable table = new TransitionTable();
                    Integer track = 0;
                    table.add(new Pair(hasData, track), new Pair(needData, track), new DecoderAction(decoder, encoder, 2));
                    table.add(new Pair(endOfFile, track), new Pair(needData, track), new EndOfStreamAction(encoder, 2));
                    table.add(new Pair(outputFormatChanged, track), new Pair(needData, track), new FormatChangeAction(encoder, 2));
                    Connection connection = new Connection(decoder, encoder, table);
                    ((CommandProcessor) processor).add(connection);
                    // Order matters here. The encoder is configured before its input surface is
                    // read. That surface is stored on the decoder as outputSurface, and its
                    // unwrapped form as surface, before the decoder is configured, so the decoder
                    // renders into the encoder's input.
                    encoder.configure();
                    decoder.surface = (decoder.outputSurface = encoder.getSurface()).unwrap();
                    encoder.start();
                    decoder.configure();
                    decoder.start();
                } else if (from instanceof AudioDecoder && to instanceof AudioEncoder) {
                    AudioDecoder decoder = (AudioDecoder) from;
                    AudioEncoder encoder = (AudioEncoder) to;
                    // Audio transcoding needs the format found at the top of start(). Without one
                    // the method throws before wiring this pair, while connections for pairs
                    // handled earlier stay registered with the processor.
                    if (audioFormat == null) {
                        throw new UnsupportedOperationException("Audio format not specified.");
                    }
                    TransitionTable table = new TransitionTable();
                    Integer track = 0;
                    table.add(new Pair(hasData, track), new Pair(needData, track), new AudioAction(decoder, encoder, 0));
                    table.add(new Pair(outputFormatChanged, track), new Pair(needData, track), new AudioAction(decoder, encoder, 1));
                    table.add(new Pair(endOfFile, track), new Pair(needData, track), new EndOfStreamAction(encoder, 1));
                    Connection connection = new Connection(decoder, encoder, table);
                    ((CommandProcessor) processor).add(connection);
                    // The audio decoder is configured and started before the encoder; no surface
                    // is shared between them.
                    decoder.configure();
                    decoder.start();
                    encoder.configure();
                    encoder.start();
                } else if (from instanceof VideoEffector && to instanceof VideoEncoder) {
                    LinkHolder holder = new LinkHolder(processor, 12);
                    VideoEffector effector = (VideoEffector) from;
                    VideoEncoder encoder = (VideoEncoder) to;
                    TransitionTable table = new TransitionTable();
                    Integer track = 0;
                    table.add(new Pair(hasData, track), new Pair(needData, track), new DecoderAction(effector, encoder, 0));
                    table.add(new Pair(endOfFile, track), new Pair(needData, track), new EndOfStreamAction(encoder, 0));
                    table.add(new Pair(outputFormatChanged, track), new Pair(needData, track), new FormatChangeAction(encoder, 0));
                    Connection connection = new Connection(effector, encoder, table);
                    ((CommandProcessor) holder.processor).add(connection);
                    PayloadHandler surfaceLink = new PayloadHandler(holder, encoder, effector, 23);
                    effector.eglHelper.getClass();
                    surfaceLink.attachEglContext(new EglContextHolder(EGL14.eglGetCurrentContext()));
                } else if (fromDecoder && to instanceof VideoEffector) {
                    LinkHolder holder = new LinkHolder(processor, 12);
                    VideoDecoder decoder = (VideoDecoder) from;
                    VideoEffector effector = (VideoEffector) to;
                    TransitionTable table = new TransitionTable();
                    Integer track = 0;
                    table.add(new Pair(hasData, track), new Pair(needData, track), new DecoderAction(decoder, effector, 1));
                    table.add(new Pair(endOfFile, track), new Pair(needData, track), new EffectorAction(effector, 0));
                    table.add(new Pair(outputFormatChanged, track), new Pair(needData, track), new BackgroundWorkHelper(19, holder, effector));
                    table.add(new Pair(outputFormatChanged, track), new Pair(needInputFormat, track), new PayloadHandler(holder, decoder, effector, 22));
                    Connection connection = new Connection(decoder, effector, table);
                    ((CommandProcessor) holder.processor).add(connection);
                    decoder.surface = ((SurfaceWrapper) (decoder.outputSurface = effector.getSurface())).unwrap();
                    decoder.configure();
                    decoder.start();
                } else {
                    // Any remaining pair must be an EncoderPlugin feeding a Render. Anything else
                    // aborts start() with a RuntimeException naming both classes.
                    if (!(from instanceof EncoderPlugin) || !(to instanceof Render)) {
                        throw new RuntimeException("No connection between " + from.getClass().toString() + " and "
                                + to.getClass().toString());
                    }
                    LinkHolder holder = new LinkHolder(processor, 12);
                    EncoderPlugin encoder = (EncoderPlugin) from;
                    Render render = (Render) to;
                    TransitionTable table = new TransitionTable();
                    // Only a SurfaceEncoder reacts to a format change while the render needs its
                    // format. The data and end-of-file entries are added for every encoder, and
                    // only the render is configured in this branch.
                    if (encoder instanceof SurfaceEncoder) {
                        table.add(new Pair(outputFormatChanged, trackZero), new Pair(needInputFormat, trackZero), new EncoderAction(encoder, render, 0));
                    }
                    table.add(new Pair(hasData, trackZero), new Pair(needData, trackZero), new EncoderAction(encoder, render, 1));
                    table.add(new Pair(hasData, trackZero), new Pair(needInputFormat, trackZero), new EncoderAction(encoder, render, 2));
                    table.add(new Pair(endOfFile, trackZero), new Pair(needData, trackZero), new LinkAction(holder, render, 18));
                    table.add(new Pair(endOfFile, trackZero), new Pair(needInputFormat, trackZero), new TaskAction(holder, render, 16));
                    Connection connection = new Connection(encoder, render, table);
                    ((CommandProcessor) holder.processor).add(connection);
                    render.configure();
                }
            }
        }
        // Sources start last, after every pair has been wired; each source is cast to Startable.
        Iterator started = ((PipelineGraph) this.primary).getSources().iterator();
        while (started.hasNext()) {
            ((Startable) started.next()).start();
        }
    }

    /**
     * Builder-style setter: a null name throws NullPointerException naming the field, otherwise it
     * is stored in primary for buildTransportContext.
     */
    public final void setBackendName(String backendName) {
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        this.primary = backendName;
    }

    /**
     * Same null rule as setBackendName; the priority goes to extra.
     */
    public final void setPriority(Priority priority) {
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.extra = priority;
    }

    /**
     * Only the timestamp in secondary is required. When it is null the message reads "Missing
     * required properties: tokenExpirationTimestamp". primary and extra may be null and are passed
     * through as the token and response code.
     */
    public final TokenResult buildTokenInfo() {
        String str = (this.secondary == null) ? " tokenExpirationTimestamp" : "";
        if (str.isEmpty()) return new TokenResult((String) this.primary, (Long) this.secondary, (ResponseCode) this.extra);
        throw new IllegalStateException("Missing required properties:".concat(str));
    }

    /**
     * Collects the name of each missing required slot before failing, so with both unset the
     * message ends " backendName priority". The byte array in secondary is optional and may be
     * null.
     */
    public final DeliveryContext buildTransportContext() {
        String str = (this.primary == null) ? " backendName" : "";
        if (this.extra == null) str = str.concat(" priority");
        if (str.isEmpty()) return new DeliveryContext((String) this.primary, (byte[]) this.secondary, (Priority) this.extra);
        throw new IllegalStateException("Missing required properties:".concat(str));
    }

    /**
     * Same pattern with three required slots, delta, maxAllowedDelay and flags. With only
     * maxAllowedDelay unset the message is "Missing required properties: maxAllowedDelay".
     */
    public final ConfigValue buildConfig() {
        String str = (this.primary == null) ? " delta" : "";
        if (this.secondary == null) str = str.concat(" maxAllowedDelay");
        if (this.extra == null) str = StringUtils.concat(str, " flags");
        if (str.isEmpty()) return new ConfigValue((Long) this.primary, (Long) this.secondary, (Set) this.extra);
        throw new IllegalStateException("Missing required properties:".concat(str));
    }

    /**
     * Builds the task for the connection this handler was placed in, chosen by kind. Kinds 21, 22,
     * 25, 26 and 27 have their own branches, and any other kind gets the audio-encoder TaskAction.
     * Kind 21, 26, 27 and the default branch first pass one slot to StringUtils.checkNotNull.
     */
    @Override
    public final TaskBuilder create() {
        switch (this.kind) {
            case 21: {
                EncoderPlugin encoder = (EncoderPlugin) this.primary;
                StringUtils.checkNotNull(this.secondary);
                return new BackgroundWorkHelper(encoder, null, 24);
            }
            case 22: return new TaskAction(14, (FrameProducer) this.primary, (FrameConsumer) this.secondary);
            case 25: {
                MediaSource mediaSource = (MediaSource) this.primary;
                Render render = (Render) this.secondary;
                return new DispatchWrapper(20, mediaSource, render);
            }
            case 26: { StringUtils.checkNotNull(this.primary); return new DispatchWrapper(16, null, (SurfaceEncoder) this.secondary); }
            case 27: { StringUtils.checkNotNull(this.primary); return new BackgroundWorkHelper(null, (FrameConsumer) this.secondary, 23); }
            default: {
                StringUtils.checkNotNull(this.primary);
                return new TaskAction(15, null, (AudioEncoder) this.secondary);
            }
        }
    }

    /**
     * The encoder is looked up in the map in primary using obj.getClass() as the key; a missing
     * entry throws EncodingException naming the class. A null object writes nothing. The context
     * wraps the stream together with both maps and the encoder from extra.
     */
    public final void encodeObject(Object obj, ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        Map map = (Map) this.primary;
        EncoderContext encoderContext = new EncoderContext(byteArrayOutputStream, map, (Map) this.secondary, (ObjectEncoder) this.extra);
        if (obj == null) return;
        Encoder encoder = (ObjectEncoder) map.get(obj.getClass());
        if (encoder == null) {
            throw new EncodingException("No encoder for " + String.valueOf(obj.getClass()));
        }
        encoder.encode(obj, encoderContext);
    }

    /**
     * Kind 5: runnables are queued on the SerialExecutor in primary.
     */
    public final void execute(Runnable runnable) { ((SerialExecutor) this.primary).execute(runnable); }

    public final boolean getBoolean(int i, boolean z) { return ((TypedArray) this.secondary).getBoolean(i, z); }

    /**
     * Removes the listener keyed by the string in secondary while holding the listener map's lock.
     * It then cancels the scheduled future with false, so a run already in progress is not
     * interrupted.
     */
    @Override
    public final void cancelScheduled(TaskResult task) {
        WorkTimer timer = (WorkTimer) this.primary;
        String str = (String) this.secondary;
        Future future = (ScheduledFuture) this.extra;
        synchronized (timer.listeners) { timer.listeners.remove(str); }
        future.cancel(false);
    }

    /**
     * Prefers a ColorStateList loaded through ResourceLookup from the attribute's resource id.
     * When the attribute has no value, its id is 0, or the lookup returns null, it falls back to
     * TypedArray.getColorStateList.
     */
    public final ColorStateList getColorStateList(int i) {
        TypedArray typedArray = (TypedArray) this.secondary;
        Context context = (Context) this.primary;
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ResourceLookup.getColorStateList(context, resourceId);
                if (colorStateList != null) return colorStateList;
            }
        }
        return typedArray.getColorStateList(i);
    }

    /**
     * Sends byte arrays and strings over the channel in primary, passing the Runnable from
     * secondary. Any other Serializable, null included since instanceof fails, is only logged as a
     * warning.
     */
    @Override
    public final void publishData(Serializable serializable) {
        if (serializable instanceof byte[]) {
            ((MessageChannel) this.primary).send((byte[]) serializable, (Runnable) this.secondary);
        } else if (serializable instanceof String) {
            ((MessageChannel) this.primary).send((String) serializable, (Runnable) this.secondary);
        } else {
            DataChannel.LOGGER.warning("Unexpected data: " + serializable);
        }
    }

    public final int getDimensionPixelOffset(int i, int i2) { return ((TypedArray) this.secondary).getDimensionPixelOffset(i, i2); }
    public final int getDimensionPixelSize(int i, int i2) { return ((TypedArray) this.secondary).getDimensionPixelSize(i, i2); }

    /**
     * Same order as getColorStateList, except that a non-zero resource id returns the lookup
     * result directly, even if it is null.
     */
    public final Drawable getDrawable(int i) {
        TypedArray typedArray = (TypedArray) this.secondary;
        Context context = (Context) this.primary;
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) return ResourceLookup.getDrawable(context, resourceId);
        }
        return typedArray.getDrawable(i);
    }

    /**
     * Loads the font named by the attribute and reports the outcome to the helper. A missing id or
     * a restricted context returns null without any callback. Values not starting with res/ and
     * XML families that fail to parse report failure. A cached typeface for the resources, id and
     * style is returned before any file is read. Only a typeface loaded from a font file is cached
     * here; XML families go to createFromFamily.
     */
    public final Typeface loadFont(int index, int style, BackgroundWorkHelper viewTextBackgroundHelper) {
        Typeface typeface = null;
        int resourceId = ((TypedArray) this.secondary).getResourceId(index, 0);
        if (resourceId == 0) return null;
        // The TypedValue is created on first use and reused on later calls through extra.
        if (this.extra == null) this.extra = new TypedValue();
        Context context = (Context) this.primary;
        TypedValue typedValue = (TypedValue) this.extra;
        ThreadLocal threadLocal = ResourceHelper.TYPED_VALUE;
        if (context.isRestricted()) return null;
        Resources resources = context.getResources();
        resources.getValue(resourceId, typedValue, true);
        CharSequence charSequence = typedValue.string;
        // A resource with no string value cannot name a font file, so this throws
        // Resources.NotFoundException with the resource name and hex id.
        if (charSequence == null) throw new Resources.NotFoundException("Resource \"" + resources.getResourceName(resourceId) + "\" (" + Integer.toHexString(resourceId) + ") is not a Font: " + typedValue);
        String charSequence2 = charSequence.toString();
        if (!charSequence2.startsWith("res/")) {
            viewTextBackgroundHelper.onFontFailed();
            return null;
        }
        MemoryCache fontCache = TypefaceFactory.CACHE;
        Typeface typeface2 = (Typeface) fontCache.get(TypefaceFactory.createResourceUid(resources, resourceId, style));
        if (typeface2 != null) { viewTextBackgroundHelper.onFontRetrieved(typeface2); return typeface2; }
        try {
            if (charSequence2.toLowerCase().endsWith(".xml")) {
                FontFamilyEntry entry = Preferences.parseFontFamily(resources.getXml(resourceId), resources);
                if (entry == null) { viewTextBackgroundHelper.onFontFailed(); return null; }
                return TypefaceFactory.createFromFamily(context, entry, resources, resourceId, style, viewTextBackgroundHelper);
            }
            typeface = TypefaceFactory.IMPL.createFromFontFile(context, resources, resourceId, charSequence2, style);
            if (typeface != null) fontCache.put(TypefaceFactory.createResourceUid(resources, resourceId, style), typeface);
            if (typeface != null) viewTextBackgroundHelper.onFontRetrieved(typeface);
            else viewTextBackgroundHelper.onFontFailed();
            return typeface;
        } catch (XmlPullParserException | IOException unused) {
            viewTextBackgroundHelper.onFontFailed();
            return null;
        }
    }

    public final int getInt(int i, int i2) { return ((TypedArray) this.secondary).getInt(i, i2); }

    /**
     * Returns the public method named by secondary with the parameter types in extra. It returns
     * null when the name is null, no such method exists, or the return type is not assignable to
     * the class in primary; a null primary accepts any return type. Bit 1 of the modifiers is the
     * Modifier.PUBLIC flag.
     */
    public final Method findMethod(Class cls) {
        Method method = null;
        if (this.secondary == null) return null;
        try {
            Method method2 = cls.getMethod((String) this.secondary, (Class[]) this.extra);
            if ((method2.getModifiers() & 1) == 0) method2 = null;
            if (method2 != null && (((Class) this.primary) == null || ((Class) this.primary).isAssignableFrom(method2.getReturnType()))) method = method2;
        } catch (NoSuchMethodException unused) {}
        return method;
    }

    public final int getResourceId(int i, int i2) { return ((TypedArray) this.secondary).getResourceId(i, i2); }

    /**
     * Sums the bits of every segment: a 4-bit header plus the count field width for the version,
     * then data bits by mode ordinal. Ordinal 1 with 7 characters gives two triples at 10 bits
     * each, plus 4 for the one left over, so 24. Ordinal 2 uses 11 bits per pair and 6 for an odd
     * last character, and ordinal 4 uses 8 bits per byte. Ordinal 5 adds a fixed 8, ordinal 6 uses
     * 13 per character, and other ordinals add only header and count.
     */
    public final int calculateBitLength(Version version) {
        int bits = 0;
        for (ResultNode node : (List<ResultNode>) this.primary) {
            Mode mode = node.mode;
            int count = node.characterLength;
            bits += mode.getCharacterCountBits(version) + 4;
            switch (mode.ordinal()) {
                case 1: bits += (count / 3) * 10; int remainder = count % 3; if (remainder == 1) bits += 4; else if (remainder == 2) bits += 7; break;
                case 2: bits += (count / 2) * 11; if (count % 2 == 1) bits += 6; break;
                case 4: bits += node.getByteLength() * 8; break;
                case 5: bits += 8; break;
                case 6: bits += count * 13; break;
            }
        }
        return bits;
    }

    /**
     * Returns the distinct tags stored for a work spec id, binding SQL NULL when the id is null.
     * It asserts it is off the main thread. The finally block closes the cursor and releases the
     * query even when reading fails.
     */
    public final ArrayList queryTags(String str) {
        SqlQuery query = SqlQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?");
        if (str == null) query.bindNull(1);
        else query.bindString(1, str);
        WakeLock database = (WakeLock) this.primary;
        database.assertNotMainThread();
        Cursor cursor = QueryUtils.query(database, query);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public final CharSequence getText(int i) { return ((TypedArray) this.secondary).getText(i); }

    /**
     * Builds and posts a notification from the payload in extra. It returns true when the payload
     * asks for no UI or after posting. It returns false without posting when this process's
     * importance is 100 while the keyguard is not in restricted input mode. For channel, icon and
     * color, payload values come before manifest metadata, which comes before built-in defaults.
     * The optional image download runs while the notification is built and is awaited at the end.
     */
    public final boolean showNotification() {
        if (((StorageProvider) this.extra).getBoolean("gcm.n.noui")) return true;
        Context context = (Context) this.secondary;
        int isImportantOrErrorLog = 0;
        if (!((KeyguardManager) context.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
            // The running processes are scanned for this pid. A null list or no matching entry
            // leaves the flag at 0, and while the keyguard restricts input the scan is skipped.
            int myPid = android.os.Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    if (runningAppProcessInfo.pid == myPid) {
                        if (runningAppProcessInfo.importance == 100) isImportantOrErrorLog = 1;
                        break;
                    }
                }
            }
        }
        if (isImportantOrErrorLog != 0) return false;

        // An empty or malformed image URL gives no download. Otherwise the download is submitted
        // right away so it runs during the rest of the build, with its future and result task kept
        // on the download object.
        String imageUrl = ((StorageProvider) this.extra).getString("gcm.n.image");
        ImageDownload download;
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                download = new ImageDownload(new URL(imageUrl));
            } catch (MalformedURLException unused) {
                download = null;
            }
        } else {
            download = null;
        }
        if (download != null) {
            ExecutorService executorService = (ExecutorService) this.primary;
            listeners.TaskSource resultListener = new listeners.TaskSource();
            download.future = executorService.submit(new TaskRunnable(14, download, resultListener));
            download.task = resultListener.task;
        }
        StorageProvider params = (StorageProvider) this.extra;
        AtomicInteger requestCodes = DisplayUtils.REQUEST_CODES;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Manifest metadata falls back to Bundle.EMPTY when the package lookup fails, so the later
        // getString and getInt calls run against an empty bundle.
        Bundle metaData = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 128);
            if (applicationInfo != null) {
                metaData = applicationInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
        }
        if (metaData == null) {
            metaData = Bundle.EMPTY;
        }

        // A channel is used only on SDK 26 or later when the app also targets 26 or later;
        // otherwise channelId stays null. The payload channel is kept if it exists, then the
        // manifest default channel. Failing both, the fallback channel id is used, and the channel
        // is created first when the helper check on the manager returns null. Its label comes from
        // the fcm_fallback_notification_channel_label string, or "Misc" when that resource is
        // absent.
        String channelId = params.getString("gcm.n.android_channel_id");
        boolean targetsOreo = false;
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                targetsOreo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion >= 26;
            } catch (PackageManager.NameNotFoundException unused) {}
        }
        if (!targetsOreo) {
            channelId = null;
        } else {
            NotificationManager manager = (NotificationManager) SystemServices.getNotificationManager(context);
            if (TextUtils.isEmpty(channelId) || manager.getNotificationChannel(channelId) == null) {
                channelId = metaData.getString("com.google.firebase.messaging.default_notification_channel_id");
                if (TextUtils.isEmpty(channelId) || manager.getNotificationChannel(channelId) == null) {
                    if (com.google.api.client.util.store.a_2.f(manager) == null) {
                        int labelId = context.getResources()
                                .getIdentifier("fcm_fallback_notification_channel_label", "string", context.getPackageName());
                        manager.createNotificationChannel(com.google.api.client.util.store.a_2.g(labelId == 0
                                ? "Misc" : context.getString(labelId)));
                    }
                    channelId = "fcm_fallback_notification_channel";
                }
            }
        }

        String packageName1 = context.getPackageName();
        Resources resources = context.getResources();
        PackageManager packageManager1 = context.getPackageManager();
        NotificationBuilder builder = new NotificationBuilder(context, channelId);
        // Title and body are localized from the payload. An empty body adds neither content text
        // nor the big-text style, whose text passes through limitCharSequenceLength.
        String title = params.getLocalizedString(resources, packageName1, "gcm.n.title");
        if (!TextUtils.isEmpty(title)) builder.setContentTitle(title);
        String body = params.getLocalizedString(resources, packageName1, "gcm.n.body");
        if (!TextUtils.isEmpty(body)) {
            builder.setContentText(body);
            BigTextStyle bigTextStyle = new BigTextStyle(0);
            bigTextStyle.bigText = NotificationBuilder.limitCharSequenceLength(body);
            builder.setStyle(bigTextStyle);
        }

        // Icon order: the payload name as a drawable, then as a mipmap, then the manifest default
        // icon, then the application icon, and last the platform default app icon. Each candidate
        // needs a non-zero id that passes isValidIcon.
        String iconName = params.getString("gcm.n.icon");
        int icon;
        iconLookup:
        {
            if (!TextUtils.isEmpty(iconName)) {
                icon = resources.getIdentifier(iconName, "drawable", packageName1);
                if (icon != 0 && DisplayUtils.isValidIcon(resources, icon)) break iconLookup;
                icon = resources.getIdentifier(iconName, "mipmap", packageName1);
                if (icon != 0 && DisplayUtils.isValidIcon(resources, icon)) break iconLookup;
            }
            icon = metaData.getInt("com.google.firebase.messaging.default_notification_icon", 0);
            if (icon == 0 || !DisplayUtils.isValidIcon(resources, icon)) {
                try {
                    icon = packageManager1.getApplicationInfo(packageName1, 0).icon;
                } catch (PackageManager.NameNotFoundException e) {
                    e.toString();
                }
            }
            if (icon == 0 || !DisplayUtils.isValidIcon(resources, icon)) {
                icon = android.R.drawable.sym_def_app_icon;
            }
        }
        Notification notification = builder.notification;
        notification.icon = icon;

        String sound = params.getString("gcm.n.sound2");
        if (TextUtils.isEmpty(sound)) sound = params.getString("gcm.n.sound");
        Uri soundUri;
        if (TextUtils.isEmpty(sound)) {
            soundUri = null;
        } else if (!"default".equals(sound) && resources.getIdentifier(sound, "raw", packageName1) != 0) {
            soundUri = Uri.parse("android.resource://" + packageName1 + "/raw/" + sound);
        } else {
            soundUri = RingtoneManager.getDefaultUri(2);
        }
        if (soundUri != null) builder.setSound(soundUri);

        // Tap target: a click action builds an action intent limited to this package. Otherwise
        // link_android, then link, opens a VIEW intent limited to this package. Otherwise the
        // launch intent is used; it may be null, and then no content intent is set.
        String clickAction = params.getString("gcm.n.click_action");
        Intent intent;
        if (!TextUtils.isEmpty(clickAction)) {
            intent = new Intent(clickAction);
            intent.setPackage(packageName1);
            intent.setFlags(268435456);
        } else {
            String link = params.getString("gcm.n.link_android");
            if (TextUtils.isEmpty(link)) link = params.getString("gcm.n.link");
            Uri linkUri;
            if (!TextUtils.isEmpty(link)) {
                linkUri = Uri.parse(link);
            } else {
                linkUri = null;
            }
            if (linkUri != null) {
                intent = new Intent("android.intent.action.VIEW");
                intent.setPackage(packageName1);
                intent.setData(linkUri);
            } else {
                intent = packageManager1.getLaunchIntentForPackage(packageName1);
            }
        }
        PendingIntent contentIntent;
        if (intent == null) {
            contentIntent = null;
        } else {
            // The payload is copied into the intent extras minus keys under the google.c., gcm.n.
            // and gcm.notification. prefixes. For a payload holding gcm.n.title and orderId, only
            // orderId survives. Analytics data is added under gcm.n.analytics_data when
            // google.c.a.e is set.
            intent.addFlags(67108864);
            Bundle extras = new Bundle((Bundle) params.data);
            for (String key : ((Bundle) params.data).keySet()) {
                if (key.startsWith("google.c.") || key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                    extras.remove(key);
                }
            }
            intent.putExtras(extras);
            if (params.getBoolean("google.c.a.e")) {
                intent.putExtra("gcm.n.analytics_data", params.getAnalyticsData());
            }
            // Each PendingIntent takes a fresh request code from the shared counter, so successive
            // notifications get distinct PendingIntents. The flag value depends on whether the SDK
            // is at least 23.
            contentIntent = PendingIntent.getActivity(context, DisplayUtils.REQUEST_CODES.incrementAndGet(), intent,
                    Build.VERSION.SDK_INT >= 23 ? 1140850688 : 1073741824);
        }
        builder.contentIntent = contentIntent;

        PendingIntent deleteIntent;
        // A delete intent exists only when google.c.a.e is set. The dismiss intent carrying
        // analytics data is wrapped as wrapped_intent inside a RECEIVE broadcast addressed to this
        // package.
        if (!params.getBoolean("google.c.a.e")) {
            deleteIntent = null;
        } else {
            Intent dismissIntent = new Intent("com.google.firebase.messaging.NOTIFICATION_DISMISS").putExtras(params.getAnalyticsData());
            deleteIntent = PendingIntent.getBroadcast(context, DisplayUtils.REQUEST_CODES.incrementAndGet(),
                    new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                    .putExtra("wrapped_intent", dismissIntent), Build.VERSION.SDK_INT >= 23 ? 1140850688 : 1073741824);
        }
        if (deleteIntent != null) notification.deleteIntent = deleteIntent;

        // The color comes from the payload string if Color.parseColor accepts it. An invalid or
        // empty string falls through to the manifest color resource id. A missing resource or an
        // id of 0 leaves the builder's color unset.
        String colorString = params.getString("gcm.n.color");
        Integer num;
        colorLookup:
        {
            if (!TextUtils.isEmpty(colorString)) {
                try {
                    num = Color.parseColor(colorString);
                    break colorLookup;
                } catch (IllegalArgumentException unused) {}
            }
            int colorId = metaData.getInt("com.google.firebase.messaging.default_notification_color", 0);
            if (colorId != 0) {
                try {
                    Object lock = ColorCompat.LOCK;
                    num = Build.VERSION.SDK_INT >= 23 ? ContextColors.getColor(context, colorId) : context.getResources().getColor(colorId);
                } catch (Resources.NotFoundException unused) {
                    num = null;
                }
            } else {
                num = null;
            }
        }
        if (num != null) builder.color = num;

        // Flag 16 is set unless the payload marks the notification sticky; local_only is copied as
        // is.
        builder.setFlag(16, !params.getBoolean("gcm.n.sticky"));
        builder.localOnly = params.getBoolean("gcm.n.local_only");

        // Ticker text is set for any non-null value, even an empty one, after the same length
        // limit.
        String ticker = params.getString("gcm.n.ticker");
        if (ticker != null) builder.notification.tickerText = NotificationBuilder.limitCharSequenceLength(ticker);
        Integer notificationPriority = params.getInteger("gcm.n.notification_priority");
        // Out-of-range values are dropped, not clamped. A priority of 3 or a visibility of -2
        // leaves the builder's own value, and a negative count is ignored.
        if (notificationPriority == null || notificationPriority < -2 || notificationPriority > 2) notificationPriority = null;
        if (notificationPriority != null) builder.priority = notificationPriority;
        Integer visibility = params.getInteger("gcm.n.visibility");
        if (visibility == null || visibility < -1 || visibility > 1) visibility = null;
        if (visibility != null) builder.visibility = visibility;
        Integer count = params.getInteger("gcm.n.notification_count");
        if (count == null || count < 0) count = null;
        if (count != null) builder.number = count;

        // event_time must parse as a long. A parsed value turns on showWhen and sets
        // notification.when, while an unparseable one is ignored.
        String eventTime = params.getString("gcm.n.event_time");
        Long when;
        if (!TextUtils.isEmpty(eventTime)) {
            try {
                when = Long.parseLong(eventTime);
            } catch (NumberFormatException unused) {
                StorageProvider.userFriendlyKey("gcm.n.event_time");
                when = null;
            }
        } else {
            when = null;
        }
        if (when != null) {
            builder.showWhen = true;
            notification.when = when;
        }

        // Vibration needs at least two timings. A one-element array throws JSONException, which is
        // caught and leaves vibrate unset. Elements are read with optLong.
        JSONArray vibrateArray = params.getJSONArray("gcm.n.vibrate_timings");
        long[] jArr;
        if (vibrateArray != null) {
            try {
                if (vibrateArray.length() <= 1) {
                    throw new JSONException("vibrateTimings have invalid length");
                }
                int length = vibrateArray.length();
                jArr = new long[length];
                for (int i = 0; i < length; i++) {
                    jArr[i] = vibrateArray.optLong(i);
                }
            } catch (JSONException | NumberFormatException unused) {
                vibrateArray.toString();
                jArr = null;
            }
        } else {
            jArr = null;
        }
        if (jArr != null) notification.vibrate = jArr;

        // Lights need exactly three entries: color string, on time and off time. For ["#FF0000",
        // 500, 1000] the LED gets that color with 500 and 1000, and the lowest flag bit is set
        // because both times are non-zero. A zero time clears that bit. A wrong length, an
        // unparseable color or a color equal to -16777216 leave the lights unset.
        JSONArray lightArray = params.getJSONArray("gcm.n.light_settings");
        int[] iArr;
        if (lightArray != null) {
            iArr = new int[3];
            try {
                if (lightArray.length() != 3) {
                    throw new JSONException("lightSettings don't have all three fields");
                }
                int parseColor = Color.parseColor(lightArray.optString(0));
                if (parseColor == -16777216) {
                    throw new IllegalArgumentException("Transparent color is invalid");
                }
                iArr[0] = parseColor;
                iArr[1] = lightArray.optInt(1);
                iArr[2] = lightArray.optInt(2);
            } catch (JSONException unused) {
                lightArray.toString();
                iArr = null;
            } catch (IllegalArgumentException e) {
                lightArray.toString();
                e.getMessage();
                iArr = null;
            }
        } else {
            iArr = null;
        }
        if (iArr != null) {
            int ledArgb = iArr[0]; int ledOnMs = iArr[1]; int ledOffMs = iArr[2];
            Notification lightNotification = builder.notification;
            lightNotification.ledARGB = ledArgb; lightNotification.ledOnMS = ledOnMs; lightNotification.ledOffMS = ledOffMs;
            int showLights = (ledOnMs != 0 && ledOffMs != 0) ? 1 : 0;
            lightNotification.flags = showLights | (lightNotification.flags & -2);
        }
        // Defaults are packed as bits: 1 for sound, 2 for vibration, 4 for lights, so sound plus
        // lights gives 5. The lights default also sets the lowest flag bit.
        int defaults = params.getBoolean("gcm.n.default_sound") ? 1 : 0;
        if (params.getBoolean("gcm.n.default_vibrate_timings")) defaults |= 2;
        if (params.getBoolean("gcm.n.default_light_settings")) defaults |= 4;
        notification.defaults = defaults;
        if ((defaults & 4) != 0) notification.flags |= 1;

        // Without a payload tag, the tag gets the uptime in milliseconds appended. Untagged
        // notifications thus get different tags and, all posted with id 0 through the system
        // notification service, do not replace each other. A repeated payload tag replaces the
        // earlier notification.
        String tag = params.getString("gcm.n.tag");
        if (TextUtils.isEmpty(tag)) tag = "FCM-Notification:" + SystemClock.uptimeMillis();

        // The image is awaited for at most 5 seconds. On success it becomes the large icon and a
        // big-picture style is applied after the big-text one. A failed download is ignored and a
        // timeout closes the download. An interrupt closes it and restores the thread's interrupt
        // flag. In these cases the notification is still posted without the image.
        if (download != null) {
            try {
                TaskResult task = download.task;
                Preconditions.checkNotNull(task);
                Bitmap bitmap = (Bitmap) Preferences.await(task, 5L, TimeUnit.SECONDS);
                builder.setLargeIcon(bitmap);
                BigPictureStyle bigPictureStyle = new BigPictureStyle();
                bigPictureStyle.picture = bitmap;
                bigPictureStyle.clearLargeIcon();
                builder.setStyle(bigPictureStyle);
            } catch (ExecutionException e) {
                Objects.toString(e.getCause());
            } catch (InterruptedException unused) {
                download.close();
                Thread.currentThread().interrupt();
            } catch (TimeoutException unused) {
                download.close();
            }
        }
        Log.isLoggable("FirebaseMessaging", 3);
        ((NotificationManager) ((Context) this.secondary).getSystemService("notification")).notify(tag, 0, builder.build());
        return true;
    }

    /**
     * For kind 17, lists the segments in order, comma separated, using ResultNode.toString; other
     * kinds use Object.toString.
     */
    @Override
    public final String toString() {
        if (this.kind != 17) return super.toString();
        StringBuilder sb = new StringBuilder();
        ResultNode previous = null;
        for (ResultNode node : (List<ResultNode>) this.primary) {
            if (previous != null) sb.append(",");
            sb.append(node.toString());
            previous = node;
        }
        return sb.toString();
    }

    public final boolean hasValue(int i) { return ((TypedArray) this.secondary).hasValue(i); }

    /**
     * Each tag is inserted in its own transaction, so if one insert fails the tags inserted before
     * it stay committed. The finally block ends the transaction either way, and only a successful
     * insert marks it successful.
     */
    public final void insertTags(String workSpecId, Set<String> set) {
        ColorUtils.checkNotNullParameter(set, "tags");
        for (String tag : set) {
            WorkTag workTag = new WorkTag(tag, workSpecId);
            WakeLock database = (WakeLock) this.primary;
            database.assertNotMainThread();
            database.beginTransaction();
            try {
                ((InsertAdapter) this.secondary).insert(workTag);
                ((WakeLock) this.primary).setTransactionSuccessful();
            } finally {
                ((WakeLock) this.primary).endTransaction();
            }
        }
    }

    /**
     * Closes every source, each cast to Closeable, then every sink, whose objects are first copied
     * out of the graph's sink nodes. An IOException from any close stops the closes after it.
     */
    public final void close() throws IOException {
        Iterator sources = ((PipelineGraph) this.primary).getSources().iterator();
        while (sources.hasNext()) {
            ((Closeable) sources.next()).close();
        }
        PipelineGraph graph = (PipelineGraph) this.primary;
        LinkedList linkedList = new LinkedList();
        Iterator it = graph.sinkNodes.iterator();
        while (it.hasNext()) {
            linkedList.add(((SinkNode) it.next()).sink);
        }
        Iterator it2 = linkedList.iterator();
        while (it2.hasNext()) {
            ((Sink) it2.next()).close();
        }
    }

    /**
     * Unlike invokeQuietly, a missing method raises an AssertionError naming the method and
     * target. An inaccessible method becomes an AssertionError with the cause attached. The
     * InvocationTargetException itself, not its cause, is thrown undeclared through sneakyThrow.
     */
    public final Object invokeMethod(Object[] args, Object target) {
        Method findMethod = findMethod(target.getClass());
        if (findMethod == null) {
            throw new AssertionError("Method " + ((String) this.secondary) + " not supported for object " + target);
        }
        try {
            return findMethod.invoke(target, args);
        } catch (IllegalAccessException e) {
            AssertionError assertionError = new AssertionError("Unexpectedly could not call: " + findMethod);
            assertionError.initCause(e);
            throw assertionError;
        } catch (InvocationTargetException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Does nothing when no matching method exists or access fails. An exception thrown by the
     * method is rethrown if it is a RuntimeException; anything else is wrapped in an
     * AssertionError with it as the cause.
     */
    public final void invokeQuietly(Object[] args, Object target) {
        try {
            Method findMethod = findMethod(target.getClass());
            if (findMethod != null) {
                try {
                    findMethod.invoke(target, args);
                } catch (IllegalAccessException unused) {
                    // Swallow exception
                }
            }
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            if (!(targetException instanceof RuntimeException)) {
                AssertionError assertionError = new AssertionError("Unexpected exception");
                assertionError.initCause(targetException);
                throw assertionError;
            }
            throw ((RuntimeException) targetException);
        }
    }

    /**
     * Kind 23 configures the encoder and creates its input surface from the given EGL context only
     * if none exists yet. It hands that surface to the effector, then starts the effector before
     * the encoder.
     */
    public final void attachEglContext(EglContextHolder eglContextHolder) {
        switch (this.kind) {
            case 23: {
                VideoEncoder encoder = (VideoEncoder) this.primary;
                encoder.configure();
                VideoEncoder target = (VideoEncoder) this.primary;
                if (target.inputSurface == null) target.inputSurface = target.surfaceFactory.create(eglContextHolder);
                InputSurface inputSurface = target.inputSurface;
                VideoEffector effector = (VideoEffector) this.secondary;
                effector.inputSurface = inputSurface;
                effector.start();
                ((VideoEncoder) this.primary).start();
                return;
            }
            case 24:
                SurfaceEncoder surfaceEncoder = (SurfaceEncoder) this.primary;
                surfaceEncoder.configure();
                surfaceEncoder.getSurface();
                StringUtils.checkNotNull(this.secondary);
                throw null;
            default:
                VideoEncoder videoEncoder = (VideoEncoder) this.primary;
                videoEncoder.configure();
                VideoEncoder pending = (VideoEncoder) this.primary;
                if (pending.inputSurface == null) pending.inputSurface = pending.surfaceFactory.create(eglContextHolder);
                StringUtils.checkNotNull(this.secondary);
                throw null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
