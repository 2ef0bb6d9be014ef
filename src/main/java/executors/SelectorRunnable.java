package executors;

import android.app.NotificationManager;
import android.content.Context;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;

import java.util.List;

import futures.CancelledMarker;
import futures.SettableResult;
import work.ForegroundDetails;

/**
 * Runs one of two unrelated jobs, selected by kind. Kind 0 shows a worker's foreground
 * notification for ExecutorForegroundNotifier; kind 1 syncs the messages of one chat during an
 * account sync.
 */
public final class SelectorRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public SelectorRunnable(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void run() {
        switch (kind) {
            // second is the future, fourth the ForegroundDetails, fifth the Context. A cancelled
            // future is left alone; otherwise it completes once the notification is shown.
            case 0: {
                SettableResult future = (SettableResult) second;
                if (future.value instanceof CancelledMarker) {
                    return;
                }
                try {
                    ForegroundDetails foregroundDetails = (ForegroundDetails) fourth;
                    Context context = (Context) fifth;
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(foregroundDetails.notificationId, foregroundDetails.notification);
                    future.set(null);
                } catch (Throwable throwable) {
                    future.setException(throwable);
                }
                return;
            }
            // first is the ApiClient, second the chat, third its account, fourth the list of
            // synced chats and fifth the list of chats whose sync failed; SyncCompletionCheck
            // counts both after each task.
            default: {
                Chat chat = (Chat) second;
                boolean synced = ApiClient.synchronizeChat((ApiClient) first, chat, (Account) third);
                List done = (List) (synced ? fourth : fifth);
                synchronized (done) {
                    done.add(chat);
                }
            }
        }
    }
}
