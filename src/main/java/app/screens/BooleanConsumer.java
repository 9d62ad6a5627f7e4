/*
 * Adapts a Consumer callback so the Boolean it receives is passed, with the owning rule list, to
 * RuleListActivity.clearConfirmed.
 */
package app.screens;

import java.util.function.Consumer;

public final class BooleanConsumer implements Consumer {
    public final RuleListActivity owner;

    public BooleanConsumer(RuleListActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        RuleListActivity.clearConfirmed(this.owner, (Boolean) obj);
    }
}
