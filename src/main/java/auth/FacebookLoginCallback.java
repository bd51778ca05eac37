/*
 * Receives the Facebook login outcome from the callback manager registered in
 * AuthHelper.handleOAuthResult. Errors report -1 and cancels -2 through AuthHelper.notifyCallback.
 * A success starts an asynchronous profile request whose ProfileCallback reads this object's
 * fields to finish the login.
 */
package auth;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import app.log.Logger;
import app.net.ReportCallback;

/**
 * Handles the Facebook login result and requests the user's profile on success.
 */
public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    /**
     * Public so ProfileCallback can read them after the async request; sessionKey is passed on as
     * the encrypt key.
     */
    public final String url;
    public final String sessionKey;
    public final LoginConfig loginConfig;
    public final ReportCallback callback;

    public FacebookLoginCallback(String url, String sessionKey, LoginConfig config, ReportCallback callback) {
        this.url = url;
        this.sessionKey = sessionKey;
        this.loginConfig = config;
        this.callback = callback;
    }

    @Override
    public void onError(FacebookException exception) {
        Logger.info("[Auth] handleOAuthLogin : fb error : " + exception.getMessage());
        AuthHelper.notifyCallback(callback, -1);
    }

    @Override
    public void onCancel() {
        Logger.info("[Auth] handleOAuthLogin : fb cancelled");
        AuthHelper.notifyCallback(callback, -2);
    }

    public void onLoginSuccess(LoginResult loginResult) {
        Logger.info("[Auth] handleOAuthLogin : fb success");
        // The login's access token authorises the profile request, and ProfileCallback keeps the
        // login result for its token fields.
        final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new ProfileCallback(this, loginResult));
        final Bundle parameters = new Bundle();
        // Of these fields ProfileCallback reads only id and email.
        parameters.putString("fields", "id,name,email,first_name,middle_name,last_name,link");
        request.setParameters(parameters);
        // Returns at once; the login completes later in ProfileCallback.onCompleted.
        request.executeAsync();
    }

    @Override
    public void onSuccess(LoginResult result) {
        onLoginSuccess(result);
    }
}
