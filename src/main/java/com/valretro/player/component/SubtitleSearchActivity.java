/*
 * Lets the user enter a keyword and pick a language to search for subtitles. pickSelection
 * launches it with a title that fills the keyword field. onCreate adds one row per language name
 * from LanguageCatalog and attaches ResultClickListener, which runs the search and finishes this
 * activity with the chosen SubtitleUri. The caller's callback gets that result only when the
 * activity reports success.
 */
package com.valretro.player.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;

import resources.LayoutIds;
import resources.ViewIds;

import java.util.function.Consumer;

import app.util.LanguageCatalog;
import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;

public final class SubtitleSearchActivity extends ActivityLauncher {

    private JListView languageList;
    private EditText keywordInput;

    public static void addLanguage(SubtitleSearchActivity activity, String text) {
        activity.addLanguageRow(text);
    }

    /**
     * Package-level accessor so ResultClickListener can read the current keyword at tap time.
     */
    static EditText getKeywordInput(SubtitleSearchActivity activity) {
        return activity.keywordInput;
    }

    private void addLanguageRow(String text) {
        JSONObject row = new JSONObject();
        row.put("text", text);
        // Rows store the name under "text", which ResultClickListener reads to derive the language
        // code.
        this.languageList.addItem(row, LayoutIds.TEXT_ROW, false);
    }

    public static void pickSelection(ActivityCaller caller, String title, Consumer<SubtitleDownloadActivity.SubtitleUri> callback) {
        caller.launchForResult(new ActivityResultContract<SubtitleDownloadActivity.SubtitleUri>() {
            @Override
            public SubtitleDownloadActivity.SubtitleUri parseResult(int resultCode, Intent data) {
                // Reads the "subtitleUri" extra set by ResultClickListener.finishWithUri.
                return (SubtitleDownloadActivity.SubtitleUri) data.getSerializableExtra("subtitleUri");
            }

            @Override
            public Intent createIntent(Context context) {
                Intent intent = ActivityLauncher.createIntent(context, SubtitleSearchActivity.class);
                intent.putExtra("title", title);
                return intent;
            }

            @Override
            public void onActivityResult(boolean success, SubtitleDownloadActivity.SubtitleUri result) {
                if (success) {
                    callback.accept(result);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(LayoutIds.SEARCH_LAYOUT);
        this.keywordInput = this.getView(ViewIds.KEYWORD_INPUT, EditText.class);
        this.languageList = this.getView(ViewIds.LIST, JListView.class);
        this.keywordInput.setText(this.getIntent().getStringExtra("title"));

        LanguageCatalog.getLanguageNames().forEach(new LanguageRowConsumer(this));

        // The adapter is refreshed once, after all language rows are added.
        this.languageList.getAdapter().notifyDataSetChanged();
        this.languageList.setOnListClickListener(new ResultClickListener(this));
    }
}
