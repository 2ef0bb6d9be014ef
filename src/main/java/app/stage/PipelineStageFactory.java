/*
 * Makes a new StageRunner for an output node and a codec node on each create call. The codec node
 * is passed twice: once as the codec and once cast to FrameAllocator, so it must also implement
 * FrameAllocator. Factory kind 0 gives runner kind 2 (data copy) and kind 1 gives runner kind 1
 * (format change). Kind 2 and every other value give runner kind 0 (end of file).
 */
package app.stage;

import app.media.BaseActivity;
import app.media.CodecNode;
import app.media.FrameAllocator;
import app.media.OutputNode;
import app.media.TaskBuilder;
import app.media.TaskSource;

public final class PipelineStageFactory implements TaskSource {

    public final CodecNode second;
    public final OutputNode first;
    public final int kind;

    public PipelineStageFactory(final BaseActivity first,
                                   final CodecNode second, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public TaskBuilder create() {
        TaskBuilder builder;
        switch (this.kind) {
            case 1:
                builder = new StageRunner(this.first, this.second, (FrameAllocator) this.second, 1);
                break;
            case 2:
                builder = new StageRunner(this.first, this.second, (FrameAllocator) this.second, 0);
                break;
            case 0:
                builder = new StageRunner(this.first, this.second, (FrameAllocator) this.second, 2);
                break;
            default:
                builder = new StageRunner(this.first, this.second, (FrameAllocator) this.second, 0);

        }
        return builder;
    }
}
