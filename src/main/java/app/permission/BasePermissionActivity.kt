/*
 * Base screen for runtime permission prompts; onCreate inflates the layout, then init fills the
 * phone, contacts, storage and call log rows from the system's permission group info. showState
 * switches the same layout between three screens: the permission list, an explanation for one
 * denied group with a retry button, or a prompt to open settings. Its confirm button calls the
 * subclass hooks onRetryRequest and onOpenSettings. Views are looked up lazily through ViewLookup,
 * so none may be read before setContentView has run.
 */
package app.permission

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.compat.AppInfo
import app.compat.CallUtils
import app.compat.LocaleContextWrapper
import app.compat.PermissionHelper
import app.compat.SdkVersion
import app.list.AppSettings
import com.pelmetro.callfilter.MyApplication
import com.pelmetro.callfilter.R

abstract class BasePermissionActivity : AppCompatActivity() {

    /**
     * Read once when the activity object is built; it picks the v2 description strings in both
     * maps below for the default phone entries.
     */
    private val useV2Strings = CallUtils.canUseCallScreening()
    /**
     * Keys are permission group names plus two extra keys for the default phone and default caller
     * ID cases; each Triple holds (title, description, button label) string ids. showState in
     * REMIND state needs the key it is given to be present here.
     */
    private val denyTexts = mapOf(
            PermissionHelper.phonePermissionGroup to Triple(R.string.permission_function_title, R.string.permission_deny_phone, R.string.permission_deny_back_action)
            , PermissionHelper.contactsPermissionGroup to Triple(R.string.permission_function_title, R.string.permission_deny_contact, R.string.permission_deny_back_action)
            , PermissionHelper.storagePermissionGroup to Triple(R.string.permission_function_title, R.string.permission_deny_storage, R.string.permission_deny_back_action)
            , PermissionHelper.callLogPermissionGroup to Triple(R.string.permission_function_title, R.string.permission_deny_calllog, R.string.permission_deny_back_action)
            , "permission_group_default_phone" to Triple(R.string.permission_function_title, if (useV2Strings) R.string.permission_deny_RCB_description_v2 else R.string.permission_deny_RCB_description, R.string.permission_deny_back_action)
            , "permission_group_default_caller_id" to Triple(R.string.permission_function_title, R.string.permission_deny_default_caller_id_app_description, R.string.permission_deny_back_action))
    /**
     * Holds one guide string id per key of denyTexts; this class only exposes it through
     * getGuideTexts.
     */
    private val guideTexts = mapOf(
            PermissionHelper.phonePermissionGroup to R.string.permission_guide_read_phone_state
            , PermissionHelper.contactsPermissionGroup to R.string.permission_guide_read_contact
            , PermissionHelper.storagePermissionGroup to R.string.permission_guide_storage
            , PermissionHelper.callLogPermissionGroup to R.string.permission_allow_call_logs
            , "permission_group_default_phone" to (if (useV2Strings) R.string.permission_guide_read_default_phone_app_v2 else R.string.permission_guide_read_default_phone_app)
            , "permission_group_default_caller_id" to R.string.permission_guide_read_default_caller_id_app)

