/*
 * Lets page JavaScript call native features of a WebView. A page calls execute with a JSON string
 * holding method, param and callback. The work moves to the UI thread, where dispatch checks the
 * page host against a configured list and looks the method up in the handlers map that the
 * constructor filled. Each handler reads its own keys from param. Handlers that report back do so
 * through injectData, which puts URL-encoded data into the callback script's ${data} placeholder
 * and runs it in the page; the HTTP handlers reply later through the callback classes.
 */
package com.ralrelor.browser;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.webview.CommonWebView;
import com.valretro.download.api.DownloadInfo;
import com.ralrelor.core.Setting;
import com.ralrelor.core.UserInfo;

import java.util.HashMap;
import java.util.Map;

import app.activity.ActivityCaller;
import app.browser.handlers.ApiClient;
import app.browser.handlers.ScriptConfig;
import app.auth.GoogleSignInHelper;
import app.host.bridge.BridgeRegistry;
import app.request.RequestOptions;
import app.request.ResponseCallback;
import app.screens.DownloadTaskActivity;
import app.util.AndroidVersion;
import app.util.DialogHelper;
import app.util.UiThreadRunner;
import app.util.UrlFileUtils;
import app.util.VolleyRequests;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class JsBridge {
    /**
     * Maps the method names a page sends to the private methods that serve them; a name missing
     * here ends at the upgrade toast in dispatch.
     */
    protected Map<String,ActionHandler> handlers = new HashMap();

    //是否开启debug模式
    private boolean debug = false;

    private CommonWebView webView;

    /**
     * Handlers are registered here, before any page call can reach dispatch; the WebView cache is
     * cleared only when debug is on.
     */
    public JsBridge(CommonWebView webView){
        this.webView = webView;
        registerSystemHandlers();
        registerHttpHandlers();
        registerAdHandlers();
        registerUserHandlers();
        if (debug){
            webView.clearCache(true);
        }
    }

    private void sendDeviceInfo(JSONObject param, String callback){
        // The device info string becomes the callback's data; param is not read.
        String deviceInfo = AndroidVersion.getDeviceInfo(webView.getContext());
        injectData(callback,deviceInfo);
    }

    private void startDownload(JSONObject param,String callback){
        // The WebView's context must be an ActivityCaller, or this cast throws ClassCastException.
        ActivityCaller activity = (ActivityCaller)webView.getContext();
        String url = param.getString("url");
        String fileName = param.getString("fileName");
        DownloadInfo info = new DownloadInfo(null,url);
        info.fileName = fileName;
        // The download uses the page's url and fileName keys; nothing is sent back to the
        // callback.
        DownloadTaskActivity.startDownloadWithCheck(activity, info);
    }

    private void showUnsupported(JSONObject param,String callback){
        ActivityCaller activity = (ActivityCaller)webView.getContext();
        // The url value is read, but only a fixed "not support" toast is shown.
        String message = param.getString("url");
        Toast.makeText(activity,"not support",Toast.LENGTH_SHORT).show();
    }

    private void share(JSONObject param,String callback){
        ActivityCaller activity = (ActivityCaller)webView.getContext();
        String title = param.getString("title");
        String content = param.getString("text");
        // Shares the title and text keys; the page gets no reply.
        AndroidVersion.shareText(activity,title,content);
    }

    /**
     * 这个不调用接口，直接向界面写入用户信息
     */
    private void sendUserInfo(JSONObject param, String callback){
        // With no signed-in user, result stays null and injectData sends an empty string, so the
        // page still gets its callback, with empty data.
        UserInfo userInfo = Setting.getUserInfo();
        String result = null;
        if (userInfo != null){
            JSONObject userObj = new JSONObject();
            userObj.put("sid",userInfo.sid);
            userObj.put("name",userInfo.name);
            userObj.put("account",userInfo.account);
            userObj.put("photoUrl",userInfo.photoUrl);
            userObj.put("signature", GoogleSignInHelper.getSignature());
            userObj.put("signedData", GoogleSignInHelper.getSignedData());
            result = JSON.toJSONString(userObj);
        }
        injectData(callback,result);
    }

    private void injectData(String callback,String data){
        // Without a callback script there is nothing to run, so the data is dropped.
        if (StringUtils.isEmpty(callback))
            return;
        if (StringUtils.isNotEmpty(data)){
            // URL-encoding keeps quotes and other JSON characters from breaking the script once
            // inserted.
            data = UrlFileUtils.urlEncode(data);
            // Any '+' the encoder emits is rewritten as %20, since decodeURIComponent on the page
            // would not turn '+' back into a space.
            data = data.replace("+","%20");
        }
        // Null data becomes an empty string, because String.replace throws a NullPointerException
        // on a null replacement.
        data = data == null ? "" : data;

        // Every ${data} is replaced; for example, the callback cb('${data}') runs as cb('<encoded
        // data>').
        String js = callback.replace("${data}", data);
        // The script's return value is not needed, so no result callback is passed.
        webView.evaluateJavascript(js, null);
    }

    /**
     * Package-level entry so the callback classes can reach the private injectData.
     */
    static void sendResult(JsBridge bridge, String callback, String data){
        bridge.injectData(callback, data);
    }

    /** Static bridges for the ActionHandler classes (the forwarders and the adapters). */
    static void invokeDeviceInfo(JsBridge b, JSONObject p, String c) { b.sendDeviceInfo(p, c); }
    static void invokeDownload(JsBridge b, JSONObject p, String c) { b.startDownload(p, c); }
    static void invokeUnsupported(JsBridge b, JSONObject p, String c) { b.showUnsupported(p, c); }
    static void invokeGet(JsBridge b, JSONObject p, String c) { b.httpGet(p, c); }
    static void invokeUserInfo(JsBridge b, JSONObject p, String c) { b.sendUserInfo(p, c); }
    static void invokePost(JsBridge b, JSONObject p, String c) { b.httpPost(p, c); }
    static void invokeShare(JsBridge b, JSONObject p, String c) { b.share(p, c); }
    static void invokeLogin(JsBridge b, JSONObject p, String c) { b.login(p, c); }
    static void invokeRequest(JsBridge b, JSONObject p, String c) { b.httpRequest(p, c); }
    static void invokeEvaluate(JsBridge b, String p) { b.evaluate(p); }
    static void invokeShowText(JsBridge b, JSONObject p, String c) { b.showText(p, c); }
    static void invokeToast(JsBridge b, JSONObject p, String c) { b.showToast(p, c); }

    private void registerUserHandlers(){
        handlers.put("user.session",this::sendUserInfo);
    }

    /**
     * Names and actions differ: system.copy shows the text in a message dialog, system.paste sends
     * device info, and system.cast only shows the unsupported toast.
     */
    private void registerSystemHandlers(){
        handlers.put("system.toast",this::showToast);
        handlers.put("system.copy",this::showText);
        handlers.put("system.paste",this::sendDeviceInfo);
        handlers.put("system.download",this::startDownload);
        handlers.put("system.cast",this::showUnsupported);
        handlers.put("system.share",this::share);
    }

    private void registerHttpHandlers(){
        handlers.put("http.get",this::httpGet);
        handlers.put("http.post",this::httpPost);
        handlers.put("http.restful",this::httpRequest);
    }

    private void registerAdHandlers(){
        // ad.interstitial runs login, which evaluates the callback script itself.
        handlers.put("ad.interstitial",this::login);
    }

    /**
     * js 调用的时候，执行此方法
     */
    @JavascriptInterface
    public void execute(String json){
        // Parsing runs on the JavaScript bridge thread, which is not the UI thread; only the
        // parsed parts are handed over.
        JSONObject jsonObj = JSON.parseObject(json);
        String method = jsonObj.getString("method");
        JSONObject param = jsonObj.getJSONObject("param");
        String callback = jsonObj.getString("callback");

        // Dispatch is posted to the UI thread because WebView calls such as getUrl and
        // evaluateJavascript must run there; the context must be an Activity.
        UiThreadRunner.runOnUiThread((Activity) webView.getContext(),()->{
            dispatch(method,param,callback);
        });
    }

    private void dispatch(String method,JSONObject param,String callback){
        String url = webView.getUrl();
        // A page with no URL gets no reply at all.
        if (StringUtils.isEmpty(url))
            return;

        if (!debug) {
            //检查域名白名单
            boolean included = false;
            // The host must equal one of the comma-separated entries exactly: a subdomain of a
            // listed host does not match, nor does an entry with a space after its comma, since
            // split does not trim. A failed check drops the call silently.
            String host = Uri.parse(url).getHost();
            String[] allowHosts = ScriptConfig.getNativeHost(webView.getContext()).split(",");
            for(String allowHost : allowHosts){
                if (allowHost.equals(host)){
                    included = true;
                    break;
                }
            }
            if (!included)
                return;
        }

        ActionHandler handler = handlers.get(method);
        if (handler != null){
            handler.invoke(param,callback);
        }else{
            // An unknown method shows this toast instead of replying, so its callback never runs.
            Toast.makeText(webView.getContext(),"please upgrade ralrelor to latest version",Toast.LENGTH_SHORT).show();
        }
    }

    private void evaluate(String param){
        // The argument is itself the script, run with ${data} replaced by an empty string.
        injectData(param,null);
    }

    private void login(JSONObject param, String callback){
        ActivityCaller activity = (ActivityCaller)webView.getContext();
        // The callback script runs through BridgeRegistry.runOnActivity; param is not read.
        BridgeRegistry.runOnActivity(activity, () -> evaluate(callback));
    }

    private void httpGet(JSONObject param, String callback){
        String url = param.getString("url");
        // getBooleanValue gives false when mask is absent, so by default no dialog is shown.
        boolean mask = param.getBooleanValue("mask");

        Activity ctx = (Activity)webView.getContext();
        Dialog dialog = null;
        if (mask){
            dialog = DialogHelper.createProgressDialog(ctx,null,true,null);
            DialogHelper.showDialog(dialog);
        }

        // HttpCallback dismisses the dialog and later replies with code 200 and the content, or
        // with 503.
        VolleyRequests.getString(ctx,url,null,new HttpCallback(this,dialog,callback));
    }

    private void httpPost(JSONObject param,String callback){
        String url = param.getString("url");
        JSONObject body = param.getJSONObject("body");
        boolean mask = param.getBooleanValue("mask");

        Activity ctx = (Activity)webView.getContext();
        Dialog dialog = null;
        if (mask){
            dialog = DialogHelper.createProgressDialog(ctx,null,true,null);
            DialogHelper.showDialog(dialog);
        }

        // A missing body is posted as an empty JSON object.
        if (body == null)
            body = new JSONObject();

        org.json.JSONObject bodyObj = null;
        try {
            // The fastjson object is serialized and parsed again into the org.json type that
            // postJson takes; if parsing fails, bodyObj stays null and the request is still sent.
            bodyObj = new org.json.JSONObject(body.toJSONString());
        }catch (JSONException e){
            e.printStackTrace();
        }

        VolleyRequests.postJson(ctx,url,bodyObj,null,new RestfulCallback(this,dialog,callback));
    }

    /**
     * The shape every registered method fits: the request's param object and the callback script.
     */
    @FunctionalInterface
    interface ActionHandler {
        void invoke(JSONObject param,String callback);
    }

    private void httpRequest(JSONObject param, String callback){
        String method = param.getString("method");
        String url = param.getString("url");
        JSONObject body = param.getJSONObject("body");

        // A missing method means POST; any other value is upper-cased, so "get" becomes GET.
        if (StringUtils.isEmpty(method)){
            method = "POST";
        }else{
            method = method.toUpperCase();
        }

        Activity activity = (Activity) webView.getContext();
        RequestOptions options = new RequestOptions();
        // Both mask and cache are false when absent.
        options.showDialog = param.getBooleanValue("mask");
        options.cacheEnabled = param.getBooleanValue("cache");
        // RequestCallback replies with the status code and the response under data.
        ResponseCallback responseCallback = new RequestCallback(this,callback);

        // Any other verb, such as PATCH, matches no case: nothing is sent and the callback never
        // runs.
        switch (method){
            case "POST":
                ApiClient.post(activity,url,body,options,responseCallback);
                break;
            case "PUT":
                ApiClient.put(activity,url,body,options,responseCallback);
                break;
            case "GET":
                ApiClient.get(activity,url,body,options,responseCallback);
                break;
            case "DELETE":
                ApiClient.delete(activity,url,body,options,responseCallback);
                break;
        }
    }

    private void showToast(JSONObject param, String callback){
        // Shows the msg key; the page gets no reply.
        String msg = param.getString("msg");
        Toast.makeText(webView.getContext(),msg,Toast.LENGTH_SHORT).show();
    }

    private void showText(JSONObject param, String callback){
        String msg = param.getString("text");
        // The text key appears in a message dialog; no reply is sent.
        DialogHelper.showMessage((Activity) webView.getContext(),msg);
    }
}
