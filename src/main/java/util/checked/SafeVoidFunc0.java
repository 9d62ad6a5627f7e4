package util.checked;

import cn.hutool.core.exceptions.CheckedUtil;
import cn.hutool.core.lang.func.Supplier1;
import cn.hutool.core.lang.func.VoidFunc0;

import java.io.Serializable;

/**
 * Pairs a VoidFunc0 with an exception supplier and passes both to CheckedUtil.uncheck on each call.
 * Serialization needs both fields serializable.
 */
public final class SafeVoidFunc0 implements CheckedUtil.VoidFunc0Rt, Serializable {
    public final VoidFunc0 voidFunc;
    public final Supplier1 exceptionSupplier;

    public SafeVoidFunc0(VoidFunc0 voidFunc, Supplier1 exceptionSupplier) {
        this.voidFunc = voidFunc;
        this.exceptionSupplier = exceptionSupplier;
    }


    @Override
    public void call() {
        CheckedUtil.uncheck(voidFunc, exceptionSupplier).call();
    }
}
