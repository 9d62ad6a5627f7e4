/*
 * Sends a signed JSON request through VolleyRequests and routes the reply by the code field inside
 * the response body, not by the HTTP status. sendRequest can derive a cache file from the URL and
 * parameters, and it adds timestamp and sign to the caller's parameter object. It may also show a
 * progress dialog, then builds a listener that dismisses it. A code of 200 or 304 goes to
 * cacheResponse, which stores or reloads the data. Any other code goes to deliverError, which
 * picks an ErrorHandler hook. Replies that arrive after the activity is gone or destroyed are
 * dropped.
 */
package app.request;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

import resources.StringRes;

import app.util.DialogHelper;
import app.util.LogUtils;
import app.util.UrlFileUtils;
import app.util.VolleyRequests;

public class HttpRequestSender {
    private static final String TAG = "HttpRequestSender";
    /**
     * Set only when options.showDialog is true; otherwise it keeps whatever an earlier request
     * stored.
     */
    private Dialog dialog;

    private final void deliverError(Context context, RequestOptions options, JSONObject response, ResponseCallback callback) {
        // A missing code field reads as 0 and falls to onBusinessError, as does any code other
        // than 400, 401 and 500.
        int status = response.getIntValue("code");
        String msg = response.getString("msg");
        switch (status) {
            case 400:
                ErrorHandler.getInstance().onParamError(context, options, callback, response, status, msg);
                break;
            case 401:
                ErrorHandler.getInstance().onNotLoggedIn(context, options, callback, response, status, msg);
                break;
            case 500:
                ErrorHandler.getInstance().onSystemError(context, options, callback, response, status, msg);
                break;
            default:
                ErrorHandler.getInstance().onBusinessError(context, options, callback, response, status, msg);
                break;
        }
    }

