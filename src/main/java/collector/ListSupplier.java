/*
 * Supplies a new empty ArrayList on every call.
 */
package collector;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * 列表供应者
 */
public final class ListSupplier implements Supplier {

    @Override
    public final Object get() {
        return new ArrayList();
    }

}
