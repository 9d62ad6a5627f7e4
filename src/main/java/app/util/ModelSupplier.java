package app.util;

import com.activeandroid.Model;

import java.util.function.Supplier;

// 定义一个实体类，
// 插入和更新
public final class ModelSupplier
        implements Supplier {
    // 定义一个实体类
    public final Model model;

    // 声明一个实体类
    // 作为参数传递进来
    public ModelSupplier(
            Model parameterModel
    ) {
        // 赋值
        model = parameterModel;
    }

    // 重写获取方法
    @Override
    public final Object get() {
        // 加锁写入
        return LockedDatabase.saveWithLock(
                model // 传递一个实体类
        );
    }
}
