/*
 * Merges one key's list into the target map, appending its elements to the list already stored
 * under that key or to a new one.
 */
package collector;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Map 列表累加器
 */
public final class MapListAccumulator implements BiConsumer {

    public final Map map;

    /**
     * 构造函数
     *
     * @param map Map
     */
    public MapListAccumulator(final Map map) {
        this.map = map;
    }

    @Override
    public final void accept(final Object mapKey, final Object mappedKey) {
        ((List) map.computeIfAbsent(mapKey, new ValueFinisher())).addAll((List) mappedKey);
    }

}
