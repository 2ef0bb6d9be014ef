package ipc;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The owner of the connection to the messaging service: its context, and the executor that
 * binding results, sends and timeouts run on.
 */
public final class MessengerClient {

    public final Context context;
    public final ScheduledExecutorService executor;

    public MessengerClient(Context context, ScheduledExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }
}
