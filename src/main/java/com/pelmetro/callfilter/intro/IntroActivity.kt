/*
 * Runs the intro screen. It first asks the presenter whether to show it at all and finishes with
 * RESULT_OK if not. Otherwise it picks one of two layouts from the intent type, then sets up a
 * three-page ViewPager with dot indicators. A timer advances the pager every 3 seconds; it starts
 * in onStart and stops in onStop or on the first touch. Settled page changes are tracked in
 * currentPage and currentFragment so that PageSelectable fragments learn when they are shown or
 * hidden. The loading dialog methods let the presenter show setup progress.
 */
package com.pelmetro.callfilter.intro

import app.analytics.Analytics
import app.analytics.Analytics2
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.backup.IntroFirstPage
import app.backup.IntroFourthPage
import app.backup.IntroSecondPage
import app.ui.BaseActivity
import com.pelmetro.callfilter.R
import app.compat.AppInfo
import app.compat.AppUtils
import app.dialog.LoadingProgressHelper
import pager.PageSelectable
import app.resource.ViewIds
import java.util.Timer
import java.util.TimerTask

class IntroActivity : BaseActivity<IntroActivityPresenter>(), ViewPager.OnPageChangeListener, View.OnTouchListener {

    /**
     * This is lazy because the dots exist only after setContentView. Index 0 to 2 matches pager
     * positions 0 to 2.
     */
    private val dots by lazy { arrayOf<View>(findViewById(ViewIds.dot_one), findViewById(ViewIds.dot_two), findViewById(ViewIds.dot_three)) }
    /**
     * Starting at -1 makes the first settled state, forced in setupPager, count as a change for
     * page 0.
     */
    private var currentPage = -1
    private var currentFragment: Fragment? = null
    private var autoScrollTimer: Timer? = null

    private val loadingHelper by lazy { LoadingProgressHelper(this) }
    private val pagerAdapter by lazy { IntroPagerAdapter(supportFragmentManager) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must be set before the with block and every later method that uses
        // basePresenter.
        basePresenter = IntroActivityPresenter(this)
        with(basePresenter) {
            if (shouldBeShown()) {
                // A missing extra falls back to the default layout without a skip option.
                val type = intent?.getIntExtra(intent_key_type, INTRO_TYPE_DEFAULT) ?: INTRO_TYPE_DEFAULT
                val skip = intent?.getBooleanExtra(intent_key_skip, false) ?: false
                setupLayout(type, skip)
                initializeIntro()
                initializeStream()
                initializeLiveCode()
            } else {
                finishWithResult(Activity.RESULT_OK)
            }
        }
    }

    override fun onDestroy() {
        basePresenter.clearDatabase()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        (findViewById<ViewPager>(ViewIds.viewpager).adapter as? IntroPagerAdapter)?.let {
            val fragment = it.getItem(findViewById<ViewPager>(ViewIds.viewpager).currentItem)
            Analytics.logScreenView(this, fragment::class.java)
        }
        startAutoScroll()
    }

