package app.ads

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.RequestConfiguration
import java.security.MessageDigest
import java.util.Locale

/**
 * The AdMob settings of the app: the ad unit id of each slot and the request configuration that
 * MobileAds is given at start.
 */
object AdConfig {
    fun getAdUnitId(adUnit: AdUnit): String = adUnit.id

    /** Test ads on emulators; a device is added by its hashed id ([getHashedDeviceId], logged by the dashboard). */
    fun getRequestConfiguration(): RequestConfiguration =
        RequestConfiguration.Builder().setTestDeviceIds(listOf(AdRequest.DEVICE_ID_EMULATOR)).build()

    /** The id under which AdMob knows this device as a test device: the MD5 of ANDROID_ID, in upper-case hex. */
    @SuppressLint("HardwareIds")
    fun getHashedDeviceId(context: Context): String {
        // A missing ANDROID_ID is hashed as an empty string, so the result is never null.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // MD5 gives 16 bytes, which is 32 upper-case hex digits; Locale.US keeps the digits ASCII
        // in every locale.
        return MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
            .joinToString("") { String.format(Locale.US, "%02X", it) }
    }
}
