/*
 * Thin layer over Volley that sends string or JSON requests on one shared queue. Every outcome
 * reaches a ResponseListener, as a String on success or a VolleyError on failure. sendString and
 * sendJson build the request, clear the queue's disk cache, then add it; getString and postJson
 * fix the method to GET and POST. String replies return through StringResponseListener into
 * deliverString, and JSON requests use VolleySuccessListener and JsonErrorListener instead.
 * deliverJson turns a JSONObject into its text, so both kinds reach onSuccess(String).
 * String-request failures pass through VolleyErrorListener into onRequestError.
 */
package app.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

// 请求类
public class VolleyRequests {
    // 声明请求队列
    private static RequestQueue requestQueue;

    // 定义发送请求方法
    // 传递给该类
    public static void deliverString(
            ResponseListener parameterResponseListener, // 接收响应收到方
            String parameterString // 接收字符串
    ) {
        // 通知字符串，同时传递
        notifyString(
                parameterResponseListener, // 接收响应收到方
                parameterString // 接收字符串
        );
    }


    // 处理请求错误
    public static void onRequestError(
            Context parameterContext, // 传递请求上下文
            int parameterRequestMethod, // 传递的参数
            Map parameterHeaders,
            ResponseListener parameterResponseListener, // 传递的对象
            VolleyError parameterVolleyError // 传递的参数
    ) {
        // Redirect handling happens in retryOrFail. If the error carries a network response with
        // status 301 or 302 and a non-blank Location header, a new string request goes to that
        // location with the same method, headers and listener, and no error is reported. In every
        // other case the listener's onError gets the original error. Example: a GET answered by
        // 302 with Location L is resent as a GET to L, and the listener sees only the second
        // outcome. Each resend has its own VolleyErrorListener, so a further redirect is followed
        // the same way.
        retryOrFail(
                parameterContext, // 请求上下文
                parameterRequestMethod, // 传递请求方法
                parameterHeaders,
                parameterResponseListener, // 接收响应方
                parameterVolleyError // 返回错误对象
        );
    }

    // 方法用于处理请求错误
    public static void deliverError(
            ResponseListener parameterResponseListener, // 接收响应收到方
            VolleyError parameterVolleyError // volley错误类
    ) {
        // 将值传递到该类的响应异常方当中
        notifyError(
                // 接收两个值
                parameterResponseListener, // 接收响应收到方
                parameterVolleyError // volley错误类
        );
    }

    // 定义处理方法
    public static void deliverJson(
            ResponseListener parameterResponseListener, // 接收响应收到方
            JSONObject parameterJSONObject // 接收json对象
    ) {
        // 将方法转交给该类
        notifyJson(
                parameterResponseListener, // 接收响应收到方
                parameterJSONObject // 获取到的json对象
        );
    }

    // 发送HTTP GET请求的方法
    public static void getString(
            Context parameterContext, // 上下文
            String parameterUrl, // 请求链接
            Map<String, String> parameterHeaders, // 请求头
            ResponseListener parameterResponseListener // 请求响应收到方
    ) {
        // 使用该类中的发送有响应字符串
        sendString(
                parameterContext, // 上下文
                Request.Method.GET, // 请求方法
                parameterUrl, // 请求链接
                parameterHeaders, // 请求头
                parameterResponseListener // 传递
        );
    }

