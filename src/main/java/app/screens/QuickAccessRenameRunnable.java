package app.screens;

/**
 * Runnable that passes its stored value and id to QuickAccessClickListener.invokeRename on its
 * owner.
 */
public final class QuickAccessRenameRunnable implements Runnable {
    public final QuickAccessClickListener owner;
    public final String value;
    public final long id;
    public QuickAccessRenameRunnable(
            QuickAccessClickListener owner,
            String value,
            long id
    ) {
        this.owner = owner;
        this.value = value;
        this.id = id;
    }

    public final void run() {
        QuickAccessClickListener.invokeRename(this.owner, this.value, this.id);
    }
}
