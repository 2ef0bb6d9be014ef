// Stands in for WebRTC's org.webrtc.SurfaceViewRenderer: a SurfaceView that keeps its renderer
// settings. No frames arrive (calls carry no media), so nothing is drawn.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    protected EglBase.Context sharedContext;
    protected RendererCommon.RendererEvents rendererEvents;
    protected RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    protected boolean mirror;
    protected boolean hardwareScaler;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.sharedContext = sharedContext;
        this.rendererEvents = rendererEvents;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        this.hardwareScaler = enabled;
    }

    public void release() {
        this.sharedContext = null;
        this.rendererEvents = null;
    }
}
