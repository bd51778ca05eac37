/*
 * Holds the promo screen's state as LiveData, filled from a JSON string in the launching intent
 * and read by the fragment and its layout. parseIntent turns the extra into PromoData and populate
 * copies its fields and picks the image. loading starts false and becomes true through
 * showLoading, which the fragment treats as the signal to verify subscriptions.
 */
package app.promo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.compat.AppLogger
import app.compat.ToastUtil
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.activity.PromoActivity
import com.google.gson.Gson

class PromoViewModel : ViewModel() {

    data class ImageData(val imageUrl: String? = null, val defaultImageResourceId: Int = R.mipmap.gift)

    val eventTitle = MutableLiveData<String>()
    val eventContent = MutableLiveData<String>()
    val imageData = MutableLiveData<ImageData>()
    val promoCode = MutableLiveData<String>()
    private val promoTitle = MutableLiveData<String>()
    /**
     * Starting at false means the observer's first delivery does not start verification.
     */
    val loading = MutableLiveData<Boolean>().apply { value = false }

    fun copyPromoCode(v: View) {
        val context = v.context
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("Copied Text", promoCode.value)

        // A null clipboard skips the copy, but the toast is still shown.
        clipboard?.setPrimaryClip(clip)
        ToastUtil.showToastText(context, "Already Copy!", 0)
    }

    fun parseIntent(intent: Intent) {
        val actionString = intent.getStringExtra("action_key")

        AppLogger.logInfo("PromoViewModel", "actionString : $actionString")

        val data = try {
            // Gson returns null for a null string, so a missing extra falls back to an empty
            // PromoData; malformed JSON lands in the catch with the same fallback.
            Gson().fromJson(actionString, PromoActivity.PromoData::class.java) ?: PromoActivity.PromoData()

        } catch (e: Exception) {
            AppLogger.logInfo("PromoViewModel", "parseIntent error $e")
            PromoActivity.PromoData()
        }

        AppLogger.logInfo("PromoViewModel", "data : $data")

        populate(data)
    }

    fun showLoading() {
        // postValue lets this be called from any thread; observers get true later on the main
        // thread.
        loading.postValue(true)
    }

    fun populate(data: PromoActivity.PromoData) {
        eventTitle.value = data.eventTitle
        eventContent.value = data.eventContent
        promoCode.value = data.promoCode
        promoTitle.value = data.promoTitle

        // A non-blank promo code shows the opened gift image
        val code = data.promoCode
        // For example, promoCode "ABC" selects image2Url with gift_open, while null or "  "
        // selects image1Url with gift.
        imageData.value =
                if (code != null && !code.isBlank()) {
                    ImageData(imageUrl = data.image2Url, defaultImageResourceId = R.mipmap.gift_open)
                } else {
                    ImageData(imageUrl = data.image1Url, defaultImageResourceId = R.mipmap.gift)
                }
    }
}
