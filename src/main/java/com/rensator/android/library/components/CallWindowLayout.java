package com.rensator.android.library.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.call.CallWindowView;
import app.emoji.AppPreferences;
import app.emoji.CallManager;
import app.emoji.MessageBus;
import app.media.CallStream;
import app.tasks.BackgroundTask;

import com.rensator.android.library.messages.CallStatusMessage;

import java.util.LinkedHashMap;

/**
 * Lays out one CallWindowView per remote stream. Mode 0 shows every stream in a grid, mode 1 shows
 * the loudest stream alone (re-chosen every 500 ms by BackgroundTask kind 11 while two or more
 * streams are shown) and mode 2 shows the pinned stream alone. The mode is saved and every change
 * is posted as CALL_WINDOW_LAYOUT_MODE_CHANGED. The placeholder text shows while no stream does.
 */
public class CallWindowLayout extends FrameLayout implements View.OnClickListener {

    public final LinkedHashMap<String, CallWindowView> streamViews = new LinkedHashMap<>();
    public FrameLayout streamContainer;
    public TextView placeholderView;
    public BackgroundTask pendingTask;
    public String pinnedStreamId;
    public int mode;
    public boolean allowSingleStreamFocus;
    // The view shown alone in mode 1.
    public CallWindowView speakerView;

    public CallWindowLayout(Context context) {
        super(context);
        init(context);
    }

    public CallWindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        streamContainer = new FrameLayout(context);
        addView(streamContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        placeholderView = new TextView(context);
        placeholderView.setTextColor(Color.WHITE);
        placeholderView.setGravity(Gravity.CENTER);
        addView(placeholderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void setAllowSingleStreamFocus(boolean allow) {
        allowSingleStreamFocus = allow;
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Leaving mode 2 unpins the stream. Mode 1 starts the speaker rotation, every other mode stops
     * it.
     */
    public final void setMode(int mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        if (mode != 2) {
            pinnedStreamId = null;
        }
        if (!isInEditMode()) {
            AppPreferences.getInstance(getContext()).putInt(mode, ".call_window_layout_mode");
        }
        if (pendingTask != null) {
            removeCallbacks(pendingTask);
        }
        if (mode == 1 && streamViews.size() >= 2) {
            if (pendingTask == null) {
                pendingTask = new BackgroundTask(this, 11);
            }
            post(pendingTask);
        }
        updateLayout(true);
        MessageBus.getInstance().post(new CallStatusMessage(CallStatusMessage.EventType.CALL_WINDOW_LAYOUT_MODE_CHANGED));
    }

    /**
     * -1 hides the placeholder; any other value is the string shown.
     */
    public final void setPlaceholder(int textResId) {
        if (textResId == -1) {
            placeholderView.setText("");
            placeholderView.setVisibility(GONE);
            return;
        }
        placeholderView.setText(textResId);
        placeholderView.setVisibility(streamViews.isEmpty() ? VISIBLE : GONE);
    }

    /**
     * A stream already shown is not added twice. The second stream starts the rotation in mode 1.
     */
    public final void addStream(CallStream stream) {
        String streamId = stream.getStreamId();
        if (streamId == null || streamViews.containsKey(streamId)) {
            return;
        }
        CallWindowView view = new CallWindowView(getContext());
        view.setStream(stream);
        view.setUserInfo(CallManager.getInstance(getContext()).getUserInfo(streamId));
        // a participant's window names who it shows, once the user is known
        view.updateNameVisibility(true);
        view.setOnClickListener(this);
        streamViews.put(streamId, view);
        streamContainer.addView(view);
        placeholderView.setVisibility(GONE);
        if (mode == 1 && streamViews.size() == 2) {
            if (pendingTask == null) {
                pendingTask = new BackgroundTask(this, 11);
            }
            post(pendingTask);
        }
        updateLayout(true);
    }

    /**
     * With single stream focus allowed, a click pins the clicked stream (mode 2) and a click on
     * the pinned stream returns to the grid.
     */
    @Override
    public final void onClick(View view) {
        if (!allowSingleStreamFocus || !(view instanceof CallWindowView)) {
            return;
        }
        CallStream stream = ((CallWindowView) view).getStream();
        if (stream == null) {
            return;
        }
        if (mode == 2 && stream.getStreamId().equals(pinnedStreamId)) {
            setMode(0);
            return;
        }
        pinnedStreamId = stream.getStreamId();
        if (mode == 2) {
            updateLayout(true);
        } else {
            setMode(2);
        }
    }

    /**
     * Shows the loudest stream in mode 1. The layout changes only when another stream is louder,
     * or always when force is set.
     */
    public final void rotateViews(boolean force) {
        CallWindowView loudest = null;
        for (CallWindowView view : streamViews.values()) {
            if (loudest == null || view.getAverageVolume() > loudest.getAverageVolume()) {
                loudest = view;
            }
        }
        if (loudest != null && (force || loudest != speakerView)) {
            speakerView = loudest;
            updateLayout(false);
        }
    }

    /**
     * Forgets the speaker so the next layout starts from the first stream.
     */
    public final void resetLayout() {
        speakerView = null;
        updateLayout(false);
    }

    /**
     * Places the stream views for the mode. The container's size decides the grid cells, so a
     * layout before the first measure is redone in onSizeChanged. With fadeIn the shown views fade
     * in.
     */
    public final void updateLayout(boolean fadeIn) {
        int width = streamContainer.getWidth();
        int height = streamContainer.getHeight();
        CallWindowView single = null;
        if (mode == 2 && pinnedStreamId != null) {
            single = streamViews.get(pinnedStreamId);
        } else if (mode == 1 && !streamViews.isEmpty()) {
            if (speakerView == null || !streamViews.containsValue(speakerView)) {
                speakerView = streamViews.values().iterator().next();
            }
            single = speakerView;
        }
        int count = single != null ? 1 : streamViews.size();
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = columns == 0 ? 0 : (count + columns - 1) / columns;
        int index = 0;
        for (CallWindowView view : streamViews.values()) {
            if (single != null && view != single) {
                view.setVisibility(GONE);
                continue;
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (count > 1 && width > 0 && height > 0) {
                params.width = width / columns;
                params.height = height / rows;
                params.leftMargin = (index % columns) * params.width;
                params.topMargin = (index / columns) * params.height;
            }
            view.setLayoutParams(params);
            view.setVisibility(VISIBLE);
            if (fadeIn) {
                view.setAlpha(0.0f);
                view.animate().alpha(1.0f).setDuration(200L);
            }
            index++;
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width != oldWidth || height != oldHeight) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateLayout(false);
                }
            });
        }
    }

    /**
     * Stops the rotation and releases every stream view; the views stay in place until removed.
     */
    public final void release() {
        if (pendingTask != null) {
            removeCallbacks(pendingTask);
        }
        for (CallWindowView view : streamViews.values()) {
            view.release();
        }
    }
}