    /**
     * Each view is found by id on the first read of value and cached from then on, so the first
     * read must come after setContentView.
     */
    private val confirmLayout: Lazy<LinearLayout> = findView(R.id.ll_confirm)
    private val confirmDesc: Lazy<TextView> = findView(R.id.tv_confirm_desc)
    private val confirmButton: Lazy<TextView> = findView(R.id.tv_confirm_btn)
    private val permissionHintLayout: Lazy<LinearLayout> = findView(R.id.ll_permission_hint)
    private val phoneIconView: Lazy<ImageView> = findView(R.id.iv_phone)
    private val phoneText: Lazy<TextView> = findView(R.id.tv_phone)
    private val contactIconView: Lazy<ImageView> = findView(R.id.iv_contact)
    private val contactText: Lazy<TextView> = findView(R.id.tv_contact)
    private val storageIconView: Lazy<ImageView> = findView(R.id.iv_storage)
    private val storageText: Lazy<TextView> = findView(R.id.tv_storage)
    private val callLogLayout: Lazy<LinearLayout> = findView(R.id.ll_call_log)
    private val callLogIconView: Lazy<ImageView> = findView(R.id.iv_call_log)
    private val callLogText: Lazy<TextView> = findView(R.id.tv_call_log)
    private val moreLayout: Lazy<LinearLayout> = findView(R.id.ll_more)
    private val titleText: Lazy<TextView> = findView(R.id.tv_title)
    private val permissionLayout: Lazy<LinearLayout> = findView(R.id.ll_permission)
    private val permissionDesc: Lazy<TextView> = findView(R.id.tv_permission_desc)
    private val clickIconView: Lazy<View> = findView(R.id.iv_click_icon)
    /**
     * These stay 0 until init runs. An icon left at 0 means the system reported no group, and the
     * matching icon view is hidden.
     */
    private var phoneIcon = 0
    private var phoneLabel = 0
    private var contactIcon = 0
    private var contactLabel = 0
    private var storageIcon = 0
    private var storageLabel = 0
    private var callLogIcon = 0
    private var callLogLabel = 0

    /**
     * The three screens showState can show; the constructor argument is not kept as a property.
     */
    enum class PermissionState(code: Int) {
        REQUEST(0)
        , REMIND(1)
        , GO_SETTINGS(2);
    }

    /**
     * Wraps a ViewLookup on this activity in lazy, so the id is resolved only when the property is
     * first read.
     */
    fun <T : View> Activity.findView(it: Int): Lazy<T> {
        return lazy(ViewLookup<T>(this, it))
    }

    fun getCallLogIcon(): Int {
        return callLogIcon
    }

    fun getCallLogLabel(): Int {
        return callLogLabel
    }

    /**
     * Reports the same flag that chose between v1 and v2 strings in denyTexts and guideTexts.
     */
    fun isV2(): Boolean {
        return useV2Strings
    }

    fun getContactIcon(): Int {
        return contactIcon
    }

    fun getContactLabel(): Int {
        return contactLabel
    }

    fun getCallLogIconView(): ImageView {
        return callLogIconView.value
    }

    fun getContactIconView(): ImageView {
        return contactIconView.value
    }

    fun getPhoneIconView(): ImageView {
        return phoneIconView.value
    }

    fun getStorageIconView(): ImageView {
        return storageIconView.value
    }

    fun getCallLogLayout(): LinearLayout {
        return callLogLayout.value
    }

    fun getConfirmLayout(): LinearLayout {
        return confirmLayout.value
    }

    fun getPermissionHintLayout(): LinearLayout {
        return permissionHintLayout.value
    }

    fun getMoreLayout(): LinearLayout {
        return moreLayout.value
    }

    fun getPermissionLayout(): LinearLayout {
        return permissionLayout.value
    }

    fun getPhoneIcon(): Int {
        return phoneIcon
    }

    fun getPhoneLabel(): Int {
        return phoneLabel
    }

    fun getGuideTexts(): Map<String, Int> {
        return guideTexts
    }

    fun getStorageIcon(): Int {
        return storageIcon
    }

    fun getStorageLabel(): Int {
        return storageLabel
    }

    fun getCallLogText(): TextView {
        return callLogText.value
    }

    fun getConfirmButton(): TextView {
        return confirmButton.value
    }

    fun getConfirmDesc(): TextView {
        return confirmDesc.value
    }

    fun getContactText(): TextView {
        return contactText.value
    }

    fun getPermissionDesc(): TextView {
        return permissionDesc.value
    }

    fun getPhoneText(): TextView {
        return phoneText.value
    }

    fun getStorageText(): TextView {
        return storageText.value
    }

    fun getTitleText(): TextView {
        return titleText.value
    }

    /**
     * Only in the Hong Kong region is the base context wrapped with the locale for the saved
     * "lang" setting; elsewhere the incoming context is used unchanged. Doing it here means every
     * resource this activity loads uses that locale.
     */
    override fun attachBaseContext(newBase: Context) {
        val langType = AppSettings.getInstance().getString("lang")
        val currentBase: Context
        if (AppInfo.isHongKongRegion()) {
            currentBase = LocaleContextWrapper.wrapWithLocale(newBase, MyApplication.getLocaleForCode(langType))
        } else {
            currentBase = newBase
        }
        super.attachBaseContext(currentBase)
    }

