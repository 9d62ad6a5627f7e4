/*
 * Carries one site row's JSON into a confirm dialog callback; the Boolean answer goes to
 * SiteItemListener.confirmDelete, which deletes only on true.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

import java.util.function.Consumer;

public final class DeleteSiteConsumer implements Consumer {
    public final SiteItemListener listener;

    public final JSONObject object;

    public DeleteSiteConsumer(SiteItemListener siteItemListener, JSONObject obj) {
        listener = siteItemListener;
        object = obj;
    }

    @Override
    public final void accept(Object obj) {
        SiteItemListener.confirmDelete(listener, object, (Boolean) obj);
    }
}
