package app.screens;

/**
 * Runnable that passes its stored value and amount to QuickAccessClickListener.invokeEditUrl
 * instead of the rename call.
 */
public final class TimedArgRunnable implements Runnable {
    public final QuickAccessClickListener owner;
    public final String value;
    public final long amount;
    public TimedArgRunnable(
            QuickAccessClickListener owner,
            String value,
            long amount
    ) {
        this.owner = owner;
        this.value = value;
        this.amount = amount;
    }

    public final void run() {
        QuickAccessClickListener.invokeEditUrl(this.owner, this.value, this.amount);
    }
}
