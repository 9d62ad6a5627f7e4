package signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for Google sign-in (the Play services account picker that play-services-auth's sign-in
 * intent opens), which can't be had here. answer(request) does what the service does when the user
 * picks the account below: it takes the intent GoogleSignInClient.getSignInIntent() made (for its
 * SignInHubActivity, with the "config" extra) and returns the result intent carrying the account
 * ("googleSignInAccount") and a success status ("googleSignInStatus"), which
 * GoogleSignIn.getSignedInAccountFromIntent reads. The account is built by play-services-auth's own
 * restore-from-storage method (GoogleSignInAccount.zab, pinned to play-services-base 18.0.1).
 */
public final class GoogleSignInService {
    public static final String ID = "104242424242424242424";
    public static final String EMAIL = "tester@mail.example";
    public static final String NAME = "Test User";

    private GoogleSignInService() {
    }

    public static Intent answer(Intent request) throws JSONException {
        if (request.getComponent() == null || !request.getComponent().getClassName().endsWith(".SignInHubActivity")
                || request.getBundleExtra("config") == null) {
            throw new IllegalArgumentException("not a Google sign-in request: " + request);
        }
        JSONObject account = new JSONObject()
                .put("id", ID)
                .put("email", EMAIL)
                .put("displayName", NAME)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", ID)
                .put("grantedScopes", new JSONArray().put("email").put("profile"));
        return new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zab(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }
}
