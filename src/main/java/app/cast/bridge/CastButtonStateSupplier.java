package app.cast.bridge;

import com.netksy.cast.CastButton;

import java.util.function.Supplier;

/**
 * Raw Supplier: get returns Object from CastButton.supplyState, so callers must cast the result
 * themselves.
 */
public final class CastButtonStateSupplier implements Supplier {
    public final CastButton button;

    public CastButtonStateSupplier(CastButton button) {
        this.button = button;
    }

    @Override
    public final Object get() {
        return CastButton.supplyState(button);
    }
}
