package app.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeContentAd
import com.mopub.nativeads.GeneralInAppBottomNativeAdRenderer
import com.mopub.nativeads.StaticNativeAd
import com.mopub.nativeads.ViewBinder
import com.mopub.nativeads.admob.AdMobCustomEvent
import com.mopub.nativeads.admob.AdMobErrorCode
import com.mopub.nativeads.admob.AdMobNativeAdListener
import com.mopub.nativeads.admob.AdMobNativeAdLoader
import com.pelmetro.callfilter.R

/**
 * One native ad slot of a screen: [reload] asks AdMob for an ad of [adUnitId], the in-app renderer puts it into
 * [adFrame], and a failed request (no fill) hides the frame.
 */
class NativeAdLoader(
    private val context: Context,
    private val adFrame: ViewGroup,
    adUnitId: String
) {
    /**
     * Built once; every reload reuses it with the same ad unit.
     */
    private val loader = AdMobNativeAdLoader(context).apply { setAdUnit(adUnitId) }
    /**
     * The renderer's custom action hides the slot.
     */
    private val renderer = GeneralInAppBottomNativeAdRenderer(
        ViewBinder.Builder(R.layout.general_in_app_bottom_ad_layout)
            .titleId(R.id.tv_nativeAdTitle)
            .textId(R.id.tv_nativeAdBody)
            .callToActionId(R.id.tv_nativeCTA)
            .mainImageId(R.id.iv_nativeAdImage)
            .iconImageId(R.id.iv_nativeAdIcon)
            .privacyInformationIconImageId(R.id.iv_privacy)
            .build()
    ).apply { setAdCustomActionListener { hideContainer() } }
    private var nativeAd: StaticNativeAd? = null

    fun reload() {
        // Each reload sets a fresh listener; cancel clears it, so an answer arriving after cancel
        // is dropped.
        loader.setNativeAdListener(object : AdMobNativeAdListener() {
            override fun onNativeContentAdFetched(nativeContentAd: NativeContentAd) =
                show(AdMobCustomEvent.AdMobStaticNativeAd(nativeContentAd))

            override fun onNativeAppInstallAdFetched(nativeAppInstallAd: NativeAppInstallAd) =
                show(AdMobCustomEvent.AdMobStaticNativeAd(nativeAppInstallAd))

            // No fill hides the slot but keeps the ad shown before, so showContainer can bring it
            // back.
            override fun onAdFetchFailed(errorCode: AdMobErrorCode) = hideContainer()
        })
        loader.fetchAd()
    }

    /** Renders [ad] into the slot in place of the one shown before, and shows the slot. */
    fun show(ad: StaticNativeAd) {
        // The new ad is rendered before the old one is destroyed, so the frame is only replaced
        // once the new view is ready.
        val adView = renderer.createAdView(context, adFrame)
        renderer.renderAdView(adView, ad)
        nativeAd?.destroy()
        nativeAd = ad
        // The frame holds one ad view at a time.
        adFrame.removeAllViews()
        adFrame.addView(adView)
        showContainer()
    }

    /** Shows the slot again after [cancel], if it holds an ad. */
    fun showContainer() {
        // A slot that never held an ad stays hidden instead of showing an empty frame.
        if (nativeAd != null) adFrame.visibility = View.VISIBLE
    }

    /** Drops the answer of a pending request and hides the slot. */
    fun cancel() {
        loader.setNativeAdListener(null)
        hideContainer()
    }

    fun destroy() {
        // cancel runs first, so a late answer cannot render into the frame after it is cleared.
        cancel()
        nativeAd?.destroy()
        nativeAd = null
        adFrame.removeAllViews()
    }

    private fun hideContainer() {
        adFrame.visibility = View.GONE
    }
}
