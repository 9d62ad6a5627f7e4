package app.screens;

/**
 * Runnable that runs the rule list's after-refresh step for its owner.
 */
public final class ShowUserRulesTask implements Runnable {
    public final RuleListActivity owner;

    public ShowUserRulesTask(RuleListActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        RuleListActivity.afterRefresh(owner);
    }
}
