// Stands in for Room's InvalidationTracker.ObserverWrapper (shrunk to j0.m_2): a(..) is
// notifyByTableInvalidStatus, telling the observer the names of its tables among the invalidated ids.
package j0;

import java.util.HashSet;
import java.util.Set;

public class m_2 {
    public interface Observer {
        void onInvalidated(Set<String> tables);
    }

    public final Observer observer;
    public final int[] tableIds;
    public final String[] tableNames;

    public m_2(Observer observer, int[] tableIds, String[] tableNames) {
        this.observer = observer;
        this.tableIds = tableIds;
        this.tableNames = tableNames;
    }

    public void a(Set invalidatedTablesIds) {
        Set<String> invalidated = new HashSet<>();
        for (int i = 0; i < tableIds.length; i++) {
            if (invalidatedTablesIds.contains(tableIds[i])) {
                invalidated.add(tableNames[i]);
            }
        }
        if (!invalidated.isEmpty()) {
            observer.onInvalidated(invalidated);
        }
    }
}
