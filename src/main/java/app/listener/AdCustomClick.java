/*
 * Click listener that keeps an AdCustomView and a JSON object and passes both, with the clicked
 * view, to AdCustomView.invokeOpenUrl on each click.
 */
package app.listener;

import android.view.View;

import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.component.AdCustomView;

public final class AdCustomClick implements View.OnClickListener {
    public final AdCustomView adCustomView;
    public final JSONObject json;

    public AdCustomClick(AdCustomView adCustomView, JSONObject json) {
        this.adCustomView = adCustomView;
        this.json = json;
    }

    @Override
    public final void onClick(View view) {
        AdCustomView.invokeOpenUrl(adCustomView, json, view);
    }
}
