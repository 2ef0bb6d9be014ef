package codecs;

/**
 * Holds the surface a codec renders its output to.
 */
public abstract class SurfaceBase {

    public final Object surface;

    public SurfaceBase(Object surface) {
        this.surface = surface;
    }
}
