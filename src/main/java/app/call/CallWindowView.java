/*
 * Shows one call participant as a layout holding a video renderer, an avatar shown while video is
 * off, a name label and mute or volume indicators. setStream binds a CallStream to the renderer
 * and starts two self-repeating CallWindowAction chains. One is a one-second check that resyncs
 * visibility and frame size through refreshFrameSize; the other is a stats poll whose
 * StatsCallback fills the volume and bitrate ring buffers. Status events come through the
 * MessageBus listener registered in the constructor and are turned into posted tasks. Detaching
 * from the window stops both chains, and when the hosting Activity is finishing it also releases
 * the renderer and unregisters from the bus.
 */
package app.call;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensator.android.library.R;
import com.rensator.android.library.components.CallSurfaceRenderer;
import com.rensator.android.library.components.CallVolume;
import com.rensator.android.library.components.ForcedAspectLayout;
import com.rensator.android.library.components.WebImageView;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.model.UserInfo;

import app.support.util.DateFormatter;

import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;

import owt.base.ActionCallback;
import owt.base.Stream;

import app.emoji.CallManager;
import app.emoji.MessageBus;
import app.media.CallStream;
import app.media.MediaUtils;
import app.tasks2.RingBuffer;
import app.text.TextUtil;
import video.VideoSizeListener;

public final class CallWindowView extends RelativeLayout implements VideoSizeListener, CallStatusMessage.CallStatusListener {

    /**
     * Wall-clock time and video byte counter of the previous stats sample, the baseline
     * StatsCallback uses for the next bitrate; lastStatsTime stays zero until the first sample.
     */
    public long lastStatsTime;
    public long lastVideoBytes;
    /**
     * True for the window showing the local participant: it keeps the volume meter instead of the
     * mute icon and hands aspect changes to videoSizeListener instead of resizing itself.
     */
    public boolean isOwner;
    public boolean nameVisible;

    public TextView nameView;
    public CallManager controller;
    public CallVolume volumeView;
    public CallSurfaceRenderer renderer;
    public ForcedAspectLayout videoLayout;

    public ImageView muteView;
    public UserInfo userInfo;
    public CallStream stream;
    public WebImageView avatarView;
    public StatsCallback statsCallback;
    public CallWindowAction checkStreamRunnable;
    public RingBuffer videoBitrates;
    public RingBuffer audioBitrates;
    public VideoSizeListener videoSizeListener;
    public CallWindowAction connectionStatsRunnable;
    public RingBuffer audioVolumeSamples;

    public Context context;
    /**
     * Current video frame size in pixels; a zero in either field means unknown, and
     * getCurrentFrameAspect then uses the controller's configured size.
     */
    public int frameWidth;
    public int frameHeight;

    public CallWindowView(Context context) {
        super(context);
        this.context = context;
        if (this.controller == null) {
            this.controller = CallManager.getInstance(context);
            // Starts from the controller's configured video size until the renderer reports real
            // frame dimensions.
            this.frameWidth = this.controller.videoWidth;
            this.frameHeight = this.controller.videoHeight;
            this.audioVolumeSamples = new RingBuffer(10, 3);
            this.videoBitrates = new RingBuffer(10, 4);
            this.audioBitrates = new RingBuffer(10, 4);
            this.lastStatsTime = 0;
            this.lastVideoBytes = 0;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If the inflater service is unavailable, no child views are bound and the bus
            // listener is not registered.
            if (inflater != null) {
                inflater.inflate(R.layout.call_window_layout, this);
                setBackgroundColor(TextUtil.getColorCompat(context.getResources(), R.color.call_window_background));
                this.nameView = (TextView) findViewById(R.id.call_window_name);
                this.nameView.setTypeface(DateFormatter.getLatoTypeface(context));
                this.avatarView = (WebImageView) findViewById(R.id.call_window_avatar_image);
                this.avatarView.setFallbackResId(R.drawable.avatar_anonymous);
                this.videoLayout = (ForcedAspectLayout) findViewById(R.id.call_window_video_layout);
                this.renderer = (CallSurfaceRenderer) findViewById(R.id.call_window_surface_renderer);
                CallManager controller = this.controller;
                // The EGL context is created once and kept on the controller, so later windows
                // that get the same controller reuse it.
                if (controller.eglBase == null) {
                    controller.eglBase = org.webrtc.e_2.a();
                }
                this.renderer.init(this.controller.eglBase.getEglBaseContext(), null);
                this.renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                // This view receives the renderer's frame size changes through onVideoSizeChanged.
                this.renderer.setSizeCallBack(this);
                this.renderer.setEnableHardwareScaler(true);
                this.renderer.setZOrderMediaOverlay(true);
                this.volumeView = (CallVolume) findViewById(R.id.call_window_volume);
                this.muteView = (ImageView) findViewById(R.id.call_window_mute_image);
                MessageBus.getInstance().addListener(this, CallStatusMessage.getType());
            }
        }
    }

