package util.checked;

import cn.hutool.core.exceptions.CheckedUtil;
import cn.hutool.core.lang.func.Func;
import cn.hutool.core.lang.func.Supplier1;

import java.io.Serializable;

/**
 * Pairs a Func with an exception supplier and returns what CheckedUtil.uncheck returns for the varargs.
 * Serialization needs both fields serializable.
 */
public final class SafeFunc implements CheckedUtil.FuncRt, Serializable {
    public final Func func;
    public final Supplier1 exceptionSupplier;

    public SafeFunc(Func func, Supplier1 exceptionSupplier) {
        this.func = func;
        this.exceptionSupplier = exceptionSupplier;
    }

    @Override
    public Object call(Object... args) {
        return CheckedUtil.uncheck(func, exceptionSupplier).call(args);
    }
}
