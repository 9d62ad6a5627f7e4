/*
 * Wraps a one-argument finisher as a two-argument function that drops its first argument.
 */
package collector;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * 合并功能
 */
public final class CombiningFunction implements BiFunction {

    public final Function finisher;

    /**
     * 构造函数
     *
     * @param finisher 最终结果方法
     */
    public CombiningFunction(final Function finisher) {
        this.finisher = finisher;
    }

    @Override
    public final Object apply(final Object t, final Object u) {
        // Argument t is ignored; only u reaches the finisher.
        return finisher.apply(u);
    }

}
