/*
 * Per-request settings read by HttpRequestSender; cachePath is filled in by sendRequest whenever
 * cacheEnabled is true.
 */
package app.request;

import com.alibaba.fastjson2.JSON;

public class RequestOptions {
    public boolean showDialog = true;
    public String title;
    public boolean cancellable = false;
    public boolean cacheEnabled = false;
    protected String cachePath;

    @Override
    public String toString(){
        return JSON.toJSONString(this);
    }
}
