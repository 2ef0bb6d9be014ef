/*
 * Builds and launches a media transcoding graph from one or more input files. Callers add files
 * with addFile, which opens each one in a MediaExtractor and appends it to streamPlan. They then
 * set mediaFormat, audioFormat, outputSink or muxerSink as needed and call startPipeline.
 * startPipeline checks that the inputs agree on having video and assembles decoder, encoder,
 * processor and sink stages into the GraphBuilder of a fresh PayloadHandler. It then hands this
 * instance, with its stage fields, to a TranscoderRunnable on a new thread.
 */
package app.media2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;

import app.attachments.AttachmentTransfer;
import core.ChatListRowType;
import app.messaging.DispatchWrapper;
import app.messaging.PayloadHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;

import tasks.TranscoderRunnable;

import org.m4m.domain.FileSegment;

import media.AudioDecoder;
import media.SurfaceDecoder;
import media.VideoFormatInfo;

import pipeline.AudioEncoderStage;
import pipeline.AudioProcessorStage;
import pipeline.DataSource;
import pipeline.ExtractorSource;
import pipeline.GraphBuilder;
import pipeline.MuxerSinkStage;
import pipeline.OutputSinkStage;
import pipeline.OutputStage;
import pipeline.ProgressSource;
import pipeline.SampleQueue;
import pipeline.StreamPlan;
import pipeline.StreamPlanStage;
import pipeline.TrackType;
import pipeline.VideoEncoderStage;
import pipeline.VideoSinkStage;

import execution.Scheduler;

import scheduling.Schedulers;
import scheduling.SchedulersHolder;

import support.CodecHolder;

import app.view.ChatViewBinder;

/**
 * Provides methods for trans-coding.
 */
public final class Transcoder implements Serializable
{
    public final AttachmentTransfer input;
    /**
     * Created anew from input by each startPipeline call.
     */
    public DataSource dataSource;
    public VideoEncoderStage videoEncoder;
    public VideoSinkStage videoSink;
    /**
     * Never created here; it is added to the graph, with track index 1 and segmentInfo, only if
     * assigned before startPipeline.
     */
    public MuxerSinkStage muxerSink;
    public AudioEncoderStage audioEncoder;
    public AudioProcessorStage audioProcessor;
    public OutputSinkStage outputSink;
    /**
     * Graph owner built in startPipeline; its dagBuilder is cast to GraphBuilder for every stage
     * added.
     */
    public PayloadHandler pipelineGraph;
    /**
     * Ordered list of input streams, filled by addFile and wrapped as the first sink stage by
     * startPipeline.
     */
    public final StreamPlan streamPlan;
    public final FileSegment segmentInfo;
    /**
     * When null, no video stages are created; they are also skipped when no stream has a video
     * track.
     */
    public VideoFormatInfo mediaFormat;
    /**
     * When null, no audio stages are created; its mimeType selects the audio encoder and falls
     * back to AAC.
     */
    public TrackFormat audioFormat;
    public final ChatListRowType context;

    public Transcoder(ChatListRowType parent, AttachmentTransfer input) {
        sampleQueue = new SampleQueue();
        segmentInfo = new FileSegment(0, 0);
        this.input = input;
        context = parent;
        streamPlan = new StreamPlan();
    }

    public final SampleQueue sampleQueue;

    /**
     * Opens path in an extractor and appends it to the plan. A file without audio is rejected when
     * the first file has audio, but the reverse case is accepted. Throws IOException if the
     * extractor cannot read the path.
     */
    public final void addFile(String path) throws IOException {
        final DispatchWrapper source = new DispatchWrapper(15);
        source.second = path;
        ((MediaExtractor) source.first).setDataSource(path);
        final ExtractorSource sourceStream = new ExtractorSource(source);
        StreamSource aStream = new StreamSource(sourceStream);
        StreamPlan plan = streamPlan;
        LinkedList<StreamSource> streams = plan.streams;
        // The first file is never checked, so it sets the audio expectation for every later file.
        if (streams.size() != 0) {
            TrackType audioType = TrackType.AUDIO;
            TrackFormat hasAudio = (TrackFormat) sourceStream.getTrack(audioType);
            if (streams.getFirst().source.getTrack(audioType) != null && hasAudio == null) {
                ((MediaExtractor) source.first).release();
                throw new RuntimeException("The stream you are trying to add has no audio track, but the first added stream has audio track. Please select a stream with audio track.");
            }
        }
        streams.add(aStream);
        // The iterator is rebuilt after every add, so current always points back at the first
        // stream; for example, after three adds current is the first file and singleStream is
        // false.
        plan.iterator = streams.iterator();
        plan.current = (StreamSource) plan.iterator.next();
        plan.singleStream = (streams.size() == 1);
    }

