/*
 * Appends a value to the list under its key in a map of lists, creating the list for a new key.
 */
package collector;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Map Put 累加器
 */
public final class MapPutAccumulator implements BiConsumer {

    public final Map map;

    /**
     * 构造函数
     *
     * @param map Map
     */
    public MapPutAccumulator(final Map map) {
        this.map = map;
    }

    @Override
    public final void accept(final Object key, final Object value) {
        ((List) map.computeIfAbsent(key, new CollectedValueFunction())).add(value);
    }

}
