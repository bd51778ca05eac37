/*
 * Answers device and remote-configuration questions: brand checks against fixed brand sets filled
 * at initialization, and values read from RemoteConfigManager's config, with a built-in fallback
 * when that config is unavailable.
 */
package app.compat

import android.os.Build
import com.pelmetro.callfilter.widget.RemoteConfigManager
import org.json.JSONArray
import org.json.JSONException

object DeviceSupport {
    val samsungBrands: HashSet<String> = HashSet()
    private val lgeBrands: HashSet<String> = HashSet()
    /**
     * Compares Build.BRAND with each entry ignoring case, so a brand reported as "Samsung" matches
     * "samsung".
     */
    private fun matchesBrand(brands: HashSet<String>): Boolean {
        val thisBrand = Build.BRAND
        for (brand in brands) {
            if (brand.equals(thisBrand, ignoreCase = true)) return true
        }
        return false
    }

    private const val DEFAULT_MINIMUM_SUPPORTED_LEVEL = 21

    private const val DEFAULT_NUMBER_VERIFY_SUPPORT_REGION = "hk"

    @JvmStatic
    fun isSamsung(): Boolean {
        return matchesBrand(samsungBrands)
    }

    @JvmStatic
    fun isLge(): Boolean {
        return matchesBrand(lgeBrands)
    }

    @JvmStatic
    fun getMinSupportedLevel(): Int {
        // The default of 21 applies only when no remote config exists; otherwise the config's long
        // value is narrowed to Int.
        var ret = DEFAULT_MINIMUM_SUPPORTED_LEVEL
        val config = RemoteConfigManager.getInstance().remoteConfig
        if (config != null) {
            val minSupportedLevel: Long =
                config.getLong("dialer_minimum_supported_level")
            ret = minSupportedLevel.toInt()
            AppLogger.logInfo("UtilsDeviceControl", "Dialer minimum supported level: $ret")
        }
        return ret
    }

    @JvmStatic
    fun getNumberVerifySupportedRegions(): List<String> {
        val regions: MutableList<String> = ArrayList()
        val config = RemoteConfigManager.getInstance().remoteConfig
        var parsed = false
        if (config != null) {
            // The value must be a JSON array of strings. A null value or one that fails to parse
            // yields only the default region, while an empty array yields an empty list because
            // parsed is still set.
            val regionsKey: String? = config.getString("number_verify_supported_region")
            if (regionsKey != null) {
                try {
                    val regionsJSONArray = JSONArray(regionsKey)
                    for (i in 0 until regionsJSONArray.length()) {
                        val region: String = regionsJSONArray.getString(i)
                        regions.add(region)
                    }
                    parsed = true
                } catch (e: JSONException) {
                    // falls back to the default region below
                }
            }
        }
        if (!parsed) {
            regions.add(DEFAULT_NUMBER_VERIFY_SUPPORT_REGION)
        }
        return regions
    }

    fun getCallEndKeywords(): List<String> {
        val keywordList: MutableList<String> = ArrayList()
        val config = RemoteConfigManager.getInstance().remoteConfig
        if (config != null) {
            val keywordRandom: String? = config.getString("call_end_noti_key_word")
            if (keywordRandom != null) {
                // Unlike the region parser, a value that is not a JSON array throws JSONException
                // out of this method; each element is turned to text with toString, so a number 5
                // becomes "5".
                val jsonArray = JSONArray(keywordRandom)
                for (i in 0 until jsonArray.length()) {
                    val keyText: String = jsonArray.get(i).toString()
                    keywordList.add(keyText)
                }
            }
        }
        return keywordList
    }

    fun shouldForceClaim(): Boolean {
        val numberVerifyForceClaim: Boolean = true
        val config = RemoteConfigManager.getInstance().remoteConfig
        // Force claim is on when no remote config exists; otherwise the remote boolean decides.
        return config?.getBoolean("number_verify_force_claim") ?: numberVerifyForceClaim
    }

    init {
        samsungBrands.addAll(listOf("samsung"))
        lgeBrands.addAll(listOf("lge"))
    }
}
