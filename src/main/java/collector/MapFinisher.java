/*
 * Copies a finished map into a new map from mapFactory, wrapping each value in a list under its
 * key.
 */
package collector;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Map finisher
 */
public final class MapFinisher implements Function {

    public final Supplier mapFactory;

    /**
     * 构造函数
     *
     * @param mapFactory Map 工厂
     */
    public MapFinisher(final Supplier mapFactory) {
        this.mapFactory = mapFactory;
    }

    @Override
    public final Object apply(final Object result) {
        // The result is a separate map; for example {a=1} becomes {a=[1]}.
        final Map map = (Map) mapFactory.get();
        ((Map) result).forEach(new MapPutAccumulator(map));
        return map;
    }

}
