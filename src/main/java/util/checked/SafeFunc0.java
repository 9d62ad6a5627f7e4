package util.checked;

import cn.hutool.core.exceptions.CheckedUtil;
import cn.hutool.core.lang.func.Func0;
import cn.hutool.core.lang.func.Supplier1;

import java.io.Serializable;

/**
 * Pairs a Func0 with an exception supplier and returns what CheckedUtil.uncheck returns. Serialization
 * needs both fields serializable.
 */
public final class SafeFunc0 implements CheckedUtil.Func0Rt, Serializable {
    public final Func0 func;
    public final Supplier1 exceptionSupplier;

    public SafeFunc0(Func0 func, Supplier1 exceptionSupplier) {
        this.func = func;
        this.exceptionSupplier = exceptionSupplier;

    }


    @Override
    public Object call() {
        return CheckedUtil.uncheck(func, exceptionSupplier).call();
    }
}