    override fun onStop() {
        stopAutoScroll()
        super.onStop()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {
        // State 0 is the idle state, so this runs only once the pager has settled. When the item
        // differs from currentPage, the old fragment is told it is hidden and the new one that it
        // is shown; for a swipe from 0 to 1, the first page gets false and the second gets true.
        if (state == 0) {
            val currentPage = findViewById<ViewPager>(ViewIds.viewpager).currentItem
            if (currentPage != this.currentPage) {
                val nextPage = findViewById<ViewPager>(ViewIds.viewpager).adapter
                (nextPage as? IntroPagerAdapter)?.let {
                    val fragment = it.getItem(currentPage)
                    // getItem returns the same lazy instance each time, so the same fragment only
                    // updates the page index.
                    if (fragment == currentFragment) {
                        this.currentPage = currentPage
                        return
                    }
                    (currentFragment as? PageSelectable)?.setPageSelected(false)
                    currentFragment = fragment
                    this.currentPage = currentPage
                    (fragment as? PageSelectable)?.setPageSelected(true)
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Any touch stops auto-scroll until the next onStart. Returning false lets the pager still
        // handle the swipe.
        stopAutoScroll()
        return false
    }

    override fun onPageSelected(position: Int) {
        updateDots(position)
    }

    /**
     * Returns true exactly when the loading dialog is showing.
     */
    fun isReady(): Boolean = loadingHelper.isShowing()

    fun hideLoading() {
        loadingHelper.dismiss()
    }

    /**
     * The sign-in type gets social buttons, terms text and an optional skip; any other type picks
     * a layout by whether the device has a soft navigation bar. setupPager must follow
     * setContentView because it looks up the pager and dots.
     */
    fun setupLayout(type: Int, skip: Boolean) {
        when (type) {
            INTRO_TYPE_WITH_SIGN_IN -> {
                setContentView(R.layout.activity_intro_with_sign_in)
                bindSignInButtons()
                setupTosText()
                setupSkipButton(skip)
            }
            else -> {
                setContentView(if (AppUtils.hasSoftNavigationBarCompat(this)) R.layout.intro_activity_main_layout_with_soft_navi else R.layout.intro_activity_main_layout_with_hard_navi)
                bindStartButton()
                setupTosLink()
            }
        }
        setupPager()
    }

    fun bindStartButton() {
        findViewById<Button>(ViewIds.start_button).setOnClickListener {
            basePresenter.startAppFromIntro()
        }
    }

    fun bindSignInButtons() {
        findViewById<Button>(ViewIds.btn_sign_in_with_fb).setOnClickListener {
            basePresenter.showFacebookPopup(this)
        }
        findViewById<Button>(ViewIds.btn_sign_in_with_google).setOnClickListener {
            basePresenter.showGooglePopup(this)
        }
    }

    fun setupPager() {
        findViewById<ViewPager>(ViewIds.viewpager).setOnPageChangeListener(this)
        findViewById<ViewPager>(ViewIds.viewpager).setOnTouchListener(this)
        findViewById<ViewPager>(ViewIds.viewpager).adapter = pagerAdapter
        findViewById<ViewPager>(ViewIds.viewpager).overScrollMode = View.OVER_SCROLL_NEVER
        // The listeners are called by hand for the initial state. onPageSelected lights the first
        // dot, and onPageScrollStateChanged(0), with currentPage still -1, marks page 0's fragment
        // as shown.
        onPageSelected(0)
        onPageScrollStateChanged(0)
        updateDots(0)
    }

    fun setupSkipButton(skip: Boolean) {
        if (skip) {
            findViewById<TextView>(ViewIds.tv_skip).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    finishWithResult(RESULT_SKIP)
                }
            }
        } else {
            // INVISIBLE hides the skip text but keeps its space in the layout.
            findViewById<TextView>(ViewIds.tv_skip).visibility = View.INVISIBLE
        }
    }

    fun setupTosText() {
        findViewById<TextView>(ViewIds.tv_tos_pp).text = basePresenter.getTosText()
        // LinkMovementMethod makes the link spans in the terms text clickable.
        findViewById<TextView>(ViewIds.tv_tos_pp).movementMethod = LinkMovementMethod.getInstance()
    }

    fun setupTosLink() {
        findViewById<TextView>(ViewIds.tos_link).apply {
            text = basePresenter.getTosLinkText(context)
            setOnClickListener {
                Analytics2.logFlurryEvent("50_intro_tos", "itemSel")
                // Hong Kong region users get a separate terms link.
                basePresenter.showTos(getString(if (AppInfo.isHongKongRegion()) R.string.tos_hk_link else R.string.tos_link))
            }
        }
    }

    fun updateDots(position: Int) {
        // Enables only the dot at position; for a position outside 0 to 2, no dot is enabled.
        dots.forEachIndexed { index, view -> view.isEnabled = index == position }
    }

    // Moves the pager to the next of its three pages every 3 seconds.
    fun startAutoScroll() {
        if (autoScrollTimer == null) {
            // stopAutoScroll nulls the timer, so a new Timer is made after each stop.
            autoScrollTimer = Timer()
        }

        autoScrollTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so the page change is posted to the
                // pager's UI thread and skipped once the activity is no longer alive. The modulo
                // wraps around, so page 2 moves to (2 + 1) % 3 = 0.
                findViewById<ViewPager>(ViewIds.viewpager).post {
                    if (AppUtils.isActivityAlive(this@IntroActivity)) {
                        findViewById<ViewPager>(ViewIds.viewpager).setCurrentItem((findViewById<ViewPager>(ViewIds.viewpager).currentItem + 1) % 3)
                    }
                }
            }
        }, 3000L, 3000L)
    }

    fun stopAutoScroll() {
        // Cancelling drops the scheduled task, and clearing the field makes the next start build a
        // fresh timer.
        autoScrollTimer?.cancel()
        autoScrollTimer = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from activities started by the presenter, such as the sign-in popups, are passed
        // back to it.
        basePresenter.onActivityResult(requestCode, resultCode, data)
    }

    fun finishWithResult(result: Int) {
        setResult(result)
        finish()
    }

    fun showInitializing() {
        // Resets the bar to 0 so a repeat showing does not start from an earlier value.
        loadingHelper.setProgress(0f)
        loadingHelper.setMessage(R.string.initializing)
        loadingHelper.show()
    }

    fun setProgress(value: Float) {
        loadingHelper.setProgress(value)
        // Only a value of exactly 1f switches the message to completed; 0.99f keeps the
        // initializing text.
        if (value == 1f) {
            loadingHelper.setMessage(R.string.init_completed)
        }
    }

    inner class IntroPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * The fragments are lazy and kept per adapter, so getItem returns the same instance for a
         * position, which onPageScrollStateChanged relies on when comparing fragments. Position 2
         * shows IntroFourthPage, and any position other than 1 or 2 shows the first page.
         */
        private val firstFragment by lazy { IntroFirstPage() }
        private val secondFragment by lazy { IntroSecondPage() }
        private val thirdFragment by lazy { IntroFourthPage() }

        override fun getCount(): Int = 3

        override fun getItem(position: Int): Fragment = when(position) {
            1 -> secondFragment
            2 -> thirdFragment
            else -> firstFragment
        }
    }

    companion object {
        /**
         * 1024 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a skip
         * from the other results.
         */
        const val RESULT_SKIP = 1024
        const val INTRO_TYPE_DEFAULT = 0
        const val INTRO_TYPE_WITH_SIGN_IN = 1

        const val intent_key_type = "bundle_intro_type"
        const val intent_key_skip = "bundle_skip"
    }
}
