/*
 * Supplier that defers LockedDatabase.initialize with the stored Context until get is called, and
 * returns its result as a plain Object.
 */
package app.util;

import android.content.Context;

import java.util.function.Supplier;

public final class ContextSupplier
        implements Supplier {
    // 上下文
    public final Context context;

    // 传递上下文值
    public ContextSupplier(
            Context parameterContext
    ) {
        // 赋值
        context = parameterContext;
    }

    @Override
    public final Object get() {
        // 调用静态方法初始化
        return LockedDatabase.initialize(
                // 传递上下文
                context
        );
    }
}
