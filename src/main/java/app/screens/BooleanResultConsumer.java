package app.screens;

import java.util.function.Consumer;

/**
 * Forwards a Boolean result to SyncController.confirmDeleteKeepFiles for the captured controller.
 */
public final class BooleanResultConsumer implements Consumer {
    public final SyncController owner;

    public BooleanResultConsumer(SyncController syncController) {
        this.owner = syncController;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        SyncController.confirmDeleteKeepFiles(this.owner, (Boolean) obj);
    }
}
