/*
 * Forwards to AuthHelper: startSignIn launches the provider's sign-in from the activity, and the
 * activity's result must then be passed to handleResult, which completes the login at
 * ServerConfig's login URL and answers through callback.
 */
package app.auth

import android.app.Activity
import android.content.Intent
import auth.AuthHelper
import auth.LoginConfig
import app.net.ReportCallback

/**
 * Google (sign-in type 1) and Facebook (2) sign-in to the account server, through AuthHelper.
 */
object AuthService {

    @JvmStatic
    fun startSignIn(activity: Activity, signInType: Int, webClientId: String) {
        AuthHelper.startOAuth(activity, signInType, webClientId)
    }

    @JvmStatic
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, client: String, appId: String?,
                     serverKey: String?, callback: ReportCallback) {
        AuthHelper.handleOAuthResult(requestCode, resultCode, data, ServerConfig.getLoginUrl(), serverKey,
                LoginConfig(client, appId), callback)
    }
}
