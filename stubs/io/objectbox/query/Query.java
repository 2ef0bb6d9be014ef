// Stands in for ObjectBox's io.objectbox.query.Query: runs the conditions of a QueryBuilder over the stored rows.
// Shrunk names as the app calls them: y = find, d0 = findFirst, c0 = find(offset, limit).
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query<T> {
    private final Box<T> box;
    private final List<QueryBuilder.Condition> conditions;
    private final List<Object[]> orders;

    Query(Box<T> box, List<QueryBuilder.Condition> conditions, List<Object[]> orders) {
        this.box = box;
        this.conditions = conditions;
        this.orders = orders;
    }

    @SuppressWarnings("unchecked")
    private List<T> run(long offset, long limit) {
        final List<Object[]> matching = new ArrayList<>();
        for (Object[] row : box.internalRows()) {
            final long id = (Long) row[0];
            final Map<Integer, Object> values = (Map<Integer, Object>) row[1];
            boolean matches = true;
            for (QueryBuilder.Condition condition : conditions) {
                if (!condition.matches(id, values)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                matching.add(row);
            }
        }
        if (!orders.isEmpty()) {
            matching.sort(comparator());
        }
        final List<T> result = new ArrayList<>();
        for (int i = (int) Math.min(offset, matching.size()); i < matching.size() && (limit <= 0 || result.size() < limit); i++) {
            result.add(box.internalCopy(matching.get(i)[2]));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private Comparator<Object[]> comparator() {
        return (left, right) -> {
            for (Object[] order : orders) {
                final Property<?> property = (Property<?>) order[0];
                final int flags = (Integer) order[1];
                final Object a = QueryBuilder.valueOf(property, (Long) left[0], (Map<Integer, Object>) left[1]);
                final Object b = QueryBuilder.valueOf(property, (Long) right[0], (Map<Integer, Object>) right[1]);
                int result;
                if (a == null || b == null) {
                    // Nulls come first unless NULLS_LAST is set; DESCENDING does not move them.
                    result = a == b ? 0 : (a == null ? -1 : 1);
                    if ((flags & QueryBuilder.NULLS_LAST) != 0) {
                        result = -result;
                    }
                } else {
                    if (a instanceof String) {
                        result = (flags & QueryBuilder.CASE_SENSITIVE) != 0 ? ((String) a).compareTo((String) b) : ((String) a).compareToIgnoreCase((String) b);
                    } else if (a instanceof Comparable) {
                        result = ((Comparable<Object>) a).compareTo(b);
                    } else {
                        result = 0;
                    }
                    if ((flags & QueryBuilder.DESCENDING) != 0) {
                        result = -result;
                    }
                }
                if (result != 0) {
                    return result;
                }
            }
            return Long.compare((Long) left[0], (Long) right[0]);
        };
    }

    /** find */
    public List<T> y() {
        return run(0, 0);
    }

    public List<T> find() {
        return y();
    }

    /** find(offset, limit) */
    public List<T> c0(long offset, long limit) {
        return run(offset, limit);
    }

    public List<T> find(long offset, long limit) {
        return c0(offset, limit);
    }

    /** findFirst */
    public T d0() {
        final List<T> first = run(0, 1);
        return first.isEmpty() ? null : first.get(0);
    }

    public T findFirst() {
        return d0();
    }
}
