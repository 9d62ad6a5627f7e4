package app.screens;

import java.util.function.Supplier;

/**
 * Each get call returns TaskListListener.supplyUrl of the captured string.
 */
public final class StringSupplier implements Supplier {
    public final String value;

    public StringSupplier(String value) {
        this.value = value;
    }

    @Override
    public final Object get() {
        return TaskListListener.supplyUrl(this.value);
    }
}
