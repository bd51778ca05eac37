package com.pelmetro.callfilter.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.promo.PromoFragment

/**
 * Hosts PromoFragment; the promo to show comes as JSON in the "action_key" extra.
 */
class PromoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation. After a recreation the fragment manager restores PromoFragment
        // itself, and replacing would add a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PromoFragment.newInstance())
                .commit()
        }
    }

    /**
     * A promo event; startTime and endTime are in seconds since the epoch.
     */
    data class PromoData(
        val id: Int = 0,
        val startTime: Long = 0,
        val endTime: Long = 0,
        val eventTitle: String? = null,
        val eventContent: String? = null,
        val promoTitle: String? = null,
        val promoCode: String? = null,
        val message: String? = null,
        val image1Url: String? = null,
        val image2Url: String? = null,
    )
}
