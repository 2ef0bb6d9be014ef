/*
 * Runs one step of frame hand-off between an output node (owner) and a codec node (context),
 * taking frames from input, which every branch casts to ChatController. handle asks for a free
 * frame and acts by kind. When no frame is free, kind 1 and any kind other than 0 fall back to
 * emitState. emitState posts a status command to the owner's output queue, skips the codec's
 * processing and queues NeedData on the codec's input queue for its track.
 */
package app.stage;

import app.media.AccountPageTask;
import app.media.ChatController;
import app.media.CodecNode;
import pipeline.Command;
import app.media.Frame;
import app.media.FrameAllocator;
import app.media.OutputNode;
import app.media.TaskBuilder;

/**
 * Handles pipeline commands between an output node and a codec node. The kind selects the
 * end-of-file, output-format-changed or data-copy handling.
 */
public final class StageRunner implements TaskBuilder {

    public final OutputNode owner;
    public final CodecNode context;
    public final FrameAllocator input;
    public final int kind;

    public StageRunner(OutputNode activity, CodecNode sinkReceiver,
                          FrameAllocator codecReceiver, int kind) {
        this.kind = kind;
        this.context = sinkReceiver;
        this.owner = activity;
        this.input = codecReceiver;
    }

    @Override
    public final void handle() {
        switch(this.kind) {
            // Kind 0 only releases the output buffer of a free frame. When no frame is free,
            // EndOfFile goes to the owner and NeedData goes back to the codec.
            case 0:
                final Frame packet = ((ChatController) this.input).findFreeFrame();
                if(packet != null) {
                    this.context.releaseOutputBuffer(packet.bufferIndex);
                } else {
                    this.owner.getOutputCommandQueue().queue(
                            Command.EndOfFile, this.context.trackId);
                    this.context.skipProcessing();
                    this.context.inputCommandQueue
                            .queue(Command.NeedData, this.context.trackId);
                }
                break;
            case 1:
                // Kind 1 does nothing at all unless the owner is an AccountPageTask, which counts
                // how many tracks are ready.
                if(owner instanceof AccountPageTask) {
                    final Frame p = ((ChatController) this.input).findFreeFrame();
                    if(p == null) {
                        emitState();
                    } else {
                        final CodecNode sink = this.context;
                        sink.releaseOutputBuffer(p.bufferIndex);
                        // The codec is stopped, given the owner's format for its type,
                        // reconfigured and restarted, in that order, before its track is reported
                        // and enabled.
                        sink.stop();
                        sink.setMediaFormat(owner.getMediaFormat(sink.getMediaFormatType()));
                        sink.configure();
                        sink.start();
                        sink.onTrackConfigured(sink.trackId);
                        final int index = ((AccountPageTask) owner).getTrackIndex(sink.getMediaFormatType());
                        ((AccountPageTask) owner).enableTrack(index);
                        ((AccountPageTask) owner).trackIds.put(index,
                                sink.trackId);
                        ((AccountPageTask) owner).readyTrackCount++;
                        // Once every track is ready the owner is notified and the counter resets.
                        // For example, with trackCount 2, the second reconfigured track fires
                        // onTracksReady and sets readyTrackCount back to 0.
                        if(((AccountPageTask) owner).readyTrackCount == ((AccountPageTask) owner).trackCount) {
                            ((AccountPageTask) owner).onTracksReady();
                            ((AccountPageTask) owner).readyTrackCount = 0;
                        }
                    }
                }
                break;
            default:
                final Frame packet2 = ((ChatController) this.input).findFreeFrame();
                if(packet2 == null) {
                    emitState();
                } else {
                    // Remaining kinds copy data: the owner fills the frame, the codec takes it,
                    // then the codec checks its output queue.
                    this.owner.pull(packet2);
                    this.context.push(packet2);
                    this.context.checkOutputQueue();
                }
        }
    }

    /**
     * Queues the commands again when no free frame is available.
     */
    public final void emitState() {
        Command trgPacketRequest = Command.NeedData;
        switch(kind) {
            case 1:
                this.owner.getOutputCommandQueue().queue(
                        Command.OutputFormatChanged, this.context.trackId);
                // Only kind 1 clears the codec's queued input commands, so earlier entries are
                // dropped before NeedData is queued.
                this.context.inputCommandQueue.clear();
                this.context.skipProcessing();
                this.context.inputCommandQueue
                        .queue(trgPacketRequest, this.context.trackId);
                break;
            default:
                this.owner.getOutputCommandQueue().queue(
                        Command.HasData, this.context.trackId);
                this.context.skipProcessing();
                this.context.inputCommandQueue
                        .queue(trgPacketRequest, this.context.trackId);
        }
    }
}
