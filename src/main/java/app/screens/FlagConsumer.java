/*
 * Binds a FlagResultHost to a raw Consumer so a Boolean result reaches its static onFlagResult
 * handler; other input types fail the cast.
 */
package app.screens;

import java.util.function.Consumer;

public final class FlagConsumer implements Consumer {
    public final FlagResultHost owner;

    public FlagConsumer(FlagResultHost host) {
        this.owner = host;
    }

    @Override
    public final void accept(Object obj) {
        FlagResultHost.onFlagResult(this.owner, (Boolean) obj);
    }
}
