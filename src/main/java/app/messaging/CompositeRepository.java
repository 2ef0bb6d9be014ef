/*
 * Holds four untyped slots (items, cache, helper, selected) whose meaning depends on which
 * constructor filled them, and each method casts the slots to the types its own constructor
 * stores. The Context constructor builds three device-state trackers plus a network tracker chosen
 * by SDK level. The RoomDatabase constructor pairs a database with two WorkProgress delete
 * queries, used by deleteByWorkSpecId and deleteAll. The list constructor keeps non-overlapping
 * Long ranges through addRange and findRangeContaining. The four-argument constructor feeds supply
 * and get, which read the slots to build an EntryStore or a Database. Calling a method on an
 * instance built by a different constructor fails with ClassCastException.
 */
package app.messaging;

import android.content.Context;
import android.os.Build;

import app.task.ErrorCallback;

import clock.Timer;

import constraints.DeviceStateTracker;
import constraints.NetworkCallbackTracker;
import app.constraints.NetworkStates;
import constraints.NetworkTrackers;
import constraints.StateTracker;

import database.RoomDatabase;

import factories.ChangeObserver;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import pipeline.ListItemType;

import providers.InstanceSource;

import query.QueryBase;

import scheduler.Database;
import scheduler.SchedulerHolder;

import scheduling.ExecutorFactory;

import sqlite.Statement;

import store.EntryStore;
import store.Options;
import store.Snapshot;

import suppliers.LazyValue;
import suppliers.LazyValues;
import suppliers.ResultSupplier;

public final class CompositeRepository implements ChangeObserver, ResultSupplier
{
    public Object helper;
    public Object selected;
    public Object items;
    public Object cache;

    /**
     * Every tracker gets the application context rather than the caller's context; the three
     * DeviceStateTrackers differ only in the int variant passed.
     */
    public CompositeRepository(final Context context, final HistoryToggleListener historyToggleListener) {
        final Context applicationContext = context.getApplicationContext();
        final DeviceStateTracker first = new DeviceStateTracker(applicationContext, historyToggleListener, 0);
        final Context applicationContext2 = context.getApplicationContext();
        final DeviceStateTracker second = new DeviceStateTracker(applicationContext2, historyToggleListener, 1);
        final Context applicationContext3 = context.getApplicationContext();
        final int sdkLevel = NetworkTrackers.sdkLevel;
        // From API 24 the callback-based network tracker is used; older devices get NetworkStates
        // instead.
        final StateTracker third = Build.VERSION.SDK_INT >= 24 ? new NetworkCallbackTracker(applicationContext3, historyToggleListener) : new NetworkStates(applicationContext3, historyToggleListener);
        final Context applicationContext4 = context.getApplicationContext();
        final DeviceStateTracker fourth = new DeviceStateTracker(applicationContext4, historyToggleListener, 2);
        // Slot order: trackers 0 and 1 go to items and cache, the network tracker to helper, and
        // tracker 2 to selected.
        this.items = first;
        this.cache = second;
        this.helper = third;
        this.selected = fourth;
    }

    /**
     * items is the database; helper is query variant 0 (delete rows for one work_spec_id) and
     * selected is variant 1 (delete every row).
     */
    public CompositeRepository(final RoomDatabase roomDatabase) {
        super();
        this.items = roomDatabase;
        this.cache = new AttachmentProgressState(this, roomDatabase, 4);
        this.helper = new DeleteWorkProgressQuery(roomDatabase, 0);
        this.selected = new DeleteWorkProgressQuery(roomDatabase, 1);
    }

    /**
     * Starts with an empty range list and no selected range; each input range goes through
     * addRange, so overlapping inputs are merged rather than stored as given.
     */
    public CompositeRepository(final ArrayList list) {
        super();
        this.items = new ArrayList<>();
        this.cache = new Hashtable<>();
        this.helper = new ErrorCallback(this, 11);
        this.selected = null;
        for (final ListItemType listItemType : (ArrayList<ListItemType>) list) {
            this.addRange(listItemType);
        }
    }

    public CompositeRepository(final Object items, final Object cache, final ResultSupplier helper, final ResultSupplier selected) {
        super();
        this.items = items;
        this.cache = cache;
        this.helper = helper;
        this.selected = selected;
    }

