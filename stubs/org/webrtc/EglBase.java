// Stands in for WebRTC's org.webrtc.EglBase: no native EGL here; an EglBase hands out its context
// object, which the renderers and the OWT context set-up only pass along.
package org.webrtc;

public class EglBase {
    public static class Context {
    }

    private final Context context = new Context();

    public Context getEglBaseContext() {
        return context;
    }
}
