package app.browser.handlers;

import com.valretro.common.proxy.ActivityLauncher;

/**
 * Base of the app's screens (app.screens): an {@link ActivityLauncher} hosted by ProxyActivity
 * with nothing added, so every screen shares the one declared activity.
 */
public abstract class BlankProxyActivity extends ActivityLauncher {
}
