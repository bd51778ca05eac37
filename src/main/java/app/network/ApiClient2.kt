/*
 * Holds one Retrofit instance with a 5 second connect timeout and the RxJava call adapter, built
 * once when the object is first used. Every request passes through addHeaders, which replaces
 * User-Agent and adds an accesstoken header.
 */
package app.network

import android.os.Build
import android.text.TextUtils
import app.compat.AppUtils
import auth.AccountStore
import com.pelmetro.callfilter.MyApplication
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import java.util.concurrent.TimeUnit

object ApiClient2 {
    val BASE_URL = "https://api.service.example/"
    val retrofit: Retrofit

    private var userAgent: String? = null


    init {
        val client = OkHttpClient.Builder().apply {
            connectTimeout(5, TimeUnit.SECONDS)
            addInterceptor { chain -> addHeaders(chain) }
        }

        retrofit = Retrofit.Builder()
                .client(client.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build()

    }

    @JvmStatic
    infix fun <T> createService(clazz: Class<T>) : T {
        return retrofit.create(clazz)
    }

    fun addHeaders(chain: Interceptor.Chain) : Response {
        val request = chain.request()
                .newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent())
                .addHeader("accesstoken", getAccessToken())
                .build()
        return chain.proceed(request)
    }

    fun getAccessToken() : String {
        // A missing token becomes an empty header value, so the header is still sent.
        return AccountStore.getAccessToken() ?: ""
    }

    /**
     * Prefers the user agent from AccountStore. If that is null or empty, it builds a local one
     * the first time it is needed and reuses it afterwards.
     */
    fun getUserAgent(): String {
        var uAgent = AccountStore.getUserAgent()
        if (TextUtils.isEmpty(uAgent)) {
            uAgent = if (userAgent == null) {
                initUserAgent()
                userAgent ?: ""
            } else userAgent ?: ""
        }
        return uAgent ?: ""
    }

    fun initUserAgent() {
        // The value is pipe-separated: client_android, version code, user key, android, SDK level.
        userAgent = "client_android"
                .plus("|")
                .plus(AppUtils.getVersionCode(MyApplication.getContext()))
                .plus("|")
                .plus(AppUtils.getUserKey())
                .plus("|android")
                .plus("|")
                .plus(Build.VERSION.SDK_INT.toString())
    }

}
