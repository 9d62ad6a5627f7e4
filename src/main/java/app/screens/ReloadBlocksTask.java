package app.screens;

/**
 * Runnable that refreshes the block list of the element selector activity it holds.
 */
public final class ReloadBlocksTask implements Runnable {
    public final ElementSelectorActivity browser;

    public ReloadBlocksTask(ElementSelectorActivity activity) {
        browser = activity;
    }

    @Override
    public final void run() {
        ElementSelectorActivity.refreshBlocks(browser);
    }
}