    // 获取请求队列
    // 该方法经过同步化处理
    private static synchronized RequestQueue getRequestQueue(
            Context parameterContext // 请求上下文
    ) {
        // 如果请求队列检测为null
        if (requestQueue == null) {
            // 用当前请求上下文创建请求队列
            // what Volley.newRequestQueue builds, without its pre-Gingerbread HttpClient branch
            requestQueue = new RequestQueue(new DiskBasedCache(new File(parameterContext.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            // start launches the queue's dispatcher threads. It runs only when the queue is first
            // built; later calls return that same queue and ignore their Context. Synchronization
            // keeps two first callers from building two queues. The disk cache lives in a volley
            // folder under the app's cache directory, and requests go through HttpURLConnection
            // via HurlStack.
            requestQueue.start();
        }
        // 最终返回请求队列
        return requestQueue;
    }

    // 通知该类处理json对象
    private static void notifyJson(
            ResponseListener parameterResponseListener, // 接收响应收到方
            JSONObject parameterJSONObject // 接收json对象
    ) {
        // 将json对象转化为字符串交给响应接收方
        parameterResponseListener.onSuccess(
                parameterJSONObject.toString() // 传递被转化后的字符串
        );
    }

    // 通知接收方请求出错
    private static void notifyError(
            ResponseListener parameterResponseListener, // 接收响应收到方
            VolleyError parameterVolleyError // volley错误类
    ) {
        // No thread switch is made here; onError runs on whatever thread called deliverError.
        parameterResponseListener.onError(
                parameterVolleyError
        );
    }

    // 将字符串结果交给接收方
    private static void notifyString(
            ResponseListener parameterResponseListener, // 接收响应收到方
            String parameterString // 接收字符串
    ) {
        // 将值发回到响应收到方类中
        parameterResponseListener.onSuccess(
                parameterString // 字符串
        );
    }

    // 处理请求失败，遇到重定向时重新发送请求
    private static void retryOrFail(
            Context parameterRequestContext, // 传递的请求上下文
            int parameterRequestMethod, // 传递的请求方法
            Map parameterHeaders,
            ResponseListener parameterResponseListener, // 接收方
            VolleyError parameterVolleyError // 接收的volley错误对象
    ) {
        // 如果收到的错误对象网络响应不为空
        if (parameterVolleyError.networkResponse != null) {
            // 获取volley错误网络相应状态码
            int statusCode = parameterVolleyError.networkResponse.statusCode;

            // 如果为301或302则执行
            if (statusCode == 301 || statusCode == 302) {
                // 获取响应头中的重定向地址
                String redirectUrl =
                        parameterVolleyError.networkResponse.headers.get("Location");

                // 如果位置不为空
                if (StringUtils.isNotBlank(redirectUrl)) {
                    // 重新发送请求
                    sendString(
                            parameterRequestContext, // 请求上下文重用
                            parameterRequestMethod, // 请求方法重用
                            redirectUrl, // 请求链接使用获取到的URL
                            parameterHeaders, // 请求头重用
                            parameterResponseListener // 传递给本方法的响应收到方
                    );
                    // 提前结束
                    return;
                }
            }
        }
        // 接收方执行错误方法
        parameterResponseListener.onError(
                parameterVolleyError
        );
    }

    // 发送POST json请求
    public static void postJson(
            Context parameterRequestContext, // 基础上下文
            String parameterUrl, // 链接
            JSONObject parameterJSONObject, // json对象
            Map<String, String> parameterHeaders, // 请求头
            ResponseListener parameterResponseListener // 接收方
    ) {
        // 在该类中发送请求json对象
        sendJson(
                parameterRequestContext, // 基础上下文
                Request.Method.POST, // 请求类型
                parameterUrl, // 使用接收到的链接
                parameterJSONObject, // 请求的json对象
                parameterHeaders, // 请求头
                parameterResponseListener // 接收方
        );
    }

    // 在该类中发起json对象请求
    public static void sendJson(
            Context parameterRequestContext, // 基础上下文
            int parameterRequestMethod, // 请求类型
            String parameterRequestUrl, // 请求链接
            JSONObject parameterJSONObject, // json对象
            Map<String, String> parameterHeaders, // 请求头
            ResponseListener parameterResponseListener // 响应对象
    ) {
        // 实例化一个json响应处理器
        VolleySuccessListener jsonResponseListener =
                // 处理方传递进
                new VolleySuccessListener(
                        parameterResponseListener // 接收收到方
                );

        // 实例化一个volley响应错误处理器
        JsonErrorListener jsonErrorListener =
                new JsonErrorListener(
                        parameterResponseListener // 接收收到方
                );

        // 实例化Json请求
        JsonObjectRequest jsonObjectRequest =
                // 实例化进行json对象的请求
                new JsonObjectRequest(
                        // 传递进
                        parameterRequestMethod, // 请求类型
                        parameterRequestUrl, // 请求链接
                        parameterJSONObject, // json对象
                        jsonResponseListener, // 处理方
                        jsonErrorListener // 错误接口
                ) {
                    // 获取请求头
                    @Override
                    public Map<String, String> getHeaders()
                            throws AuthFailureError {
                        // 如果请求头中的内容不为null
                        if (parameterHeaders != null) {
                            // 直接传递
                            return parameterHeaders;
                        } else {
                            // 返回被重写的请求头
                            return super.getHeaders();
                        }
                    }
                };

        // 缓存清理
        getRequestQueue(
                parameterRequestContext
        ).getCache().clear();

        // 放入请求队列
        getRequestQueue(
                parameterRequestContext // 请求上下文
        ).add(
                jsonObjectRequest // 传递请求对象
        );
    }

    // 定义请求
    public static void sendString(
            // 参数
            Context parameterRequestContext, // 请求上下文
            int parameterRequestMethod, // 请求类型
            String parameterRequestUrl, // 请求链接
            Map<String, String> parameterHeaders, // 请求头
            ResponseListener parameterResponseListener // 接收收到方
    ) {
        // 创建字符串响应类
        StringResponseListener stringResponseListener
                = new StringResponseListener(
                // 传递
                parameterResponseListener
        );

        // 创建错误监听
        VolleyErrorListener stringErrorListener =
                new VolleyErrorListener(
                        // 传递
                        parameterRequestContext, // 请求上下文
                        parameterRequestMethod, // 请求类型
                        parameterHeaders, // 请求头
                        parameterResponseListener // 接收收到方
                );

        // 创建对象
        StringRequest stringRequest =
                new StringRequest(
                        // 参数
                        parameterRequestMethod, // 请求类型
                        parameterRequestUrl, // 请求链接
                        stringResponseListener, // 字符串响应类
                        stringErrorListener // 错误监听
                ) {
                    // 重写请求头跟解析 网络请求
                    @Override
                    public Map<String, String> getHeaders()
                            throws AuthFailureError {
                        // A caller's non-null map replaces Volley's default headers entirely
                        // rather than adding to them; for example, a map with one Authorization
                        // entry means getHeaders supplies only that entry.
                        if (parameterHeaders != null) {
                            // The same map object is handed to any redirected resend, since
                            // VolleyErrorListener holds it.
                            return parameterHeaders;
                        } else {
                            // Volley's base getHeaders, which returns an empty map.
                            return super.getHeaders();
                        }
                    }

                    // 按UTF-8解析响应内容
                    @Override
                    protected Response<String> parseNetworkResponse(
                            NetworkResponse parameterNetworkResponse
                    ) {
                        // Bytes are always decoded as UTF-8, whatever charset the Content-Type
                        // header names. StringRequest's own parsing would follow that header and
                        // fall back to ISO-8859-1, which would garble non-ASCII text from a server
                        // that omits the charset.
                        String utf8String = new String(
                                parameterNetworkResponse.data,
                                StandardCharsets.UTF_8
                        );
                        // Cache headers are still parsed into the entry, but every sendString and
                        // sendJson clears the queue's cache before adding, so a stored entry is
                        // discarded by the next request sent through this class.
                        return Response.success(
                                utf8String,
                                HttpHeaderParser.parseCacheHeaders(parameterNetworkResponse)
                        );
                    }
                };
        // 缓存清理
        getRequestQueue(
                parameterRequestContext
        ).getCache().clear();

        // 放入请求队列
        getRequestQueue(
                parameterRequestContext
        ).add(
                stringRequest
        );
    }

    // 响应回调
    public static abstract class ResponseListener {
        // 定义方法
        public abstract void onSuccess(
                String parameterResponse
        );

        // 定义方法
        public void onError(
                VolleyError parameterVolleyError
        ) {
            // Default failure handling only prints the stack trace. Subclasses such as
            // HttpRequestSender's listener override it to dismiss dialogs and report errors.
            parameterVolleyError.printStackTrace();
        }

    }
}
