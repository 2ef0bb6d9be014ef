/*
 * Continues an in-app review once the task that fetches review info completes. A failed task ends
 * the flow. A no-op review info produces a RoomData that is completed at once with a null result.
 * Otherwise the confirmation intent is launched through PlayCoreDialogWrapperActivity, with a
 * result receiver whose TaskSource supplies the task. In both cases a MultiListener wrapping this
 * callback is then attached to that task.
 */
package app.ui;

import t1.BaseActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import app.connection.MultiListener;
import app.messaging.ReviewHelper;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import listeners.CompletionListener;
import listeners.TaskSource;
import queue.ListenerQueue;
import review.ReviewInfoData;
import review.ReviewResultReceiver;
import tasks.RoomData;

public final class ReviewFlowCallback implements CompletionListener {

    private final BaseActivity activity;

    private final ReviewHelper helper;

    public ReviewFlowCallback(BaseActivity activity, ReviewHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public final void onComplete(RoomData task) {
        // Any exception from the task ends the flow here without showing a review.
        if (task.getException() != null) {
            return;
        }
        ReviewInfo reviewInfo = (ReviewInfo)task.getResult();
        ReviewHelper helper = this.helper;
        // The result must be a ReviewInfoData, since it is cast straight on from ReviewInfo.
        ReviewInfoData reviewData = (ReviewInfoData)reviewInfo;
        RoomData taskData;
        if (reviewData.noOp) {
            taskData = new RoomData(1);
            // Completion is set under the task's lock, where a second completion would throw
            // IllegalStateException; the listener queue is flushed only after the lock is
            // released.
            synchronized (taskData.lock) {
                if (taskData.complete) {
                    throw new IllegalStateException("Task is already complete");
                }
                taskData.complete = true;
                taskData.result = null;
            }
            ((ListenerQueue) taskData.listeners).flush(taskData);
        } else {
            Activity hostActivity = activity;
            Intent intent = new Intent(hostActivity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewData.confirmationIntent);
            // The host window's system UI visibility travels with the intent under "window_flags",
            // next to the confirmation intent.
            intent.putExtra("window_flags", hostActivity.getWindow().getDecorView().getWindowSystemUiVisibility());
            TaskSource resultHolder = new TaskSource();
            // The ReviewResultReceiver is built with the Handler held in helper.second and with
            // resultHolder, whose task becomes the one listened to below.
            intent.putExtra("result_receiver", new ReviewResultReceiver((Handler)helper.second, resultHolder));
            hostActivity.startActivity(intent);
            taskData = resultHolder.task;
        }
        taskData.addListener(new MultiListener(this));
    }

}