    /**
     * Adds a copy of the range so the caller's object is never trimmed. Existing ranges fully
     * inside the new one are removed first. If an endpoint falls inside a remaining range, the
     * copy is cut back to that range's edge. Example with [10,20] stored: adding [15,30] stores
     * [20,30]; adding [12,18] stores nothing; adding [5,25] replaces [10,20] with [5,25].
     */
    public final void addRange(final ListItemType listItemType) {
        ListItemType addRange = new ListItemType(listItemType.first, listItemType.second);
        final Iterator iterator = ((ArrayList) this.items).iterator();
        while (iterator.hasNext()) {
            final ListItemType listItemType2 = (ListItemType) iterator.next();
            // Containment is inclusive at both ends, so an existing range equal to the new one is
            // also dropped and replaced.
            if ((Long) addRange.first <= (Long) listItemType2.first && (Long) listItemType2.second <= (Long) addRange.second) {
                iterator.remove();
            }
        }
        if (this.findRangeContaining((Long) listItemType.first) != null || this.findRangeContaining((Long) listItemType.second) != null) {
            // Both lookups can only return the same object when both endpoints lie in one range,
            // and at least one is non-null here, so the new range adds nothing.
            if (this.findRangeContaining((Long) listItemType.first) == this.findRangeContaining((Long) listItemType.second)) {
                addRange = null;
            }
            else {
                final ListItemType startRange = this.findRangeContaining((Long) listItemType.first);
                if (startRange != null) {
                    // Adjacent ranges share endpoints after trimming, so findRangeContaining on a
                    // shared value returns whichever range comes first in the list.
                    addRange.first = startRange.second;
                }
                final ListItemType endRange = this.findRangeContaining((Long) listItemType.second);
                if (endRange != null) {
                    addRange.second = endRange.first;
                }
            }
        }
        if (addRange != null) {
            ((ArrayList) this.items).add(addRange);
            final ErrorCallback callback = (ErrorCallback) this.helper;
            // When the owner's list has exactly one range after the add, that range becomes its
            // selected value; later adds leave selected unchanged.
            if (((ArrayList) ((CompositeRepository) callback.owner).items).size() == 1) {
                final CompositeRepository owner = (CompositeRepository) callback.owner;
                owner.selected = (ListItemType) ((ArrayList) owner.items).get(0);
            }
        }
    }

    /**
     * items and helper are supplied eagerly, as Snapshot and Options, while cache is wrapped so
     * the EntryStore resolves it lazily.
     */
    @Override
    public final Object supply() {
        final Object snapshot = ((ResultSupplier) this.items).supply();
        final LazyValue lazyValue = LazyValues.lazy((ResultSupplier) this.cache);
        final Object options = ((ResultSupplier) this.helper).supply();
        LazyValues.lazy((ResultSupplier) this.selected);
        return new EntryStore((Snapshot) snapshot, lazyValue, (Options) options);
    }

    /**
     * Uses the statement from helper, which must be query variant 0. The update runs inside a
     * transaction that is marked successful only after executeUpdateDelete returns. The finally
     * block ends the transaction and releases the statement even when the update throws.
     */
    public final void deleteByWorkSpecId(final String s) {
        ((RoomDatabase) this.items).assertNotSuspendingTransaction();
        final Statement statement = ((QueryBase) this.helper).acquire();
        // A null id binds SQL NULL, and in SQL "work_spec_id = NULL" is never true, so no rows are
        // deleted.
        if (s == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, s);
        }
        ((RoomDatabase) this.items).beginTransaction();
        try {
            statement.executeUpdateDelete();
            ((RoomDatabase) this.items).setTransactionSuccessful();
        }
        finally {
            ((RoomDatabase) this.items).endTransaction();
            ((QueryBase) this.helper).release(statement);
        }
    }

    /**
     * Same transaction and release pattern as deleteByWorkSpecId, but with the parameterless
     * variant-1 statement from selected, which clears the whole table.
     */
    public final void deleteAll() {
        ((RoomDatabase) this.items).assertNotSuspendingTransaction();
        final Statement statement = ((QueryBase) this.selected).acquire();
        ((RoomDatabase) this.items).beginTransaction();
        try {
            statement.executeUpdateDelete();
            ((RoomDatabase) this.items).setTransactionSuccessful();
        }
        finally {
            ((RoomDatabase) this.items).endTransaction();
            ((QueryBase) this.selected).release(statement);
        }
    }

    /**
     * Linear scan in list order with inclusive bounds; the first match wins and null means no
     * range covers the value.
     */
    public final ListItemType findRangeContaining(final long value) {
        for (final ListItemType listItemType : (ArrayList<ListItemType>) this.items) {
            if ((Long) listItemType.first <= value && value <= (Long) listItemType.second) {
                return listItemType;
            }
        }
        return null;
    }

    /**
     * Resolves the four sources in slot order: context, executor factory, scheduler holder, then
     * timer.
     */
    @Override
    public final Object get() {
        final Context context = (Context) ((InstanceSource) this.items).get();
        final ExecutorFactory executorFactory = (ExecutorFactory) ((InstanceSource) this.cache).get();
        final SchedulerHolder schedulerHolder = (SchedulerHolder) ((InstanceSource) this.helper).get();
        final Timer timer = (Timer) ((InstanceSource) this.selected).get();
        return new Database(context, executorFactory, schedulerHolder);
    }
}
