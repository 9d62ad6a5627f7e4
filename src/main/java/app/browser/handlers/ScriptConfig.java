package app.browser.handlers;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.entity.DomBlock;
import com.valretro.common.webview.CommonWebView;

import app.util.FileHelper;

/**
 * The app's remote-style configuration, read once from the asset ralrelor_config.json: links and
 * addresses (store, manual, feedback e-mail), the share text, the hosts whose pages may use the
 * JS bridge, extra request matchers, the house ad, and what the page script hides.
 */
public final class ScriptConfig {

    private static JSONObject config;

    private ScriptConfig() {
    }

    private static synchronized JSONObject config(Context context) {
        if (config == null) {
            config = JSON.parseObject(FileHelper.readAssetText(context, "ralrelor_config.json"));
        }
        return config;
    }

    /** One object of the configuration, e.g. "ad"; null when it has none. */
    public static JSONObject getSection(Context context, String name) {
        return config(context).getJSONObject(name);
    }

    public static String getShareText(Context context) {
        return config(context).getString("shareText");
    }

    public static String getStoreUrl(Context context) {
        return config(context).getString("storeUrl");
    }

    public static String getEmail(Context context) {
        return config(context).getString("email");
    }

    public static String getFeedbackEmail(Context context) {
        return config(context).getString("feedbackEmail");
    }

    public static String getManualUrl(Context context) {
        return config(context).getString("manualUrl");
    }

    public static String getManualDevice(Context context) {
        return config(context).getString("manualDevice");
    }

    /** The hosts whose pages may call the JS bridge, comma separated. */
    public static String getNativeHost(Context context) {
        return config(context).getString("nativeHost");
    }

    /** Extra request rules for the request monitor: {type, siteMatcher, ruleMatcher} (regexes). */
    public static JSONArray getExtendMatchers(Context context) {
        return config(context).getJSONArray("extendMatchers");
    }

    /**
     * The script injected into every page when it starts and finishes loading: the asset
     * ralrelor.js, given the selectors to hide on this page (the host's element rules, and the
     * common ad selectors when ad blocking is on).
     */
    public static String getRalrelorScript(Context context, CommonWebView webView, boolean adBlock) {
        JSONArray hide = new JSONArray();
        String url = webView.getUrl();
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            for (DomBlock block : DomBlock.getDomBlockList(host)) {
                hide.add(block.selector);
            }
        }
        if (adBlock) {
            hide.addAll(config(context).getJSONArray("adBlockSelectors"));
        }
        JSONObject pageConfig = new JSONObject();
        pageConfig.put("hideSelectors", hide);
        return "window.__ralrelor_config__ = " + pageConfig.toJSONString() + ";\n"
                + FileHelper.readAssetText(context, "ralrelor.js");
    }
}
