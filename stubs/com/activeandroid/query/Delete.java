// Replacement for ActiveAndroid (not served on Maven Central): only the members this app calls.
// new Delete().from(X.class).where("id = ?", id).execute()
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete implements Sqlable {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    @Override
    public String toSql() {
        return "DELETE ";
    }
}
