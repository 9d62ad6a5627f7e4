// Replacement for ActiveAndroid (not served on Maven Central): only the members this app calls.
// The SET and WHERE parts of an Update; values are passed as SQL parameters.
package com.activeandroid.query;

import com.activeandroid.Cache;

import java.util.ArrayList;
import java.util.List;

public final class Set implements Sqlable {
    private final Update update;
    private final String set;
    private String where;
    private final List<Object> setArguments = new ArrayList<>();
    private final List<Object> whereArguments = new ArrayList<>();

    Set(Update update, String set, Object... args) {
        this.update = update;
        this.set = set;
        if (args != null) {
            for (Object a : args) {
                setArguments.add(a);
            }
        }
    }

    public Set where(String clause, Object... args) {
        where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        if (args != null) {
            for (Object a : args) {
                whereArguments.add(a);
            }
        }
        return this;
    }

    @Override
    public String toSql() {
        String sql = update.toSql() + "SET " + set;
        if (where != null) {
            sql += " WHERE " + where;
        }
        return sql;
    }

    private List<Object> allArguments() {
        List<Object> all = new ArrayList<>(setArguments);
        all.addAll(whereArguments);
        return all;
    }

    public String[] getArguments() {
        return From.argumentStrings(allArguments());
    }

    public void execute() {
        Cache.openDatabase().execSQL(toSql(), From.bindArguments(allArguments()));
    }
}
