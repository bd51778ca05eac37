/*
 * Holds state for a promo description screen. The promo data and a position come from navigation
 * arguments, and there is also a visibility flag the screen can flip. Each value is exposed as
 * live data that observers can also write to.
 */
package app.promo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.compat.AppLogger
import com.pelmetro.callfilter.activity.PromoActivity.PromoData
import com.google.gson.Gson

class PromoViewModel2 : ViewModel()
{
    private val mPromoData:MutableLiveData<PromoData> = MutableLiveData()
    val promoData: MutableLiveData<PromoData>
        get() = mPromoData

    private val mVisible:MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    val visible: MutableLiveData<Boolean>
        get() = mVisible

    /**
     * Inverts the flag. It starts as false, so the first call makes it true. If the value were
     * null, the call would leave it unchanged.
     */
    fun toggleVisible()
    {
        mVisible.value?.let {
            mVisible.value = !it
        }
    }
    private val mPosition : MutableLiveData<Int> = MutableLiveData<Int>().apply { value = 0 }
    val position : MutableLiveData<Int>
        get() = mPosition
    fun loadArguments(arg: VerifyPromoDescFragmentArgs)
    {
        mPromoData.value = try {
            Gson().fromJson(arg.actionKey, PromoData::class.java)
        } catch (e: Exception) {
            AppLogger.logInfo("PromoViewModel", "parseIntent error $e")
            PromoData()
        }
        // The position is copied from the argument's type after parsing, and it is set even when
        // parsing fails.
        mPosition.value = arg.type
    }

}
