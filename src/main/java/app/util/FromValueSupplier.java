/*
 * Supplier that passes the stored From query to LockedDatabase.selectOne on each get call, so the
 * lookup happens at call time rather than at construction.
 */
package app.util;

import com.activeandroid.query.From;

import java.util.function.Supplier;

// 数据库查询处理类
public final class FromValueSupplier
        implements Supplier {
    // 定义一个查询对象
    public final From query;

    // 构造方法
    // 接收查询对象
    public FromValueSupplier(
            From parameterQuery // 查询对象参数
    ) {
        query = parameterQuery; // 赋值
    }

    @Override
    public final Object get() {
        return LockedDatabase.selectOne(
                query  // 传递当前查询
        );
    }
}
