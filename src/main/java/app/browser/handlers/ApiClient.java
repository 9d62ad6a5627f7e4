/*
 * Wraps the app's HTTP calls: the four verb methods and postSilently all go through send, which
 * fills in a JSON body, adds Google sign-in proof fields when a Google session exists, sets a Sid
 * header from the saved user, and hands everything to HttpRequestSender. When the class is
 * initialised, the static block installs an ErrorHandler through ErrorHandler.setInstance. Request
 * failures then show toasts, and a not-logged-in reply clears the saved user and opens the sign-in
 * screen. WS_URL is the push-socket template that PushService fills in.
 */
package app.browser.handlers;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.android.volley.Request;
import com.ralrelor.core.Setting;
import com.ralrelor.core.UserInfo;

import app.auth.GoogleSignInHelper;
import app.request.ErrorHandler;
import app.request.HttpRequestSender;
import app.request.RequestOptions;
import app.request.ResponseCallback;
import app.screens.SignInActivity;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    public static final String WS_URL = "ws://" + Uri.parse("https://api.service.example").getHost() + ":3000/ws/signin/v1?app=ralrelor&sid=${sid}&systemType=android&deviceName=${deviceName}";

    public static void delete(Activity activity, String url, JSONObject params, RequestOptions options, ResponseCallback callback) {
        send(activity, Request.Method.DELETE, url, params, options, callback);
    }

    public static void get(Activity activity, String url, JSONObject params, RequestOptions options, ResponseCallback callback) {
        send(activity, Request.Method.GET, url, params, options, callback);
    }

    public static void post(Activity activity, String url, JSONObject params, RequestOptions options, ResponseCallback callback) {
        send(activity, Request.Method.POST, url, params, options, callback);
    }

    /**
     * Same as post, but with a fresh RequestOptions whose showDialog is false; every other option
     * keeps its RequestOptions default.
     */
    public static void postSilently(Activity activity, String url, JSONObject params, ResponseCallback callback) {
        RequestOptions options = new RequestOptions();
        options.showDialog = false;
        post(activity, url, params, options, callback);
    }

    public static void put(Activity activity, String url, JSONObject params, RequestOptions options, ResponseCallback callback) {
        send(activity, Request.Method.PUT, url, params, options, callback);
    }

    /**
     * When the caller passes params, that same JSONObject is filled in, so the Google fields end
     * up in the caller's own object as well.
     */
    private static void send(Activity activity, int method, String url, JSONObject params, RequestOptions options, ResponseCallback callback) {

        // 如果请求参数为空则使用空json
        if (params == null) {
            params = new JSONObject();
        }

        // 谷歌登录验证
        if (GoogleSignInHelper.isSignedIn()) {
            // Both fields are added together, and only while GoogleSignInHelper reports a session;
            // otherwise the body goes out without either.
            params.put("googleSignature", GoogleSignInHelper.getSignature());
            params.put("googleSignedData", GoogleSignInHelper.getSignedData());
        }

        // http头
        Map<String, String> headers = new HashMap<>();
        UserInfo userInfo = Setting.getUserInfo();
        // Without saved user info no Sid header is set, and the headers map stays empty.
        if (userInfo != null) {
            headers.put("Sid", userInfo.sid);
        }

        // 真正发送请求
        new HttpRequestSender().sendRequest(activity, method, url, params, headers, options, callback);
    }

    static {
        ErrorHandler.setInstance(new ErrorHandler() {
            @Override
            public void onRequestError(Context context, Throwable throwable) {
                // A transport-level failure carries no server message, so a fixed text is shown
                // after the stack trace is logged.
                throwable.printStackTrace();
                Toast.makeText(context, "request failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBusinessError(Context context, RequestOptions options, ResponseCallback callback, JSONObject body, int bizCode, String message) {
                // Business and parameter errors show the server's message as given, while system
                // errors hide it behind a fixed text.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSystemError(Context context, RequestOptions options, ResponseCallback callback, JSONObject body, int bizCode, String message) {
                Toast.makeText(context, "system exception", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onParamError(Context context, RequestOptions options, ResponseCallback callback, JSONObject body, int bizCode, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            // This handler does not call the callback: the saved user is cleared first, so the
            // next send carries no Sid header, and then the sign-in screen opens.
            @Override
            public void onNotLoggedIn(Context context, RequestOptions options, ResponseCallback callback, JSONObject body, int bizCode, String message) {
                // 清除登录信息
                Setting.setUserInfo(null);
                // 显示登录页面
                SignInActivity.launch(context);
            }
        });
    }
}
