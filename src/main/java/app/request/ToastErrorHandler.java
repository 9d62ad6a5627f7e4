/*
 * Default ErrorHandler: every hook shows a short toast, and all but onBusinessError use fixed
 * text, ignoring the response and callback.
 */
package app.request;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;

public class ToastErrorHandler extends ErrorHandler {

    @Override
    public void onRequestError(Context context, Throwable e) {
        // The stack trace goes to standard error before the toast.
        e.printStackTrace();
        Toast.makeText(context, "请求失败稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBusinessError(Context context, RequestOptions options, ResponseCallback callback, JSONObject response, int code, String msg) {
        // Shows the msg field of the response body, so the text is whatever the server sent with
        // this code.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSystemError(Context context, RequestOptions options, ResponseCallback callback, JSONObject response, int code, String msg) {
        // Reached for code 500 only, as routed by deliverError.
        Toast.makeText(context, "系统异常请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onParamError(Context context, RequestOptions options, ResponseCallback callback, JSONObject response, int code, String msg) {
        Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNotLoggedIn(Context context, RequestOptions options, ResponseCallback callback, JSONObject response, int code, String msg) {
        Toast.makeText(context, "未登录", Toast.LENGTH_SHORT).show();
    }
}
