/*
 * Routes a JSONObject result into a SearchEngineEditActivity; the editor hands one to
 * SearchEngineChooserActivity so the chosen engine's name and url fill its fields.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

import java.util.function.Consumer;

public final class JsonResultConsumer implements Consumer {
    public final SearchEngineEditActivity owner;

    public JsonResultConsumer(SearchEngineEditActivity searchEngineEditActivity) {
        this.owner = searchEngineEditActivity;
    }

    @Override
    public final void accept(Object obj) {
        SearchEngineEditActivity.fillFrom(this.owner, (JSONObject) obj);
    }
}
