/*
 * Supplier that runs the stored Set update through LockedDatabase.updateWithLock when get is
 * called, and returns its result.
 */
package app.util;

import com.activeandroid.query.Set;

import java.util.function.Supplier;

// 更新
public final class SetSupplier
        implements Supplier {
    // 定义一个更新
    public final Set set;

    // 传递一个当前更新的参数
    public SetSupplier(
            Set parameterSet // 定义一个传递进来的参数
    ) {
        set = parameterSet; // 赋值
    }

    @Override
    public final Object get() {
        return LockedDatabase.updateWithLock(
                set // 传递当前更新
        );
    }
}
