/*
 * Wraps any exception in a RuntimeException whose cause is the original, for use as a Supplier1
 * exception supplier.
 */
package util.checked;

import cn.hutool.core.lang.func.Supplier1;

public final class RuntimeExceptionSupplier implements Supplier1<RuntimeException, Exception> {
    @Override
    public RuntimeException get(Exception e) {
        return new RuntimeException(e);
    }
}
