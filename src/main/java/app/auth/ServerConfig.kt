package app.auth

import app.network.ApiClient2
import com.pelmetro.callfilter.util.OJni

/**
 * Where and with which key the app signs in to its account server.
 */
object ServerConfig {

    @JvmStatic
    fun getServerKey(): String? = OJni.getCachedWcAuthKey()

    @JvmStatic
    fun getLoginUrl(): String = ApiClient2.BASE_URL + "calldefender/account/v1/login"

    @JvmStatic
    fun getRefreshUrl(): String = ApiClient2.BASE_URL + "calldefender/account/v1/token"
}
