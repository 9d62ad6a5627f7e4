package util.checked;

import cn.hutool.core.exceptions.CheckedUtil;
import cn.hutool.core.lang.func.VoidFunc0;

import java.io.Serializable;

/**
 * Holds a VoidFunc0 and one prebuilt RuntimeException, both handed to CheckedUtil.uncheck on every call.
 */
public final class RethrowVoidFunc0 implements CheckedUtil.VoidFunc0Rt, Serializable {
    public final VoidFunc0 voidFunc;
    public final RuntimeException exception;

    public RethrowVoidFunc0(VoidFunc0 voidFunc, RuntimeException exception) {
        this.voidFunc = voidFunc;
        this.exception = exception;
    }

    @Override
    public void call() {
        CheckedUtil.uncheck(voidFunc, exception).call();
    }
}
