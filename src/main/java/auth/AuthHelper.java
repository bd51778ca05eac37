/*
 * Runs social sign-in and sends the resulting credentials to a login endpoint. startOAuth launches
 * either the Google sign-in activity with request code 1 or the Facebook read-permission login,
 * and the host activity must then pass its onActivityResult arguments to handleOAuthResult. Google
 * results go straight to submitSocialLogin. Facebook results are routed through the shared static
 * fbSession callback manager to FacebookLoginCallback, which later comes back through login. Login
 * attempts end in sendLoginRequest, which builds an ApiRequest and hands it to AccountStore, while
 * failures detected here go to invokeCallback with -1.
 */
package auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import app.log.Logger;
import app.net.ReportCallback;

import java.util.Arrays;
import java.util.List;

public class AuthHelper {
    /**
     * Read permissions requested at the start of every Facebook login.
     */
    public static final String[] FB_PERMISSIONS = new String[]{"public_profile", "email", "user_friends"};

    /**
     * Created lazily on the first Facebook login and then reused. While it is null,
     * handleOAuthResult treats every request code other than 1 as unknown, so startOAuth with type
     * 2 must run before its result arrives.
     */
    public static CallbackManager fbSession;

    /**
     * Lets FacebookLoginCallback report results through the same null check and exception guard.
     */
    public static void notifyCallback(final ReportCallback callback, final int result) {
        invokeCallback(callback, result);
    }

    /**
     * Forwards its arguments unchanged to sendLoginRequest; ProfileCallback uses it to pass the
     * Facebook app id and e-mail.
     */
    public static void login(final String loginUrl, final String encryptKey, final int accountType,
                             final String accountId, final String authToken, final String fbAppId, final String fbEmail,
                             final LoginConfig config, final ReportCallback callback) {
        sendLoginRequest(loginUrl, encryptKey, accountType, accountId, authToken, fbAppId, fbEmail, config, callback);
    }

    // accountType 1 = Google, 2 = Facebook
    public static void startOAuth(final Activity activity, final int accountType, final String googleWebClientId) {
        // Any other account type matches neither branch, so nothing is launched and no callback is
        // invoked.
        if (accountType == 1) {
            Logger.info("[Auth] prepare google oauth login");
            // requestIdToken with the web client id makes the sign-in result carry an ID token,
            // which handleOAuthResult sends as the auth token.
            final GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(googleWebClientId)
                    .build();

            final GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(activity);
            final GoogleApiClient googleApiClient = apiClientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
            final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // Request code 1 is what handleOAuthResult checks to recognise the Google result.
            activity.startActivityForResult(signInIntent, 1);
        } else if (accountType == 2) {
            Logger.info("[Auth] prepare fb oauth login");
            final List<String> permissions = Arrays.asList(FB_PERMISSIONS);
            // The SDK is initialised and the callback manager created only once; later logins
            // reuse them.
            if (fbSession == null) {
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
                fbSession = CallbackManager.Factory.create();
            }
            // Drops any token cached from an earlier session before the login is started.
            AccessToken.setCurrentAccessToken(null);
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }

    public static void handleOAuthResult(final int requestCode, final int resultCode, final Intent data,
                                         final String loginUrl, final String encryptKey, final LoginConfig loginConfig,
                                         final ReportCallback loginCallback) {
        // The Facebook request code is never checked; every code other than 1 counts as Facebook
        // as long as fbSession exists.
        if (requestCode == 1) {
            final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                Logger.info("[Auth] handleOAuthLogin : google success");
                // The account e-mail becomes account_id and the ID token the auth token, which
                // sendLoginRequest prefixes with "id_token=".
                submitSocialLogin(loginUrl, encryptKey, 1,
                        result.getSignInAccount().getEmail(), result.getSignInAccount().getIdToken(),
                        loginConfig, loginCallback);
            } else {
                Logger.info("[Auth] handleOAuthLogin : google error, statusCode: " + result.getStatus().getStatusCode()
                        + ", statusMessage: " + result.getStatus().getStatusMessage());
                // -1 reports failure; FacebookLoginCallback uses -2 for a cancel.
                invokeCallback(loginCallback, -1);
            }
        } else if (fbSession != null) {
            Logger.info("[Auth] handleOAuthLogin : fb");
            // The callback is registered again on each result so it carries this call's url, key,
            // config and listener. It must be registered before onActivityResult, which dispatches
            // to it.
            LoginManager.getInstance().registerCallback(fbSession, new FacebookLoginCallback(loginUrl, encryptKey, loginConfig, loginCallback));
            fbSession.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger.info("[Auth] handleOAuthLogin : unknown type");
            invokeCallback(loginCallback, -1);
        }
    }

    /**
     * Skips a null callback and logs, rather than rethrows, any exception it throws, so a failing
     * listener cannot break the login flow.
     */
    public static void invokeCallback(final ReportCallback callback, final int result) {
        if (callback != null) {
            try {
                callback.onResult(result, null);
            } catch (Exception e) {
                Logger.warning(e.toString());
            }
        }
    }

    /**
     * Google path: the app id and e-mail are null, which the account type 1 branch never reads
     * anyway.
     */
    public static void submitSocialLogin(final String loginUrl, final String encryptKey, final int accountType,
                                         final String account, final String authToken, final LoginConfig config,
                                         final ReportCallback loginCallback) {
        sendLoginRequest(loginUrl, encryptKey, accountType, account, authToken, null, null, config, loginCallback);
    }

    public static void sendLoginRequest(final String loginUrl, final String encryptKey, final int accountType,
                                        final String account, final String authToken, final String fbAppId, final String fbEmail,
                                        final LoginConfig config, final ReportCallback callback) {
        final ApiRequest request = ApiRequest.create(loginUrl, encryptKey);
        request.putInt("account_type", accountType);
        request.putString("account_id", account);
        // Only type 1 gets the prefix, so a token "abc" is sent as "id_token=abc". Every other
        // type sends the token as is and adds fb_appid and fb_email only when they are neither
        // null nor empty.
        if (accountType == 1) {
            request.putString("account_authtoken", "id_token=" + authToken);
        } else {
            request.putString("account_authtoken", authToken);
            if (!TextUtils.isEmpty(fbAppId)) {
                request.putString("fb_appid", fbAppId);
            }
            if (!TextUtils.isEmpty(fbEmail)) {
                request.putString("fb_email", fbEmail);
            }
        }
        request.setConfig(config);

        // The result reaches the callback from AccountStore, not from this method.
        AccountStore.send(request, callback);
    }
}
