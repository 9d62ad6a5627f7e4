package util.checked;

import cn.hutool.core.exceptions.CheckedUtil;
import cn.hutool.core.lang.func.Supplier1;
import cn.hutool.core.lang.func.VoidFunc1;

import java.io.Serializable;

/**
 * Pairs a VoidFunc1 with an exception supplier and passes both, plus the argument, to
 * CheckedUtil.uncheck. Serialization needs both fields serializable.
 */
public final class SafeVoidFunc1 implements CheckedUtil.VoidFunc1Rt, Serializable {
    public final VoidFunc1 voidFunc;
    public final Supplier1 exceptionSupplier;

    public SafeVoidFunc1(VoidFunc1 voidFunc, Supplier1 exceptionSupplier) {
        this.voidFunc = voidFunc;
        this.exceptionSupplier = exceptionSupplier;
    }


    @Override
    public void call(Object t) {
        CheckedUtil.uncheck(voidFunc, exceptionSupplier).call(t);
    }
}
