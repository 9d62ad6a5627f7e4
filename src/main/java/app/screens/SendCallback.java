/*
 * Handles the response to the content send request. Only success is overridden, and it shows a
 * short toast through the owning SendContentActivity.
 */
package app.screens;

import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;

import app.request.ResponseCallback;

class SendCallback extends ResponseCallback {
    final SendContentActivity activity;

    SendCallback(SendContentActivity act) {
        activity = act;
    }

    @Override
    public void onSuccess(JSONObject result, int code) {
        Toast.makeText(activity.getActivity(), "send sucess", Toast.LENGTH_SHORT).show();
    }
}
