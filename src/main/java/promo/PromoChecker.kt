package promo

import com.google.gson.Gson
import com.pelmetro.callfilter.activity.PromoActivity
import com.pelmetro.callfilter.widget.RemoteConfigManager

/**
 * Finds the active promo event: remote config "hleventActiveInfo" while it is marked activated.
 * The listener hears nothing when there is none.
 */
class PromoChecker {

    fun check(listener: PromoListener) {
        val info = RemoteConfigManager.getInstance().getJson("hleventActiveInfo") ?: return
        if (!info.optBoolean("activated", false)) return
        // Gson reads from JSON text, so the config object is turned back into a string before it
        // is mapped.
        listener.onPromoData(Gson().fromJson(info.toString(), PromoActivity.PromoData::class.java))
    }
}
