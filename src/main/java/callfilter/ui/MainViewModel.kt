/*
 * Holds the main screen's state as pairs of a MutableLiveData holder and a read-only LiveData
 * getter that returns the same object. Initial values come from AppSettings, DeviceEnvironment and
 * AppInfo when the view model is built. The update and toggle methods re-read settings or Realm
 * and write fresh values, so they must run on the main thread, as LiveData requires. The
 * Realm-based counts need bindRealm first, which starts a CallLogMerger operation and subscribes
 * to the debounced NativeLogMerged event that refreshes the deleted count; unbindRealm ends that
 * operation and drops the subscription.
 */
package callfilter.ui

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.text.SpannableStringBuilder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.compat.AppInfo
import app.data.NativeLogs
import app.data.BlockHistory
import app.list.AppSettings
import app.prefs.PrefStore
import app.helpers.DeviceEnvironment
import com.pelmetro.callfilter.R
import callfilter.calllog.CallLogMerger
import com.pelmetro.callfilter.service.UpdateService.UpdateState
import com.pelmetro.callfilter.widget.rxbus.RxBus
import com.pelmetro.callfilter.widget.rxbus.RxDebounceBus
import io.realm.Realm
import java.util.Locale
import kotlinx.coroutines.Job
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class MainViewModel : ViewModel() {
    private var realm: Realm? = null
    private var busSubscription: Subscription? = null
    private var updateTask: Job? = null

    /**
     * Read once when the view model is created; updateRealTimeText does nothing when it is false.
     */
    val isSupported = AppInfo.isRealTimeSupported()
    val initializedData = MutableLiveData<Boolean>().apply { value = DeviceEnvironment.isAppActivated() }
    val initialized: LiveData<Boolean>
        get() = initializedData
    val dbExpiredData = MutableLiveData<Boolean>().apply { value = false }
    val dbExpired: LiveData<Boolean>
        get() = dbExpiredData

    val updateStatusData = MutableLiveData<UpdateState>().apply { value = UpdateState.NOT_START }
    val updateStatus: LiveData<UpdateState>
        get() = updateStatusData
    val dbAgeMessageData = MutableLiveData<String>().apply { value = "" }
    val dbAgeMessage: LiveData<String>
        get() = dbAgeMessageData

    val spamProtectData = MutableLiveData<Boolean>().apply {
        value = AppSettings.getInstance().getBool("enableWelmeRaProtect")
    }
    val spamProtect: LiveData<Boolean>
        get() = spamProtectData
    val realTimeProtectData = MutableLiveData<Boolean>().apply {
        value = AppSettings.getInstance().getBool("enableRealTimeProtect")
    }
    val realTimeProtect: LiveData<Boolean>
        get() = realTimeProtectData

    val deletedCountData = MutableLiveData<Int>().apply { value = 0 }
    val deletedCount: LiveData<Int>
        get() = deletedCountData
    val recentCountData = MutableLiveData<Int>().apply { value = 0 }
    val recentCount: LiveData<Int>
        get() = recentCountData

    /**
     * getCutoffTimestamp uses 2419200 seconds, which is 28 * 86400, so change both values
     * together.
     */
    private val recentDays = 28 // 4 * 7
    val recentDaysTextData = MutableLiveData<String>().apply {
        // Built from an escaped literal with recentDays inserted; updateRecentDaysText replaces it
        // with the localized string resource.
        value = String.format("\u6700\u8fd1%d\u5929", recentDays)
    }
    val recentDaysText: LiveData<String>
        get() = recentDaysTextData

    val dialogDisplayData = MutableLiveData<Boolean>().apply {
        // True only when the stored rule is exactly online_offline; any other value gives false.
        value = AppSettings.getInstance().getString("calldailogDisplayRule") == "online_offline"
    }
    val dialogDisplay: LiveData<Boolean>
        get() = dialogDisplayData

    val welmeRaTextData = MutableLiveData<String>().apply { value = "" }
    val welmeRaText: LiveData<String>
        get() = welmeRaTextData
    val hotlistTextData = MutableLiveData<String>().apply { value = "" }
    val hotlistText: LiveData<String>
        get() = hotlistTextData

    val updateButtonTextData = MutableLiveData<String>().apply { value = "" }
    val updateButtonText: LiveData<String>
        get() = updateButtonTextData
    val updateButtonEnabledData = MutableLiveData<Boolean>().apply { value = false }
    val updateButtonEnabled: LiveData<Boolean>
        get() = updateButtonEnabledData

    fun updateRecentCount()
    {
        // Without a bound Realm the count keeps its previous value, so bindRealm must run first.
        val thisRealm = realm ?: return
        val latest = thisRealm.where(BlockHistory::class.java)
            .lessThan("type", 100)
            .findAll()
        // ts is in milliseconds, hence the division before comparing it with the cutoff in
        // seconds; the cutoff is recomputed for each record.
        recentCountData.value = latest.filter { entity -> (entity.ts / 1000) > getCutoffTimestamp() }.size
    }

    /**
     * Delivered on the main thread through the subscription made in bindRealm; any other event
     * value is ignored.
     */
    private val nativeLogListener = Action1<Any> { value ->
        if (value == "NativeLogMerged") {
            updateDeletedCount()
        }
    }

    fun updateDeletedCount() {
        val thisRealm = realm ?: return
        // Keeps records whose deleted field is below 1 and whose native_type is not 2, then counts
        // those newer than the 28-day cutoff, as updateRecentCount does.
        val deleted = thisRealm.where(NativeLogs::class.java)
            .lessThan("deleted", 1)
            .notEqualTo("native_type", 2)
            .findAll()
        deletedCountData.value = deleted.filter { entity -> (entity.ts / 1000) > getCutoffTimestamp() }.size
    }

    fun updateDialogDisplay() {
        dialogDisplayData.value = AppSettings.getInstance().getString("calldailogDisplayRule") == "online_offline"
    }

    fun updateDbAgeMessage(context: Context) {
        val resources = getLocalizedResources(context, Locale.getDefault())

        // Milliseconds elapsed since the stored check time.
        val lastUpdate = System.currentTimeMillis() - PrefStore.getInstance().getLong("prefLastDbCheckTs")
        val timeMsg = SpannableStringBuilder()

        // Minutes below 100 minutes, hours below 99 hours, days below 10 days, expired after that
        if (lastUpdate < 6000000) {
            // For example, 90,000 ms gives 1 and 30,000 ms gives 0; both take the singular
            // resource because appendTimeMessage treats any count of one or less as singular.
            timeMsg.appendTimeMessage(R.string.callfilter_updated_time_msg_in_minute,
                R.string.callfilter_updated_time_msg_in_minutes,
                lastUpdate / 60000L, context)
        } else if (lastUpdate < 356400000) {
            // Integer division truncates before rounding, so 7,000,000 ms gives 7000000 / 3600000
            // = 1 and the singular-hour message.
            timeMsg.appendTimeMessage(R.string.callfilter_updated_time_msg_in_hour,
                R.string.callfilter_updated_time_msg_in_hours,
                Math.round((lastUpdate / 3600000L).toFloat()).toLong(), context)
        } else if (lastUpdate < 864000000L) {
            // Reached from 99 hours upward; for example, 400,000,000 ms gives 4 days.
            timeMsg.appendTimeMessage(R.string.callfilter_updated_time_msg_in_day,
                R.string.callfilter_updated_time_msg_in_days,
                lastUpdate / 86400000L, context)
        } else {
            // Ten days or more marks the database as expired, and updateUpdateButton reads this
            // flag to choose the update-now label.
            dbExpiredData.value = true
            dbAgeMessageData.value = resources.getString(R.string.callfilter_database_expired)
            return
        }

        // Cleared here because an earlier call may have set it to true.
        dbExpiredData.value = false

        dbAgeMessageData.value = timeMsg.toString()
    }

    fun updateRecentDaysText(context: Context) {
        val oldText = context.getString(R.string.main_page_show_recent_days)
        // Fills the resource's number slot with recentDays, formatted for the default locale.
        val updatedText = String.format(Locale.getDefault(), oldText, recentDays)
        recentDaysTextData.value = updatedText
    }

    fun updateUpdateButton(status: UpdateState, context: Context)
    {
        // Checking and updating disable the button; complete and not-start enable it.
        when (status) {
            UpdateState.CHECKING, UpdateState.UPDATING -> {
                updateButtonEnabledData.value = false
                updateButtonTextData.value = context.getString(R.string.callfilter_updating_btn)
            }
            UpdateState.COMPLETE, UpdateState.NOT_START -> {
                updateButtonEnabledData.value = true
                updateButtonTextData.value = context.getString(
                    if (dbExpired.value == true)
                        R.string.callfilter_update_now_btn
                    else
                        R.string.callfilter_update_btn
                )
            }
        }
    }

    private fun SpannableStringBuilder.appendTimeMessage(singlePluralMsgRes: Int,
                                                         multiPluralMsgRes: Int,
                                                         count: Long,
                                                         context: Context): Int
    {
        // Each call builds its own localized Resources through getLocalizedResources.
        val resources = getLocalizedResources(context, Locale.getDefault())
        val countString = count.toString()
        // Zero and negative counts also take the singular resource.
        if (count <= 1) {
            append(resources.getString(singlePluralMsgRes, countString))
        } else {
            append(resources.getString(multiPluralMsgRes, countString))
        }
        return countString.length
    }


    fun toggleDialogDisplay() {
        // A null value counts as false, so the first toggle stores online_offline.
        val needBlock = dialogDisplayData.value ?: false

        AppSettings.getInstance().putString2("calldailogDisplayRule",
            if (!needBlock) "online_offline" else "no_dialog")
        // Re-derives the LiveData from the stored rule instead of flipping it directly, which
        // keeps the two in agreement.
        updateDialogDisplay()
    }

    fun updateRealTimeText(context: Context)
    {
        // On unsupported devices, hotlistText stays empty and realTimeProtect keeps the settings
        // value it was given at construction.
        if (!isSupported) return

        val resources = getLocalizedResources(context, Locale.getDefault())
        val realTimeProtect = AppSettings.getInstance().getBool("enableRealTimeProtect")
        val hotlistMobileCount = AppSettings.getInstance().getInt("hlDbCount")
        val hotlistReportCount = AppSettings.getInstance().getInt("hlReportCount")
        val updatedText = if (realTimeProtect) {
            val text = resources.getString(R.string.callfilter_hotlist_db_number)
            // The database count and the report count are passed as strings, in that order.
            String.format(text, hotlistMobileCount.toString(), hotlistReportCount.toString())
        } else {
            resources.getString(R.string.real_time_protection)
        }

        hotlistTextData.value = updatedText
        realTimeProtectData.value = realTimeProtect
    }


    fun updateWelmeRaText(context: Context)
    {
        val resources = getLocalizedResources(context, Locale.getDefault())
        // Read from settings on each call, so the LiveData follows the stored flag even if it was
        // set elsewhere.
        val spamProtect = AppSettings.getInstance().getBool("enableWelmeRaProtect")
        val welmeRaNumber = AppSettings.getInstance().getInt("welmeRaCount")

        val updatedText = if (spamProtect) {
            val text = resources.getString(R.string.callfilter_spam_db_number)
            // The spam count is inserted as a string into the localized format.
            String.format(text, welmeRaNumber.toString())
        } else {
            resources.getString(R.string.callfilter_spam_db_detail)
        }

        welmeRaTextData.value = updatedText
        spamProtectData.value = spamProtect
    }

    fun setUpdateStatus(status: UpdateState) {
        updateStatusData.value = status
    }

    /**
     * Changes only the LiveData; a later updateRealTimeText call resets it from the stored
     * setting.
     */
    fun setRealTimeProtect(flag: Boolean) {
        realTimeProtectData.value = flag
    }

    private fun getLocalizedResources(context: Context, desiredLocale: Locale): Resources {
        var conf = context.resources.configuration
        // Copies the configuration so that setting the locale does not change the context's own.
        conf = Configuration(conf)
        conf.setLocale(desiredLocale)
        // The derived context supplies resources for the requested locale, whatever locale the
        // original context has.
        var localizedContext = context.createConfigurationContext(conf)
        return localizedContext.resources
    }

    // Start of the last 28 days, in seconds
    private fun getCutoffTimestamp() = (System.currentTimeMillis() / 1000) - (2419200)

    /**
     * Must run before the count methods, since they return early while realm is null.
     */
    fun bindRealm(realm: Realm) {
        this.realm = realm
        CallLogMerger.getInstance()
        // Starts an operation that unbindRealm closes with endOperation, so every bind needs a
        // matching unbind.
        CallLogMerger.getInstance().beginOperation()
        CallLogMerger.getInstance().syncLogs(false)

        // Drops any earlier subscription first, so binding twice does not deliver each event
        // twice.
        busSubscription?.unsubscribe()
        busSubscription = (RxBus.getBus(RxBus.BusType.Debounce) as RxDebounceBus)
            .subscribe("NativeLogMerged", nativeLogListener, AndroidSchedulers.mainThread())
    }

    /**
     * The stored Realm is left in place, so the count methods can still query it after unbinding.
     */
    fun unbindRealm() {
        CallLogMerger.getInstance()
        CallLogMerger.getInstance().endOperation()
        busSubscription?.unsubscribe()
        busSubscription = null
    }

    /**
     * Cancels updateTask if one is stored; the bus subscription is released only by unbindRealm.
     */
    override fun onCleared()
    {
        updateTask?.cancel()
    }
}
