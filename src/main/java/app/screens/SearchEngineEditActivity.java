/*
 * Edits or creates one stored search engine. startEdit passes an id extra; onCreate loads that
 * engine into the name and url fields when the id is positive, and save trims both fields, rejects
 * either being empty, then updates the engine for a positive id or adds a new one otherwise before
 * closing. searchEngineList opens the chooser screen, and through JsonResultConsumer the chosen
 * engine's name and url are copied into the fields without being saved.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.ralrelor.entity.SearchEngine;

import org.apache.commons.lang3.StringUtils;

import app.browser.handlers.BlankProxyActivity;
import resources.LayoutRes;
import resources.ResourceIdsD;

public final class SearchEngineEditActivity extends BlankProxyActivity {

    private EditText nameEdit;
    private EditText urlEdit;

    /**
     * Static entry that JsonResultConsumer uses to reach the private populateFields.
     */
    public static void fillFrom(SearchEngineEditActivity activity, JSONObject result) {
        activity.populateFields(result);
    }

    private void populateFields(JSONObject result) {
        // Overwrites whatever the user typed; nothing is stored until save runs.
        nameEdit.setText(result.getString("name"));
        urlEdit.setText(result.getString("url"));
    }

    public static void startEdit(Context context, long id) {
        Intent intent = ActivityLauncher.createIntent(context, SearchEngineEditActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.searchEngineEditActivity);
        nameEdit = (EditText) findViewById(ResourceIdsD.nameInput);
        urlEdit = (EditText) findViewById(ResourceIdsD.urlInput);
        // A missing extra reads as 0, the same as the add case, so the fields start empty.
        long id = getIntent().getLongExtra("id", 0L);
        if (id > 0) {
            SearchEngine engine = SearchEngine.get(id);
            // If no engine has this id the fields stay empty, yet save still takes the update path
            // because the id is positive.
            if (engine != null) {
                nameEdit.setText(engine.title);
                urlEdit.setText(engine.url);
            }
        }
    }

    public void save(View view) {
        String name = nameEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        // Trimming happens first, so input of only spaces counts as empty: "  " becomes "" and is
        // rejected with a toast, leaving the screen open.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(url)) {
            Toast.makeText(getContext(), "not null", Toast.LENGTH_SHORT).show();
            return;
        }
        // An id of 0 means a new engine is being added
        long id = getIntent().getLongExtra("id", 0L);
        if (id > 0) {
            SearchEngine.update(id, name, url);
        } else {
            SearchEngine.add(name, url, true);
        }
        Toast.makeText(getContext(), "save success", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Opens the chooser for a result; the choice only prefills the fields, and the user still has
     * to call save.
     */
    public void searchEngineList(View view) {
        SearchEngineChooserActivity.startActivity(getActivity(), new JsonResultConsumer(this));
    }

}
