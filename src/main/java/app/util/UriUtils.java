/*
 * Helpers that read the first row of a content Uri's columns and turn a path string into a Uri.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class UriUtils {

    // 查询 uri 的字段
    public static String[] queryColumns(Context context, Uri uri, String[] columns) {
        if(uri == null) {
            return null;
        }
        // Only the first row is read. getColumnIndexOrThrow throws IllegalArgumentException if a
        // column is missing, and the cursor is closed either way.
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToFirst();
            String[] values = new String[columns.length];
            for(int i=0; i<columns.length; i++) {
                values[i] = cursor.getString(cursor.getColumnIndexOrThrow(columns[i]));
            }
            return values;
        }
    }

    // 解析 uri
    public static Uri parseUri(String path) {
        if (path.startsWith("/")) {
            return Uri.parse("file://" + path);
        } else {
            return Uri.parse(path);
        }
    }
}
