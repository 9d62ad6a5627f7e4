/*
 * On each get, returns the URL that MediaItemListener.getUrlOf derives from the captured JSON
 * object; this class caches nothing.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

import java.util.function.Supplier;

public final class JsonSupplier implements Supplier {
    public final JSONObject json;

    public JsonSupplier(JSONObject json) {
        this.json = json;
    }

    public final Object get() {
        return MediaItemListener.getUrlOf(this.json);
    }
}
