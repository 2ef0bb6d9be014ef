// Stands in for Firebase's DefaultHeartBeatController (heartbeats are not sent here): holds what
// it is built with, so the heartbeat for the app under key can be asked for.
package app.heartbeat;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;

public final class HeartbeatController {
    public final Context context;
    public final String key;
    public final Set consumers;
    public final Object userAgentProvider;
    public final Executor executor;

    public HeartbeatController(Context context, String key, Set consumers, Object userAgentProvider, Executor executor) {
        this.context = context;
        this.key = key;
        this.consumers = consumers;
        this.userAgentProvider = userAgentProvider;
        this.executor = executor;
    }
}
