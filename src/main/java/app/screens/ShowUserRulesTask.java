package app.screens;

/**
 * Runnable that switches its owner, the rule list, back to the user rules.
 */
public final class ShowUserRulesTask implements Runnable {
    public final RuleListActivity owner;

    public ShowUserRulesTask(RuleListActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        RuleListActivity.showUserRules(owner);
    }
}
