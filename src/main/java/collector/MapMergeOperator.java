/*
 * Merges the second map into the first and returns the first; keys found in both get their values
 * combined by valueMerger.
 */
package collector;

import java.util.Map;
import java.util.function.BinaryOperator;

/**
 * Map merge operator
 */
public final class MapMergeOperator implements BinaryOperator {

    public final BinaryOperator valueMerger;

    /**
     * Constructor
     *
     * @param valueMerger value merge operator
     */
    public MapMergeOperator(final BinaryOperator valueMerger) {
        this.valueMerger = valueMerger;
    }

    /**
     * Map.merge removes the key if valueMerger returns null.
     */
    @Override
    public final Object apply(final Object map1, final Object map2) {
        ((Map) map2).forEach((k, v) -> ((Map) map1).merge(k, v, valueMerger));
        return map1;
    }

}
