/*
 * Signs the user in with a Google account and registers that account with the app's server. signin
 * launches an ActivityResultContract whose createIntent builds the Google sign-in intent, whose
 * parseResult turns the returned intent into an account, and whose onActivityResult sends the
 * account fields to the server. When the server replies, the returned sid is added to the same
 * JSON, which is stored as the UserInfo setting; the activity then finishes and bookmark sync and
 * the push connection start.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.valretro.common.proxy.ActivityLauncher;
import com.ralrelor.core.Setting;
import com.ralrelor.core.UserInfo;
import com.ralrelor.entity.Bookmark;

import app.browser.handlers.ApiClient;
import app.browser.handlers.BlankProxyActivity;
import app.browser.handlers.PushService;
import app.request.ResponseCallback;
import app.activity.ActivityResultContract;
import resources.LayoutRes;

public final class SignInActivity extends BlankProxyActivity {
    // 登录
    public static void launch(Context ctx) {
        ctx.startActivity(ActivityLauncher.createIntent(ctx, SignInActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_signin);
    }

    public void signin(View view) {
        getActivity().launchForResult(new ActivityResultContract<GoogleSignInAccount>() {

            @Override
            public void onActivityResult(boolean success, GoogleSignInAccount account) {
                // Both a failed result and a null account, which parseResult returns on
                // ApiException, end in the failure toast.
                if (success && account != null) {
                    JSONObject json = new JSONObject();
                    json.put("systemUserId", account.getId());
                    json.put("account", account.getEmail());
                    json.put("name", account.getDisplayName());
                    // photoUrl is optional, since an account may have no photo; the key is simply
                    // left out.
                    if (account.getPhotoUrl() != null) {
                        json.put("photoUrl", account.getPhotoUrl().toString());
                    }
                    json.put("app", "ralrelor");

                    ApiClient.postSilently(getActivity(), "https://api.service.example/user/v1/account/signinGoogle", json, new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject obj, int status) {
                            json.put("sid", obj.getString("sid"));
                            // The JSON round trip maps the collected fields, now including sid,
                            // onto the UserInfo type.
                            Setting.setUserInfo(JSON.parseObject(json.toJSONString(), UserInfo.class));
                            Toast.makeText(getContext(), "signin success", Toast.LENGTH_SHORT).show();
                            finish();

                            // Bookmark sync and the push connection run after UserInfo is stored,
                            // so they can use the new session.
                            Bookmark.sync(SignInActivity.this.getActivity());
                            // The application context is passed because this activity has just
                            // been finished and the push connection outlives it.
                            PushService.getInstance().connect(getContext().getApplicationContext());
                        }
                    });
                } else {
                    Toast.makeText(getContext(), "signin failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public com.google.android.gms.auth.api.signin.GoogleSignInAccount parseResult(int resultCode, Intent data) {
                try {
                    // getResult rethrows a sign-in failure as ApiException, which is caught below
                    // and turned into a null account.
                    return com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                } catch (com.google.android.gms.common.api.ApiException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public Intent createIntent(@NonNull Context context) {
                // requestEmail is needed so the account's email is available for the account field
                // sent to the server.
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                return GoogleSignIn.getClient(getActivity(), options).getSignInIntent();
            }
        });
    }
}
