/*
 * Combines two partial StringJoiners by appending the second's content to the first and returning
 * the first.
 */
package collector;

import java.util.StringJoiner;
import java.util.function.BinaryOperator;

/**
 * Joiner合并器
 */
public final class JoinerMerger implements BinaryOperator {

    @Override
    public final Object apply(final Object a, final Object b) {
        return ((StringJoiner) a).merge((StringJoiner) b);
    }

}