    override fun finish() {
        super.finish()
        // Passing zero for both animations suppresses the closing transition that finish would
        // otherwise play.
        overridePendingTransition(0, 0)
    }

    /**
     * Each group follows the same pattern: ask PackageManager for the group's icon and label. If
     * the group is not found, fall back to icon 0 and an app string. An icon of 0 hides the icon
     * view, while the label is always set.
     */
    fun init() {
        val packageManager = packageManager
        try {
            // For example, if the phone group is missing, phoneIcon becomes 0 and the row shows
            // only the permission_intro_phone_title text.
            val phoneGroupInfo = packageManager.getPermissionGroupInfo(PermissionHelper.phonePermissionGroup, 0)
            phoneIcon = phoneGroupInfo.icon
            phoneLabel = phoneGroupInfo.labelRes
        } catch (e: PackageManager.NameNotFoundException) {
            phoneIcon = 0
            phoneLabel = R.string.permission_intro_phone_title
        }

        if (phoneIcon != 0) {
            getPhoneIconView().setImageResource(phoneIcon)
        } else {
            getPhoneIconView().visibility = View.GONE
        }

        getPhoneText().setText(phoneLabel)

        try {
            val contactsGroupInfo = packageManager.getPermissionGroupInfo(PermissionHelper.contactsPermissionGroup, 0)
            contactIcon = contactsGroupInfo.icon
            contactLabel = contactsGroupInfo.labelRes
        } catch (e: PackageManager.NameNotFoundException) {
            contactIcon = 0
            contactLabel = R.string.permission_intro_contact_title
        }

        if (contactIcon != 0) {
            getContactIconView().setImageResource(contactIcon)
        } else {
            getContactIconView().visibility = View.GONE
        }

        getContactText().setText(contactLabel)

        try {
            val storageGroupInfo = packageManager.getPermissionGroupInfo(PermissionHelper.storagePermissionGroup, 0)
            storageIcon = storageGroupInfo.icon
            storageLabel = storageGroupInfo.labelRes
        } catch (e: PackageManager.NameNotFoundException) {
            storageIcon = 0
            storageLabel = R.string.permission_intro_storage_title
        }

        if (storageIcon != 0) {
            getStorageIconView().setImageResource(storageIcon)
        } else {
            getStorageIconView().visibility = View.GONE
        }

        getStorageText().setText(storageLabel)

        // Before Pie the whole call log row is hidden, and callLogIcon and callLogLabel stay 0.
        if (SdkVersion.isPieOrLater()) {
            try {
                val callLogGroupInfo = packageManager.getPermissionGroupInfo(PermissionHelper.callLogPermissionGroup, 0)
                callLogIcon = callLogGroupInfo.icon
                callLogLabel = callLogGroupInfo.labelRes
            } catch (e: PackageManager.NameNotFoundException) {
                callLogIcon = 0
                callLogLabel = R.string.permission_intro_call_logs_title
            }

            if (callLogIcon != 0) {
                getCallLogIconView().setImageResource(callLogIcon)
            } else {
                getCallLogIconView().visibility = View.GONE
            }

            getCallLogText().setText(callLogLabel)
        } else {
            getCallLogLayout().visibility = View.GONE
        }

        // Opens a detail dialog built from a fresh permission_detail layout using the values init
        // stored. Unlike the main rows, it passes icon ids of 0 to setImageResource instead of
        // hiding those views.
        getMoreLayout().setOnClickListener({ view ->
            val permissionDetail = layoutInflater.inflate(R.layout.permission_detail, null)
            (permissionDetail.findViewById<View>(R.id.iv_phone) as ImageView).setImageResource(getPhoneIcon())
            (permissionDetail.findViewById<View>(R.id.tv_phone) as TextView).setText(getPhoneLabel())
            (permissionDetail.findViewById<View>(R.id.iv_contact) as ImageView).setImageResource(getContactIcon())
            (permissionDetail.findViewById<View>(R.id.tv_contact) as TextView).setText(getContactLabel())
            (permissionDetail.findViewById<View>(R.id.iv_storage) as ImageView).setImageResource(getStorageIcon())
            (permissionDetail.findViewById<View>(R.id.tv_storage) as TextView).setText(getStorageLabel())

            val textView = permissionDetail.findViewById<View>(R.id.tv_negative_btn) as TextView
            val layout = permissionDetail.findViewById<View>(R.id.rl_call_log) as RelativeLayout
            // Mirrors init, where the call log row appears only on Pie or later.
            if (SdkVersion.isPieOrLater()) {
                (permissionDetail.findViewById<View>(R.id.iv_call_log) as ImageView).setImageResource(getCallLogIcon())
                (permissionDetail.findViewById<View>(R.id.tv_call_log) as TextView).setText(getCallLogLabel())
            } else {
                layout.visibility = View.GONE
            }

            val detailDialog = Dialog(this@BasePermissionActivity)
            detailDialog.setContentView(permissionDetail)
            detailDialog.show()
            // The button label and dismiss action are set on the inflated view, so it does not
            // matter that this runs after show.
            textView.setText(R.string.lockscreen_charging_tutorial_confirm)
            textView.setOnClickListener({ v -> detailDialog.dismiss() })
        })
    }

