// Stands in for WorkManager's WorkDatabase (its Room database of work specs): w() is workSpecDao().
// Only the schedule-requested time of each spec is kept, in memory.
package androidx.work.impl;

import java.util.HashMap;
import java.util.Map;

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
    }

    private final WorkSpecDao workSpecDao = new WorkSpecDao();

    public WorkSpecDao w() {
        return workSpecDao;
    }
}
