package app.cast.bridge;

import com.netksy.cast.CastButton;

import java.util.function.Supplier;

/**
 * Raw Supplier: get returns Object from CastButton.supplyInfo, so callers must cast the result
 * themselves.
 */
public final class CastButtonInfoSupplier implements Supplier {
    public final CastButton button;

    public CastButtonInfoSupplier(CastButton button) {
        this.button = button;
    }

    @Override
    public final Object get() {
        return CastButton.supplyInfo(button);
    }
}
