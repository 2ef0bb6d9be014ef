package app.handler;

import android.media.MediaCodec;

import app.media.ChatController;
import app.media.CodecNode;
import app.media.MultiInputNode;
import app.media.OutputNode;
import app.media.StatusUpdateRunnable;
import app.media.TaskBuilder;
import pipeline.Command;
import pipeline.Result;
import pipeline.VideoOutput;

/**
 * Handles a command pair between two pipeline nodes. Kind 18 moves an operator's output buffer
 * into the muxer; kind 19 hands a codec its input format from the node before it.
 */
public final class StageHandler implements TaskBuilder {

    public final int kind;
    public final StatusUpdateRunnable operator;
    public final Object input;

    public StageHandler(StatusUpdateRunnable operator, MultiInputNode sink, int kind) {
        this.kind = kind;
        this.operator = operator;
        this.input = sink;
    }

    public StageHandler(int kind, StatusUpdateRunnable operator, ChatController input) {
        this.kind = kind;
        this.operator = operator;
        this.input = input;
    }

    @Override
    public final void handle() {
        switch (this.kind) {
            case 18: {
                // The muxer releases the buffer back to the operator once it has written it; the
                // end-of-stream buffer drains the muxer as well.
                final Result result = ((VideoOutput) this.operator).dequeue();
                final MultiInputNode muxer = (MultiInputNode) this.input;
                muxer.write(result, (VideoOutput) this.operator);
                if ((result.buffer.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    muxer.drain(result.index);
                }
                return;
            }
            default: {
                // The node before is told the format is taken and the codec asks for data again.
                final OutputNode output = (OutputNode) this.operator;
                final CodecNode codec = (CodecNode) this.input;
                output.getOutputCommandQueue().queue(Command.OutputFormatChanged, codec.trackId);
                codec.inputCommandQueue.queue(Command.NeedData, codec.trackId);
                codec.setMediaFormat(output.getMediaFormat(codec.getMediaFormatType()));
            }
        }
    }
}
