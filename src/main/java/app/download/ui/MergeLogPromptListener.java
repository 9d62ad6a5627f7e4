/*
 * Raw Consumer that passes the confirm dialog's Boolean answer to
 * MergeResultHandler.onLogPromptResult, which unboxes it, so the answer must not be null.
 */
package app.download.ui;

import java.util.function.Consumer;

public final class MergeLogPromptListener implements Consumer {
    public final MergeResultHandler owner;

    public MergeLogPromptListener(MergeResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object value) {
        MergeResultHandler.onLogPromptResult(owner, (Boolean) value);
    }
}