    /**
     * deniedPermission is used only in REMIND state, as a key into denyTexts. REQUEST and
     * GO_SETTINGS ignore it.
     */
    fun showState(deniedPermission: String, state: PermissionState) {
        when (state) {
            PermissionState.REQUEST -> {
                getTitleText().setText(R.string.permission_function_title)
                getConfirmLayout().visibility = View.GONE
                getPermissionLayout().visibility = View.VISIBLE
            }
            PermissionState.REMIND -> {
                // The !! throws a NullPointerException if deniedPermission is not a key of
                // denyTexts, for example the empty string passed by showGenericState.
                getTitleText().setText(denyTexts!![deniedPermission]!!.first)
                getPermissionLayout().visibility = View.GONE
                getConfirmLayout().visibility = View.VISIBLE
                getPermissionHintLayout().visibility = View.GONE
                val confirmDesc = getConfirmDesc()
                val text: Spanned
                // The flags overload of Html.fromHtml exists from Nougat onward; older versions
                // use the single-argument form.
                if (SdkVersion.isNougatOrLater()) {
                    text = Html.fromHtml(getString(denyTexts!![deniedPermission]!!.second), Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_MODE_LEGACY)
                } else {
                    text = Html.fromHtml(getString(denyTexts!![deniedPermission]!!.second))
                }
                confirmDesc.setText(text)
                // LinkMovementMethod makes any links in the HTML description respond to taps.
                confirmDesc.movementMethod = LinkMovementMethod.getInstance()
                getConfirmButton().setText(denyTexts!![deniedPermission]!!.third)
                // The retry action is left to the subclass; this class only wires the button to
                // it.
                getConfirmButton().setOnClickListener(View.OnClickListener { onRetryRequest() })
            }
            PermissionState.GO_SETTINGS -> {
                getTitleText().setText(R.string.permission_intro_title)
                getPermissionLayout().visibility = View.GONE
                getConfirmLayout().visibility = View.VISIBLE
                getPermissionHintLayout().visibility = View.VISIBLE
                getConfirmDesc().setText(R.string.permission_intro_desc)
                getConfirmButton().setText(R.string.button_go_to_setting)
                // Here the same confirm button calls onOpenSettings instead of onRetryRequest,
                // replacing any listener set in REMIND state.
                getConfirmButton().setOnClickListener(View.OnClickListener { onOpenSettings() })
            }
        }
    }

    /**
     * The empty key works only for REQUEST and GO_SETTINGS. Calling this with REMIND fails the
     * denyTexts lookup.
     */
    fun showGenericState(state: PermissionState) {
        showState("", state)
    }

    /**
     * setContentView must come before init, because init reads the lazy views, which need the
     * inflated layout.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)   // disable animation for activity
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        init()
    }

    /**
     * Called from the confirm button in GO_SETTINGS state.
     */
    abstract fun onOpenSettings()

    /**
     * Called from the confirm button in REMIND state.
     */
    abstract fun onRetryRequest()
}
