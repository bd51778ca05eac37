/*
 * Logs the result of a banner ad load: a failure is logged as a warning with its error code, and a
 * success as info with the view's response info.
 */
package com.pelmetro.callfilter.ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

import app.log.Logger

class BannerAdListener(val view: AdView) : AdListener() {
    override fun onAdFailedToLoad(error: Int) {
        super.onAdFailedToLoad(error)
        Logger.warning("onAdFailedToLoad : $error")
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        Logger.info("onAdLoaded responseInfo : ${view.responseInfo}")
    }
}
