/*
 * Keeps promo data parsed from navigation arguments and copies its promo code to the clipboard.
 * loadArguments must run first, because until then the live data is empty and copyPromoCode does
 * nothing. A failed parse still stores a default PromoData instead of leaving the value unset.
 */
package app.promo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.compat.AppLogger
import app.compat.ToastUtil
import com.pelmetro.callfilter.activity.PromoActivity.PromoData
import com.google.gson.Gson

class CopyPromoViewModel : ViewModel()
{

    private val mPromoData:MutableLiveData<PromoData> = MutableLiveData()
    val promoData: MutableLiveData<PromoData>
        get() = mPromoData

    /**
     * If the clipboard service is unavailable, the copy is skipped, but the toast is still shown.
     */
    fun copyPromoCode(v: View) {
        mPromoData.value?.let {
            val context = v.context
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("Copied Text", it.promoCode)
            clipboard?.setPrimaryClip(clip)
            ToastUtil.showToastText(context, "Already Copy!", Toast.LENGTH_SHORT)
        }
    }
    fun loadArguments(arg: VerifyPromoFragmentArgs) {
        // Gson errors on malformed JSON are caught and logged, and a default PromoData is stored
        // in place of the parsed object.
        mPromoData.value = try {
            Gson().fromJson(arg.actionKey, PromoData::class.java)
        } catch (e: Exception) {
            AppLogger.logInfo("PromoViewModel", "parseIntent error $e")
            PromoData()
        }
    }
}
