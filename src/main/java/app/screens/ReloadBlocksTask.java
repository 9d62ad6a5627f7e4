/*
 * Runnable that calls ElementSelectorActivity.refreshBlocks on the activity given at creation, so
 * the reload can be deferred.
 */
package app.screens;

public final class ReloadBlocksTask implements Runnable {
    public final ElementSelectorActivity activity;

    public ReloadBlocksTask(ElementSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ElementSelectorActivity.refreshBlocks(activity);
    }
}
