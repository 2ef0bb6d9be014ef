package connection;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the client connection of each API and the handler that binding and sign-in results are
 * reported on (DispatchTask actions 13 and 14).
 */
public final class ApiManager {

    public final Map<ApiKey, ClientConnection> clients = new ConcurrentHashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
}
