/*
 * Shows the call-filter dashboard in one of two layouts, chosen once per fragment instance from
 * device flags read in onCreate: a pro layout or a free layout with a native ad and a promo
 * banner. onCreateView inflates only the chosen binding, and onViewCreated wires it. Both layouts
 * share the update-database card and the protection card, and their widgets follow LiveData from
 * the inherited viewModel, observed with viewLifecycleOwner. onStart reloads the ad and checks
 * promos, onStop cancels ad loading, and onDestroyView releases the ad loader and both bindings.
 */
package com.pelmetro.callfilter.ui.dashboard

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.ads.AdConfig
import app.ads.AdUnit
import app.ads.NativeAdLoader
import app.analytics.Analytics2
import app.binding.DashboardCardBinding
import app.binding.FragmentDashboardFreeBinding
import app.binding.FragmentDashboardProBinding
import app.binding.UpdateStatusBinding
import app.compat.AppUtils
import app.data.RealmHelper
import app.helpers.DeviceEnvironment
import app.list.AppSettings
import app.compat.AppLogger
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.activity.PromoActivity
import com.pelmetro.callfilter.activity.SingleFragmentActivity
import com.pelmetro.callfilter.service.UpdateService
import com.pelmetro.callfilter.ui.record.CallFilterMainFragment
import com.pelmetro.callfilter.util.NetworkUtils
import dashboard.DashboardDirections
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import kotlinx.coroutines.launch
import promo.PromoChecker
import promo.PromoListener

class DashboardFragment : BaseDashboardFragment(R.layout.fragment_dashboard_pro) {
    private var _bindingPro: FragmentDashboardProBinding? = null
    /**
     * Throws if read before onCreateView, after onDestroyView, or when the pro layout was chosen,
     * because then _bindingFree stays null (the same holds for bindingPro with the free layout).
     */
    private val bindingPro get() = _bindingPro!!

    private var _bindingFree: FragmentDashboardFreeBinding? = null
    private val bindingFree get() = _bindingFree!!

    private var adManager: NativeAdLoader? = null

    /**
     * Set in onCreate and never changed afterwards, so onCreateView and onViewCreated always pick
     * the same layout for this instance.
     */
    private var isPro = false
    private var isAdFree = false

