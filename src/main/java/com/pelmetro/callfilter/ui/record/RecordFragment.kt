/*
 * Hosts a two-page ViewPager2 (history and call log) under a tab strip, with a floating action
 * button whose icon and action follow the selected page. It also supplies the ad unit id and ad
 * container to BaseFragment. onViewCreated runs setupViewPager, which attaches the adapter,
 * connects the tabs through TabLayoutMediator, registers the page callback and sets the icons.
 * Every page change calls updateFab, which rebinds the button click to that page index. onFabClick
 * then opens SingleFragmentActivity as either the report screen or the transfer screen. The
 * binding is valid only between onCreateView and onDestroyView.
 */
package com.pelmetro.callfilter.ui.record

import app.ads.AdConfig
import app.ads.AdUnit
import app.analytics.Analytics
import app.analytics.Analytics3
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import base.BaseFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.activity.SingleFragmentActivity
import app.binding.FragmentRecordBinding
import app.helpers.UserGuideManager
import host.FabHost
import app.fragments.RecordPagerAdapter
import records.RecordViewModel
import app.compat.SdkVersion

class RecordFragment : BaseFragment(R.layout.fragment_record), FabHost {

    private var _binding: FragmentRecordBinding? = null
    private val binding get() = _binding!!
    /**
     * Holds the history page index; onFabClick and updateFab compare the current page against it.
     */
    var selectedTab = 0
    /**
     * Page index of the call log tab, used to route button clicks to the transfer screen.
     */
    val callLogTab = 1
    private var fab: FloatingActionButton? = null
    /**
     * Indexed by tab position, so only positions 0 and 1 are valid; configureTab would throw on
     * any other position.
     */
    private val tabTitles = arrayOf(R.string.main_page_tab_title_history, R.string.main_page_tab_title_calllog)
    private val tabIcons = intArrayOf(R.drawable.ic_baseline_phone_disabled_24, R.drawable.icon_call)

    private fun setupViewPager() {
        val sectionsPagerAdapter = RecordPagerAdapter(this)
        binding.apply {
            viewPager.adapter = sectionsPagerAdapter
            // A limit of 2 covers both pages, so neither is destroyed when the user swipes away.
            viewPager.offscreenPageLimit = 2
        }
        // Cached so updateFab and the FabHost methods can reach the button without the binding.
        fab = binding.floatingActionBtn
        binding.apply {
            val tabs = tabs
            // attach() creates one tab per adapter page, which is why setTabIcons runs afterwards;
            // before that, getTabAt returns null.
            TabLayoutMediator(tabs, viewPager) { tab: TabLayout.Tab, position: Int ->
                configureTab(tab, position)
            }.attach()
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    updateFab(position)
                }
            })
            setTabIcons(tabs)
        }
    }

    /**
     * index is the page captured when updateFab set this listener. Page 0 opens type 6, browse
     * type 2 (request code 0) and marks guide 2 as shown; page 1 opens the transfer screen with no
     * number.
     */
    private fun onFabClick(index: Int, fab: FloatingActionButton, view: View) {
        if (index == selectedTab) {
            Analytics3.trackUpdateTab(3)
            Analytics.logItemSelected(fab.context, "reportBtnClicked")
            UserGuideManager.getInstance().markGuideShown(2)
            val it = Intent()
            it.setClass(fab.context, SingleFragmentActivity::class.java)
            it.putExtra("extra_fragment_type", 6)
            it.putExtra("extra_browse_type", 2)
            startActivityForResult(it, 0)
        } else if (index == callLogTab) {
            openTransferScreen(null)
        }
    }

    private fun updateFab(index: Int) {
        // Returns when setupViewPager has not yet stored the button.
        val fab = fab ?: return
        if (SdkVersion.isSdkLevelSupported()) {
            // On supported SDK levels the icon is swapped, and hide() followed by show() animates
            // the change. On other levels the button is only hidden.
            fab.setImageResource(if (index == selectedTab) R.drawable.icon_big_report else R.drawable.ic_dialer)
            fab.hide()
            fab.show()
        } else {
            if (fab.isShown) {
                fab.hide()
            }
        }
        // Replaced on every page change so the click acts on the page that is now visible.
        fab.setOnClickListener { view: View ->
            onFabClick(
                index,
                fab,
                view
            )
        }
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = getString(tabTitles[position])
    }

    private fun setTabIcons(tabLayout: TabLayout) {
        tabLayout.getTabAt(0)?.setIcon(tabIcons[0])
        tabLayout.getTabAt(1)?.setIcon(tabIcons[1])
    }

    override fun showFab() {
        fab?.show()
    }

    override fun hideFab() {
        fab?.hide()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val recordViewModel =
            ViewModelProvider(this).get(RecordViewModel::class.java)

        _binding = FragmentRecordBinding.inflate(inflater, container, false)
        val root: View = binding.root
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the view is not kept after it is destroyed; any later binding access throws.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }

    /**
     * Returns the home ad unit and the layout container that BaseFragment uses for ads.
     */
    override val adUnitId: String
        get() = AdConfig.getAdUnitId(AdUnit.HomeAd)

    override val adView: ViewGroup
        get() = binding.adView

    /**
     * Does nothing on unsupported SDK levels or without a context. The extras turn off the action
     * bar and ads, and the number is added as a string only when one is given.
     */
    private fun openTransferScreen(number: Uri?) {
        if (!SdkVersion.isSdkLevelSupported())
            return

        val callingActivity = context ?: return
        Analytics3.trackCallLogTab(3, 0)
        val intent = Intent()
        intent.setClass(callingActivity, SingleFragmentActivity::class.java)
        intent.putExtra("extra_show_actionbar", false)
        intent.putExtra("extra_enable_admob", false)
        intent.putExtra("extra_fragment_type", 22)
        if (number != null) {
            intent.putExtra("extra_transfer_call", number.toString())
        }
        startActivity(intent)
    }
}
