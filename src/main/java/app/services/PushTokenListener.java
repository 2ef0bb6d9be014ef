package app.services;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.device.LocationPushManager;

/**
 * Receives the push token that LocationPushManager.registerPush asked for. A failed request passes
 * null on, so updatePushToken releases the wake lock.
 */
public final class PushTokenListener implements OnCompleteListener<String> {
    public final LocationPushManager manager;

    public PushTokenListener(LocationPushManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<String> task) {
        manager.updatePushToken(task.isSuccessful() ? task.getResult() : null);
    }
}
