/*
 * Passes the Boolean answer of the clear-history confirm dialog, cast from the raw argument, to
 * HistoryActivity.confirmClearHistory for the captured activity.
 */
package app.screens;

import java.util.function.Consumer;

public final class ClearConfirmConsumer implements Consumer {
    public final HistoryActivity owner;

    public ClearConfirmConsumer(HistoryActivity owner) {
        this.owner = owner;
    }

    public final void accept(Object t) {
        HistoryActivity.confirmClearHistory(this.owner, (Boolean) t);
    }
}
