package pipeline;

import android.view.Surface;

/**
 * A video node whose decoded output buffers are rendered onto a surface.
 */
public interface VideoOutput {

    Result dequeue();

    void release(int index);

    void setFormat(int offset);

    Surface getSurface();
}
