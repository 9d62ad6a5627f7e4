/*
 * Turns a filled StringJoiner into its final String, with prefix, delimiters and suffix applied.
 */
package collector;

import java.util.StringJoiner;
import java.util.function.Function;

/**
 * Joiner finisher
 */
public final class JoinerFinisher implements Function {

    @Override
    public final Object apply(final Object joiner) {
        return ((StringJoiner) joiner).toString();
    }

}
