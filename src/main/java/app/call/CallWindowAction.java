/*
 * Runs one of several small updates against a CallWindowView, chosen by the action code, so
 * callers can post them to the view's message queue as a Runnable. Codes 4 and 5 drive the view's
 * two polling chains. Code 4 re-posts itself every second while a stream is set. Code 5 hands the
 * stream and the view's stats callback to the controller's handler, and StatsCallback then posts
 * this same runnable again.
 */
package app.call;

import android.view.View;

import app.emoji.CallManager;
import app.tasks2.DispatchTask;

import owt.base.ActionCallback;

public final class CallWindowAction implements Runnable {

    public final int action;
    public final CallWindowView view;

    public CallWindowAction(CallWindowView view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        // Codes 3 and 6 run the same aspect update: the view posts 3 after attaching a stream and
        // 6 after the renderer reports a new size.
        switch (action) {
            case 0:
                view.updateMuteIndicator(false);
                return;
            case 1:
                view.updateMuteIndicator(true);
                return;
            case 2: {
                CallWindowView view = this.view;
                if (view.stream != null && view.renderer != null) {
                    CallManager controller = view.controller;
                    // Only the controller's own stream is mirrored, and only while its mirroring
                    // flag is on.
                    boolean mirror = view.stream.equals(controller.ownStream) && controller.mirrorOwnVideo;
                    view.renderer.setMirror(mirror);
                    return;
                }
                return;
            }
            case 3:
                view.updateAspectRatio();
                return;
            case 4: {
                CallWindowView view = this.view;
                // A null stream ends the one-second chain because nothing re-posts it; setStream
                // and onAttachedToWindow start it again.
                if (view.stream != null) {
                    if (view.getVisibility() == View.VISIBLE) {
                        view.refreshFrameSize();
                    }
                    view.postDelayed(this, 1000L);
                    return;
                }
                return;
            }
            case 5: {
                CallWindowView view = this.view;
                if (view.stream != null) {
                    CallManager controller = view.controller;
                    ActionCallback callback = CallWindowView.statsCallbackOf(view);
                    controller.handler.post(new DispatchTask(12, controller, view.stream, callback));
                    return;
                }
                return;
            }
            case 6:
                view.updateAspectRatio();
                return;
            case 7:
                view.updateVideoVisibility(true);
                return;
            default:
                view.updateVideoVisibility(false);
        }
    }
}
