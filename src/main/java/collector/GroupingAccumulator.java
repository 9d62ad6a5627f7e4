/*
 * Groups one element into a map: its key picks a container, made by mapFactory on first use, and
 * the downstream accumulator adds the element to it.
 */
package collector;

import cn.hutool.core.lang.Opt;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * 分组累加器
 */
public final class GroupingAccumulator implements BiConsumer {

    public final Function keyMapper;
    public final Supplier mapFactory;
    public final BiConsumer downstreamAccumulator;

    /**
     * 构造函数
     *
     * @param keyMapper             key映射
     * @param mapFactory            Map工厂
     * @param downstreamAccumulator 下流累加器
     */
    public GroupingAccumulator(final Function keyMapper, final Supplier mapFactory,
                               final BiConsumer downstreamAccumulator) {
        this.keyMapper = keyMapper;
        this.mapFactory = mapFactory;
        this.downstreamAccumulator = downstreamAccumulator;
    }

    @Override
    public final void accept(final Object map, final Object t) {
        // A null element maps to the null key without calling keyMapper.
        final Object key = Opt.ofNullable(t).map(keyMapper).orElse(null);
        // computeIfAbsent makes the container once per key, so elements with equal keys share it.
        downstreamAccumulator.accept(((Map) map).computeIfAbsent(key, new SupplyingFunction(mapFactory)), t);
    }

}
