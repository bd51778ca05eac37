/*
 * Binds the holder's mAdContainer to the FrameLayout with id rl_ad_container inside the source
 * view, and unbind clears that field again.
 */
package com.pelmetro.callfilter.ads

import android.view.View
import android.widget.FrameLayout

import butterknife.Unbinder
import butterknife.internal.Utils

import com.pelmetro.callfilter.R

class `StickySingleAdRecyclerViewAdapter$GeneralAdViewHolder_ViewBinding`(
        target: StickySingleAdRecyclerViewAdapter.GeneralAdViewHolder,
        source: View
) : Unbinder
{
    var target: StickySingleAdRecyclerViewAdapter.GeneralAdViewHolder? = target

    init
    {
        target.mAdContainer = Utils.findRequiredViewAsType(
            source,
            R.id.rl_ad_container,
            "field 'mAdContainer'",
            FrameLayout::class.java
        )
    }


    override fun unbind()
    {
        val target: StickySingleAdRecyclerViewAdapter.GeneralAdViewHolder = this.target
                ?: throw IllegalStateException("Bindings already cleared.")
        // The target is nulled before the field is cleared, so a second unbind throws instead of
        // silently doing nothing.
        this.target = null
        target.mAdContainer = null
    }
}
