/*
 * Hosts a single dialog, supplied by the subclass's createDialog, in a transparent full-screen
 * activity with no title. onCreate fixes the order: it sets up the window and frame, reads
 * dialogType from the intent, then builds and shows the dialog. Dismissing the dialog, pressing
 * back, or stopping while the screen is on and unlocked all finish the activity. An RxBus
 * subscription is held from onCreate until onDestroy, and dialogTexts maps dialog types to message
 * and button string ids.
 */
package app.permission

import android.app.Activity
import android.app.Dialog
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.os.PowerManager
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.pelmetro.callfilter.widget.rxbus.RxBus
import com.pelmetro.callfilter.R
import rx.Subscription

abstract class SystemDialogActivity : Activity() {
    /**
     * All of these stay null until onCreate assigns them.
     */
    var context: Context? = null
    var subscription: Subscription? = null
    var frameLayout: FrameLayout? = null
    var displayMetrics: DisplayMetrics? = null
    var keyguardManager: KeyguardManager? = null

    /**
     * Set only in onCreate from the intent, before createDialog runs, so subclasses can read it
     * while building the dialog.
     */
    var dialogType: Int? = null
        private set

    fun setupFrame() {
        // context is assigned in onCreate before this is called, which is what lets the frame be
        // created.
        if (context != null) {
            frameLayout = FrameLayout(this)
        }
        frameLayout?.setOnClickListener(null)
        setContentView(frameLayout)
    }

    fun subscribeEvents() {
        // The subscription is kept so unsubscribeEvents can release it. Events go to handler,
        // which does nothing with them.
        subscription = RxBus.getInstance().subscribe { event -> handler(event) }
    }

    fun unsubscribeEvents() {
        // A null subscription or one already unsubscribed is left alone.
        subscription?.run {
            if (!isUnsubscribed) {
                subscription?.unsubscribe()
            }
        }
    }

    abstract fun createDialog(activity: Activity): Dialog

    // -------------------------------------------
    // *** Important! ***
    // -------------------------------------------
    // You must finish() when the activity goes into the background.
    // The prototypes for this behavior are:
    // - onStop()
    // -------------------------------------------
    public override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation request is set before super.onCreate, as is the removal of the opening
        // animation below.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        super.onCreate(savedInstanceState)

        context = this
        keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        displayMetrics = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(displayMetrics)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        overridePendingTransition(0, 0) // disable animation for activity
        setupFrame()

        // Falls back to 0 when the intent carries no "dialog_type" extra; 0 is a key of
        // dialogTexts.
        dialogType = intent.getIntExtra("dialog_type", 0)

        val dialog = createDialog(this)
        // Ties the activity's lifetime to the dialog: any dismissal finishes it.
        dialog.setOnDismissListener({ finish() })
        dialog.show()
        subscribeEvents()
    }

    override fun onDestroy() {
        super.onDestroy()
        unsubscribeEvents()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Finishes the activity when it is stopped while the screen is on and not locked.
     */
    override fun onStop() {
        super.onStop()
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // keyguardManager is assigned in onCreate, which is what the !! relies on. The activity is
        // kept while the screen is off or the keyguard is showing, and finished otherwise.
        if (!keyguardManager!!.inKeyguardRestrictedInputMode() && powerManager.isScreenOn) {
            finish()
        }
    }

    /**
     * Receives the events of the event bus; they are not acted upon here.
     * @param event
     */
    fun handler(event: Any) {
    }

    companion object {
        /**
         * Maps a dialog type to a pair of (message, button label) string ids. Types 0 and 1 share
         * a message, and every type uses the same button label.
         */
        val dialogTexts: Map<Int, Pair<Int, Int>> = mapOf(
                Pair(0, Pair(R.string.permission_setting_guide, R.string.lockscreen_charging_tutorial_confirm))
                , Pair(1, Pair(R.string.permission_setting_guide, R.string.lockscreen_charging_tutorial_confirm))
                , Pair(2, Pair(R.string.permission_draw_over, R.string.lockscreen_charging_tutorial_confirm))
                , Pair(3, Pair(R.string.default_phone_app_change_settings, R.string.lockscreen_charging_tutorial_confirm))
                , Pair(7, Pair(R.string.default_caller_id_app_change_settings, R.string.lockscreen_charging_tutorial_confirm))
                , Pair(4, Pair(R.string.setting_phone_default_app_revert_dialog_settings_generalsetting, R.string.lockscreen_charging_tutorial_confirm))
                , Pair(5, Pair(R.string.setting_phone_default_app_revert_dialog_settings_implicit, R.string.lockscreen_charging_tutorial_confirm))
                , Pair(6, Pair(R.string.setting_phone_default_app_revert_dialog_settings_1b, R.string.lockscreen_charging_tutorial_confirm)))
    }
}
