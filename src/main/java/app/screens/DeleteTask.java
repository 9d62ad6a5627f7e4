/*
 * Runnable holding an item listener and a row id; running it calls ItemListener.deleteById with
 * both, so deletion can be deferred.
 */
package app.screens;

public final class DeleteTask implements Runnable {
    public final ElementSelectorActivity.ItemListener owner;
    public final long id;

    public DeleteTask(ElementSelectorActivity.ItemListener listener, long id) {
        this.owner = listener;
        this.id = id;
    }

    @Override
    public final void run() {
        ElementSelectorActivity.ItemListener.deleteById(this.owner, this.id);
    }
}
