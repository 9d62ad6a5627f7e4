/*
 * Puts one element into a map, with key and value both derived from the element by the two
 * mappers.
 */
package collector;

import cn.hutool.core.lang.Opt;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Map 条目累加器
 */
public final class MapEntryAccumulator implements BiConsumer {

    public final Function keyMapper;
    public final Function valueMapper;

    /**
     * 构造函数
     *
     * @param keyMapper   key映射器
     * @param valueMapper value映射器
     */
    public MapEntryAccumulator(final Function keyMapper, final Function valueMapper) {
        this.keyMapper = keyMapper;
        this.valueMapper = valueMapper;
    }

    /**
     * put replaces any earlier value under an equal key, so the last element with that key wins.
     */
    @Override
    public final void accept(final Object map, final Object t) {
        ((Map) map).put(Opt.ofNullable(t).map(keyMapper).get(), Opt.ofNullable(t).map(valueMapper).get());
    }

}
