/*
 * Creates or edits a stored script, with a title, a site match, a script body and an enable flag.
 * start passes the id, and onCreate loads and fills the fields only for an id above 0, so 0 (also
 * the default when the extra is absent) means a new script. save checks the three trimmed fields,
 * then hands a SaveTask to BridgeRegistry.runOnActivity. The task's performSave calls saveScript,
 * which copies the fields into the Script, saves it and finishes the screen.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.valretro.common.proxy.ActivityLauncher;
import com.ralrelor.entity.Script;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

import app.browser.handlers.BlankProxyActivity;
import app.host.bridge.BridgeRegistry;
import resources.LayoutRes;
import resources.ViewIds;

public final class ScriptEditActivity extends BlankProxyActivity {
    private EditText titleEdit;
    private EditText siteEdit;
    private EditText scriptEdit;
    private SwitchCompat enableSwitch;
    private Script script;

    public static void performSave(ScriptEditActivity activity) {
        activity.saveScript();
    }

    /**
     * When editing, the loaded Script is reused, so Script.save receives that same object; a new
     * one is created only for a fresh script. The body is trimmed and stored as UTF-8 bytes, and
     * the switch becomes 1 or 0.
     */
    private void saveScript() {
        if (script == null) {
            script = new Script();
        }
        script.title = titleEdit.getText().toString().trim();
        script.site = siteEdit.getText().toString().trim();
        script.script = scriptEdit.getText().toString().trim().getBytes(StandardCharsets.UTF_8);
        script.enable = enableSwitch.isChecked() ? 1 : 0;
        Script.save(script);
        ScriptEditActivity.this.finish();
    }

    public static void start(Context context, long scriptId) {
        Intent intent = ActivityLauncher.createIntent(context, ScriptEditActivity.class);
        intent.putExtra("id", scriptId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.SCRIPT_EDIT);
        titleEdit = getView(ViewIds.TITLE, EditText.class);
        siteEdit = getView(ViewIds.SITE, EditText.class);
        scriptEdit = getView(ViewIds.SCRIPT, EditText.class);
        enableSwitch = getView(ViewIds.ENABLE, SwitchCompat.class);
        long scriptId = getIntent().getLongExtra("id", 0);
        // Only positive ids are looked up; the switch is shown checked only when enable equals 1.
        if (scriptId > 0) {
            script = Script.getScript(scriptId);
            titleEdit.setText(script.title);
            siteEdit.setText(script.site);
            scriptEdit.setText(script.getScriptString());
            enableSwitch.setChecked(script.enable == 1);
        }
    }

    /**
     * An empty trimmed field stops the save with its own toast. The fields are checked in order:
     * title, then site, then script.
     */
    public void save(View v) {
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            Toast.makeText(getActivity(), "title is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        String site = siteEdit.getText().toString().trim();
        if (StringUtils.isEmpty(site)) {
            Toast.makeText(getActivity(), "site match is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        String script = scriptEdit.getText().toString().trim();
        if (StringUtils.isEmpty(script)) {
            Toast.makeText(getActivity(), "script is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        BridgeRegistry.runOnActivity(getActivity(), new SaveTask(this));
    }
}
