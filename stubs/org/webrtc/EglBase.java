// Stands in for WebRTC's org.webrtc.EglBase: no native EGL here; an EglBase hands out its context
// object, which the renderers and the OWT context set-up only pass along.
package org.webrtc;

public class EglBase {
    public static class Context {
        public final long handle;

        Context(long handle) {
            this.handle = handle;
        }
    }

    private static long next = 1;
    private final Context context;

    EglBase() {
        synchronized (EglBase.class) {
            this.context = new Context(next++);
        }
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        // No native surface is held.
    }
}
