package assets;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import w3.s0_2;

/**
 * Play core's asset pack session store: the extraction sessions by session id. Changes run one at
 * a time under its lock.
 */
public final class PackDatabase {
    public final Map<Integer, Object> d = new HashMap<>();
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * The pack a session bundle is about: the first of its pack names.
     */
    public static String d(Bundle bundle) {
        ArrayList<String> packNames = bundle.getStringArrayList("pack_names");
        if (packNames == null || packNames.isEmpty()) {
            throw new IllegalStateException("a pack session bundle names no pack");
        }
        return packNames.get(0);
    }

    public Object runInTransaction(s0_2 work) {
        lock.lock();
        try {
            return work.b();
        } finally {
            lock.unlock();
        }
    }
}
