package com.evberia.adsdk.util

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evberia.adsdk.config.AdUnit
import com.mopub.nativeads.SdkUtilsAdRenderer
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * The ad SDK's helpers: the image loader of the renderers and the settings of an ad unit.
 */
class AdSdkHelper {
    companion object {
        /**
         * False for null, and for a finishing or destroyed activity.
         */
        @JvmStatic
        fun isActivityAlive(activity: Activity?): Boolean =
            activity != null && !activity.isFinishing && !activity.isDestroyed

        /**
         * Loads [url] into [imageView] with Glide; [rounded] rounds the [cornerType] corners by [radiusDp].
         */
        @JvmStatic
        fun loadImage(
            url: String?,
            imageView: ImageView?,
            rounded: Boolean,
            radiusDp: Int,
            cornerType: RoundedCornersTransformation.CornerType,
            skipMemoryCache: Boolean
        ) {
            // Nothing is loaded without a view or for a null or empty url.
            if (imageView == null || url.isNullOrEmpty()) return
            val context = imageView.context
            val request = Glide.with(context).load(url).skipMemoryCache(skipMemoryCache)
            if (rounded) {
                // The radius is converted from dp to pixels; the margin is 0.
                request.bitmapTransform(
                    RoundedCornersTransformation(context, SdkUtilsAdRenderer.dp2px(context, radiusDp.toFloat()), 0, cornerType)
                )
            }
            request.into(imageView)
        }

        /**
         * The value is in dp, not pixels.
         */
        @JvmStatic
        fun getCloseIconPadding(adUnit: AdUnit): Int = adUnit.closeIconPaddingDp
    }
}
