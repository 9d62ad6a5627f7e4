package app.cast.bridge;

import com.netksy.cast.CastButton;

import java.util.function.Supplier;

/**
 * Raw Supplier: get returns Object from CastButton.supplyMediaUrl, so callers must cast the result
 * themselves.
 */
public final class CastMediaUrlSupplier implements Supplier {
    public final CastButton button;

    public CastMediaUrlSupplier(CastButton button) {
        this.button = button;
    }

    @Override
    public final Object get() {
        return CastButton.supplyMediaUrl(button);
    }
}
