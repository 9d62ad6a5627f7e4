/*
 * Process-wide, swappable sink for request failures. HttpRequestSender looks up getInstance at
 * each failure and calls onRequestError for transport errors, or one of the four code-specific
 * hooks for error replies. A ToastErrorHandler is in place until setInstance replaces it.
 */
package app.request;

import android.content.Context;

import com.alibaba.fastjson2.JSONObject;

public abstract class ErrorHandler {
    private static ErrorHandler instance = new ToastErrorHandler();

    public static ErrorHandler getInstance() {
        return instance;
    }

    public static void setInstance(ErrorHandler instance) {
        // A null argument is ignored, so getInstance never returns null.
        if (instance != null) {
            ErrorHandler.instance = instance;
        }
    }

    public abstract void onRequestError(Context context, Throwable e);

    public abstract void onBusinessError(Context context, RequestOptions options, ResponseCallback callback, JSONObject response, int code, String msg);

    public abstract void onSystemError(Context context, RequestOptions options, ResponseCallback callback, JSONObject response, int code, String msg);

    public abstract void onParamError(Context context, RequestOptions options, ResponseCallback callback, JSONObject response, int code, String msg);

    public abstract void onNotLoggedIn(Context context, RequestOptions options, ResponseCallback callback, JSONObject response, int code, String msg);
}
