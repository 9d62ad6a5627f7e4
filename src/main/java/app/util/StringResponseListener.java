/*
 * Volley success listener for string requests: each response is cast to String and passed through
 * VolleyRequests.deliverString to the wrapped ResponseListener's onSuccess.
 */
package app.util;

import com.android.volley.Response;

/**
 * Raw Listener type, so onResponse takes Object and relies on StringRequest supplying a String.
 */
public final class StringResponseListener
        implements com.android.volley.Response.Listener {

    // 从类中声明响应接收方对象
    public final VolleyRequests.ResponseListener listener;

    // 构造方法
    // 接收响应收到方
    public StringResponseListener(
            VolleyRequests.ResponseListener parameterResponseListener
    ) {
        // 赋值
        listener = parameterResponseListener;
    }

    // 实现响应方法（值）
    // 接收对象参数
    @Override
    public final void onResponse(
            Object parameterObject
    ) {
        // 将方法传递到请求类中
        VolleyRequests.deliverString(
                listener, // 该类中响应接收方
                (String) parameterObject
        );
    }
}
