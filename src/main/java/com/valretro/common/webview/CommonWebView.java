/*
 * A WebView subclass that must be configured by setup() before use. setup stores the configuration
 * (DefaultWebClient) and the callback, applies fixed WebSettings, and installs ChromeClient and
 * WebClient. It also registers download and long-press handlers, a service-worker client routed to
 * WebClient, a RequestMonitor and the "__native__" JavaScript bridge. applyWebSettings then
 * applies the configuration-driven settings, and onResume reapplies them. loadUrl, reload and
 * goBack reset the request monitor, and loadUrl also checks ad blocking. The two clients call back
 * into setPageLoaded and showCustomView/hideCustomView. Page helpers inject the common_webview.js
 * asset and call functions on window.__webview__.
 */
package com.valretro.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;

import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import app.util.AndroidVersion;
import app.util.DialogHelper;
import app.util.FileHelper;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;

public class CommonWebView extends WebView {

    static final String TAG = "CommonWebView";
    /**
     * selectMediasWithScript sets dialog and jsonConsumer and leaves them for other code to
     * dismiss the progress dialog and deliver the result.
     */
    protected Dialog dialog;
    protected Consumer<JSONObject> jsonConsumer;
    private DefaultWebClient config;
    private ChromeClient webChromeClient;
    private WebClient webViewClient;
    private WebViewCallback webViewCallback;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int savedUiVisibility;
    /**
     * The controller is static, so it is obtained once and shared by all instances. Each instance
     * installs its own serviceWorkerClient on it in applyWebSettings, so the view that applied
     * settings most recently receives the service-worker requests.
     */
    private static ServiceWorkerController serviceWorkerController;//sw控制器
    private ServiceWorkerClient serviceWorkerClient;//sw回调

    private RequestMonitor requestMonitor;

    /**
     * The flag is volatile so that writes from the client callbacks are visible to whichever
     * thread reads isPageLoaded.
     */
    private volatile boolean pageLoaded;

