/*
 * Supplier that runs the stored From query through LockedDatabase.executeWithLock on each get call
 * and returns the result as an Object.
 */
package app.util;

import com.activeandroid.query.From;

import java.util.function.Supplier;

public final  class FromRowSupplier
        implements Supplier {
    // 定义一个查询对象
    public final From query ;

    // 传递一个查询
    public FromRowSupplier(
            From parameterQuery
    ) {
        // 将值赋予该类的
        query = parameterQuery;
    }

    @Override
    public final Object get() {
        // 返回
        return  LockedDatabase.executeWithLock(
                query // 返回此项
        );
    }
}
