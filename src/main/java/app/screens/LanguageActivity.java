/*
 * Lists the languages from Setting.getLanguages in a JListView. Each row carries a display title
 * and the Setting.Language object itself. Taps go to LanguageListClickListener, which reads that
 * object back to switch the language.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;
import com.ralrelor.core.Setting;

import java.util.List;

import app.browser.handlers.BlankProxyActivity;
import resources.LayoutRes;
import resources.ResourceIdsD;

/**
 * 语言列表
 **/
public final class LanguageActivity extends BlankProxyActivity {
    
    private JListView listView;

    private void populateLanguages() {
        List<Setting.Language> languages = Setting.getLanguages();

        JSONArray array = new JSONArray();
        for (Setting.Language setting : languages) {
            JSONObject item = new JSONObject();
            // The entry whose lan is "en" gets " (Recommend)" appended, so "English" shows as
            // "English (Recommend)". Every other entry keeps its plain title.
            item.put("title", setting.lan.equals("en") ? setting.title + " (Recommend)" : setting.title);
            // Stored as the object itself rather than a string, because the click listener casts
            // item.get("language") back to Setting.Language.
            item.put("language", setting);
            array.add(item);
        }

        listView.setData(array, LayoutRes.item_language, true);
    }

    public static void launch(Context context) {
        context.startActivity(ActivityLauncher.createIntent(context, LanguageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_language);

        this.listView = getView(ResourceIdsD.list_view, JListView.class);
        this.listView.setOnListClickListener(new LanguageListClickListener(this));

        populateLanguages();
    }
}
