/*
 * Adapts a Supplier to a Function that ignores its argument, so computeIfAbsent can build a new
 * value for a missing key.
 */
package collector;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * 提供函数
 */
public final class SupplyingFunction implements Function {

    public final Supplier supplier;

    /**
     * 构造函数
     *
     * @param supplier 供应者
     */
    public SupplyingFunction(final Supplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public final Object apply(final Object t) {
        return supplier.get();
    }

}
