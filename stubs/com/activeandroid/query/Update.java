// Replacement for ActiveAndroid (not served on Maven Central): only the members this app calls.
// new Update(X.class).set("a = ?, b = ?", 1, "x").where("id = ?", id).execute()
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public final class Update implements Sqlable {
    private final Class<? extends Model> type;

    public Update(Class<? extends Model> table) {
        this.type = table;
    }

    public Set set(String set, Object... args) {
        return new Set(this, set, args);
    }

    @Override
    public String toSql() {
        return "UPDATE " + Cache.getTableInfo(type).getTableName() + " ";
    }
}
