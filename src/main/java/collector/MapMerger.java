package collector;

import cn.hutool.core.stream.CollectorUtil;

import java.util.Map;
import java.util.function.BinaryOperator;

/**
 * Map合并器
 */
public final class MapMerger implements BinaryOperator {

    /**
     * Both arguments must be Maps, or the cast throws ClassCastException.
     */
    @Override
    public final Object apply(final Object map1, final Object map2) {
        return CollectorUtil.l((Map) map1, (Map) map2);
    }

}
