/*
 * Web client that answers the ad-block, layout-mode and night-mode queries by reading Setting on
 * every call instead of caching the values. The fullscreen container it reports is the ViewGroup
 * passed to the constructor.
 */
package app.task.miniapp;

import android.view.ViewGroup;

import com.valretro.common.webview.DefaultWebClient;
import com.ralrelor.core.Setting;

public class SettingsWebViewConfig  extends DefaultWebClient {

    private ViewGroup container;

    public SettingsWebViewConfig(ViewGroup container) {
        this.container = container;
    }


    @Override
    public boolean isAdBlockEnabled() {
        return Setting.isAdBlockEnabled();
    }

    @Override
    public ViewGroup getFullscreenContainer() {
        return container;
    }

    public int getLayoutMode() {
        return Setting.getLayoutMode();
    }

    @Override
    public boolean isNightMode() {
        return Setting.isNightMode();
    }


}
