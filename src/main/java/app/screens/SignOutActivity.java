/*
 * Account screen with a sign-out button. The button asks for confirmation and, on yes, posts a
 * sign-out request through ApiClient.postSilently. SignOutCallback then clears the local user and
 * closes the screen.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valretro.common.proxy.ActivityLauncher;

import app.browser.handlers.ApiClient;
import app.browser.handlers.BlankProxyActivity;
import app.util.DialogHelper;
import resources.LayoutRes;

/** 退出登录 */
public final class SignOutActivity extends BlankProxyActivity {
    

	/**
	 * A declined dialog sends nothing. The local user is cleared only in
	 * SignOutCallback.onSuccess, not here.
	 */
	private void postSignOut(Boolean confirmed) {
		if (confirmed) {
			String url = "https://api.service.example/user/v1/account/signout";
			ApiClient.postSilently(getActivity(), url, null, new SignOutCallback(this));
		}
	}

    /**
     * Static forwarder to the private postSignOut.
     */
    static void onSignOutConfirmed(SignOutActivity a, Boolean confirmed) { a.postSignOut(confirmed); }

    public static void launch(Context context) {
        context.startActivity(ActivityLauncher.createIntent(context, SignOutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_account);
    }

    public void signout(View v) {
        DialogHelper.showConfirm(getActivity(), "Sure to sign out?", this::postSignOut);
    }
}
