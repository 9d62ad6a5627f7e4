// Replacement for ActiveAndroid (not served on Maven Central): a statement part that renders SQL.
package com.activeandroid.query;

public interface Sqlable {
    String toSql();
}
