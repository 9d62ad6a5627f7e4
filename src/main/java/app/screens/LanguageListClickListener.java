/*
 * Handles taps on the language list. A tap opens a confirmation dialog, and only after
 * confirmation is the row's Setting.Language stored and the app restarted so the new language
 * applies.
 */
package app.screens;

import android.view.View;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JListView;
import com.ralrelor.core.Setting;

import app.util.AndroidVersion;
import app.util.DialogHelper;

class LanguageListClickListener extends JListView.ListClickListener {
    final LanguageActivity owner;

    LanguageListClickListener(LanguageActivity owner) {
        this.owner = owner;
    }

    /**
     * Casts item.get("language") back to the Setting.Language that LanguageActivity put there. A
     * declined dialog leaves the settings untouched.
     */
    private void applyLanguage(JSONObject item, Boolean confirmed) {
        if (confirmed) {
            Setting.Language setting = (Setting.Language) item.get("language");
            Setting.setLanguage(setting);
            AndroidVersion.restartApp(owner.getActivity());
        }
    }

    // Bridge for JsonResultForwarder, which calls the confirm lambda by this name.
    static void onLanguageConfirmed(LanguageListClickListener target, JSONObject item, Boolean confirmed) { target.applyLanguage(item, confirmed); }

    @Override
    public void onItemLongClick(View v, JSONObject item, int position) {
    }

    @Override
    public void onItemClick(View v, JSONObject item, int position) {
        // The tapped item is captured by the lambda, so the row chosen at tap time is the one
        // applied after the dialog closes.
        DialogHelper.showConfirm(owner.getActivity(), "Change language need restart app, are you sure to change?", confirmed -> {
            applyLanguage(item, confirmed);
        });
    }
}
