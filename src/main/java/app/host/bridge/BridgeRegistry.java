/*
 * Holds a single HostBridge in a static field. setBridge must run before runOnActivity, which
 * otherwise dereferences null and throws NullPointerException.
 */
package app.host.bridge;

import android.app.Activity;

public final class BridgeRegistry {
    private static HostBridge bridge;

    public static HostBridge getBridge() {
        return bridge;
    }

    public static void setBridge(final HostBridge bridge) {
        BridgeRegistry.bridge = bridge;
    }

    public static void runOnActivity(final Activity activity, final Runnable action) {
        getBridge().postToActivity(activity, action);
    }
}
