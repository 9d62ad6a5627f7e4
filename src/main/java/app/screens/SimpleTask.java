package app.screens;

/**
 * Runnable that reloads the list of the rule list activity it holds.
 */
public final class SimpleTask implements Runnable {
    public final RuleListActivity owner;
    public SimpleTask(RuleListActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        RuleListActivity.refreshList(owner);
    }
}
