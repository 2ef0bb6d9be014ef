package app.messaging;

import j0.b0_2;

/**
 * The insertion adapter a work store's DAO keeps next to its database (Room's
 * EntityInsertionAdapter): owner is the DAO, mode says which DAO it serves (0 BackgroundWorkHelper,
 * 3 DispatchWrapper, 4 CompositeRepository, the work progress store).
 */
public final class AttachmentProgressState {
    public final Object owner;
    public final b0_2 database;
    public final int mode;

    public AttachmentProgressState(final Object owner, final b0_2 database, final int mode) {
        this.owner = owner;
        this.database = database;
        this.mode = mode;
    }
}
