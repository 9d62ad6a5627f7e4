/*
 * Forwards the value it receives, cast to JSONObject, to YtResolutionActivity.loadStreams for the
 * activity it was built with. Any other type of value throws ClassCastException.
 */
package app.download.ui;

import com.alibaba.fastjson2.JSONObject;

import java.util.function.Consumer;

public final class YtResultConsumer
implements Consumer
{
    public final YtResolutionActivity activity;

    public YtResultConsumer(YtResolutionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj)
    {
        YtResolutionActivity.loadStreams(activity, (JSONObject) obj);
    }
}
