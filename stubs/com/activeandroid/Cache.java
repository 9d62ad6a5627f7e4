// Replacement for ActiveAndroid (not served on Maven Central): holds the application context and
// the open database, and creates each model's table on first use.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Cache {
    static final String DATABASE_NAME = "Application.db";

    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<>();
    private static final Set<String> createdTables = new HashSet<>();

    private Cache() {
    }

    static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (helper != null && context == app) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        context = app;
        createdTables.clear();
        helper = new SQLiteOpenHelper(app, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(context) was not called");
        }
        return helper.getWritableDatabase();
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = tableInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            tableInfos.put(type, info);
        }
        // Tables are made here, on a model's first use, and columns the model gained since are
        // added with ALTER TABLE. ActiveAndroid instead makes every model's table when the
        // database is first created, and changes existing tables only through its migration
        // scripts.
        if (!createdTables.contains(info.getTableName())) {
            SQLiteDatabase db = openDatabase();
            db.execSQL(info.createTableSql());
            // Columns added to a model after its table was made are added to the table too.
            Set<String> existing = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + info.getTableName() + ")", null)) {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                }
            }
            for (String sql : info.addMissingColumnsSql(existing)) {
                db.execSQL(sql);
            }
            createdTables.add(info.getTableName());
        }
        return info;
    }
}
