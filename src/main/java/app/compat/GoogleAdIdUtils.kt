/*
 * Fetches the Google advertising ID off the main thread and saves it in preferences under "gaid".
 * The lookup runs on the io scheduler inside an Rx Single and calls both the Play services
 * availability check and the ID lookup through reflection. The result is handled on the main
 * thread, where a non-empty ID is stored. Any error is tracked as an analytics event, recorded to
 * Crashlytics and written to the log file.
 */
package app.compat

import android.content.Context
import android.text.TextUtils
import app.analytics.AnalyticsEvent
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelmetro.callfilter.MyApplication
import com.pelmetro.callfilter.util.LogWriter
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object GoogleAdIdUtils {


    /**
     * Gets the device's Google advertising ID from GMS and stores it in the preferences.
     */
    @JvmStatic
    fun fetchAdvertisingId() {

        Single.create<String?> { subscriber ->
            try {
                /* Try to get GAID using GMS (Google Play Service) */
                val errorDialogTag = GooglePlayServicesUtil.GMS_ERROR_DIALOG
                val method = GooglePlayServicesUtil::class.java.getMethod("isGooglePlayServicesAvailable",
                        Context::class.java)
                val statusValue = method.invoke(null, MyApplication.getAppContext()) as Int
                // When Play services reports anything but SUCCESS, the Single emits nothing, so
                // neither subscribe callback runs and no ID is stored.
                if (statusValue != ConnectionResult.SUCCESS) return@create

                val adInfo = AdvertisingIdClient::class.java.getMethod("getAdvertisingIdInfo",
                        Context::class.java)
                        .invoke(null, MyApplication.getAppContext())
                if (adInfo != null) {
                    val id = adInfo.javaClass.getMethod("getId").invoke(adInfo) as String
                    subscriber?.onSuccess(id)
                } else {
                    subscriber?.onSuccess(null)
                }
            } catch (e: Exception) {
                subscriber?.onError(e)
            }
        }?.subscribeOn(Schedulers.io())
        ?.observeOn(AndroidSchedulers.mainThread())
        ?.subscribe({ id: String? ->
                    if (!TextUtils.isEmpty(id)) {
                        PrefsUtils.putString("gaid", id)
                    }
                }, { e ->

                    AnalyticsEvent.ADS_GET_GOOGLE_ADVERTISING_ID_EXCEPTION.track()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    LogWriter.getInstance().writeLog("GoogleUtils",
                            "[performEndCallOld] e:$e")
                })
    }


}
