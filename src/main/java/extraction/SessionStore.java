package extraction;

import binder.BundleCall;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The extraction sessions under root: each session's pack and status, the queue of steps still
 * to run, and the length and file of every pack recorded so far. Changes run under lock.
 * Status follows the pack states: 3 transferring, 4 completed, 5 failed.
 */
public final class SessionStore {

    public final File root;
    public final ReentrantLock lock = new ReentrantLock();
    public final Map<Integer, String> sessionPacks = new HashMap<>();
    public final Map<Integer, Integer> sessionStatus = new HashMap<>();
    public final ArrayDeque<ExtractionTask> tasks = new ArrayDeque<>();
    public final Map<String, Long> packLengths = new HashMap<>();
    public final Map<String, File> packFiles = new HashMap<>();

    public SessionStore(File root) {
        this.root = root;
    }

    public final Object runLocked(BundleCall call) {
        lock.lock();
        try {
            return call.call();
        } finally {
            lock.unlock();
        }
    }

    public final void runLocked(Runnable runnable) {
        lock.lock();
        try {
            runnable.run();
        } finally {
            lock.unlock();
        }
    }

    public final File sliceFile(int sessionId, String name, int index) {
        return new File(root, sessionId + "/" + name + "/slice_" + index);
    }

    public final File packFile(int sessionId, String name) {
        return new File(root, sessionId + "/" + name + "/" + name + ".pack");
    }

    public final File finalFile(String name) {
        return new File(root, "packs/" + name);
    }

    /**
     * The next step to run, or null when none is left. A chunk whose file is gone fails its
     * session.
     */
    public final ExtractionTask next() throws SessionException {
        lock.lock();
        try {
            ExtractionTask task = tasks.poll();
            if (task instanceof ChunkTask && !((ChunkTask) task).chunk.isFile()) {
                throw new SessionException("Missing chunk " + ((ChunkTask) task).index + " of " + task.name, task.sessionId);
            }
            return task;
        } finally {
            lock.unlock();
        }
    }

    public final void update(long length, File content, String name) {
        packLengths.put(name, length);
        packFiles.put(name, content);
    }

    /**
     * Drops the steps still queued for the session and marks it failed.
     */
    public final void fail(int sessionId) {
        lock.lock();
        try {
            Iterator<ExtractionTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().sessionId == sessionId) {
                    iterator.remove();
                }
            }
            sessionStatus.put(sessionId, 5);
        } finally {
            lock.unlock();
        }
    }
}
