/*
 * Appends each element, mapped to a CharSequence by elementMapper, to a StringJoiner.
 */
package collector;

import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Joiner累加器
 */
public final class JoinerAccumulator implements BiConsumer {

    public final Function elementMapper;

    /**
     * 构造函数
     *
     * @param elementMapper 元素映射器
     */
    public JoinerAccumulator(final Function elementMapper) {
        this.elementMapper = elementMapper;
    }

    /**
     * The mapper's result must be a CharSequence or the cast fails; a null result is added by
     * StringJoiner as the text null.
     */
    @Override
    public final void accept(final Object joiner, final Object t) {
        ((StringJoiner) joiner).add((CharSequence) elementMapper.apply(t));
    }

}