    public static ActionCallback statsCallbackOf(CallWindowView view) {
        return view.getStatsCallback();
    }

    public static Runnable connectionStatsRunnableOf(CallWindowView view) {
        return view.getConnectionStatsRunnable();
    }

    /**
     * Created on first use and then reused, so every stats request from this view gets the same
     * callback instance.
     */
    private ActionCallback<RTCStatsReport> getStatsCallback() {
        if (this.statsCallback == null) {
            this.statsCallback = new StatsCallback(this, 0);
        }
        return this.statsCallback;
    }

    /**
     * The runnables are cached because removeCallbacks matches by identity; a fresh instance on
     * each post could never be cancelled, and chains would pile up.
     */
    private Runnable getCheckStreamRunnable() {
        if (this.checkStreamRunnable == null) {
            this.checkStreamRunnable = new CallWindowAction(this, 4);
        }
        return this.checkStreamRunnable;
    }

    private Runnable getConnectionStatsRunnable() {
        if (this.connectionStatsRunnable == null) {
            this.connectionStatsRunnable = new CallWindowAction(this, 5);
        }
        return this.connectionStatsRunnable;
    }

    public final void release() {
        if (this.stream != null) {
            this.stream.detach();
        }
        if (this.renderer != null) {
            this.renderer.release();
        }
    }

    // Restarts the periodic stream check
    public final void scheduleStreamCheck() {
        if (this.stream == null) {
            return;
        }
        // Removing any pending run first keeps a single one-second chain alive instead of two.
        if (this.checkStreamRunnable != null) {
            removeCallbacks(this.checkStreamRunnable);
        }
        post(getCheckStreamRunnable());
    }

    public final void updateMuteIndicator(boolean audioEnabled) {
        // Indicators appear only for a visible camera stream that is not still subscribing;
        // otherwise both are hidden. In that case a remote participant with audio off gets the
        // mute icon, while the owner, or anyone with audio on, gets the volume meter.
        if (this.stream != null && !this.stream.isHidden() &&
                !this.stream.isScreenShare() &&
                !this.stream.isSubscribing()) {
            if (!(this.isOwner || audioEnabled)) {
                this.muteView.setVisibility(VISIBLE);
                this.volumeView.setVisibility(GONE);
                return;
            }
            this.muteView.setVisibility(GONE);
            this.volumeView.setVisibility(VISIBLE);
            return;
        }
        this.muteView.setVisibility(GONE);
        this.volumeView.setVisibility(GONE);
    }

    public final void updateNameVisibility(boolean visible) {
        this.nameVisible = visible;
        // The requested flag is stored, but the label shows only when there is a visible stream
        // and a non-empty name.
        if (!visible || this.stream == null || this.stream.isHidden() ||
                this.nameView.getText() == null ||
                this.nameView.getText().length() == 0) {
            this.nameView.setVisibility(GONE);
        } else {
            this.nameView.setVisibility(VISIBLE);
        }
    }

    // Show/hide video renderer and avatar
    public final void updateVideoVisibility(boolean enabled) {
        if (enabled) {
            // Each visibility is changed only when it differs. The avatar uses INVISIBLE rather
            // than GONE, so it keeps its layout space while video plays.
            if (this.renderer.getVisibility() != VISIBLE) {
                this.renderer.setVisibility(VISIBLE);
            }
            if (this.videoLayout.getVisibility() != VISIBLE) {
                this.videoLayout.setVisibility(VISIBLE);
            }
            if (this.avatarView.getVisibility() != INVISIBLE) {
                this.avatarView.setVisibility(INVISIBLE);
                return;
            }
            return;
        }
        if (this.renderer.getVisibility() != INVISIBLE) {
            this.renderer.setVisibility(INVISIBLE);
        }
        if (this.videoLayout.getVisibility() != INVISIBLE) {
            this.videoLayout.setVisibility(INVISIBLE);
        }
        if (this.avatarView.getVisibility() != VISIBLE) {
            this.avatarView.setVisibility(VISIBLE);
        }
    }

