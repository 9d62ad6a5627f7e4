// Replacement for ActiveAndroid (not served on Maven Central): only the members this app calls.
// new Select().from(X.class).where("a = ?", v).orderBy("id desc").limit(n).execute()
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select implements Sqlable {
    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    @Override
    public String toSql() {
        return "SELECT * ";
    }
}
