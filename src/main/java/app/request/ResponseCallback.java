/*
 * Success hook for HttpRequestSender; shouldShowError can silence the transport-error handler.
 */
package app.request;

import com.alibaba.fastjson2.JSONObject;

public abstract class ResponseCallback {
    public boolean shouldShowError(){
        return true;
    }

    public abstract void onSuccess(JSONObject data, int code);
}