    public CommonWebView(Context context) {
        super(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before loadUrl, reload, goBack, destroy or onResume, because those use config or
     * requestMonitor and would throw NullPointerException while they are unset.
     */
    public void setup(DefaultWebClient config,WebViewCallback webViewCallback) {
        // Lookup is only attempted while the controller is null, so a failed lookup is retried on
        // the next setup.
        if(serviceWorkerController == null){
            try {
                serviceWorkerController = ServiceWorkerController.getInstance();
            } catch (RuntimeException | LinkageError e) {
                // no service workers: API < 24, or a WebView without them (Robolectric)
                Log.w(TAG, "ServiceWorkerController unavailable: " + e);
            }
        }
        if(serviceWorkerController != null){
            ServiceWorkerWebSettings settings = serviceWorkerController.getServiceWorkerWebSettings();
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
        }

        this.config = config;
        this.webViewCallback = webViewCallback;

        // The value is a percentage, so pages start at 25% scale until the wide viewport and
        // overview mode below take over.
        setInitialScale(25);

        // These settings are fixed. applyWebSettings later overrides DOM storage and database from
        // the config, so the values set here for those two only last until that call.
        WebSettings settings = getSettings();
        settings.setAllowContentAccess(true);//允许访问 Content Provider 的资源
        settings.setAllowFileAccess(true);//提高允许程序访问 file 中文件
        settings.setAllowFileAccessFromFileURLs(false);//不允许在 file schema Javascript访问其他 file 源
        settings.setAllowUniversalAccessFromFileURLs(false);//不允许在 file schema Javascript访问其他的源(包括http,https,file)。
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//允许https页面加载http资源
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);//开启 DOM storage API 功能
        settings.setDatabaseEnabled(true);//开启 database storage API 功能
        settings.setSupportZoom(true);//支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(true); //设置显示缩放按钮
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        settings.setUseWideViewPort(true);//支持 viewport 宽视口
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        //媒体播放是否需要用户手势
        settings.setMediaPlaybackRequiresUserGesture(config.isMediaGestureRequired());
        // Multiple-window support must be on for ChromeClient.onCreateWindow to be called at all.
        settings.setSupportMultipleWindows(true);
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(16);
        webChromeClient = new ChromeClient(this,webViewCallback,config);
        setWebChromeClient(webChromeClient);
        webViewClient = new WebClient(this,config,webViewCallback);
        setWebViewClient(webViewClient);
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only URLs starting with "http" (which includes https) are reported; null, data:
                // or blob: downloads are dropped.
                if(url == null || !url.startsWith("http")){
                    return;
                }
                webViewCallback.onDownload(url,userAgent,mimetype,contentLength);
            }
        });
        setOnLongClickListener(this::handleLongPress);
        serviceWorkerClient = new ServiceWorkerClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                Log.d(TAG,"拦截sw请求: " + request.getUrl().toString());
                // Service-worker fetches go through the same WebClient logic with this view, so ad
                // blocking and request monitoring cover them too.
                return webViewClient.shouldInterceptRequest(CommonWebView.this,request);
            }
        };
        requestMonitor = new RequestMonitor(config.getRequestMonitorConfig());
        // NativeBridge is exposed to page scripts as window.__native__.
        addJavascriptInterface(new NativeBridge(this),"__native__");
        // This runs last because it installs serviceWorkerClient, which is created just above.
        applyWebSettings();
    }

    private void applyWebSettings() {
        WebSettings settings = getSettings();
		//是否允许脚本支持，默认为false。设置true时，可在webview中通过addJavascriptInterface()添加js接口
        settings.setJavaScriptEnabled(config.isJavaScriptEnabled());
        settings.setJavaScriptCanOpenWindowsAutomatically(!config.isPopupBlocked());
        settings.setTextZoom(config.getTextZoom());
        CookieManager manager = CookieManager.getInstance();
        // Cookies are first accepted and then switched off again below in incognito mode; the
        // later calls win.
        manager.setAcceptCookie(true);
        manager.setAcceptThirdPartyCookies(this,config.isThirdPartyCookiesAllowed());
        // Desktop mode uses a fixed desktop user agent; otherwise the config supplies one for this
        // context.
        settings.setUserAgentString(config.isDesktopMode() ?
                "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.100 Safari/537.36" : config.getUserAgent(getContext()));
        settings.setBlockNetworkImage(!config.isImagesEnabled());
        settings.setLoadsImagesAutomatically(config.isLoadImagesEnabled());
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // 设置是否允许算法暗色 (androidx.webkit 1.4.0, the newest on Maven Central, has only force dark)
            WebSettingsCompat.setForceDark(settings, config.isNightMode() || AndroidVersion.isNightMode(getContext()) ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
        }
        // Incognito turns off password and form saving and the database, whatever
        // isSaveDataEnabled says.
        settings.setSavePassword(!config.isIncognito() && config.isSaveDataEnabled());
        settings.setSaveFormData(!config.isIncognito() && config.isSaveDataEnabled());
        settings.setDatabaseEnabled(!config.isIncognito());
        settings.setDomStorageEnabled(config.isDomStorageEnabled());
        if (config.isIncognito()) {
            manager.setAcceptCookie(false);
            manager.setAcceptThirdPartyCookies(this, false);
        }
        settings.setSafeBrowsingEnabled(config.isSafeBrowsingEnabled());
        if (serviceWorkerController != null) {
            serviceWorkerController.setServiceWorkerClient(serviceWorkerClient);
        }
    }

    protected WebViewCallback getWebViewCallback(){
        return this.webViewCallback;
    }

    @Override
    public boolean canGoBack() {
        // While fullscreen is showing, back counts as possible, so the first back press closes
        // fullscreen instead of leaving the page.
        if (hasCustomView()) {
            return true;
        }
        return super.canGoBack();
    }

    @Override
    public void goBack() {
        if (hasCustomView()) {
            hideCustomView();
            return;
        }
        // The monitor is cleared on each goBack, reload and loadUrl, so it starts empty for the
        // page that follows.
        requestMonitor.reset();
        super.goBack();
    }

    @Override
    public void destroy() {
        // Incognito drops session cookies before the view is destroyed; the null callback means no
        // completion notice.
        if (config.isIncognito()) {
            CookieManager manager = CookieManager.getInstance();
            manager.removeSessionCookies(null);
        }
        super.destroy();
    }

    @Override
    public void reload() {
        requestMonitor.reset();
        super.reload();
    }

    @Override
    public void loadUrl(String url) {
        // The one-argument form goes through the two-argument form, so the ad-block check and
        // monitor reset live in one place.
        loadUrl(url, null);
    }

    /** Ad blocking is on and the callback blocks the url; WebClient asks this too. */
    boolean isAdBlocked(String url) {
        // Short-circuits, so the callback is never asked while ad blocking is off.
        return config.isAdBlockEnabled() && webViewCallback.isBlocked(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (isAdBlocked(url)) {
            // A blocked URL notifies the callback and shows a toast; nothing loads and the monitor
            // keeps its entries.
            webViewCallback.onPageBlocked();
            Toast.makeText(getContext(), "page blocked by adblocker", Toast.LENGTH_SHORT).show();
            return;
        }
        requestMonitor.reset();
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are reapplied on every resume, so config changes made while the view was paused
        // take effect.
        applyWebSettings();
    }

    @Override
    public ActionMode startActionMode(final ActionMode.Callback callback, int type){
        final ActionMode mode = super.startActionMode(callback, type);
        return addSelectionMenuItem(mode);
    }

    @Override
    public ActionMode startActionMode(final ActionMode.Callback callback){
        final ActionMode mode = super.startActionMode(callback);
        return addSelectionMenuItem(mode);
    }

    /**
     * Adds the configured title to the text-selection menu; a null mode or null title leaves the
     * menu as it is. The item runs selectTouchedDom, and returning false lets default click
     * handling continue.
     */
    private ActionMode addSelectionMenuItem(ActionMode mode) {
        if (mode != null) {
            Menu menu = mode.getMenu();
            String item = config.getSelectionMenuTitle();
            if(item != null){
                MenuItem menuItem = menu.add
                        (item);
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        selectTouchedDom();
                        return false;
                    }
                });
            }
        }
        return mode;
    }



    @Override
    public void evaluateJavascript(@NonNull String script,@Nullable ValueCallback<String> resultCallback){
        // A null script is ignored despite @NonNull. Newlines are stripped, so injected scripts
        // must not rely on line breaks, such as // comments or statements without semicolons.
        if(script == null){
            return;
        }
        super.evaluateJavascript(script.replace("\n",""),resultCallback);
    }

    public void selectMedias(String s, Consumer<JSONObject> consumer) {
        selectMediasWithScript(true,s, consumer);
    }

    public void selectMediasWithScript(boolean progress,String s, Consumer<JSONObject> consumer) {
        // Refused with a toast until pageLoaded is true; it is cleared in onPageStarted and set on
        // commit, finish or 100% progress.
        if(!isPageLoaded()){
            Toast.makeText(getContext(), "please wait page load finish",Toast.LENGTH_LONG).show();
            return ;
        }
        jsonConsumer = consumer;
        if(progress){
            // The progress dialog is kept in the dialog field for later dismissal.
            dialog = DialogHelper.createProgressDialog(
                    (Activity)getContext(),null,true,null);
            DialogHelper.showDialog(dialog);
        }
        // The asset, the optional extra script and the selectMedias call are concatenated into one
        // evaluation; with an empty s it is just the asset followed by the call.
        String jsCommands = FileHelper.readAssetText(getContext(),"common_webview.js");
        if(StringUtils.isNotEmpty(s)){
            jsCommands += s;
        }
        jsCommands += "window.__webview__.selectMedias();";
        evaluateJavascript(jsCommands,null);
    }

    public int getPageHeight(){
        // Page size in pixels comes from the scroll ranges.
        return computeVerticalScrollRange();
    }

    public int getPageWidth(){
        return computeHorizontalScrollRange();
    }

    public RequestMonitor getRequestMonitor(){
        return requestMonitor;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if(webViewCallback != null){
            // The callback may change the visibility value before WebView sees it.
            visibility = webViewCallback.adjustWindowVisibility(visibility);
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public void deleteElements(String selector){
        // The selector is escaped and then put inside a double-quoted JS literal; for example, a"b
        // becomes a\"b.
        String jsCommands = "window.__webview__.deleteElements(\"${selector}\");";
        jsCommands = jsCommands.replace("${selector}",escapeJsString(selector));
        evaluateJavascript(jsCommands,null);
    }

    public void inspectElements(String selector){
        String jsCommands = "window.__webview__.inspectElements(\"${selector}\");";
        jsCommands = jsCommands.replace("${selector}",escapeJsString(selector));
        evaluateJavascript(jsCommands,null);
    }

    public void autofill(String username,String password){
        String jsCommands = "window.__webview__.autofill(\"${username}\",\"${password}\");";
        // Both values are escaped the same way, and neither may be null because escapeJsString
        // dereferences it.
        jsCommands = jsCommands.replace("${username}",escapeJsString(username)).replace("${password}",escapeJsString(password));
        evaluateJavascript(jsCommands,null);
    }

    // 转义反斜杠和双引号，使值可安全放入双引号包围的JS字符串
    private static String escapeJsString(String s) {
        // Backslashes are doubled first so that the ones added for quotes are not doubled again;
        // for example, the two characters \" become the four characters \\\".
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * evaluateJavascript returns JSON text. Empty input or "null" gives null; otherwise only one
     * outer pair of quotes is removed, so "abc" in quotes becomes abc.
     */
    private String trimQuotes(String s) {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        if("null".equals(s)){
            return null;
        }
        if (s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        } else {
            return s;
        }
    }

    private void selectTouchedDom() {
        String exp = "window.__webview__.getTouchDom();";
        evaluateJavascript(exp,new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {
                    // A parse exception is caught and printed, so onDomSelected is skipped for
                    // that result.
                    DomInfo info = JSON.parseObject(trimQuotes(value), DomInfo.class);
                    Log.d(TAG,"选中Dom:" + JSON.toJSONString(info,JSONWriter.Feature.PrettyFormat));
                    webViewCallback.onDomSelected(info);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    void showCustomView(View view, final WebChromeClient.CustomViewCallback callback) {
        Activity activity = (Activity) getContext();
        ViewGroup fullscreenContainer = config.getFullscreenContainer();
        // Without a fullscreen container nothing happens and customViewCallback stays null, so
        // back navigation behaves normally.
        if (fullscreenContainer == null) {
            return;
        }

        setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") RelativeLayout videoLayout = (RelativeLayout) inflater.inflate(LayoutRes.video_fullscreen, null);
        ImageView imageOrientation = videoLayout.findViewById(IdRes.image_orientation);
        imageOrientation.setOnClickListener(v -> toggleOrientation(activity,imageOrientation,v));
        videoLayout.findViewById(IdRes.hide_close_button).setOnClickListener(v -> hideCloseButtonIn(videoLayout,v));
        // The player view goes at index 0, beneath the orientation and close controls from the
        // layout.
        videoLayout.addView(view, 0);
        fullscreenContainer.setVisibility(View.VISIBLE);
        fullscreenContainer.addView(videoLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Storing the callback is what makes hasCustomView true, which routes canGoBack and goBack
        // to closing fullscreen.
        customViewCallback = callback;
        View decorView = activity.getWindow().getDecorView();

        // The previous UI flags are saved so hideCustomView can restore them.
        savedUiVisibility = decorView.getSystemUiVisibility();//获取原来的UI
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );//隐藏底部导航栏(返回等按键）和顶部状态栏。
        if(!config.isShowCloseButton()){
            hideCloseButtonIn(videoLayout,null);
        }
        // Auto landscape sets sensor landscape and the landscape icon, so the next
        // toggleOrientation tap returns to unspecified.
        if(config.isAutoLandscape()){
            imageOrientation.setImageResource(DrawableRes.ic_orientation_landscape);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    void hideCustomView() {
        Activity activity = (Activity) getContext();
        ViewGroup fullscreenContainer = config.getFullscreenContainer();
        if(fullscreenContainer == null){
            return;
        }
        // Reverses showCustomView: restore the flags, then empty the container, which also removes
        // the player view.
        activity.getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
        savedUiVisibility = 0;
        fullscreenContainer.setVisibility(View.GONE);
        fullscreenContainer.removeAllViews();
        // WebView is told fullscreen ended, and clearing the callback ends the back-button
        // override.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setVisibility(View.VISIBLE);
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    void setPageLoaded(boolean b) {
        pageLoaded = b;
    }

    private boolean hasCustomView() {
        return customViewCallback != null;
    }

    /**
     * Used as a click listener through a lambda and also called directly with a null view.
     */
    private static void hideCloseButtonIn(RelativeLayout videoLayout, View v) {
        videoLayout.findViewById(IdRes.close_button).setVisibility(View.GONE);
    }

    /**
     * Switches between sensor landscape and unspecified, with an icon showing the new state; from
     * landscape it goes to unspecified with the default icon.
     */
    private static void toggleOrientation(Activity activity, ImageView v, View view) {
        int res;
        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            res = DrawableRes.ic_orientation_default;
        }else{
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            res = DrawableRes.ic_orientation_landscape;
        }
        v.setImageResource(res);
    }

    private boolean handleLongPress(View v) {

        // Long presses on these hit types keep only the default handling; any other type, such as
        // a link or image, also triggers selectTouchedDom. Both paths return false so the default
        // long-press behaviour still runs.
        int[] enums = new int[]{
                WebView.HitTestResult.UNKNOWN_TYPE,
                WebView.HitTestResult.EDIT_TEXT_TYPE,
                WebView.HitTestResult.GEO_TYPE,
                WebView.HitTestResult.EMAIL_TYPE,
                WebView.HitTestResult.PHONE_TYPE
        };
        HitTestResult result = getHitTestResult();
        for (int e : enums) {
            if (result.getType() == e) {
                return false;
            }
        }
        // 长按普通元素时获取触摸位置的DOM
        this.selectTouchedDom();
        return false;
    }
}
