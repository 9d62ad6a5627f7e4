package util.checked;

import cn.hutool.core.exceptions.CheckedUtil;
import cn.hutool.core.lang.func.Func1;
import cn.hutool.core.lang.func.Supplier1;

import java.io.Serializable;

/**
 * Pairs a Func1 with an exception supplier and returns what CheckedUtil.uncheck returns for the
 * argument. Serialization needs both fields serializable.
 */
public final class SafeFunc1 implements CheckedUtil.Func1Rt, Serializable {
    public final Func1 func;
    public final Supplier1 exceptionSupplier;

    public SafeFunc1(Func1 func, Supplier1 exceptionSupplier) {
        this.func = func;
        this.exceptionSupplier = exceptionSupplier;

    }

    @Override
    public Object call(Object t) {
        return CheckedUtil.uncheck(func, exceptionSupplier).call(t);
    }
}
