/*
 * Folds the second map of lists into the first, appending lists under equal keys, and returns the
 * first.
 */
package collector;

import java.util.Map;
import java.util.function.BinaryOperator;

/**
 * Map合并器
 */
public final class MapMerger implements BinaryOperator {

    @Override
    public final Object apply(final Object map1, final Object map2) {
        ((Map) map2).forEach(new MapListAccumulator((Map) map1));
        return map1;
    }

}
