/*
 * Loads one native ad into a test screen and displays it. onCreate sets the layout, initialises
 * the Mobile Ads SDK (logging each adapter's status), wires the refresh button and starts the
 * first load. loadNativeAd disables the refresh button and builds an AdLoader. Its native-ad
 * callback destroys the ad held in NativeAdHolder, stores the new one, inflates ad_unified, fills
 * it through populateAdView and swaps it into the ad frame. The refresh button is enabled again
 * when the load fails, when the ad has no video, or when its video ends; onDestroy destroys
 * whichever ad NativeAdHolder still holds.
 */
package com.pelmetro.callfilter.ads

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd as NativeAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAdView as NativeAdView
import com.pelmetro.callfilter.R

import java.util.Locale

import app.ads.NativeAdHolder
import app.resource.ViewIds

import app.log.Logger

class NativeAdTestActivity : AppCompatActivity()
{
    /**
     * Populates a [NativeAdView] object with data from a given
     * [NativeAd].
     *
     * @param ad     the object containing the ad's assets
     * @param adView the view to be populated
     */
    fun populateAdView(ad: NativeAd, adView: NativeAdView)
    {
        // Registering each child with the NativeAdView tells the SDK which view shows which asset;
        // the casts below throw ClassCastException unless the layout's views are a TextView,
        // Button, ImageView or RatingBar as cast.
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        adView.headlineView = adView.findViewById<View>(R.id.ad_headline)
        adView.bodyView = adView.findViewById<View>(R.id.ad_body)
        adView.callToActionView = adView.findViewById<View>(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById<View>(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        // The headline and mediaContent are guaranteed to be in every NativeAd.
        (adView.headlineView as TextView).text = ad.headline
        adView.mediaView.setMediaContent(ad.mediaContent)
        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (ad.body == null)
        {
            // INVISIBLE keeps the missing body's space in the layout, so the other assets do not
            // shift position.
            adView.bodyView.visibility = View.INVISIBLE
        }
        else
        {
            adView.bodyView.visibility = View.VISIBLE;
            (adView.bodyView as TextView).text = ad.body
        }
        if (ad.callToAction == null)
        {
            adView.callToActionView.visibility = View.INVISIBLE
        }
        else
        {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = ad.callToAction
        }
        if (ad.icon == null)
        {
            // Unlike the other optional assets, a missing icon is GONE, so it gives up its layout
            // space instead of leaving a blank gap.
            adView.iconView.visibility = View.GONE
        }
        else
        {
            (adView.iconView as ImageView).setImageDrawable(
                ad.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }
        if (ad.price == null)
        {
            adView.priceView.visibility = View.INVISIBLE
        }
        else
        {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = ad.price
        }
        if (ad.store == null)
        {
            adView.storeView.visibility = View.INVISIBLE
        }
        else
        {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = ad.store
        }
        if (ad.starRating == null)
        {
            adView.starRatingView.visibility = View.INVISIBLE
        }
        else
        {
            (adView.starRatingView as RatingBar).rating = ad.starRating!!
                .toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        if (ad.advertiser == null)
        {
            adView.advertiserView.visibility = View.INVISIBLE
        }
        else
        {
            (adView.advertiserView as TextView).text = ad.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with the native ad's assets.
        adView.setNativeAd(ad)
        // The controller comes from the media content, so whether the refresh button comes back
        // now or only after playback depends on that content having video.
        val vc = ad.mediaContent.videoController
        // Updates the UI to say whether or not this ad has a video asset.
        if (vc.hasVideoContent())
        {
            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            vc.videoLifecycleCallbacks = (
                object : VideoController.VideoLifecycleCallbacks()
                {
                    // For a video ad, the refresh button disabled in loadNativeAd stays disabled
                    // until playback ends, so a new load cannot replace the ad mid-video.
                    override fun onVideoEnd()
                    {
                        findViewById<Button>( ViewIds.refresh_button ).setEnabled( true )
                        val videoStatus = findViewById<TextView>( ViewIds.videostatus_text );
                        videoStatus.text = ( "Video status: Video playback has ended." )
                        super.onVideoEnd()
                    }
                })
        }
        else
        {
            // Without video there is nothing to wait for, so the status is set and the button is
            // enabled as soon as the view is filled.
            val videoStatus = findViewById<TextView>( ViewIds.videostatus_text )
            videoStatus.setText("Video status: Ad does not contain a video asset.")
            findViewById<Button>( ViewIds.refresh_button ).setEnabled( true )
        }
    }

    fun loadNativeAd()
    {
        // Disable the refresh button while the native ad loads.
        findViewById<Button>( ViewIds.refresh_button ).isEnabled = ( false )
        val builder: AdLoader.Builder = AdLoader.Builder( this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" )
        builder.forUnifiedNativeAd { ad ->
            // Drop the ad if the activity is going away; otherwise it replaces the previous one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed ||
                isFinishing || isChangingConfigurations)
            {
                // Destroying the unused ad releases its resources instead of leaving it
                // unreferenced.
                ad.destroy()
                return@forUnifiedNativeAd
            }
            // On the first load getNativeAd() returns null and nothing is destroyed; afterwards
            // each new ad destroys the previous one before taking its place.
            NativeAdHolder.getNativeAd()?.destroy()
            NativeAdHolder.setNativeAd( ad )
            // Inflate a layout and add it to the parent ViewGroup.
            val adView: NativeAdView = layoutInflater.inflate( R.layout.ad_unified, null ) as NativeAdView
            // Populate the native ad view with the native ad assets.
            populateAdView( ad, adView )
            // removeAllViews before addView leaves exactly one ad view in the frame and replaces
            // the one from the previous load.
            val adFrame = findViewById<FrameLayout>( ViewIds.ad_frame )
            adFrame.removeAllViews()
            adFrame.addView( adView )
        }

        // The checkbox is read on each call, so toggling it only affects the next request.
        val videoOptions: VideoOptions =
            VideoOptions.Builder().setStartMuted( findViewById<CheckBox>( ViewIds.start_muted_checkbox ).isChecked() ).build()
        val adOptions: NativeAdOptions
        adOptions = (
            NativeAdOptions.Builder().setVideoOptions( videoOptions ).build() )
        builder.withNativeAdOptions( adOptions )

        val adLoader: AdLoader
        adLoader = (
            builder.withAdListener( object : AdListener()
            {
                override fun onAdFailedToLoad( errorCode: Int )
                {
                    // The error text carries only the numeric code, formatted with Locale.US so
                    // the digits do not depend on the device locale.
                    val error = java.lang.String.format(
                        Locale.US,
                        "\n           code: %d" +
                            "\n          \"",
                        errorCode
                    )
                    // Enabling the button here lets the user retry after a failure.
                    findViewById<Button>( ViewIds.refresh_button ).setEnabled( true )
                    Toast.makeText(
                        this@NativeAdTestActivity, "Failed to load native ad with error $error",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onAdLoaded()
                {
                    super.onAdLoaded()
                    Toast.makeText( this@NativeAdTestActivity, "onAdLoaded", Toast.LENGTH_SHORT ).show()
                }
            } ).build())
        // The load runs asynchronously and reports through the callbacks above, not through the
        // return value.
        adLoader.loadAd( AdRequest.Builder().build() )
        findViewById<TextView>( ViewIds.videostatus_text ).setText( "" )
    }

    override fun onCreate( savedInstanceState: Bundle? )
    {
        super.onCreate( savedInstanceState )
        setContentView( R.layout.activity_ad_test )
        // Initialisation only logs each mediation adapter's status; loadNativeAd below does not
        // wait for this listener.
        MobileAds.initialize( this, OnInitializationCompleteListener {
            status ->
            val statusMap = status.adapterStatusMap
            for( adapterClass in statusMap.keys )
            {
                val adapterStatus = statusMap[adapterClass]
                Logger.info( "appId init " + adapterClass + " : " + adapterStatus?.description )
            }
        } )
        // Each click starts a new load; loadNativeAd disables the button until a result comes
        // back, so clicks cannot stack requests.
        findViewById<Button>( ViewIds.refresh_button ).setOnClickListener { view -> loadNativeAd() }
        try
        {
            val ai = packageManager
                .getApplicationInfo( packageName, PackageManager.GET_META_DATA )
            val bundle = ai.metaData
            val apiKey = bundle.getString( "com.google.android.gms.ads.APPLICATION_ID" )
        }
        catch( e: PackageManager.NameNotFoundException )
        {
            e.printStackTrace()
        }
        loadNativeAd()
    }

    override fun onDestroy()
    {
        // Destroys the ad last stored by the load callback; an ad dropped inside that callback was
        // already destroyed there.
        NativeAdHolder.getNativeAd()?.destroy()
        super.onDestroy()
    }
}
