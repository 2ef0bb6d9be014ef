// Stands in for WorkManager's WorkDatabase (its Room database of work specs): w() is workSpecDao().
// The specs and the schedule-requested time of each are kept in memory.
package androidx.work.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import app.messaging.WorkSpec2;

public class WorkDatabase {
    public static final class WorkSpecDao {
        private final Map<String, Long> scheduleRequestedAt = new HashMap<>();

        // setScheduleRequestedAt(id, time): -1 marks the spec as not scheduled. Returns the rows
        // changed.
        public synchronized int k(long startTime, String id) {
            Long previous = scheduleRequestedAt.put(id, startTime);
            return previous == null || previous != startTime ? 1 : 0;
        }

        public synchronized long scheduleRequestedAt(String id) {
            Long time = scheduleRequestedAt.get(id);
            return time != null ? time : -1L;
        }

        // The stored specs by id, in insertion order.
        private final Map<String, WorkSpec2> workSpecs = new LinkedHashMap<>();

        public synchronized WorkSpec2 getWorkSpec(String id) {
            return workSpecs.get(id);
        }

        // Specs not handed to a scheduler yet, at most limit of them.
        public synchronized List<WorkSpec2> getEligibleWorkForScheduling(int limit) {
            List<WorkSpec2> eligible = new ArrayList<>();
            for (WorkSpec2 workSpec : workSpecs.values()) {
                if (eligible.size() >= limit) {
                    break;
                }
                if (scheduleRequestedAt(workSpec.id) == -1L) {
                    eligible.add(workSpec);
                }
            }
            return eligible;
        }
    }

    // Room runs a transaction on one thread at a time; work changed inside it is kept in memory,
    // so a transaction only serializes its callers.
    private final ReentrantLock transactionLock = new ReentrantLock();

    public void beginTransaction() {
        transactionLock.lock();
    }

    public void setTransactionSuccessful() {
        // Changes are applied as they are made; nothing is rolled back.
    }

    public void endTransaction() {
        transactionLock.unlock();
    }

    private final WorkSpecDao workSpecDao = new WorkSpecDao();

    public WorkSpecDao w() {
        return workSpecDao;
    }
}
