/*
 * Supplier wrapping a From query so that LockedDatabase.selectList runs only when get is called,
 * returning its result untyped.
 */
package app.util;

import com.activeandroid.query.From;

import java.util.function.Supplier;

public final class FromQuerySupplier
        implements Supplier {
    // 声明查询
    public final From query;

    // 构造方法
    // 接收查询
    public FromQuerySupplier(
            From parameterQuery
    ) {
        // 指定
        query = parameterQuery;
    }

    // 执行方法，表示返回
    @Override
    public final Object get() {
        // 加锁查询
        return LockedDatabase.selectList(
                query // 传递当前所指定的查询
        );
    }
}
