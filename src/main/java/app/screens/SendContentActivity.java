/*
 * Lets the user send text to a chosen device. The text box can be prefilled from the launching
 * intent's "content" extra. Picking a device in DeviceListView reaches sendToClient through
 * SendContentForwarder and the static sendTo. sendToClient posts the client id and the text as
 * JSON with ApiClient.postSilently, and SendCallback reports success. onCreate must run before any
 * send, since it assigns the fields that sendToClient reads.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.component.DeviceListView;

import org.apache.commons.lang3.StringUtils;

import app.browser.handlers.ApiClient;
import app.browser.handlers.BlankProxyActivity;
import resources.LayoutRes;
import resources.ViewIds;

import com.valretro.common.proxy.ActivityLauncher;

public final class SendContentActivity extends BlankProxyActivity {

    private EditText contentInput;
    private DeviceListView deviceList;

    public static void start(Context context, String content) {
        Intent intent = ActivityLauncher.createIntent(context, SendContentActivity.class);
        // The extra key "content" must match the key that onCreate reads back.
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.sendContent);

        contentInput = getView(ViewIds.contentInput, EditText.class);

        deviceList = getView(ViewIds.deviceList, DeviceListView.class);
        // The forwarder holds this activity so that device picks can reach the private send
        // method.
        deviceList.setOnSendListener(new SendContentForwarder(this));

        String content = getIntent().getStringExtra("content");
        // A null or empty extra leaves the input as the layout defined it.
        if (StringUtils.isNotEmpty(content)) {
            contentInput.setText(content);
        }
    }

    private void sendToClient(String clientId) {
        String content = contentInput.getText().toString();
        // Empty text only shows a toast, and no request is posted.
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(getContext(), "content is empty", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject object = new JSONObject();
            // The JSON body has exactly two keys, clientId and content, taken from the picked
            // device and the current text.
            object.put("clientId", clientId);
            object.put("content", content);
            ApiClient.postSilently(getActivity(), "https://api.vendor.example/ralrelor/core/sendContent/v1", object, new SendCallback(this));
        }
    }

    /**
     * This static bridge lets SendContentForwarder call the private sendToClient.
     */
    public static void sendTo(SendContentActivity me, String clientId) {
        me.sendToClient(clientId);
    }
}
