/*
 * Base fragment for dashboard screens that keeps a MainViewModel in step with stored protection
 * settings and database update status. onCreate borrows a Realm from the host activity when it
 * offers one. onStart launches a coroutine that binds that Realm and refreshes the dashboard texts
 * and counts, then registers a minute-tick receiver and a local update receiver that refresh the
 * update status and the database-age message. onStop unbinds the Realm, unregisters the receivers
 * and cancels the coroutine. The two toggle methods flip a stored boolean, show a toast and log
 * analytics.
 */
package com.pelmetro.callfilter.ui.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import callfilter.ui.MainViewModel
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.dialog.EnableRealTimeDbDialog
import com.pelmetro.callfilter.service.UpdateService
import app.analytics.Analytics
import app.analytics.Analytics2
import app.analytics.Analytics3
import app.compat.ToastUtil
import app.helpers.DeviceEnvironment
import hotlist.HotlistAccess
import app.list.AppSettings
import app.data.RealmHelper
import io.realm.Realm
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseDashboardFragment(layoutRes: Int) : Fragment(layoutRes) {

    /**
     * Borrowed from the activity. The fragment never closes it and only drops the reference in
     * onDestroy.
     */
    var realm: Realm? = null
    val viewModel: MainViewModel by viewModels()

    /**
     * A null receiver means it is not registered. registerReceivers and unregisterReceivers use
     * this as the flag, so repeated calls neither register twice nor unregister a receiver that is
     * not registered.
     */
    private var updateReceiver: BroadcastReceiver? = null
    private var timeTickReceiver: BroadcastReceiver? = null
    private var updateFilter: IntentFilter
    private var timeTickFilter: IntentFilter
    private var syncJob: Job? = null

    /**
     * Built once per instance. updateFilter lists exactly the two actions that updateReceiver
     * tells apart.
     */
    init {
        updateFilter = IntentFilter().apply {
            addAction("callfilter.action.update_database_finished")
            addAction("callfilter.action.version_check_start")
        }
        timeTickFilter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lifecycleActivity = activity
        // If the activity is not a RealmProvider, realm stays null and onStart skips bindRealm.
        if (lifecycleActivity is RealmHelper.RealmProvider) {
            realm = (lifecycleActivity as RealmHelper.RealmProvider).realm
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        realm = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onStop has normally unregistered already by now, so the nulled fields make this a no-op.
        val context = context ?: return
        unregisterReceivers(context)
    }

    override fun onStart() {
        super.onStart()
        val context = context ?: return
        // Scoped to the view lifecycle, so the job also ends if the view is destroyed. The realm
        // is bound before the calls that refresh counts.
        syncJob = viewLifecycleOwner.lifecycleScope.launch {
            realm?.let { viewModel.bindRealm(it) }
            viewModel.updateDbAgeMessage(context)
            viewModel.setUpdateStatus(UpdateService.getWelmeRaUpdateStatus())
            viewModel.updateDialogDisplay()
            viewModel.updateRecentDaysText(context)
            viewModel.updateDeletedCount()
            viewModel.updateRecentCount()
            viewModel.updateWelmeRaText(context)
            viewModel.updateRealTimeText(context)
        }
        // Receivers are registered only after the refresh job has been launched.
        this.context?.let { registerReceivers(it) }
    }

    override fun onStop() {
        super.onStop()
        // Without a context, unbinding and unregistering are skipped, but the job below is still
        // cancelled.
        context?.let { context ->
            viewModel.unbindRealm()
            unregisterReceivers(context)
        }
        syncJob?.cancel()
        syncJob = null
    }

    fun toggleRealTimeProtect(context: Context) {
        // The value the user is asking for: a stored false gives true, which means "enable".
        val newValue = !AppSettings.getInstance().getBool("enableRealTimeProtect")
        Analytics3.trackUpdateTab(2)
        // Promotion is needed only when the app is not activated and the hotlist is also not
        // unlocked.
        val needPromote = DeviceEnvironment.isAppActivated().not() && HotlistAccess.isUnlocked().not()

        if (needPromote) {
            // Without activation or hotlist access, only a promotion dialog is shown
            if (newValue) {
                Analytics.logItemSelectedWithName(context, "hlBtnClicked", "hlShowPromoteDialog")
                val dialog = EnableRealTimeDbDialog(context)
                dialog.setSubscribeListener(object : EnableRealTimeDbDialog.SubscribeListener {
                    override fun onSubscribe() {
                        Analytics.logItemSelectedWithName(context, "hlPromoteDialogShown", "subscribeClicked")
                    }
                })
                dialog.setOnCancelListener(DialogInterface.OnCancelListener {
                    Analytics.logItemSelectedWithName(context, "hlPromoteDialogShown", "cancelDialog")
                })
                dialog.show()
                viewModel.setRealTimeProtect(false)
            }
            return
        }

        // This write happens only when the feature is available, so updateRealTimeText below runs
        // after the stored value has changed.
        AppSettings.getInstance().putBoolean2(
            "enableRealTimeProtect",
            newValue
        )
        if (newValue) {
            ToastUtil.showToast(context, R.string.toast_rtp_on, 0)
            Analytics.logItemSelectedWithName(context, "hlBtnClicked", "hlEnable")
        } else {
            ToastUtil.showToast(context, R.string.toast_rtp_off, 0)
            Analytics.logItemSelectedWithName(context, "hlBtnClicked", "hlDisable")
        }
        viewModel.updateRealTimeText(context)
    }

    fun toggleWelmeRaProtect(context: Context) {
        // Unlike real-time protection, this toggle has no gate and always flips and stores the
        // value.
        val newValue = !AppSettings.getInstance().getBool("enableWelmeRaProtect")
        Analytics3.trackUpdateTab(1)
        AppSettings.getInstance().putBoolean2("enableWelmeRaProtect", newValue)

        if (newValue) {
            ToastUtil.showToast(context, R.string.toast_block_call_on, 0)
            Analytics2.logFlurryEvent("50_spamClick", "True")
        } else {
            ToastUtil.showToast(context, R.string.toast_block_call_off, 0)
            Analytics2.logFlurryEvent("50_spamClick", "False")
        }
    }

    fun registerReceivers(context: Context) {
        // ACTION_TIME_TICK is delivered only to receivers registered in code, about once a minute.
        // This keeps the database-age message current while the screen is visible.
        if (timeTickReceiver == null) {
            timeTickReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    viewModel.setUpdateStatus(UpdateService.getWelmeRaUpdateStatus())
                    viewModel.updateDbAgeMessage(context)
                }
            }
            context.registerReceiver(timeTickReceiver, timeTickFilter)
        }
        if (updateReceiver == null) {
            updateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    // A finished update also refreshes both protection texts. A version check that
                    // is only starting refreshes just the status and the age message.
                    if ("callfilter.action.update_database_finished" == action) {
                        viewModel.updateWelmeRaText(context)
                        viewModel.updateRealTimeText(context)
                        viewModel.setUpdateStatus(UpdateService.getWelmeRaUpdateStatus())
                        viewModel.updateDbAgeMessage(context)
                    } else if ("callfilter.action.version_check_start" == action) {
                        viewModel.setUpdateStatus(UpdateService.getWelmeRaUpdateStatus())
                        viewModel.updateDbAgeMessage(context)
                    }
                }
            }
            // Registered through LocalBroadcastManager, so only broadcasts sent through that
            // manager inside this app reach it.
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(updateReceiver!!, updateFilter)
        }
    }

    /**
     * Each receiver must be removed through the same mechanism that registered it: the context for
     * the tick receiver and LocalBroadcastManager for the update receiver.
     */
    fun unregisterReceivers(context: Context) {
        if (timeTickReceiver != null) {
            context.unregisterReceiver(timeTickReceiver)
            timeTickReceiver = null
        }
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(updateReceiver!!)
            updateReceiver = null
        }
    }
}
