package util.checked;

import cn.hutool.core.exceptions.CheckedUtil;
import cn.hutool.core.lang.func.Supplier1;
import cn.hutool.core.lang.func.VoidFunc;

import java.io.Serializable;

/**
 * Pairs a VoidFunc with an exception supplier and passes both, plus the varargs, to CheckedUtil.uncheck.
 * Serialization needs both fields serializable.
 */
public final class SafeVoidFunc implements CheckedUtil.VoidFuncRt, Serializable {
    public final VoidFunc voidFunc;
    public final Supplier1 exceptionSupplier;

    public SafeVoidFunc(VoidFunc voidFunc, Supplier1 exceptionSupplier) {
        this.voidFunc = voidFunc;
        this.exceptionSupplier = exceptionSupplier;
    }

    @Override
    public void call(Object... args) {
        CheckedUtil.uncheck(voidFunc, exceptionSupplier).call(args);
    }
}
