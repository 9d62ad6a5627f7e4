package collector;

import java.util.ArrayList;

import java.util.function.Function;

/**
 * 收集值函数
 */
public final class CollectedValueFunction implements Function {

    /**
     * Any value, null included, is accepted: each call gives a new empty list.
     */
    @Override
    public final Object apply(final Object v) {
        return new ArrayList<>();
    }

}
