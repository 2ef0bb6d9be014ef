/*
 * Supplies the SQL for one of two WorkProgress deletions picked by variant: 0 deletes the rows for
 * a single work_spec_id bound at run time, and any other value deletes every row.
 */
package app.messaging;

import database.RoomDatabase;

import query.QueryBase;

public final class DeleteWorkProgressQuery extends QueryBase
{
    public final int variant;
    
    public DeleteWorkProgressQuery(final RoomDatabase roomDatabase, final int variant) {
        super(roomDatabase);
        this.variant = variant;
    }
    
    @Override
    public final String sqlText() {
        switch (this.variant) {
            case 0: {
                return "DELETE from WorkProgress where work_spec_id=?";
            }
            default: {
                return "DELETE FROM WorkProgress";
            }
        }
    }
}
