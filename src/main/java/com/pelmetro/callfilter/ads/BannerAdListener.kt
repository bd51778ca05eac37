package com.pelmetro.callfilter.ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import logging.Logger

/**
 * Keeps the AdView only so its responseInfo can be logged after a successful load.
 */
class BannerAdListener(val view: AdView) : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        Logger.instance.error("onAdFailedToLoad : $error")
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        Logger.instance.info("onAdLoaded responseInfo : ${view.responseInfo}")
    }
}
