/*
 * Finishes a Facebook login once the profile request returns, always submitting account type 2
 * with the access token's user id, token string and application id, plus the profile e-mail when a
 * profile came back.
 */
package auth;

import android.text.TextUtils;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

/**
 * Receives the Facebook profile and completes the login, with the e-mail when available.
 */
public class ProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    public final FacebookLoginCallback loginCallback;
    public final LoginResult loginResult;

    public ProfileCallback(FacebookLoginCallback loginCallback, LoginResult loginResult) {
        this.loginCallback = loginCallback;
        this.loginResult = loginResult;
    }

    @Override
    public void onCompleted(JSONObject user, GraphResponse graphResponse) {
        // A null profile or a missing id still completes the login, just with a null e-mail.
        // optString yields an empty string for an absent email key, and sendLoginRequest then
        // leaves fb_email out.
        if (user == null || TextUtils.isEmpty(user.optString("id"))) {
            AuthHelper.login(loginCallback.url, loginCallback.sessionKey, 2,
                    loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getApplicationId(),
                    null, loginCallback.loginConfig, loginCallback.callback);
        } else {
            AuthHelper.login(loginCallback.url, loginCallback.sessionKey, 2,
                    loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getApplicationId(),
                    user.optString("email"), loginCallback.loginConfig, loginCallback.callback);
        }
    }
}
