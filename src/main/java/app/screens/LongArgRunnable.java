package app.screens;

/**
 * Runnable that passes its stored value and amount to QuickAccessClickListener.invokeRename on its
 * owner.
 */
public final class LongArgRunnable implements Runnable {
    public final QuickAccessClickListener owner;
    public final String value;
    public final long amount;
    public LongArgRunnable(
            QuickAccessClickListener owner,
            String value,
            long amount
    ) {
        this.owner = owner;
        this.value = value;
        this.amount = amount;
    }

    public final void run() {
        QuickAccessClickListener.invokeRename(this.owner, this.value, this.amount);
    }
}
