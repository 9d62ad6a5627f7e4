/*
 * Maps a value to its toString result; a null value throws NullPointerException.
 */
package collector;

import java.util.function.Function;

/**
 * 转换为String函数
 */
public final class ToStringFunction implements Function {

    @Override
    public final Object apply(final Object t) {
        return t.toString();
    }

}
