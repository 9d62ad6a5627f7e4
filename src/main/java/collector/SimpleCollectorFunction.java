/*
 * Returns its argument unchanged, as an identity function.
 */
package collector;

import java.util.function.Function;

/**
 * 简单收集函数
 */
public final class SimpleCollectorFunction implements Function {

    @Override
    public final Object apply(final Object arg) {
        return arg;
    }

}
