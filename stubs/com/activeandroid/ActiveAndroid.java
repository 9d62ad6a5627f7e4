// Replacement for ActiveAndroid (not served on Maven Central): only the members this app calls.
// initialize opens the app's SQLite database (Application.db); tables are created from the
// @Table/@Column annotations of each model class the first time it is used.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        Cache.initialize(context);
    }
}
