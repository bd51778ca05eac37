/*
 * PromoChecker calls onPromoData only when a promo is active and parsed.
 */
package promo

import com.pelmetro.callfilter.activity.PromoActivity

interface PromoListener {
    fun onPromoData(promoData: PromoActivity.PromoData)
}
