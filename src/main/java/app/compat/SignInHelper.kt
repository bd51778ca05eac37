/*
 * Wraps AuthService sign-in. It starts the sign-in flow with the web client id from resources,
 * then turns the activity result into a SignInCallback success or error. The account name and id
 * token come from AccountStore, and the sign-in type is stored in AppSettings. isSignedIn needs
 * all three to be present.
 */
package app.compat

import android.app.Activity
import android.content.Intent
import auth.AccountStore
import app.auth.AuthService
import app.auth.ServerConfig
import app.net.ReportCallback
import com.evberia.whoscallsdk.Utils
import com.pelmetro.callfilter.MyApplication
import com.pelmetro.callfilter.R
import org.json.JSONObject
import app.list.AppSettings

object SignInHelper {
    @JvmStatic
    fun startSignIn(activity: Activity, requestCode: Int) {
        AuthService.startSignIn(activity, requestCode, getWebClientId())
    }

    @JvmStatic
    fun getIdToken(): String {
        val idToken = AccountStore.getIdToken()
        // Null becomes an empty string, so callers and isSignedIn can test length without null
        // checks.
        return if (idToken == null) "" else idToken

    }

    @JvmStatic
    fun getAccountName(): String {
        val accountName = AccountStore.getAccountName()
        return if (accountName == null) "" else accountName
    }

    @JvmStatic
    fun getSignInType(): Int {
        return AppSettings.getInstance().getInt("auth_sign_in_type")
    }

    @JvmStatic
    fun setSignInType(signInType: Int) {
        AppSettings.getInstance().putInt2("auth_sign_in_type", signInType)
    }

    /**
     * Resolved from the application context on first use, then reused for every later call.
     */
    private val cachedWebClientId by lazy {
        MyApplication.getGlobalContext().getString(R.string.default_web_client_id)
    }

    @JvmStatic
    fun getWebClientId(): String {
        return cachedWebClientId
    }

    @JvmStatic
    fun isSignedIn(): Boolean {
        // True only when the type is nonzero and both strings are non-empty; for example, type 1
        // with an empty token gives false.
        return getSignInType() != 0
                && getAccountName().length > 0
                && getIdToken().length > 0
    }

    @JvmStatic
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?,
                              callback: SignInCallback) {
        AuthService.handleResult(
                requestCode,
                resultCode,
                data,
                "kuma_android",
                Utils.getAppIdFromMetaData(MyApplication.getGlobalContext(), MyApplication.getGlobalContext().packageName),
                ServerConfig.getServerKey(),
                object: ReportCallback {
                    override fun onResult(i:Int, jsonObject: JSONObject?) {
                        // Only status 200 with a non-null body counts as success. The name and
                        // token passed on are read from AccountStore at that moment, not from the
                        // response. Any other status, including 200 with a null body, goes to
                        // onError.
                        if(i == 200 && jsonObject != null) {
                            callback.onSuccess(getAccountName(), getIdToken())
                        } else {
                            callback.onError(i)
                        }
                    }

                })

    }

    interface SignInCallback {
        fun onSuccess(s: String, s2: String)
        fun onError(i: Int)
    }
}
