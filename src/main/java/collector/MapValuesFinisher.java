/*
 * Replaces every value of a map in place with the finisher's result for it, ignoring keys, and
 * returns the same map.
 */
package collector;

import java.util.Map;
import java.util.function.Function;

/**
 * Map Values Finisher
 */
public final class MapValuesFinisher implements Function {

    public final Function finisher;

    /**
     * 构造函数
     *
     * @param finisher 最终结果方法
     */
    public MapValuesFinisher(final Function finisher) {
        this.finisher = finisher;
    }

    @Override
    public final Object apply(final Object map) {
        ((Map) map).replaceAll(new CombiningFunction(finisher));
        return map;
    }

}
