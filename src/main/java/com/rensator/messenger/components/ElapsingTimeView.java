/*
 * Shows a time in a single-line, end-ellipsized text view, with rendering and repeated refreshes
 * done by ElapsingTimeTask runnables posted to this view. updateTime stores the time and mode,
 * replaces any pending run of the shared updateRunnable, and on its first call also posts a
 * one-off text task. Attaching to a window restarts the shared task for times up to a week old,
 * and detaching cancels it.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.Date;

import app.ui2.ElapsingTimeTask;

public class ElapsingTimeView extends CustomTextView {

    public static final int MODE_DEFAULT = 0;

    public String prefix;
    public String suffix;
    public Date time;
    public int displayMode;
    public boolean initialized;
    /**
     * Kept as a single instance so removeCallbacks can cancel its pending posts. The one-off tasks
     * posted by refreshText are separate objects and are not cancelled by it.
     */
    public final ElapsingTimeTask updateRunnable = new ElapsingTimeTask(this);
    public final Context context;

    public ElapsingTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.time = null;
        this.initialized = false;
        this.prefix = "";
        this.suffix = "";
    }

    public final void updateTime(Date time, int displayMode) {
        this.time = time;
        this.displayMode = displayMode;
        // Clears queued runs first, so repeated updateTime calls leave one pending run rather than
        // several.
        removeCallbacks(updateRunnable);
        post(updateRunnable);

        if (!initialized) {
            setSingleLine();
            setEllipsize(TextUtils.TruncateAt.END);
            refreshText();
            initialized = true;
        }
    }

    /**
     * time must be set before this runs. In mode 0, past times use task code 0 and future times
     * use code 1.
     */
    public final void refreshText() {
        // Mode 1 always treats the time as past, mode 2 always as future
        if (time.getTime() < System.currentTimeMillis() && displayMode != 2
                || displayMode == 1) {
            post(new ElapsingTimeTask(this, 0));
        } else {
            post(new ElapsingTimeTask(this, 1));
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view with no time yet has nothing to refresh. The limit below is 7 × 24 × 3600 × 1000
        // ms.
        if (time == null) return;
        // No updates for times more than a week ago
        if (System.currentTimeMillis() - time.getTime() > 604800000L) return;
        post(updateRunnable);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateRunnable);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public ElapsingTimeView(Activity context) {
        super(context);
        this.context = context;
        this.time = null;
        this.initialized = false;
        this.prefix = "";
        this.suffix = "";
    }
}
