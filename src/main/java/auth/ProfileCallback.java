package auth;

import android.text.TextUtils;

import com.facebook.GraphRequest;
import com.facebook.login.i_2;

import org.json.JSONObject;

/**
 * Receives the Facebook profile and completes the login, with the e-mail when available.
 */
public class ProfileCallback implements GraphRequest.d_2 {
    public final FacebookLoginCallback loginCallback;
    public final i_2 loginResult;

    public ProfileCallback(FacebookLoginCallback loginCallback, i_2 loginResult) {
        this.loginCallback = loginCallback;
        this.loginResult = loginResult;
    }

    @Override
    public void a(JSONObject user, com.facebook.c_2 graphResponse) {
        // A missing profile or id still completes the login, just without an email. optString
        // returns "" for an absent email, which sendLoginRequest then omits.
        if (user == null || TextUtils.isEmpty(user.optString("id"))) {
            AuthHelper.login(loginCallback.url, loginCallback.sessionKey, 2,
                    loginResult.a().p(), loginResult.a().o(), loginResult.a().c(),
                    null, loginCallback.loginConfig, loginCallback.callback);
        } else {
            AuthHelper.login(loginCallback.url, loginCallback.sessionKey, 2,
                    loginResult.a().p(), loginResult.a().o(), loginResult.a().c(),
                    user.optString("email"), loginCallback.loginConfig, loginCallback.callback);
        }
    }
}
