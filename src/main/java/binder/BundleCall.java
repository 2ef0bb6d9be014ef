package binder;

import android.os.Bundle;

import extraction.ChunkTask;
import extraction.FinishTask;
import extraction.MergeTask;
import extraction.PackTask;
import extraction.SessionStore;
import extraction.SliceTask;
import extraction.VerifyTask;

import java.io.File;

/**
 * A change to the session store made from a state bundle, run under the store's lock. Action 9
 * takes a session update: a session not yet known that turns to transferring (status 3) has its
 * steps queued, one chunk and one slice step per downloaded chunk and then the pack, merge,
 * verify and finish steps; call then gives true. An unknown session's other states are only
 * recorded, and updates of a known session are ignored; both give false.
 */
public final class BundleCall {

    public final SessionStore store;
    public final Bundle bundle;
    public final int action;

    public BundleCall(SessionStore store, Bundle bundle, int action) {
        this.store = store;
        this.bundle = bundle;
        this.action = action;
    }

    public final Object call() {
        int sessionId = bundle.getInt("session_id", -1);
        int status = bundle.getInt("status");
        String name = bundle.getString("pack_name");
        if (action != 9 || sessionId < 0 || name == null) {
            return Boolean.FALSE;
        }
        // A session already being extracted is driven by its own steps from here on.
        if (store.sessionPacks.containsKey(sessionId)) {
            return Boolean.FALSE;
        }
        store.sessionStatus.put(sessionId, status);
        if (status != 3) {
            return Boolean.FALSE;
        }
        store.sessionPacks.put(sessionId, name);
        String[] chunkPaths = bundle.getStringArray("chunk_paths");
        int count = chunkPaths == null ? 0 : chunkPaths.length;
        long size = 0;
        for (int i = 0; i < count; i++) {
            File chunk = new File(chunkPaths[i]);
            store.tasks.add(new ChunkTask(sessionId, name, i, chunk));
            store.tasks.add(new SliceTask(sessionId, name, i, chunk.length()));
            size += chunk.length();
        }
        long expected = bundle.getLong("size", size);
        store.tasks.add(new PackTask(sessionId, name, count));
        store.tasks.add(new MergeTask(sessionId, name, expected, store.packFile(sessionId, name)));
        store.tasks.add(new VerifyTask(sessionId, name, expected));
        store.tasks.add(new FinishTask(sessionId, name, expected, store.finalFile(name)));
        return Boolean.TRUE;
    }
}
