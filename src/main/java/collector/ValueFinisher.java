/*
 * Returns a new empty ArrayList for any argument, ignoring the argument itself.
 */
package collector;

import java.util.ArrayList;

import java.util.function.Function;

/**
 * 值 finisher
 */
public final class ValueFinisher implements Function {

    @Override
    public final Object apply(final Object optional) {
        return new ArrayList<>();
    }

}
