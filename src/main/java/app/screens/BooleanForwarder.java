/*
 * Adapts a Consumer to SignOutActivity: each value is cast to Boolean and passed, with the stored
 * activity, to onSignOutConfirmed.
 */
package app.screens;

import java.util.function.Consumer;

public final class BooleanForwarder implements Consumer {
    public final SignOutActivity target;

    public BooleanForwarder(SignOutActivity target) {
        this.target = target;
    }

    @Override
    public final void accept(Object confirmed) {
        SignOutActivity.onSignOutConfirmed(target, (Boolean) confirmed);
    }
}
