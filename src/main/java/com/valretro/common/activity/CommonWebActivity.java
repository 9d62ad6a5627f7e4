package com.valretro.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.webview.CommonWebView;
import com.valretro.common.webview.DefaultWebClient;
import com.valretro.common.webview.WebViewCallback;

/**
 * A plain screen that shows one page in a CommonWebView. A path starting with "/" is a page of
 * the maker's site; a full URL is loaded as it is.
 */
public class CommonWebActivity extends ActivityLauncher {

    /** The maker's site that app pages such as "/app-m3u8test.html" live on. */
    public static final String SITE = "https://www.vendor.example";

    private CommonWebView webView;

    public static void open(Context context, String path) {
        Intent intent = ActivityLauncher.createIntent(context, CommonWebActivity.class);
        intent.putExtra("url", path.startsWith("/") ? SITE + path : path);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        webView = new CommonWebView(getActivity());
        webView.setup(new DefaultWebClient(), new WebViewCallback(webView));
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
    }
}
