/*
 * Adapts a Consumer to LanguageListClickListener: each value is cast to Boolean and passed to
 * onLanguageConfirmed, together with the stored listener and the JSON object captured at
 * construction.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

import java.util.function.Consumer;

public final class JsonResultForwarder implements Consumer {
    public final LanguageListClickListener target;
    public final JSONObject json;

    public JsonResultForwarder(LanguageListClickListener target, JSONObject json) {
        this.target = target;
        this.json = json;
    }

    @Override
    public final void accept(Object confirmed) {
        LanguageListClickListener.onLanguageConfirmed(target, json, (Boolean) confirmed);
    }
}
