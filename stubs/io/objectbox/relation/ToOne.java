// Stands in for ObjectBox's io.objectbox.relation.ToOne: a lazily resolved link from an entity to one target.
// Shrunk names as called: b = getTarget, c = getTargetId, e = internalPutTarget, h = internalRequiresPutTarget,
// j = setTarget.
package io.objectbox.relation;

import e6.b_2;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.exception.DbException;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ToOne<T> implements Serializable {
    private final Object entity;
    private final b_2<Object, T> relationInfo;

    private long targetId;
    private T target;
    private long resolvedTargetId;

    @SuppressWarnings("unchecked")
    public ToOne(Object sourceEntity, b_2<?, T> relationInfo) {
        if (sourceEntity == null) {
            throw new IllegalArgumentException("a relation needs the entity it belongs to");
        }
        if (relationInfo == null) {
            throw new IllegalArgumentException("a relation needs its RelationInfo");
        }
        this.entity = sourceEntity;
        this.relationInfo = (b_2<Object, T>) relationInfo;
    }

    /** The store the entity was put into or read from (its __boxStore field); null while it is detached. */
    static BoxStore storeOf(Object entity) {
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField("__boxStore");
                field.setAccessible(true);
                return (BoxStore) field.get(entity);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new DbException(entity.getClass() + " keeps its __boxStore out of reach", e);
            }
        }
        throw new DbException(entity.getClass() + " keeps no __boxStore");
    }

    /**
     * The target as stored now: a target that was removed from its box reads as null. A target set
     * but not put yet (id 0) is returned as set; a detached entity returns the target it was given.
     */
    public T getTarget() {
        final long id = getTargetId();
        final BoxStore store = id != 0 ? storeOf(entity) : null;
        if (store == null) {
            synchronized (this) {
                if (resolvedTargetId == id) {
                    return target;
                }
            }
            throw new DbException("the entity was never put or read, so its target can't be looked up");
        }
        final T resolved = store.y(relationInfo.targetInfo.getEntityClass()).get(id);
        synchronized (this) {
            target = resolved;
            resolvedTargetId = id;
        }
        return resolved;
    }

    /** getTarget */
    public T b() {
        return getTarget();
    }

    public long getTargetId() {
        return targetId;
    }

    /** getTargetId */
    public long c() {
        return getTargetId();
    }

    /** Points the relation at a stored target by its id; the target is looked up when asked for. */
    public synchronized void setTargetId(long targetId) {
        this.targetId = targetId;
        this.target = null;
        this.resolvedTargetId = 0;
    }

    public void setTarget(T target) {
        synchronized (this) {
            if (target != null) {
                final long id = relationInfo.targetInfo.getIdGetter().getId(target);
                this.targetId = id;
                this.target = target;
                this.resolvedTargetId = id;
            } else {
                this.targetId = 0;
                this.target = null;
                this.resolvedTargetId = 0;
            }
        }
    }

    /** setTarget */
    public void j(T target) {
        setTarget(target);
    }

    /** True when a target was set that has not been put yet (its id is 0). */
    public synchronized boolean internalRequiresPutTarget() {
        return target != null && getTargetId() == 0;
    }

    /** internalRequiresPutTarget */
    public boolean h() {
        return internalRequiresPutTarget();
    }

    /** Puts the new target with the source entity and takes over its id. */
    public void internalPutTarget(Cursor<T> targetCursor) {
        final T newTarget;
        synchronized (this) {
            newTarget = target;
        }
        final long id = targetCursor.internalPutEntity(newTarget);
        synchronized (this) {
            targetId = id;
            target = newTarget;
            resolvedTargetId = id;
        }
    }

    /** internalPutTarget */
    public void e(Cursor<T> targetCursor) {
        internalPutTarget(targetCursor);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ToOne)) {
            return false;
        }
        final ToOne<?> other = (ToOne<?>) object;
        return relationInfo == other.relationInfo && getTargetId() == other.getTargetId();
    }

    @Override
    public int hashCode() {
        final long id = getTargetId();
        return (int) (id ^ id >>> 32);
    }
}
