package screens;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelor.entity.SearchEngine;

import java.util.function.Consumer;

import app.activity.ActivityCaller;
import app.util.DialogHelper;
import app.util.UrlFileUtils;
import resources.LayoutRes;
import resources.ViewIds;

/** Edits a URL: an address goes as it is (http:// added when it has no scheme), words search with the current engine. */
public final class UrlEditor {

    public static void show(ActivityCaller caller, String url, boolean incognito, Consumer<String> consumer) {
        Dialog dialog = DialogHelper.createBottomSheet(caller, LayoutRes.dialogUrlEditor);
        EditText input = dialog.findViewById(ViewIds.urlInput);
        input.setText(url);
        input.selectAll();
        input.setHint(incognito ? "Incognito: search or type a URL" : "Search or type a URL");
        TextView go = dialog.findViewById(ViewIds.urlGo);
        go.setOnClickListener(v -> submit(dialog, input.getText().toString(), consumer));
        input.setOnEditorActionListener((v, actionId, event) -> {
            submit(dialog, input.getText().toString(), consumer);
            return actionId == EditorInfo.IME_ACTION_GO;
        });
        DialogHelper.showDialog(dialog);
    }

    private static void submit(Dialog dialog, String text, Consumer<String> consumer) {
        text = text.trim();
        if (text.isEmpty()) return;
        dialog.dismiss();
        consumer.accept(toUrl(text));
    }

    /** "a.com/x" and "http://a.com" are addresses; anything with a space, or without a dot, is a search. */
    static String toUrl(String text) {
        if (text.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S*$") || text.startsWith("about:")) return text;
        if (!text.contains(" ") && text.matches("^[^/]+\\.[^/.]+(/.*)?$")) return "http://" + text;
        return SearchEngine.getCurrent().url + UrlFileUtils.urlEncode(text);
    }
}
