/*
 * Runnable that calls RuleListActivity.refreshList on its owner when run, deferring the reload.
 */
package app.screens;

public final class ReloadRulesTask implements Runnable {
    public final RuleListActivity owner;
    public ReloadRulesTask(RuleListActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        RuleListActivity.refreshList(owner);
    }
}
