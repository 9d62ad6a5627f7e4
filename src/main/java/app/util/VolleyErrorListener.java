/*
 * Error listener for string requests that keeps the context, method, headers and ResponseListener
 * a request was sent with. VolleyRequests.onRequestError can then resend to a redirect target with
 * the same settings, or report the failure.
 */
package app.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public final class VolleyErrorListener
        implements Response.ErrorListener {

    // 声明进行错误方
    public final VolleyRequests.ResponseListener callback;
    // 声明请求头
    public final Map headers;
    // 声明请求方法
    public final int requestMethod;
    // 声明执行方
    public final Context context;

    // 构造方法
    // 接收4个参数，执行方、请求方法、请求头、错误方
    public VolleyErrorListener(
            Context parameterContext,
            int parameterRequestMethod,
            Map parameterHeaders,
            VolleyRequests.ResponseListener parameterResponseListener
    ) {
        // 指定本地成员变量
        context = parameterContext; // 执行方
        // Reused as the method of any redirected request.
        requestMethod = parameterRequestMethod; // 请求方法
        // Passed on unchanged; a null map means the redirected request uses Volley's default
        // headers.
        headers = parameterHeaders; // 请求头
        callback = parameterResponseListener; // 错误方
    }

    // 响应错误方法
    @Override
    public final void onErrorResponse(
            VolleyError parameterVolleyError
    ) {
        // 使用请求类中的错误方法接收错误
        VolleyRequests.onRequestError(
                context, // 执行方
                requestMethod, // 请求方法
                headers, // 请求头
                callback, // 错误方
                parameterVolleyError // 错误参数
        );
    }
}
