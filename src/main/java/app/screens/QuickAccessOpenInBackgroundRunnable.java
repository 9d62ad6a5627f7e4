/*
 * When run, forwards the captured string to QuickAccessClickListener.invokeOpenBackground on the
 * captured listener, letting a deferred action reach that static entry point.
 */
package app.screens;

public final class QuickAccessOpenInBackgroundRunnable implements Runnable {
    public final QuickAccessClickListener owner;
    public final String value;
    public QuickAccessOpenInBackgroundRunnable(
            QuickAccessClickListener owner,
            String value
    ) {
        this.owner = owner;
        this.value = value;
    }

    public final void run() {
        QuickAccessClickListener.invokeOpenBackground(this.owner, this.value);
    }
}
