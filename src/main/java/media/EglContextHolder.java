package media;

import android.opengl.EGLContext;

/**
 * Carries an EGL context from one component to another, such as into createSurface.
 */
public final class EglContextHolder
{
    public final EGLContext context;

    public EglContextHolder(EGLContext context)
    {
        this.context = context;
    }
}
