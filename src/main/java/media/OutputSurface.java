package media;

import android.view.Surface;

import codecs.SurfaceBase;

/**
 * Wraps an Android Surface as a target for decoded video frames.
 */
public final class OutputSurface extends SurfaceBase
{
    public OutputSurface(Surface surface)
    {
        super(surface);
    }
}
