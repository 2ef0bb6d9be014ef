// Stands in for Open WebRTC Toolkit's owt.base.ContextInitialization: keeps the application context
// and the EGL contexts (there is no native WebRTC library to load; calls carry no media).
package owt.base;

import android.content.Context;

import org.webrtc.EglBase;

public final class ContextInitialization {
    public static Context context;
    public static EglBase.Context encoderContext, decoderContext;
    private static boolean initialized;

    private Context applicationContext;
    private EglBase.Context encoder, decoder;

    public static ContextInitialization create() {
        return new ContextInitialization();
    }

    public ContextInitialization setApplicationContext(Context context) {
        this.applicationContext = context;
        return this;
    }

    public ContextInitialization setVideoHardwareAccelerationOptions(EglBase.Context encoderContext, EglBase.Context decoderContext) {
        this.encoder = encoderContext;
        this.decoder = decoderContext;
        return this;
    }

    // OWT allows one initialisation per process.
    public synchronized void initialize() {
        synchronized (ContextInitialization.class) {
            if (initialized) {
                throw new RuntimeException("the call context is set up once only");
            }
            if (applicationContext == null) {
                throw new RuntimeException("the call context needs the application context first");
            }
            context = applicationContext;
            encoderContext = encoder;
            decoderContext = decoder;
            initialized = true;
        }
    }
}
