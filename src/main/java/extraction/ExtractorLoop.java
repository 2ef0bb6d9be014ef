package extraction;

import lazy.ServiceProvider;
import logging.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the queued extraction steps one after another (DispatchTask action 23); looping keeps a
 * single loop running at a time.
 */
public final class ExtractorLoop {

    public static final Logger LOG = new Logger("ExtractorLoop");

    public final SessionStore taskSource;
    public final ServiceProvider serviceProvider;
    public final AtomicBoolean looping = new AtomicBoolean(false);
    public final ChunkTaskRunner chunkHandler;
    public final SliceTaskRunner sliceHandler;
    public final PackTaskRunner packHandler;
    public final MergeTaskRunner mergeHandler;
    public final VerifyTaskRunner verifyHandler;
    public final FinishTaskRunner finishHandler;

    public ExtractorLoop(SessionStore store, ServiceProvider serviceProvider) {
        this.taskSource = store;
        this.serviceProvider = serviceProvider;
        this.chunkHandler = new ChunkTaskRunner(store);
        this.sliceHandler = new SliceTaskRunner(store);
        this.packHandler = new PackTaskRunner(store);
        this.mergeHandler = new MergeTaskRunner(store);
        this.verifyHandler = new VerifyTaskRunner(store);
        this.finishHandler = new FinishTaskRunner(store);
    }

    /**
     * Drops the session's remaining steps and marks it failed.
     */
    public final void failSession(int sessionId, Exception e) {
        LOG.warn("Session %d failed: %s", sessionId, e.getMessage());
        taskSource.fail(sessionId);
    }
}