    private final void cacheResponse(Context context, RequestOptions options, JSONObject response, ResponseCallback callback) {
        // Only 200 and 304 reach here from onSuccess; any other code would fall through without
        // calling the callback.
        int status = response.getIntValue("code");
        JSONObject data = response.getJSONObject("data");
        switch (status) {
            case 200:
                try {
                    if (options.cacheEnabled && StringUtils.isNotEmpty(options.cachePath)) {
                        // Only the data member is written, so a later 304 reload hands the
                        // callback the same shape as a fresh 200.
                        FileUtils.writeStringToFile(new File(options.cachePath), data.toJSONString(), "utf-8");
                    }
                } catch (IOException e) {
                    // the data is still delivered; only its cached copy is missing
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSuccess(data, status);
                }
                break;
            case 304:
                try {
                    // Reads the file at the path sendRequest computed for this request, whose
                    // digest went out as cacheId when it existed. The parsed contents are passed
                    // on with code 200, so callbacks never see 304. A read failure is rethrown
                    // unchecked.
                    String cache = FileUtils.readFileToString(new File(options.cachePath), "utf-8");
                    if (callback != null) {
                        JSONObject obj = JSON.parseObject(cache);
                        Log.d(TAG, "返回本地缓存: " + obj.toJSONString(JSONWriter.Feature.PrettyFormat));
                        callback.onSuccess(obj, 200);
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                break;
            default:
                break;
        }
    }

    public void sendRequest(Activity activity, int method, String url, JSONObject jsonParams, Map<String, String> headers, RequestOptions options, ResponseCallback callback) {
        // 解析选项
        if (options.title == null) {
            options.title = activity.getString(StringRes.loading);
        }

        // 处理一遍参数，移除googleSignature和googleSignedData后计算出来的缓存ID相同
        if(options.cacheEnabled){
            // Serializing and reparsing gives a separate copy, so the removals below leave the
            // caller's jsonParams untouched.
            JSONObject rawParam = JSON.parseObject(jsonParams.toJSONString());
            rawParam.remove("googleSignature");
            rawParam.remove("googleSignedData");

            // The key is the MD5 of the URL followed by the copy's JSON text, so the same URL with
            // the same remaining parameters maps to the same file.
            String cacheKey = UrlFileUtils.md5(url + rawParam.toJSONString());
            String cacheDir = activity.getCacheDir().getAbsolutePath();
            if(!cacheDir.endsWith("/")) {
                cacheDir += "/";
            }
            options.cachePath = cacheDir + cacheKey;
            File cacheFile = new File(options.cachePath);
            if (cacheFile.exists() && cacheFile.isFile()) {
                try {
                    String cache = FileUtils.readFileToString(cacheFile, "utf-8");
                    // cacheId goes into the real parameters before timestamp and sign are added,
                    // so it is sent and also covered by the signature.
                    jsonParams.put("cacheId", UrlFileUtils.md5(cache));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // 添加时间戳与签名
        final WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        // Milliseconds since the epoch, different on each call, which is why the cache key is
        // computed before this line.
        jsonParams.put("timestamp", System.currentTimeMillis());
        JSONObject signParams = JSON.parseObject(jsonParams.toJSONString());
        signParams.put("key", "SIGN_KEY_PLACEHOLDER");
        // The signed text is the copy's JSON with newlines, spaces and double quotes stripped; for
        // example {"b":"x","a":1} becomes {b:x,a:1}.
        String signString = signParams.toJSONString().replace("\n", "").replace(" ", "").replace("\"", "");
        char[] chars = signString.toCharArray();
        // Sorting the characters makes the digest independent of key order: both {b:x,a:1} and
        // {a:1,b:x} sort to ,1::abx{} before MD5.
        Arrays.sort(chars);
        jsonParams.put("sign", UrlFileUtils.md5(new String(chars)));
        JSONObject req = new JSONObject();
        req.put("url", url);
        // Indexes by Volley's Request.Method values 0 to 3, and the built object is only logged;
        // any other method value throws ArrayIndexOutOfBoundsException here.
        req.put("method", new String[]{"GET", "POST", "PUT", "DELETE"}[method]);
        req.put("param", jsonParams);
        req.put("header", headers);
        Log.d(TAG, "发起请求:\n" + req.toJSONString(JSONWriter.Feature.PrettyFormat));

        // 显示加载对话框
        if (options.showDialog) {
            dialog = DialogHelper.createProgressDialog(activity, options.title, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            DialogHelper.showDialog(dialog);
        }
        // each request dismisses its own dialog, though a later request on this sender replaces the field
        final Dialog dialog = this.dialog;

        // 结果回调
        VolleyRequests.ResponseListener listener = new VolleyRequests.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // showDialog is checked again because the local dialog may be one left by an
                // earlier request when this one showed none.
                if (options.showDialog && dialog != null) {
                    DialogHelper.dismissSafely(dialog);
                }
                Activity context = weakActivity.get();
                if (context != null && !context.isDestroyed()) {
                    // shouldShowError is consulted only here; error codes inside a successful
                    // reply go to the handler regardless, and the callback itself is never told of
                    // this failure.
                    if (callback == null || callback.shouldShowError()) {
                        ErrorHandler.getInstance().onRequestError(context, error);
                    }
                }
            }

            @Override
            public void onSuccess(String response) {
                if (options.showDialog && dialog != null) {
                    DialogHelper.dismissSafely(dialog);
                }
                Activity context = weakActivity.get();
                if (context != null && !context.isDestroyed()) {
                    // Parsing happens only after the activity check, so a reply to a destroyed
                    // activity is neither logged nor delivered.
                    JSONObject responseJson = JSON.parseObject(response);
                    LogUtils.logDebug(TAG, "请求成功响应:\n" + responseJson.toJSONString(JSONWriter.Feature.PrettyFormat));
                    int status = responseJson.getIntValue("code");
                    switch (status) {
                        case 200:
                        case 304:
                            cacheResponse(context, options, responseJson, callback);
                            break;
                        default:
                            deliverError(context, options, responseJson, callback);
                            break;
                    }
                }
            }
        };

        if (method == Request.Method.GET || method == Request.Method.DELETE) {
            // jsonParams always holds timestamp and sign by now, so a query string is always
            // built; for example the URL plus ?a=1&timestamp=5&sign=s, with each value passed
            // through urlEncode and the keys left as they are.
            if (!jsonParams.isEmpty()) {
                url += "?";
                for (String k : jsonParams.keySet()) {
                    url += k + "=" + UrlFileUtils.urlEncode(jsonParams.getString(k)) + "&";
                }
                // Drops the trailing & left by the loop.
                url = url.substring(0, url.length() - 1);
            }
            VolleyRequests.sendString(activity, method, url, headers, listener);

        }
        if (method == Request.Method.POST || method == Request.Method.PUT) {
            try {
                // POST and PUT send the same parameters as a JSON body, converted to org.json
                // because sendJson takes that type.
                VolleyRequests.sendJson(activity, method, url, new org.json.JSONObject(jsonParams.toJSONString()), headers, listener);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
