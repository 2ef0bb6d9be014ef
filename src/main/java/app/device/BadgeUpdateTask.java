/*
 * Runs one of two jobs for a NotificationHelper, chosen by mode. Mode 0 refreshes notifications
 * and then releases the wake lock. Any other mode works out the app badge count from the server's
 * per-chat unread counts and passes it to updateBadgeCount. It reads and may set the owner's
 * accountController, preferences and context.
 */
package app.device;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;

import java.util.Map;
import java.util.Set;

import errors.ApiException;

import app.media.TaskExecutor;

public final class BadgeUpdateTask implements Runnable {
    public final int mode;
    public final NotificationHelper owner;

    public BadgeUpdateTask(final NotificationHelper notificationHelper, final int mode) {
        this.mode = mode;
        this.owner = notificationHelper;
        return;
    }


    public final void run() {
        switch (this.mode) {
            case 0:
                this.owner.updateNotifications(true);
                this.owner.updateWakeLock(false);
                return;
            default:
                // The account controller is created lazily and stored on the owner, so later tasks
                // reuse it.
                if (this.owner.accountController == null) {
                    this.owner.accountController = ApiClient.getInstance(this.owner.context);
                }
                if (this.owner.preferences.hasToken()) {
                    long j = 0L;
                    // The network request is skipped on the main thread, so the badge is then set
                    // to 0.
                    if (!TaskExecutor.isMainThread()) {
                        final ApiClient2 connection = this.owner.accountController.connection;
                        Map unreadCount = null;
                        try {
                            unreadCount = ApiClient2.parseMap(
                                    connection.request(null, "chat", "getUnreadCount"));
                        } catch (ApiException e) {
                            // The badge count stays 0 when the request fails
                        }
                        if (unreadCount != null) {
                            final Set<String> set = unreadCount.keySet();
                            for (Object key : set) {
                                // Each value is read as a Double and truncated to a long before
                                // summing; for example, values 2.0 and 3.5 give 2 + 3 = 5.
                                j += ((Double) unreadCount.get(key)).longValue();
                            }
                        }
                    }
                    // The long total is narrowed to int.
                    this.owner.updateBadgeCount((int) j);
                    return;
                } else {
                    this.owner.updateBadgeCount(0);
                    return;
                }
        }
    }
}
