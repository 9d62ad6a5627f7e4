// Replacement for ActiveAndroid (not served on Maven Central): only the members this app calls.
// A row of the table named by the subclass's @Table; save() inserts (no id yet) or updates it.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(long id) {
        mId = id;
    }

    /**
     * Inserts the row when it has no id yet, else updates it; returns the row id.
     */
    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        android.content.ContentValues values = info.toContentValues(this);
        if (mId == null) {
            mId = db.insertOrThrow(info.getTableName(), null, values);
        } else {
            int n = db.update(info.getTableName(), values, TableInfo.ID_NAME + "=?",
                    new String[]{String.valueOf(mId)});
            if (n == 0) {
                values.put(TableInfo.ID_NAME, mId);
                db.insertOrThrow(info.getTableName(), null, values);
            }
        }
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = Cache.getTableInfo(getClass());
        Cache.openDatabase().delete(info.getTableName(), TableInfo.ID_NAME + "=?",
                new String[]{String.valueOf(mId)});
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + mId;
    }
}