    /**
     * Must follow at least one addFile and the setting of the format fields. It returns as soon as
     * the worker thread starts, so failures during the graph run are not thrown here.
     */
    public final void startPipeline() {
        StreamPlan plan = this.streamPlan;
        boolean anyWithVideo = false;
        boolean anyWithoutVideo = false;
        // Each stream counts as with or without video, and the loop throws as soon as both kinds
        // have been seen; for example, video, video, audio-only throws on the third stream.
        for (StreamSource stream : plan.streams) {
            boolean hasVideo = (stream.source.getTrackIndex(TrackType.VIDEO) != -1);
            stream.source.getTrackIndex(TrackType.AUDIO);
            if (hasVideo) {
                anyWithVideo = true;
            } else {
                anyWithoutVideo = true;
            }
            if (anyWithVideo && anyWithoutVideo) {
                throw new RuntimeException("Cannot process files with and without video in the same pipeline.");
            }
        }
        DataSource dataSource = new DataSource(this.input);
        this.dataSource = dataSource;
        PayloadHandler pipeline = new PayloadHandler(dataSource);
        this.pipelineGraph = pipeline;
        GraphBuilder builder = (GraphBuilder) pipeline.dagBuilder;
        // Starts from an empty graph; the plan stage is registered both as a sink and as a stage.
        builder.clear();
        StreamPlanStage planStage = new StreamPlanStage(plan);
        builder.sinks.add(planStage);
        builder.stages.add(planStage);
        VideoFormatInfo videoFormat = this.mediaFormat;
        if (videoFormat != null) {
            boolean hasVideoTrack = (plan.getTrackIndex(TrackType.VIDEO) != -1);
            if (hasVideoTrack) {
                SurfaceDecoder decoder = new SurfaceDecoder(videoFormat);
                VideoEncoderStage encoder = new VideoEncoderStage(decoder);
                // Every stage created in this method uses order 10.
                encoder.order = 10;
                this.videoEncoder = encoder;
                Scheduler main = Schedulers.main;
                Schedulers schedulers = SchedulersHolder.instance;
                CodecHolder decoderHolder = new CodecHolder(schedulers);
                VideoSinkStage sink = new VideoSinkStage(decoderHolder);
                sink.order = 10;
                this.videoSink = sink;
                sink.setFormat(this.mediaFormat);
            }
        }
        VideoEncoderStage videoEncoder = this.videoEncoder;
        // Tests the field rather than the branch above, so a video encoder or sink left from an
        // earlier call, or set from outside, is added too.
        if (videoEncoder != null) {
            ((GraphBuilder) this.pipelineGraph.dagBuilder).addStage(videoEncoder);
        }
        VideoSinkStage videoSink = this.videoSink;
        if (videoSink != null) {
            ((GraphBuilder) this.pipelineGraph.dagBuilder).addStage(videoSink);
        }
        MuxerSinkStage muxerSink = this.muxerSink;
        if (muxerSink != null) {
            // The muxer gets track index 1 and the shared segmentInfo, which starts as
            // FileSegment(0, 0).
            muxerSink.trackIndex = 1;
            muxerSink.segment = this.segmentInfo;
            ((GraphBuilder) this.pipelineGraph.dagBuilder).addStage(muxerSink);
        }
        TrackFormat audioFormat = this.audioFormat;
        if (audioFormat != null) {
            boolean hasAudioTrack = (plan.getTrackIndex(TrackType.AUDIO) != -1);
            if (hasAudioTrack) {
                ChatListRowType context = this.context;
                AudioDecoder decoder = new AudioDecoder();
                AudioEncoderStage encoder = new AudioEncoderStage(decoder);
                encoder.order = 10;
                this.audioEncoder = encoder;
                String audioMime = audioFormat.mimeType;
                // A format without a MIME type falls back to AAC ("audio/mp4a-latm").
                if (audioMime == null) {
                    audioMime = "audio/mp4a-latm";
                }
                Scheduler main = Schedulers.main;
                Schedulers schedulers = SchedulersHolder.instance;
                CodecHolder decoderHolder = new CodecHolder(schedulers, 0);
                // first encoder that supports the audio mime type, or null
                MediaCodecInfo codecInfo = null;
                // Linear scan of the platform codec list. The labelled break leaves both loops at
                // the first encoder whose supported types match case-insensitively, so list order
                // decides between several matching encoders.
                int numCodecs = MediaCodecList.getCodecCount();
                int i = 0;
                search:
                while (i < numCodecs) {
                    MediaCodecInfo candidate = MediaCodecList.getCodecInfoAt(i);
                    if (candidate.isEncoder()) {
                        String[] types = candidate.getSupportedTypes();
                        for (String type : types) {
                            if (type.equalsIgnoreCase(audioMime)) {
                                codecInfo = candidate;
                                break search;
                            }
                        }
                    }
                    ++i;
                }
                String name = (codecInfo != null) ? codecInfo.getName() : null;
                // If no encoder matches, or creating the codec fails (the IOException is only
                // printed), the holder keeps no codec and setup continues anyway.
                if (name != null) {
                    try {
                        MediaCodec codec = MediaCodec.createByCodecName(name);
                        decoderHolder.codec = codec;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The holder is published on the context whether or not a codec was created.
                context.codecHolder = decoderHolder;
                AudioProcessorStage processor = new AudioProcessorStage(decoderHolder);
                processor.order = 10;
                this.audioProcessor = processor;
                processor.format = this.audioFormat;
            }
        }
        AudioEncoderStage audioEncoder = this.audioEncoder;
        if (audioEncoder != null) {
            ((GraphBuilder) this.pipelineGraph.dagBuilder).addStage(audioEncoder);
        }
        AudioProcessorStage audioProcessor = this.audioProcessor;
        if (audioProcessor != null) {
            ((GraphBuilder) this.pipelineGraph.dagBuilder).addStage(audioProcessor);
        }
        PayloadHandler encoder = this.pipelineGraph;
        ProgressSource output = this.outputSink;
        GraphBuilder builder1 = (GraphBuilder) encoder.dagBuilder;
        // An output stage is always added, even when outputSink is null; in that case only the
        // listener wiring is skipped.
        builder1.outputs.add(new OutputStage(output));
        if (output != null) {
            // The listener is the graph's extra object, cast to ChatViewBinder.
            output.listener = (ChatViewBinder) encoder.extra;
        }
        // Runs the graph off the caller's thread, starting a new thread on each call.
        Thread runnerThread = new Thread(new TranscoderRunnable(this, 6));
        runnerThread.start();
    }
}