    /**
     * Stays null unless the host activity implements the listener, and then the ready callback in
     * onViewCreated is skipped.
     */
    private var mainListener: CallFilterMainFragment.OnMainViewReadyListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CallFilterMainFragment.OnMainViewReadyListener) {
            mainListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppLogger.logDebug("DashboardFragment", "Device id ${AdConfig.getHashedDeviceId(requireContext())}")

        // Fills the inherited realm field only when the host activity can supply one; onDestroy
        // clears it again.
        if (activity is RealmHelper.RealmProvider)
            realm = (activity as RealmHelper.RealmProvider).getRealm()

        isPro = DeviceEnvironment.isAppEnabled()
        isAdFree = DeviceEnvironment.isAppPermittedOrTestLab()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // Example: isPro true inflates the pro layout and leaves _bindingFree null, so only
        // bindingPro may be read until the view is destroyed.
        return if (isPro) {
            _bindingPro = FragmentDashboardProBinding.inflate(inflater, container, false)
            bindingPro.root
        } else {
            _bindingFree = FragmentDashboardFreeBinding.inflate(inflater, container, false)
            bindingFree.root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isPro) bindProLayout()
        else bindFreeLayout()

        // Runs after the layout is bound, so the listener is told only once the widgets are wired.
        mainListener?.onMainViewReady()
    }

    //    フリー版ネイティブ広告
    private fun initFreeAd() {
        // Only a free, non-ad-free install gets a loader; otherwise adManager stays null and the
        // ?. calls in onStart, onStop and onDestroyView do nothing.
        if (!isPro && !isAdFree) {
            adManager = NativeAdLoader(
                context = requireContext(),
                adFrame = bindingFree.adFrame,
                adUnitId = AdConfig.getAdUnitId(AdUnit.SplashAd)
            )// ★ここでadManagerを作っておく）
        }
    }

    // 　レイアウト有料版
    private fun bindProLayout() {
        val binding = bindingPro

        bindUpdateDbCard(binding.llUpdateDb)
        bindFreeCard(binding.dashBoardCard)

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not stack duplicate callbacks.
        viewModel.updateStatus.observe(viewLifecycleOwner) { state ->
            onProUpdateState(state)
        }

        viewModel.dbExpired.observe(viewLifecycleOwner) { expired ->
            applyProStatus(binding, expired)
        }
    }

    private fun onProUpdateState(state: UpdateService.UpdateState) {
        context?.let { viewModel.updateUpdateButton(state, it) }
    }

    /**
     * Switches the header, shield image, status text and update button between the warning style
     * (expired true) and the normal style.
     */
    private fun applyProStatus(binding: FragmentDashboardProBinding, expired: Boolean) {
        binding.ivDashBoard.setImageResource(
            if (expired) R.mipmap.img_warning_shield else R.mipmap.img_normal_shield
        )
        binding.clDashHead.setBackgroundResource(
            if (expired) R.drawable.dashboard_head_background_r else R.drawable.dashboard_head_background
        )
        binding.tvDatabaseExpire.setText(
            if (expired) R.string.callfilter_database_expired else R.string.callfilter_update_status
        )
        binding.llUpdateDb.btnUpdateDb.setBackgroundResource(
            if (expired) R.drawable.dashboard_update_db_selector_pro_red else R.drawable.dashboard_update_db_selector_pro
        )

        // Text colors need a Context; while the fragment is detached, this part is skipped and
        // only the resources above change.
        context?.let { ctx ->
            binding.llUpdateDb.btnUpdateDb.setTextColor(
                if (expired) {
                    ContextCompat.getColor(ctx, R.color.default_text_color)
                } else {
                    ContextCompat.getColor(ctx, R.color.colorPrimary)
                }
            )
            // One color serves all seven update labels: red when the database has expired, primary
            // otherwise.
            val color = ContextCompat.getColor(
                ctx,
                if (expired) R.color.calldefender_color_red_2 else R.color.colorPrimary
            )
            binding.llUpdateDb.tvLastUpdateTimeTitle.setTextColor(color)
            binding.llUpdateDb.tvUpdateTimeSemicolon.setTextColor(color)
            binding.llUpdateDb.tvLastUpdateTime.setTextColor(color)
            binding.llUpdateDb.tvSpDivider.setTextColor(color)
            binding.llUpdateDb.tvVersion.setTextColor(color)
            binding.llUpdateDb.tvVersionSemicolon.setTextColor(color)
            binding.llUpdateDb.tvSubStatus.setTextColor(color)
        }
    }

    // レイアウト フリー版
    private fun bindFreeLayout() {
        val binding = bindingFree

        bindFreeCard(binding.dashBoardCard)
        bindUpdateDbCard(binding.llUpdateDb)

        binding.btnUpdateProtect.setOnClickListener {
            Analytics2.logFlurryEvent("50_clickGetPro", "50_inAbout")
            AppUtils.openFragmentActivity(requireContext())
        }

        viewModel.updateStatus.observe(viewLifecycleOwner) { state ->
            onFreeUpdateState(state)
        }

        viewModel.dbExpired.observe(viewLifecycleOwner) { expired ->
            applyFreeStatus(binding, expired)
        }

        initFreeAd()
    }

    /**
     * Same as onProUpdateState; the button update is skipped when no context is attached.
     */
    private fun onFreeUpdateState(state: UpdateService.UpdateState) {
        context?.let { viewModel.updateUpdateButton(state, it) }
    }

    private fun applyFreeStatus(binding: FragmentDashboardFreeBinding, expired: Boolean) {
        binding.ivDashBoard.setImageResource(
            if (expired) R.mipmap.img_warning_shield else R.mipmap.img_normal_shield
        )
        binding.clDashHead.setBackgroundResource(
            if (expired) R.drawable.dashboard_head_background_r else R.drawable.dashboard_head_background
        )
        binding.btnUpdateProtect.setBackgroundResource(
            if (expired) R.drawable.dashboard_update_protect_selector_r else R.drawable.dashboard_update_protect_selector
        )
        // statusBarColor needs API 21. It recolors the whole host window, and nothing in this
        // class resets it when leaving the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.let { act ->
                act.window.statusBarColor = if (expired) {
                    ContextCompat.getColor(act, R.color.calldefender_color_red_2)
                } else {
                    ContextCompat.getColor(act, R.color.colorPrimaryDark)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Ad reload and the promo check run only when the install is not ad-free; the promo check
        // follows the reload in the same coroutine.
        if (!isAdFree) {
            lifecycleScope.launch {
                adManager?.reload()
                checkPromoEvent()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (!isAdFree) {
            // Stops ad loading while the fragment is not visible; onStart reloads it.
            adManager?.cancel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        realm = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loader holds the ad frame from the free binding, so it is destroyed and dropped with
        // the view; bindFreeLayout builds a new one for the next view.
        adManager?.destroy()
        adManager = null
        _bindingFree = null
        _bindingPro = null
    }

    private fun checkPromoEvent() {
        viewLifecycleOwner.lifecycleScope.launch {
            val checker = PromoChecker()
            checker.check(object : PromoListener {
                override fun onPromoData(promoData: PromoActivity.PromoData) {
                    // Compares Unix seconds and excludes both ends. Example: startTime 1000 and
                    // endTime 2000 show the banner for now 1001 to 1999, and hide it at 1000 or
                    // 2000.
                    val now = System.currentTimeMillis() / 1000
                    if (now in (promoData.startTime + 1)..<promoData.endTime) {
                        showPromo(promoData)
                    } else {
                        hidePromoBanner()
                    }
                }
            })
        }
    }

    private fun showPromo(promoData: PromoActivity.PromoData) {
        viewLifecycleOwner.lifecycleScope.launch {
            val bind = bindingFree
            // The promo screen receives 0 for an event (id 5) and 1 for any other promo.
            val isEvent = (promoData.id == 5)  // idで判断
            bind.tvPromoBar.text = promoData.eventTitle
            bind.llCardPromo.visibility = View.VISIBLE
            bind.llCardPromo.setOnClickListener { view ->
                val action =
                    Gson().toJson(promoData)
                val navOptions =
                    DashboardDirections.actionToPromo(
                        action,
                        if (isEvent) 0 else 1
                    )
                // The qualifier makes the fragment the receiver inside the coroutine and
                // click-listener lambdas.
                this@DashboardFragment.findNavController().navigate(navOptions)
            }
        }
    }

    /**
     * Hides the banner card; it reads bindingFree, so it needs the free layout's view.
     */
    private fun hidePromoBanner() {
        val bind = bindingFree
        bind.llCardPromo.visibility = View.GONE
    }

//    アプリ内ホットリストダウンロードのレイアウト
fun bindUpdateDbCard(binding: UpdateStatusBinding) {
    // Both layouts call this; the button only tries to open the update screen, and the observers
    // below keep its state, label and age text current.
    binding.btnUpdateDb.setOnClickListener {
        onDownloadClick()
    }

    viewModel.updateButtonEnabled.observe(viewLifecycleOwner) { enabled ->
        binding.btnUpdateDb.isEnabled = enabled
    }
    viewModel.updateButtonText.observe(viewLifecycleOwner) { text ->
        binding.btnUpdateDb.text = text
    }
    viewModel.dbAgeMessage.observe(viewLifecycleOwner) { message ->
        binding.tvLastUpdateTime.text = message
    }
    // The Boolean from initialized chooses between the pro and free version labels.
    viewModel.initialized.observe(viewLifecycleOwner) { pro ->
        binding.tvSubStatus.text = getString(
            if (pro) R.string.version_pro else R.string.version_free
        )
    }
}

    private fun onDownloadClick() {
        context?.let { openDbUpdateIfWifi(it) }
    }

    private fun openDbUpdateIfWifi(context: Context) {
        // The updateDbOverWifi setting is passed to NetworkUtils as the Wi-Fi-only flag. When no
        // suitable network is reported, this returns without opening anything.
        val wifiOnly = AppSettings.getInstance().getBool("updateDbOverWifi")
        if (!NetworkUtils.isNetworkAvailable(context, wifiOnly, true)) {
            return
        }
        openSingleFragment()
    }

    /**
     * Both layouts call this despite the name. The clicks only trigger actions, and the checkbox
     * states are then set by the dialogDisplay, spamProtect and realTimeProtect observers.
     */
    private fun bindFreeCard(binding: DashboardCardBinding) {
        binding.cbCallWindow.setOnClickListener {
            onUpdateDbClick()
        }

        binding.cbWelmeRa.setOnClickListener {
            onFirstActionClick()
        }

        binding.cbWelmeRaRealtime.setOnClickListener {
            onSecondActionClick()
        }

        viewModel.welmeRaText.observe(viewLifecycleOwner) { text ->
            binding.tvWelmeRaCountDesc.text = text
        }
        // Skips updating the checkbox while no context is attached.
        viewModel.realTimeProtect.observe(viewLifecycleOwner) { enabled ->
            if (context != null)
                binding.cbWelmeRaRealtime.isChecked = enabled
        }
        viewModel.spamProtect.observe(viewLifecycleOwner) { enabled ->
            binding.cbWelmeRa.isChecked = enabled
        }
        viewModel.hotlistText.observe(viewLifecycleOwner) { text ->
            binding.tvWelmeRaRealtimeDesc.text = text
        }
        viewModel.deletedCount.observe(viewLifecycleOwner) { count ->
            binding.tvIncomingCount.text = count.toString()
        }
        viewModel.recentCount.observe(viewLifecycleOwner) { count ->
            binding.tvInterceptCount.text = count.toString()
        }
        viewModel.recentDaysText.observe(viewLifecycleOwner) { text ->
            binding.tvRecentDays.text = text
        }
        viewModel.dialogDisplay.observe(viewLifecycleOwner) { displayed ->
            binding.cbCallWindow.isChecked = displayed
        }

    }

    private fun onUpdateDbClick() {
        viewModel.toggleDialogDisplay()
    }

    /**
     * The description text is refreshed after the toggle, in the same call, and nothing happens
     * while detached.
     */
    private fun onFirstActionClick() {
        context?.let {
            toggleWelmeRaProtect(it)
            viewModel.updateWelmeRaText(it)
        }
    }

    /**
     * Same order as onFirstActionClick, for real-time protection and its text.
     */
    private fun onSecondActionClick() {
        context?.let {
            toggleRealTimeProtect(it)
            viewModel.updateRealTimeText(it)
        }
    }

    private fun openSingleFragment() {
        val intent = Intent()
        intent.setClass(requireActivity(), SingleFragmentActivity::class.java)
        // SingleFragmentActivity receives a fragment type code, with AdMob and the action bar
        // turned off.
        intent.putExtra("extra_fragment_type", 23)
        intent.putExtra("extra_enable_admob", false)
        intent.putExtra("extra_show_actionbar", false)
        startActivity(intent)
    }


}
