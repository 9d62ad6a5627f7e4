package collector;

import java.util.ArrayList;

import java.util.function.Function;

/**
 * 收集值函数
 */
public final class CollectedValueFunction implements Function {

    /**
     * The argument goes on uncast, so any value, null included, reaches the call.
     */
    @Override
    public final Object apply(final Object v) {
        return new ArrayList<>();
    }

}
