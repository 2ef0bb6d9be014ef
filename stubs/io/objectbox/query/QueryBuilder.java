// Stands in for ObjectBox's io.objectbox.query.QueryBuilder: conditions on the stored property values of one
// entity. Shrunk names as the app calls them: a = and, b = build, d/e/f = equal (long, String, boolean),
// g = isNull, i and k = notNull, h = less (Date), j = greater (Date), l = order(property, flags).
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class QueryBuilder<T> {
    public static final int DESCENDING = 1;
    public static final int CASE_SENSITIVE = 2;
    public static final int NULLS_LAST = 8;

    /** One condition on a row: its id and its values by property id. */
    interface Condition {
        boolean matches(long id, Map<Integer, Object> values);
    }

    private final Box<T> box;
    private final List<Condition> conditions = new ArrayList<>();
    private final List<Object[]> orders = new ArrayList<>();
    private boolean andPending;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    static Object valueOf(Property<?> property, long id, Map<Integer, Object> values) {
        return property.isId ? Long.valueOf(id) : values.get(property.id);
    }

    private QueryBuilder<T> add(Condition condition) {
        conditions.add(condition);
        andPending = false;
        return this;
    }

    /** and: conditions are joined with AND; this only checks that one stands before. */
    public QueryBuilder<T> a() {
        if (conditions.isEmpty()) {
            throw new IllegalStateException("and() needs a condition before it");
        }
        andPending = true;
        return this;
    }

    public QueryBuilder<T> and() {
        return a();
    }

    /** build */
    public Query<T> b() {
        if (andPending) {
            throw new IllegalStateException("and() needs a condition after it");
        }
        return new Query<>(box, new ArrayList<>(conditions), new ArrayList<>(orders));
    }

    public Query<T> build() {
        return b();
    }

    /** equal(Property, long) */
    public QueryBuilder<T> d(final Property<T> property, final long value) {
        return add((id, values) -> {
            final Object stored = valueOf(property, id, values);
            return stored instanceof Long && (Long) stored == value;
        });
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return d(property, value);
    }

    /** equal(Property, String): as the two-argument form always did, ignoring case. */
    public QueryBuilder<T> e(final Property<T> property, final String value) {
        return add((id, values) -> {
            final Object stored = valueOf(property, id, values);
            return stored instanceof String && ((String) stored).equalsIgnoreCase(value);
        });
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        return e(property, value);
    }

    /** equal(Property, boolean): booleans are stored as 1 and 0. */
    public QueryBuilder<T> f(Property<T> property, boolean value) {
        return d(property, value ? 1 : 0);
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return f(property, value);
    }

    /** isNull */
    public QueryBuilder<T> g(final Property<T> property) {
        return add((id, values) -> valueOf(property, id, values) == null);
    }

    /** notNull */
    public QueryBuilder<T> i(final Property<T> property) {
        return add((id, values) -> valueOf(property, id, values) != null);
    }

    /** notNull */
    public QueryBuilder<T> k(Property<T> property) {
        return i(property);
    }

    /** less(Property, Date): dates are stored as epoch milliseconds. */
    public QueryBuilder<T> h(final Property<T> property, final Date value) {
        return add((id, values) -> {
            final Object stored = valueOf(property, id, values);
            return stored instanceof Long && (Long) stored < value.getTime();
        });
    }

    /** greater(Property, Date) */
    public QueryBuilder<T> j(final Property<T> property, final Date value) {
        return add((id, values) -> {
            final Object stored = valueOf(property, id, values);
            return stored instanceof Long && (Long) stored > value.getTime();
        });
    }

    /** order(Property, flags), flags as the app passes them: DESCENDING, CASE_SENSITIVE, NULLS_LAST. */
    public QueryBuilder<T> l(Property<T> property, int flags) {
        if (andPending) {
            throw new IllegalStateException("an order can't follow and()");
        }
        orders.add(new Object[]{property, flags});
        return this;
    }

    public QueryBuilder<T> order(Property<T> property, int flags) {
        return l(property, flags);
    }
}
