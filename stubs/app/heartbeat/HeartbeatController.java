// Stands in for Firebase's DefaultHeartBeatController: the component is made from its dependencies,
// but heartbeats are not sent here and nothing asks it for one, so it keeps nothing.
package app.heartbeat;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;

public final class HeartbeatController {
    public HeartbeatController(Context context, String key, Set consumers, Object userAgentProvider, Executor executor) {
    }
}
