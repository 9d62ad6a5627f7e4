package app.cast.bridge;

import com.netksy.cast.CastButton;

import java.util.function.Supplier;

/**
 * Raw Supplier: get returns Object from CastButton.supplyDevices, so callers must cast the result
 * themselves.
 */
public final class CastDeviceSupplier implements Supplier {
    public final CastButton button;

    public CastDeviceSupplier(CastButton button) {
        this.button = button;
    }

    @Override
    public final Object get() {
        return CastButton.supplyDevices(button);
    }
}
