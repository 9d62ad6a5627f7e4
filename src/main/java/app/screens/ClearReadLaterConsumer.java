/*
 * ReadLaterActivity.clear hands one of these to its confirm dialog, and the Boolean answer comes
 * back through the owner's onClearConfirmed.
 */
package app.screens;

import java.util.function.Consumer;

public final class ClearReadLaterConsumer implements Consumer {

    public ClearReadLaterConsumer(ReadLaterActivity owner) {
        this.owner = owner;
    }

    public final void accept(Object obj) {
        this.owner.onClearConfirmed((Boolean) obj);
    }

    public final ReadLaterActivity owner;
}
