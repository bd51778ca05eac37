/*
 * Shows the settings screen as three swipeable tabs, labelling and decorating each tab by its
 * position from the titles and icons arrays. The view binding exists only between onCreateView and
 * onDestroyView, so requireBinding and adView work only within that span. onViewCreated sets the
 * pager adapter first, then lets TabLayoutMediator build the tabs, and only then sets the icons.
 * The inline ad unit id and ad container are supplied to BaseFragment through the overridden
 * properties.
 */
package com.pelmetro.callfilter.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import app.ads.AdConfig
import app.ads.AdUnit
import app.binding.FragmentSettingBinding
import settings.SettingPagerAdapter
import settings.SettingViewModel
import base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelmetro.callfilter.R

class SettingFragment : BaseFragment(R.layout.fragment_setting) {

    private val viewModel: SettingViewModel by viewModels()

    private var binding: FragmentSettingBinding? = null

    /**
     * Indexed by tab position alongside icons, so both arrays must follow the page order of
     * SettingPagerAdapter; a position above 2 would throw an out-of-bounds error.
     */
    private val titles = arrayOf(
        R.string.call_filter_page_title,
        R.string.adv_settings_page_title,
        R.string.main_menu_about,
    )

    private val icons = intArrayOf(
        R.drawable.ic_baseline_phone_locked_24,
        R.drawable.ic_baseline_more_horiz_24,
        R.drawable.ic_baseline_star_24
    )

    override val adUnitId: String
        get() = AdConfig.getAdUnitId(AdUnit.InlineAd)

    override val adView: FrameLayout
        get() = requireBinding.adView

    /**
     * The !! throws NullPointerException if this is read before onCreateView or after
     * onDestroyView.
     */
    private val requireBinding: FragmentSettingBinding
        get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSettingBinding.inflate(layoutInflater)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the destroyed view tree from being held while the fragment
        // instance lives on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tabAdapter = SettingPagerAdapter(fragment = this)
        with(requireBinding) {
            viewPager.adapter = tabAdapter

            val mediator = TabLayoutMediator(tabs, viewPager) { tab, position ->
                tab.text = getString(titles[position])
            }
            mediator.attach()

            // This runs after attach because getTabAt returns null until the mediator has created
            // the tabs, and the ?. calls would then skip silently.
            tabs.setupTabIcons()
        }
    }

    private fun TabLayout.setupTabIcons() {
        getTabAt(0)?.setIcon(icons[0])
        getTabAt(1)?.setIcon(icons[1])
        getTabAt(2)?.setIcon(icons[2])
    }
}
