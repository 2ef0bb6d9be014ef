package work;

import android.content.Context;

import java.util.UUID;

import futures.SettableResult;

/**
 * WorkManager's ForegroundUpdater: puts the work with the given id in the foreground with the
 * given notification; the future completes once that is done.
 */
public interface ForegroundNotifier {
    SettableResult setForegroundAsync(Context context, UUID id, ForegroundDetails foregroundDetails);
}
