/*
 * Applies one call-stream change to the CallActivity's views, chosen by the type given at
 * construction. Type 0 shows the stream in the own-stream view, type 1 adds it to the call window
 * layout, and any other type removes it from that layout. It reads and changes the layout's state:
 * the pinned id, the map of stream views, the mode and the pending task. Android allows view
 * changes only on the UI thread, so the runnable belongs there.
 */
package app.ui;

import android.view.View;
import com.rensator.android.library.components.CallWindowLayout;
import com.rensator.messenger.CallActivity;

import app.media.CallStream;
import app.tasks.BackgroundTask;
import app.call.CallWindowView;

public final class CallStreamRunnable implements Runnable {
    public final int type;
    public final CallActivity activity;
    public final CallStream stream;

    @Override // java.lang.Runnable
    public final void run() {
        int runType = this.type;
        CallStream callStream = this.stream;
        CallActivity callActivity = this.activity;
        switch (runType) {
            case 0:
                // The preview is set only while the room is not active; once the room is active
                // this type does nothing.
                if (callActivity.ownStreamView != null && !callActivity.callSession.isRoomActive()) {
                    callActivity.ownStreamView.setStream(callStream);
                    return;
                }
                return;
            case 1:
                callActivity.callWindowLayout.addStream(callStream);
                return;
            default:
                CallWindowLayout callWindowLayout = callActivity.callWindowLayout;
                // Removing the pinned stream clears the pin and drops mode 2 back to mode 0.
                if (callStream.getStreamId().equals(callWindowLayout.pinnedStreamId)) {
                    callWindowLayout.pinnedStreamId = null;
                    if (callWindowLayout.mode == 2) {
                        callWindowLayout.setMode(0);
                    }
                }
                // remove returns null when no view was registered for this stream id, and in that
                // case nothing else changes.
                CallWindowView callWindowView = (CallWindowView) callWindowLayout.streamViews.remove(callStream.getStreamId());
                if (callWindowView != null) {
                    callWindowView.release();
                    callWindowLayout.streamContainer.removeView(callWindowView);
                    callWindowLayout.updateLayout(true);
                    // With fewer than two views left, any pending BackgroundTask is cancelled
                    // before the layout resets, so it does not run after the reset.
                    if (callWindowLayout.streamViews.size() < 2) {
                        BackgroundTask backgroundTask = callWindowLayout.pendingTask;
                        if (backgroundTask != null) {
                            callWindowLayout.removeCallbacks(backgroundTask);
                        }
                        callWindowLayout.resetLayout();
                    }
                    // Once the last view is gone, the layout returns to mode 0 and shows the
                    // placeholder.
                    if (callWindowLayout.streamViews.isEmpty()) {
                        callWindowLayout.setMode(0);
                        callWindowLayout.placeholderView.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public CallStreamRunnable(CallActivity callActivity, CallStream callStream, int type) {
        this.type = type;
        this.activity = callActivity;
        this.stream = callStream;
    }
}
