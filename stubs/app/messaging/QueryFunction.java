// Stands in for Google datatransport's context query: the upload contexts the store holds.
package app.messaging;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.persistence.StoreFunction;
import app.runtime.UploadContext;

import java.util.ArrayList;
import java.util.List;

public final class QueryFunction implements StoreFunction {
    public final int kind;

    public QueryFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        SQLiteDatabase database = (SQLiteDatabase) input;
        List<UploadContext> contexts = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("SELECT DISTINCT backend, priority, extras FROM upload_context", new String[0])) {
            while (cursor.moveToNext()) {
                contexts.add(new UploadContext(cursor.getString(0), cursor.getInt(1), cursor.isNull(2) ? null : cursor.getBlob(2)));
            }
        }
        return contexts;
    }
}
