/*
 * Shows the progress of a database update on a circular indicator and closes the hosting activity
 * once a finish broadcast arrives. On every start the fragment resets the status text, calls the
 * view model's update method and registers a local broadcast receiver. On stop it unregisters the
 * receiver, so broadcasts are only handled while the fragment is started. The view model's
 * progress and colour LiveData drive the indicator, background and status bar. Unless ads are
 * disabled, a native ad in the ad frame is reloaded on start and cancelled on stop.
 */
package com.pelmetro.callfilter.ui.dashboard.dbupdate

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ads.AdConfig
import app.ads.AdUnit
import app.ads.NativeAdLoader
import app.binding.FragmentDbUpdateBinding
import app.dashboard.DbUpdateViewModel
import app.helpers.DeviceEnvironment
import com.pelmetro.callfilter.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DbUpdateFragment : Fragment(R.layout.fragment_db_update) {
    /**
     * Set in onCreateView; getBinding throws if it is still null.
     */
    private var binding: FragmentDbUpdateBinding? = null
    private var adView: NativeAdLoader? = null
    /**
     * Fixed once in onCreate; when true the ad loader is neither reloaded nor cancelled.
     */
    private var adsDisabled = false
    /**
     * Non-null exactly while registered; register and unregister both check it, so repeated calls
     * do nothing.
     */
    private var receiver: BroadcastReceiver? = null
    /**
     * Lists three actions, but onReceive only reacts to the finished action; the other two are
     * delivered and match no branch.
     */
    private val intentFilter = IntentFilter().apply {
        addAction("callfilter.action.update_database_finished")
        addAction("callfilter.action.update_database_progress")
        addAction("callfilter.action.version_check_start")
    }
    private val viewModel: DbUpdateViewModel by viewModels<DbUpdateViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adsDisabled = DeviceEnvironment.isAppPermittedOrTestLab()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentDbUpdateBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
        adView = null
    }

    override fun onStart() {
        super.onStart()
        context?.let { context ->
            setStatusText(R.string.initializing)
            // Called on every start, so coming back to the fragment calls the view model again
            // after the status text is reset to initializing.
            viewModel.onUpdateClicked(context)
            registerReceiver(context)
            if (!adsDisabled) {
                // The loader call runs in lifecycleScope, so it is cancelled if the fragment is
                // destroyed first.
                lifecycleScope.launch { adView?.reload() }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        context?.let {
            unregisterReceiver(it)
        }
        if (!adsDisabled) {
            lifecycleScope.launch { adView?.cancel() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding().let { binding ->
            adView = NativeAdLoader(
                requireContext(),
                binding.adFrame,
                AdConfig.getAdUnitId(AdUnit.ExitAd)
            )
            viewModel.progress.observe(viewLifecycleOwner, ::onProgressUpdate)
            viewModel.color.observe(viewLifecycleOwner) { applyThemeColor(binding, it) }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun onProgressUpdate(progress: Float) {
        with(getBinding()) {
            circularProgress.progress = progress
            // Progress is a fraction: scaling and truncating turns 0.456 into 45, shown as "45%",
            // and 0.999 still gives 99. Only values of 1.0 or more reach 100 and switch to the
            // completed state.
            with((progress * 100).toInt()) {
                if (this < 100) {
                    progressText.text = "$this%"
                } else {
                    progressText.visibility = View.GONE
                    completeIcon.visibility = View.VISIBLE
                    circularProgress.setProgressColor(0xFF2F7DFB.toInt())
                }
            }
        }
    }

    private fun applyThemeColor(binding: FragmentDbUpdateBinding, color: String) {
        binding.apply {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            contentLayout.setBackgroundColor(Color.parseColor(color))
            circularProgress.setProgressBackgroundColor(Color.parseColor(color))
            // Window.statusBarColor exists only from API 21, so older devices keep their status
            // bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity?.window?.statusBarColor = Color.parseColor(color)
            }
        }
    }

    private fun setStatusText(@StringRes resId: Int) {
        getBinding().statusText.setText(resId)
    }

    /**
     * Runs in lifecycleScope, so if the fragment is destroyed during the one-second pause the
     * activity is not finished.
     */
    private fun onUpdateCompleted() = lifecycleScope.launch {
        setStatusText(R.string.init_completed)
        delay(1000)
        activity?.finish()
    }

    /**
     * Throws NullPointerException if used before onCreateView has inflated the layout.
     */
    private fun getBinding(): FragmentDbUpdateBinding {
        return binding!!
    }

    private fun registerReceiver(context: Context) {
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    when (intent.action) {
                        "callfilter.action.update_database_finished" -> {
                            // Sets the view model's progress to full, which the observer turns
                            // into the completed icon, then shows the completed message and closes
                            // the activity.
                            viewModel.animateProgress(1.0f)
                            onUpdateCompleted()
                        }
                    }
                }
            }
            // LocalBroadcastManager delivers only broadcasts sent through the same manager inside
            // this process.
            LocalBroadcastManager.getInstance(context).registerReceiver(
                receiver!!,
                intentFilter
            )
        }
    }

    private fun unregisterReceiver(context: Context) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver!!)
            receiver = null
        }
    }

    companion object {
        fun newInstance(): DbUpdateFragment {
            return DbUpdateFragment()
        }
    }
}
