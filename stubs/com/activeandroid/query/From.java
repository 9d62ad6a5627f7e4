// Replacement for ActiveAndroid (not served on Maven Central): only the members this app calls.
// The FROM part of a Select or Delete; values are passed as SQL parameters, never spliced in.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From implements Sqlable {
    private final Class<? extends Model> type;
    private final Sqlable queryBase;
    private String where;
    private String orderBy;
    private String limit;
    private final List<Object> arguments = new ArrayList<>();

    From(Class<? extends Model> type, Sqlable queryBase) {
        this.type = type;
        this.queryBase = queryBase;
    }

    /**
     * A second where() is joined to the first with AND.
     */
    public From where(String clause, Object... args) {
        where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        if (args != null) {
            for (Object a : args) {
                arguments.add(a);
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    private String tableName() {
        return Cache.getTableInfo(type).getTableName();
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder(queryBase.toSql()).append("FROM ").append(tableName());
        if (where != null) {
            sb.append(" WHERE ").append(where);
        }
        // ORDER BY and LIMIT are written only for a Select in this stub and are dropped from a
        // Delete, while ActiveAndroid's From appends any set order and limit whatever the query
        // base is.
        if (queryBase instanceof Select) {
            if (orderBy != null) {
                sb.append(" ORDER BY ").append(orderBy);
            }
            if (limit != null) {
                sb.append(" LIMIT ").append(limit);
            }
        }
        return sb.toString();
    }

    public String[] getArguments() {
        return argumentStrings(arguments);
    }

    /**
     * The bound values as text, for rawQuery.
     */
    static String[] argumentStrings(List<Object> args) {
        Object[] bound = bindArguments(args);
        String[] out = new String[bound.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = bound[i] == null ? null : bound[i].toString();
        }
        return out;
    }

    static Object[] bindArguments(List<Object> args) {
        Object[] out = new Object[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object a = args.get(i);
            if (a instanceof Boolean) {
                a = ((Boolean) a) ? 1 : 0;
            } else if (a instanceof Model) {
                a = ((Model) a).getId();
            } else if (a instanceof Enum || a instanceof CharSequence) {
                a = a.toString();
            }
            out[i] = a;
        }
        return out;
    }

    /**
     * A Select returns its rows; a Delete runs and returns null.
     */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = Cache.openDatabase();
        if (queryBase instanceof Delete) {
            db.execSQL(toSql(), bindArguments(arguments));
            return null;
        }
        TableInfo info = Cache.getTableInfo(type);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(toSql(), getArguments())) {
            while (cursor.moveToNext()) {
                rows.add(info.<T>fromCursor(cursor));
            }
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        if (queryBase instanceof Delete) {
            execute();
            return null;
        }
        String oldLimit = limit;
        limit = "1";
        try {
            List<T> rows = execute();
            return rows.isEmpty() ? null : rows.get(0);
        } finally {
            limit = oldLimit;
        }
    }
}
