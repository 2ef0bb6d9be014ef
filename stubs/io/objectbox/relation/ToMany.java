// Stands in for ObjectBox's io.objectbox.relation.ToMany for backlinks: the targets whose ToOne points at the
// source entity. Loaded on first access; added and removed targets are written when the source is put.
package io.objectbox.relation;

import e6.b_2;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Property;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ToMany<T> extends AbstractList<T> implements Serializable {
    private final Object entity;
    private final b_2<Object, T> relationInfo;

    private List<T> entities;
    private final List<T> added = new ArrayList<>();
    private final List<T> removed = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public ToMany(Object sourceEntity, b_2<?, T> relationInfo) {
        if (sourceEntity == null) {
            throw new IllegalArgumentException("a relation needs the entity it belongs to");
        }
        if (relationInfo == null) {
            throw new IllegalArgumentException("a relation needs its RelationInfo");
        }
        this.entity = sourceEntity;
        this.relationInfo = (b_2<Object, T>) relationInfo;
    }

    /**
     * Loads the targets on first use. The query runs without holding this list's lock, as a put of
     * the source holds the store's lock while it applies this list.
     */
    @SuppressWarnings("unchecked")
    private List<T> ensureEntities() {
        synchronized (this) {
            if (entities != null) {
                return entities;
            }
        }
        final long sourceId = relationInfo.sourceInfo.getIdGetter().getId(entity);
        final BoxStore store = sourceId != 0 ? ToOne.storeOf(entity) : null;
        final List<T> loaded = store == null ? new ArrayList<T>() : new ArrayList<>(store.y(relationInfo.targetInfo.getEntityClass()).j()
                .d((Property<T>) relationInfo.targetIdProperty, sourceId).b().y());
        synchronized (this) {
            if (entities == null) {
                entities = loaded;
            }
            return entities;
        }
    }

    @Override
    public T get(int index) {
        final List<T> list = ensureEntities();
        synchronized (this) {
            return list.get(index);
        }
    }

    @Override
    public int size() {
        final List<T> list = ensureEntities();
        synchronized (this) {
            return list.size();
        }
    }

    @Override
    public void add(int index, T target) {
        final List<T> list = ensureEntities();
        synchronized (this) {
            list.add(index, target);
            if (!removed.remove(target)) {
                added.add(target);
            }
        }
    }

    @Override
    public T set(int index, T target) {
        final List<T> list = ensureEntities();
        synchronized (this) {
            final T old = list.set(index, target);
            if (!added.remove(old)) {
                removed.add(old);
            }
            if (!removed.remove(target)) {
                added.add(target);
            }
            return old;
        }
    }

    @Override
    public T remove(int index) {
        final List<T> list = ensureEntities();
        synchronized (this) {
            final T old = list.remove(index);
            if (!added.remove(old)) {
                removed.add(old);
            }
            return old;
        }
    }

    /** Whether the list has changes to write. */
    public synchronized boolean internalCheckApplyToDb() {
        return !added.isEmpty() || !removed.isEmpty();
    }

    /** Points each added target at the source and each removed one at nothing, and puts them. */
    public void internalApplyToDb(Cursor<?> sourceCursor, Cursor<T> targetCursor) {
        final List<T> toAdd;
        final List<T> toRemove;
        synchronized (this) {
            toAdd = new ArrayList<>(added);
            toRemove = new ArrayList<>(removed);
            added.clear();
            removed.clear();
        }
        for (T target : toRemove) {
            relationInfo.backlinkToOneGetter.getToOne(target).setTarget(null);
            targetCursor.internalPutEntity(target);
        }
        for (T target : toAdd) {
            relationInfo.backlinkToOneGetter.getToOne(target).setTarget(entity);
            targetCursor.internalPutEntity(target);
        }
    }
}
