/*
 * Drives the intro screen for IntroActivity. initializeStream registers the database-progress
 * receiver with LocalBroadcastManager and clearDatabase unregisters it, so the two calls pair over
 * the view's lifetime. initializeLiveCode starts the database update whose broadcasts that
 * receiver turns into progress and hide-loading calls on the view. Sign-in starts in
 * AuthHelper.startOAuth with a companion request code and ends in onActivityResult, which finishes
 * the view with RESULT_OK only on success.
 */
package com.pelmetro.callfilter.intro

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.Html
import android.text.SpannableString
import android.text.style.UnderlineSpan
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.Analytics2
import app.compat.AppUtils
import app.compat.SignInHelper
import app.compat.WelmeRaUpdater
import app.ui.BasePresenter
import auth.AuthHelper
import com.pelmetro.callfilter.R

/**
 * The intro's logic: whether to show it, the spam database preparing behind it, the terms links,
 * sign-in, and leaving with RESULT_OK once the user starts.
 */
class IntroActivityPresenter(view: IntroActivity) : BasePresenter<IntroActivity>(view) {

    /**
     * Shows the database progress while the loading dialog is up.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive while view.isReady() is false are dropped. A missing
            // percentage extra reads as 0.
            if (intent.action == "callfilter.action.update_database_progress" && view.isReady()) {
                view.setProgress(intent.getFloatExtra("extra_update_progress_percentage", 0f))
            } else if (intent.action == "callfilter.action.update_database_finished" && view.isReady()) {
                view.hideLoading()
            }
        }
    }

    /**
     * The intro shows until the pass-intro flag exists; OnBoardWorkActivity sets it with
     * AppUtils.createPassIntroFlag.
     */
    fun shouldBeShown(): Boolean = !AppUtils.hasPassedIntro(view)

    fun initializeIntro() {
        Analytics2.logFlurryEvent("50_intro", "itemSel")
    }

    fun initializeStream() {
        val filter = IntentFilter()
        filter.addAction("callfilter.action.update_database_progress")
        filter.addAction("callfilter.action.update_database_finished")
        // Local broadcasts reach only this app's process; the view serves as the context for the
        // manager.
        LocalBroadcastManager.getInstance(view).registerReceiver(updateReceiver, filter)
    }

    /**
     * Starts preparing the spam database while the intro is read.
     */
    fun initializeLiveCode() {
        WelmeRaUpdater.startUpdateIfNeeded(view.applicationContext, false)
    }

    fun clearDatabase() {
        LocalBroadcastManager.getInstance(view).unregisterReceiver(updateReceiver)
    }

    fun startAppFromIntro() {
        view.finishWithResult(Activity.RESULT_OK)
    }

    fun getTosText(): CharSequence {
        val userKey = AppUtils.getUserKey()
        // The string resource receives the terms link and the privacy link as its two format
        // arguments, both built from the same user key.
        val html = view.getString(R.string.intro_tos_pp_text,
                AppUtils.getTermsLink(view, userKey), AppUtils.getPrivacyPolicyLink(view, userKey))
        @Suppress("DEPRECATION")
        return Html.fromHtml(html)
    }

    fun getTosLinkText(context: Context): CharSequence {
        val text = SpannableString(context.getString(R.string.intro_tos_link_text))
        // The underline covers the whole text, from index 0 to its length.
        text.setSpan(UnderlineSpan(), 0, text.length, 0)
        return text
    }

    fun showTos(url: String) {
        AppUtils.openWebPage(view, url, 0, true)
    }

    fun showGooglePopup(activity: Activity) {
        AuthHelper.startOAuth(activity, SIGN_IN_GOOGLE, SignInHelper.getWebClientId())
    }

    fun showFacebookPopup(activity: Activity) {
        AuthHelper.startOAuth(activity, SIGN_IN_FACEBOOK, SignInHelper.getWebClientId())
    }

    /**
     * The sign-in result: signed in, the intro is done; otherwise the user stays on it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1, which equals SIGN_IN_GOOGLE, counts as Google. Any other code
        // counts as Facebook, so code 2 maps to SIGN_IN_FACEBOOK.
        val signInType = if (requestCode == 1) SIGN_IN_GOOGLE else SIGN_IN_FACEBOOK
        SignInHelper.handleActivityResult(requestCode, resultCode, data, object : SignInHelper.SignInCallback {
            override fun onSuccess(s: String, s2: String) {
                // The sign-in type is stored before the view finishes, so it is saved by the time
                // the intro ends.
                SignInHelper.setSignInType(signInType)
                view.finishWithResult(Activity.RESULT_OK)
            }

            override fun onError(i: Int) {
                // On error the loading indicator is hidden and the activity stays open, so the
                // user can try again.
                view.hideLoading()
            }
        })
    }

    companion object {
        /**
         * These values serve as the request codes given to startOAuth and are compared again in
         * onActivityResult.
         */
        const val SIGN_IN_GOOGLE = 1
        const val SIGN_IN_FACEBOOK = 2
    }
}