    public final float getAverageVolume() {
        float sum = 0f;
        // Divides by the array length rather than by the number of samples written, so slots not
        // yet written count in the average; an empty array gives 0/0, which is NaN for floats.
        float[] values = (float[])this.audioVolumeSamples.buffer;
        int length = values.length;
        for (int i = 0; i < length; ++i) {
            sum += values[i];
        }
        return sum / (float)values.length;
    }

    public final float getCurrentFrameAspect() {
        int width = this.frameWidth, height = this.frameHeight;
        // With no frame size known yet, falls back to the controller's size, swapped in portrait:
        // a 640x480 setting gives 640/480 ≈ 1.33 in landscape and 480/640 = 0.75 in portrait.
        if (width == 0 || height == 0) {
            if (MediaUtils.isLandscape(this.context)) {
                CallManager controller = this.controller;
                width = controller.videoWidth;
                height = controller.videoHeight;
            } else {
                CallManager controller = this.controller;
                width = controller.videoHeight;
                height = controller.videoWidth;
            }
        }
        return (float) width / (float) height;
    }

    public final CallStream getStream() {
        return this.stream;
    }

    public final UserInfo getUserInfo() {
        return this.userInfo;
    }

    public final void refreshFrameSize() {
        // Called every second by the stream check and whenever the view becomes visible; it does
        // nothing while the view is hidden, so changes made meanwhile are picked up on the next
        // visible call.
        if (this.stream != null && getVisibility() == VISIBLE) {
            updateVideoVisibility(this.stream.isVideoEnabled());
            updateMuteIndicator(this.stream.stream.hasAudio() && this.stream.audioEnabled);
            int rendererWidth = this.renderer.getFrameWidth();
            int rendererHeight = this.renderer.getFrameHeight();
            // Takes the renderer size only when a positive width or height differs from the stored
            // one: a stored 640x480 and a renderer at 1280x720 become 1280x720, and the aspect
            // ratio is applied again.
            if (rendererWidth > 0 && rendererWidth != this.frameWidth || rendererHeight > 0 && rendererHeight != this.frameHeight) {
                this.frameWidth = rendererWidth;
                this.frameHeight = rendererHeight;
                updateAspectRatio();
            }
        }
    }

    @Override
    public final void onVideoSizeChanged(int width, int height) {
        // Zero sizes and repeated sizes are ignored. The layout change is posted rather than made
        // here, so it runs from the view's message queue, and only while a stream is set.
        if (width != 0 && height != 0 && (width != this.frameWidth || height != this.frameHeight)) {
            this.frameWidth = width;
            this.frameHeight = height;
            if (this.stream != null) {
                post(new CallWindowAction(this, 6));
            }
        }
    }

