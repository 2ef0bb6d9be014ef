package app.tasks2;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the font loading worker: one named thread at background priority.
 */
public final class FontThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        }, "fonts");
    }
}
