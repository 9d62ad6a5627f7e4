/*
 * Completes sign-out once the request succeeds. It clears the stored user, disconnects the push
 * connection using the application context, shows a toast and finishes the account screen.
 */
package app.screens;

import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.core.Setting;

import app.browser.handlers.PushService;
import app.request.ResponseCallback;

class SignOutCallback extends ResponseCallback {
	final SignOutActivity owner;
	
	SignOutCallback(SignOutActivity owner) {
		this.owner = owner;
	}
@Override
    public void onSuccess(JSONObject result, int code) {
        Setting.setUserInfo(null);
		//断开通信连接
		PushService.getInstance().disconnect(owner.getContext().getApplicationContext());
        Toast.makeText(owner.getContext(), "signout success", Toast.LENGTH_SHORT).show();
        owner.finish();
    }
}