    public final void updateAspectRatio() {
        if (this.videoLayout == null) {
            return;
        }
        int width = this.frameWidth, height = this.frameHeight;
        if (width != 0 && height != 0) {
            // For a 1280x720 frame, a remote window sets its children to 1280/720 ≈ 1.78; the
            // owner window leaves its own layout alone and passes the raw size to the listener, if
            // one is set.
            if (!this.isOwner) {
                this.videoLayout.setChildrenAspect((float) width / (float) height);
            } else if (this.videoSizeListener != null) {
                this.videoSizeListener.onVideoSizeChanged(width, height);
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both chains are cancelled before posting again, so attaching more than once does not
        // start duplicates.
        if (this.stream != null) {
            // Start stream check
            if (this.checkStreamRunnable != null) {
                removeCallbacks(this.checkStreamRunnable);
            }
            if (this.connectionStatsRunnable != null) {
                removeCallbacks(this.connectionStatsRunnable);
            }
            post(getCheckStreamRunnable());
            post(getConnectionStatsRunnable());
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.checkStreamRunnable != null) {
            removeCallbacks(this.checkStreamRunnable);
        }
        if (this.connectionStatsRunnable != null) {
            removeCallbacks(this.connectionStatsRunnable);
        }
        // Only a finishing Activity releases the renderer and unregisters the listener; any other
        // detach just stops polling, and reattaching starts it again.
        if (this.context instanceof Activity && ((Activity)this.context).isFinishing()) {
            release();
            MessageBus.getInstance().removeListener(this, CallStatusMessage.getType());
        }
    }

    @Override
    public void onEvent(CallStatusMessage message) {
        // Only events carrying a CallStream matter. The owner window accepts any own-stream-added
        // event, and every other event must concern the stream shown here. Each change is posted
        // so it runs from the view's message queue.
        Object object = message.getStream();
        if (object instanceof CallStream) {
            CallStream stream = (CallStream) object;
            CallStatusMessage.EventType eventType = message.getEventType();
            if (this.isOwner && eventType == CallStatusMessage.EventType.OWN_STREAM_ADDED) {
                post(new StreamUpdateTask(this, stream, 0));
            } else if (this.stream != null && this.stream.equals(stream)) {
                if (eventType == CallStatusMessage.EventType.HAS_USER_FOR_STREAM) {
                    post(new StreamUpdateTask(this, stream, 1));
                } else if (eventType == CallStatusMessage.EventType.STREAM_ENABLED_VIDEO) {
                    post(new CallWindowAction(this, 7));
                } else if (eventType == CallStatusMessage.EventType.STREAM_DISABLED_VIDEO) {
                    post(new CallWindowAction(this, 8));
                } else if (eventType == CallStatusMessage.EventType.STREAM_ENABLED_AUDIO) {
                    post(new CallWindowAction(this, 0));
                } else if (eventType == CallStatusMessage.EventType.STREAM_DISABLED_AUDIO) {
                    post(new CallWindowAction(this, 1));
                } else if (eventType == CallStatusMessage.EventType.STREAM_CAMERA_CHANGED) {
                    post(new CallWindowAction(this, 2));
                }
            }
        }
    }

    public final void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
        if (isOwner){
            // The owner's initial frame size follows the screen orientation, with the configured
            // width and height swapped in portrait.
            if (MediaUtils.isLandscape(this.context)) {
                CallManager controller = this.controller;
                this.frameWidth = controller.videoWidth;
                this.frameHeight = controller.videoHeight;
            } else {
                CallManager controller = this.controller;
                this.frameWidth = controller.videoHeight;
                this.frameHeight = controller.videoWidth;
            }
            CallStream stream = this.controller.ownStream;
            // The controller's own stream is bound here only while isRoomActive() returns false.
            if (stream != null && !this.controller.isRoomActive()) {
                setStream(stream);
            }
        }
    }

    public final void setStream(CallStream newStream) {
        // Setting the same stream again does nothing, which leaves the renderer and the running
        // chains untouched.
        if (this.stream != null && this.stream.equals(newStream)) {
            return;
        }
        // The old stream is detached only if it still draws into this renderer, so a stream that
        // another window has since bound to its own renderer keeps rendering there.
        if (this.stream != null && this.stream.renderer == this.renderer) {
            this.stream.detach();
        }
        this.stream = newStream;
        // A null stream clears the field without cancelling the chains; they end on their own
        // because both actions return when the stream is null.
        if (this.stream != null) {
            CallManager controller = this.controller;
            boolean mirror = this.stream.equals(controller.ownStream) && controller.mirrorOwnVideo;
            Runnable runnable = this.checkStreamRunnable;
            if (runnable != null) {
                removeCallbacks(runnable);
            }
            if (this.connectionStatsRunnable != null) {
                removeCallbacks(this.connectionStatsRunnable);
            }
            this.renderer.setMirror(mirror);
            // Detaching first frees the new stream from any renderer it used before, and then it
            // is bound to this one; video is attached only when the stream has a video track.
            this.stream.detach();
            this.stream.renderer = this.renderer;
            Stream videoStream = this.stream.stream;
            if (videoStream.hasVideo()) {
                try {
                    videoStream.attach(this.renderer);
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    // Attach failures are ignored
                }
            }
            // The aspect update and both chains are posted rather than run here, so they run after
            // the current message on the view's queue.
            post(new CallWindowAction(this, 3));
            post(getCheckStreamRunnable());
            post(getConnectionStatsRunnable());
        }
    }

    public final void setUserInfo(UserInfo userInfo) {
        // A null user gives an empty name and a null avatar URL.
        String name = "", avatarUrl = null;
        this.userInfo = userInfo;
        if (this.userInfo != null) {
            name = TextUtil.getUserDisplayName(this.context, this.userInfo);
            avatarUrl = this.userInfo.getAvatarUrl();
        }
        this.avatarView.setUrl(avatarUrl);
        this.nameView.setText(name);
        boolean visible = this.nameVisible && !name.isEmpty();
        updateNameVisibility(visible);
    }

    public final void setVideoSizeCallBack(VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible triggers an immediate refresh, since the stream check skips refreshing
        // while the view is hidden.
        if (visibility == VISIBLE && this.stream != null) {
            refreshFrameSize();
        }
    }
}
