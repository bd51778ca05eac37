/*
 * Provides a base RecyclerView adapter with a single banner-ad row that sticks as a header in a
 * SuperSLiM layout. Subclasses report the ad row through adPosition and supply the usual adapter
 * methods, using createAdViewHolder, bindAdViewHolder and applyLayoutParams as helpers. Binding
 * goes through loadAdIfNeeded, which adds at most one AdView per container, and only when
 * DeviceEnvironment.isAppPermittedOrTestLab() is false.
 */
package com.pelmetro.callfilter.ads

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.pelmetro.callfilter.R
import com.tonicartos.superslim.LayoutManager
import com.tonicartos.superslim.LinearSLM

import app.helpers.DeviceEnvironment

abstract class StickySingleAdRecyclerViewAdapter(
    private val mContext: Context,
    private val adUnit: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    /**
     * Returns the position of the ad in the list.
     */
    abstract val adPosition: Int

    fun bindAdViewHolder(viewHolder: RecyclerView.ViewHolder)
    {
        // Rebinding never reloads: loadAdIfNeeded returns early once the container already holds a
        // view.
        loadAdIfNeeded(viewHolder);
    }
    ///////////////////////////////////////////// Custom Implementation /////////////////////////////////////////////
    /**
     * Applies the correct [LayoutManager.LayoutParams] to the given view given its position.
     */
    fun applyLayoutParams(holder: RecyclerView.ViewHolder?, position: Int)
    {
        // The !! makes a null holder throw NullPointerException.
        val params = if (holder!!.itemView.layoutParams is LayoutManager.LayoutParams)
        {
            holder.itemView.layoutParams as LayoutManager.LayoutParams
        }
        else
        {
            // Replace plain LayoutParams with the layout manager's own.
            val p = LayoutManager.LayoutParams.from(holder.itemView.layoutParams)
            holder.itemView.layoutParams = p
            p
        }
        params.setSlm(LinearSLM.ID)
        val adPosition = adPosition
        // A negative adPosition means there is no ad, so every row is a plain row in one section
        // starting at 0.
        if (adPosition < 0)
        {
            params.isHeader = false
            params.firstPosition = (0)
        }
        else
        {
            // Only the ad row sticks; adPosition can name a plain row where a screen shows no ad there.
            params.isHeader = (position == adPosition && holder is GeneralAdViewHolder)
            // Rows split into two sections at the ad: with adPosition 3, rows 0 to 2 get
            // firstPosition 0 and rows 3 onward get 3, so the ad heads the section after it.
            if (position >= adPosition)
            {
                params.firstPosition = (adPosition)
            }
            else
            {
                params.firstPosition = (0)
            }
        }
    }
    /**
     * A simple [RecyclerView.ViewHolder] that holds the ad view.
     */
    class GeneralAdViewHolder internal constructor(inflater: LayoutInflater, parent: ViewGroup?) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.call_log_sticky_ad_list_item, parent, false))
    {
        /**
         * Nullable because the binding class assigns it in bind and sets it back to null in
         * unbind.
         */
        @BindView(R.id.rl_ad_container)
        @SuppressLint("NonConstantResourceId")
        @JvmField
        var mAdContainer: FrameLayout? = null

        init
        {
            // This runs after the super constructor has inflated itemView; binding throws if
            // rl_ad_container is missing from that layout.
            ButterKnife.bind(this, itemView)
        }
    }
    /**
     * Creates a [GeneralAdViewHolder].
     */
    fun createAdViewHolder( parent: ViewGroup ): GeneralAdViewHolder
    {
        // Inflating against the parent without attaching it gives the item the parent's layout
        // params, which applyLayoutParams then converts.
        val inflater: LayoutInflater = LayoutInflater.from( parent.context )
        return GeneralAdViewHolder( inflater, parent )
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    open fun onAdViewRecycled()
    {
    }

    fun getContext(): Context
    {
        return mContext
    }

    fun createAdView( parent: ViewGroup )
    {
        val adView = AdView( getContext() )
        adView.adSize = AdSize.BANNER
        adView.adUnitId = adUnit
        val adRequest = AdRequest.Builder().build()
        adView.adListener = BannerAdListener( adView )
        // Adding the view before loadAd raises the container's childCount to 1 at once, so a later
        // bind will not add a second banner.
        parent.addView( adView )
        adView.loadAd( adRequest )
    }

    fun loadAdIfNeeded( holder: RecyclerView.ViewHolder? )
    {
        if( holder !is GeneralAdViewHolder )
        {
            return
        }
        val holder1 = holder
        val adContainer = holder1.mAdContainer ?: return

        if( adContainer.childCount > 0 )
        {
            return
        }
        // When this check returns true no banner is created and the container stays empty, so each
        // later bind checks again.
        if( !DeviceEnvironment.isAppPermittedOrTestLab() )
        {
            createAdView( adContainer )
        }
    }

    companion object
}
