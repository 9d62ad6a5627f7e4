/*
 * Decides where a scanned or passed-in URL goes: app-scheme links are handled in place, http links
 * load in the browser, and anything else goes to the system through AndroidVersion.openUrl.
 * scanQrCode starts the scanner with a ScanResultConsumer, which feeds each result back into this
 * routing.
 */
package app.browser.handlers;

import android.net.Uri;

import cn.hugo.android.scanner.CaptureActivity;

import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.browser.Browser;

import android.widget.Toast;

import app.activity.ActivityCaller;
import app.request.ResponseCallback;
import app.util.AndroidVersion;
import app.util.DialogHelper;
import app.util.UrlFileUtils;

import org.apache.commons.lang3.StringUtils;

public class UrlRouter {

    public static void dispatchUrl(ActivityCaller tab, Browser browser, String url) {
        handleUrl(tab, browser, url);
    }

    private static void handleUrl(final ActivityCaller tab, Browser browser, String url) {

        if (url.startsWith("ralrelor://")) {
            if (url.startsWith("ralrelor://chrome/signin?token=")) {
                Uri uri = Uri.parse(url);
                String token = uri.getQueryParameter("token");
                // A missing or empty token does nothing; for example, a link ending in token=
                // gives an empty value.
                if (StringUtils.isNotEmpty(token)) {
                    // The code may come from anybody, so the user allows the device that shows it
                    DialogHelper.showConfirm(tab, "Sign in with your account on the device that shows this code?", ok -> {
                        if (ok) {
                            // The token is escaped with Uri.encode. The null body becomes an empty
                            // JSON in ApiClient.send, and no request dialog is shown.
                            ApiClient.postSilently(tab, "https://api.service.example/user/v1/token/allow/" + Uri.encode(token), null, new SigninCallback(tab));
                        }
                    });
                }
            }
            return;
        }

        if (UrlFileUtils.isHttpUrl(url)) {
            browser.loadUrl(url);
            return;
        }

        AndroidVersion.openUrl(tab, url);
    }

    public static void scanQrCode(ActivityCaller tab, Browser browser) {
        CaptureActivity.startActivity(tab, new ScanResultConsumer(tab, browser));
    }

    /**
     * 登录结果回调
     */
    static class SigninCallback extends ResponseCallback {
        final ActivityCaller tab;

        SigninCallback(ActivityCaller tab) {
            this.tab = tab;
        }

        @Override
        public void onSuccess(JSONObject body, int code) {
            Toast.makeText(tab, "signin success", Toast.LENGTH_SHORT).show();
        }
    }
}
