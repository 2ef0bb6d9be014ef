package com.rensator.android.library.components;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import video.VideoSizeListener;

/**
 * The surface a call window shows its stream on. It keeps the size of the frames it renders,
 * as displayed (a frame turned by 90 or 270 degrees swaps width and height), and tells its size
 * listener when that size changes. Renderer events given to init are still passed on.
 */
public final class CallSurfaceRenderer extends SurfaceViewRenderer implements RendererCommon.RendererEvents {

    public int frameWidth;
    public int frameHeight;
    public VideoSizeListener sizeCallBack;
    public RendererCommon.RendererEvents events;

    public CallSurfaceRenderer(Context context) {
        super(context);
    }

    public CallSurfaceRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.events = rendererEvents;
        super.init(sharedContext, this);
    }

    public void setSizeCallBack(VideoSizeListener sizeCallBack) {
        this.sizeCallBack = sizeCallBack;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    @Override
    public void onFirstFrameRendered() {
        if (this.events != null) {
            this.events.onFirstFrameRendered();
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        boolean turned = rotation == 90 || rotation == 270;
        int width = turned ? videoHeight : videoWidth;
        int height = turned ? videoWidth : videoHeight;
        if (width != this.frameWidth || height != this.frameHeight) {
            this.frameWidth = width;
            this.frameHeight = height;
            if (this.sizeCallBack != null) {
                this.sizeCallBack.onVideoSizeChanged(width, height);
            }
        }
        if (this.events != null) {
            this.events.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }
}
