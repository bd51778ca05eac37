/*
 * Drives an SMS phone-number verification screen: it asks a server to send a four-digit code,
 * submits the code the user typed or one read from an incoming SMS, and updates the activity's
 * status, countdown and contact link. start() reloads the number, region, countdown start time and
 * attempt count from preferences, and stop() saves the attempt count back. Network replies reach
 * anonymous Rx subscribers, which show a toast on failure; on success they either start a
 * 300-second resend countdown or finish the activity. A Handler re-posts countdownTask every
 * second until the window ends, and an SmsRetriever receiver fills in codes while the screen is
 * between start() and stop().
 */
package com.pelmetro.callfilter.verification.sms

import app.analytics.Analytics3
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.Toast
import app.network.VerifyApi
import app.ui.BasePresenter
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.net.BaseResponse
import com.pelmetro.callfilter.util.CallNumberUtils
import com.pelmetro.callfilter.util.LogWriter
import com.pelmetro.callfilter.util.ReportHelper
import app.compat.AppLogger
import app.compat.AppUtils
import app.compat.DeviceSupport
import app.compat.PrefsUtils
import app.compat.DeviceIdUtils
import app.compat.ToastUtil
import app.upload.ApiEndpoint
import app.upload.SendCodeRequest
import app.upload.SubmitCodeRequest
import retrofit2.HttpException
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import app.list.AppSettings
import verify.Region
import java.util.regex.Pattern

class SmsVerifyPresenter(view: SmsVerifyActivity) :
    BasePresenter<SmsVerifyActivity>(view) {
    /**
     * Non-null only while registered, so repeated register or unregister calls do nothing.
     */
    private var smsReceiver: SmsReceiver? = null
    /**
     * Built in start(); any request made before start() would hit an uninitialized lateinit.
     */
    private lateinit var regionInfo: Region
    private lateinit var phoneNumber: String
    /**
     * Holds the last code taken from an SMS or from a submit, and is also sent in support reports.
     */
    private var enteredCode: String = ""
    /**
     * Epoch millis when the current countdown began; 0 means no countdown was stored.
     */
    private var verifyStartTime: Long = 0
    /**
     * Handler() binds to the looper of the thread that builds the presenter, so countdown ticks
     * run on that thread.
     */
    private val handler = Handler()
    /**
     * Saved under "verify_count" in stop() and reset to 0 when the countdown ends.
     */
    private var verifyCount: Int = 0    // 4자리 인증번호 입력 시도 횟수 (3회 이상시 고객센터 문의 유도)
    /**
     * Kept in memory only, so it starts again from 0 with each presenter.
     */
    private var requestCount: Int = 0   // 전화번호 인증번호 요청 횟수 (3회 이상시 고객센터 문의 유도)

    // metric for report
    private var sendStatus = -1     // -1: not requested, 1: requested
    /**
     * The value reported is whichever submit path ran last.
     */
    private var errorType = 3       // 3: default, 2: input code format error, 1: code submitted
    /**
     * Set by the submit callbacks only while a view is attached.
     */
    private var resultStatus = -1   //  -1: default, 0: success, 1: fail

    override fun start() {
        super.start()

        // Registered first so that an SMS arriving during setup is not missed.
        registerSmsReceiver()

        phoneNumber = PrefsUtils.getString("verifying_number", "").orEmpty()
        regionInfo =
            Region(
                PrefsUtils.getString("verifying_country", "").orEmpty(),
                PrefsUtils.getString("verifying_country_code", "").orEmpty()
            )

        verifyStartTime = AppSettings.getInstance().getLong(
            "start_verify_time"
        )
        // Resumes a countdown saved by an earlier session; the task works out the remaining time
        // from the stored start.
        if (verifyStartTime > 0) {
            startCountdown()
        }

        verifyCount = AppSettings.getInstance().getInt(
            "verify_count"
        )
        // Restores the UI from saved attempts: 0 gives NORMAL, 1 or 2 give ERROR, and 3 or more
        // give ERROR followed by CONTACT_CS.
        when (verifyCount) {
            0 -> {
                view.applyStatus(SmsVerifyActivity.SmsVerifyStatus.NORMAL)
            }
            1, 2 -> {
                view.applyStatus(SmsVerifyActivity.SmsVerifyStatus.ERROR)
            }
            else -> {
                view.applyStatus(SmsVerifyActivity.SmsVerifyStatus.ERROR)
                view.applyStatus(SmsVerifyActivity.SmsVerifyStatus.CONTACT_CS)
            }
        }

        view.showSentNumber(phoneNumber)
        showCsLink()
    }

    override fun stop() {
        super.stop()

        unregisterSmsReceiver()

        // Persisting here lets start() restore the error or contact state after the screen comes
        // back.
        AppSettings.getInstance().putInt2(
            "verify_count",
            verifyCount
        )
    }

    /**
     * Shows the mask and sends a support email in the background; the onDetached runnable hides
     * the mask again.
     */
    fun openContactUs() {
        view.showMask()
        val onDetached = Runnable { dismissProgress() }
        val b = Bundle()
        b.putString(
            "extra_email_subject",
            view.getString(R.string.contact_us_email_title2)
        )
        b.putString(
            "extra_email_user_message",
            view.getString(R.string.contact_us_email_content2)
        )
        // Bundles the last held code, user id, device id and number so support can see this
        // attempt.
        val csInfo = VerificationCsInfo(enteredCode, DeviceIdUtils.getUserId(view.asContext()), DeviceIdUtils.getDeviceIdOrFallback(view.asContext()), phoneNumber)
        ReportHelper.sendReportEmailAsync(
            view.asContext(),
            b,
            true,
            onDetached,
            Schedulers.newThread(),
            AndroidSchedulers.mainThread(),
            csInfo
        )
    }

    fun requestVerifyCode() {
        sendStatus = 1
        // Only the third request locks the request button and shows the contact prompt; later
        // requests do not re-apply those states.
        requestCount++
        if (requestCount == 3) {
            view.apply {
                applyStatus(SmsVerifyActivity.SmsVerifyStatus.CONTACT_CS)
                applyStatus(SmsVerifyActivity.SmsVerifyStatus.DISABLE_SMS_REQUEST)
            }
        }

        view.showMask()
        val subscriber = object : Subscriber<BaseResponse>() {
            override fun onCompleted() {
                view?.hideMask()
            }

            // 400 and 403 pick sms_fail, and any other error, including non-HTTP ones, picks
            // sms_fail2.
            override fun onError(e: Throwable) {
                var msg = R.string.sms_fail2
                if (e is HttpException) {
                    when(e.code()) {
                        400, 403 -> msg = R.string.sms_fail
                    }
                }
                this@SmsVerifyPresenter.view?.apply {
                    hideMask()
                    showCodeError()
                    ToastUtil.showToast(this@SmsVerifyPresenter.view.asContext(), msg, Toast.LENGTH_LONG)
                }
            }

            override fun onNext(response: BaseResponse?) {
                when(response?.statusCode) {
                    // Both 200 and 251 count as sent; the start time is set to now and then saved
                    // by startCountdown.
                    200, 251 -> if (view != null) {
                        verifyStartTime = System.currentTimeMillis()
                        startCountdown()
                    }
                    else -> ToastUtil.showToast(view?.asContext(), R.string.sms_fail2, Toast.LENGTH_LONG)
                }
            }
        }

        val region = regionInfo.country.uppercase()
        val number = phoneNumber
        // Forwarded to the server as force_claim along with the upper-cased region and the raw
        // number.
        val force = DeviceSupport.shouldForceClaim()
        val body = JSONObject().apply {
            put("region", region)
            put("number", number)
            put("force_claim", force)
        }
        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())

        ApiEndpoint.execute(
            VerifyApi::class.java,
            BaseResponse::class.java,
            SendCodeRequest(requestBody),
            subscriber = subscriber
        )
    }

    fun submitVerifyCode(verifyCode: String) {
        // Returns early only when the input has no four-digit run and is not four characters long.
        // No request is sent and no attempt is counted, and the report records errorType 2.
        if (!codePattern.matcher(verifyCode).find() && verifyCode.length != 4) {
            errorType = 2
            return
        }
        // Each submit that passes the format check counts as an attempt before the server answers.
        handleVerifyCount()
        // enteredCode still holds the earlier value here, for example a code read from SMS. A
        // match stores the number in E.164 form, built from the country code and the number and
        // formatted for the region.
        if (verifyCode == enteredCode) {
            val e164 = regionInfo.countryCode + phoneNumber
            PrefsUtils.putString(
                "verified_e164",
                CallNumberUtils.formatE164(e164, regionInfo.country)
            )
        }
        // Overwritten only after the comparison above, so that comparison sees the previous code.
        enteredCode = verifyCode
        view.showMask()
        errorType = 1
        val subscriber = object : Subscriber<BaseResponse>() {
            override fun onCompleted() {
                view?.hideMask()
            }

            // 400 maps to sms_fail, 403 to sms_fail3, and anything else to sms_fail2.
            override fun onError(e: Throwable) {
                var msg = R.string.sms_fail2
                if (e is HttpException) {
                    when(e.code()) {
                        400 -> msg = R.string.sms_fail
                        403 -> msg = R.string.sms_fail3
                    }
                }
                this@SmsVerifyPresenter.view?.apply {
                    hideMask()
                    showCodeError()
                    ToastUtil.showToast(this@SmsVerifyPresenter.view.asContext(), msg, Toast.LENGTH_LONG)
                    resultStatus = 1
                }
            }

            override fun onNext(response: BaseResponse?) {
                when(response?.statusCode) {
                    // Only 200 completes verification: it saves status 1, sets the intro-skip
                    // flag, returns RESULT_OK and closes the activity.
                    200 -> {
                        view?.apply {
                            AppSettings.getInstance().apply {
                                putInt2("sms_verification_status", 1)
                            }
                            AppUtils.createPassIntroFlag(asContext())
                            setResult(Activity.RESULT_OK)
                            finishActivity()
                            resultStatus = 0
                        }
                    }

                    else -> ToastUtil.showToast(view.asContext(), R.string.sms_fail2, Toast.LENGTH_LONG)
                }
            }
        }

        val region = regionInfo.country.uppercase()
        val number = phoneNumber
        val code = enteredCode
        val body = JSONObject().apply {
            put("region", region)
            put("number", number)
            put("code", code)
        }
        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())

        ApiEndpoint.execute(
            VerifyApi::class.java,
            BaseResponse::class.java,
            SubmitCodeRequest(requestBody),
            subscriber = subscriber
        )
    }

    /**
     * Sends the three metric fields as they stand when called, so it belongs after the flow has
     * run.
     */
    fun reportStatus() {
        Analytics3.trackNumberVerification(sendStatus, errorType, resultStatus)
    }

    /**
     * At exactly 3 it shows CONTACT_CS; later attempts keep counting without re-applying it.
     */
    private fun handleVerifyCount() {
        verifyCount++
        when (verifyCount) {
            3 -> view.applyStatus(SmsVerifyActivity.SmsVerifyStatus.CONTACT_CS)
        }
    }

    private fun showCsLink() {
        val m1 = view.getString(R.string.numberverify_cs1)
        val m2 = view.getString(R.string.numberverify_cs2)
        val contactCsMessage = m1 + " " + m2
        val targetSpanText = SpannableString(contactCsMessage)
        // Colours only the m2 part. For example, with a 10-character m1 and a 10-character m2 the
        // text is 21 characters long and the span covers 11 to 21.
        targetSpanText.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(view.asContext(), R.color.main_blue_color)
            ),
            (contactCsMessage.length - m2.length),
            contactCsMessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view.setContactCsMessage(targetSpanText)
    }

    /**
     * Also persists verifyStartTime, so a restarted screen resumes the countdown from the stored
     * start time. Callers reach this with verifyStartTime as currently held; after a request it
     * is set to the time of that request.
     */
    private fun startCountdown() {
        view.disableSendButton()
        AppSettings.getInstance().putLong2(
            "start_verify_time",
            verifyStartTime
        )
        // Removing before posting leaves a single pending tick, so repeated calls do not speed up
        // the countdown.
        handler.run {
            removeCallbacks(countdownTask)
            post(countdownTask)
        }
    }

    private fun dismissProgress() {
        view.hideMask()
    }

    /**
     * Each tick re-derives the remaining time from verifyStartTime rather than counting down, so
     * delayed ticks stay accurate.
     */
    private val countdownTask = object : Runnable {
        override fun run() {
            val diff: Long = (System.currentTimeMillis() - verifyStartTime) / 1000
            if (diff < 300) {
                // For example, 75 seconds elapsed leaves 225, which is minutes 3 and seconds 45,
                // shown as "03 : 45".
                val remainingTime = 300 - diff.toInt()
                val seconds = remainingTime % 60
                val minutes = remainingTime / 60
                view.showCountdown(view.getString(R.string.numberverify_sms_button1) + " " +
                        if (minutes < 10) "0$minutes : " + (if (seconds < 10) "0$seconds" else seconds) else minutes
                )
                handler.postDelayed(this, 1000)
            } else {
                // When the window ends the attempt count is cleared and saved, and the start time
                // is moved to now.
                verifyStartTime = System.currentTimeMillis()
                verifyCount = 0
                AppSettings.getInstance().putInt2(
                    "verify_count",
                    0
                )

                handler.removeCallbacks(this)
                view.apply {
                    // Resending stays blocked once three requests were made in this session.
                    setResendState(requestCount >= 3)
                    clearError()
                }
            }
        }
    }

    /**
     * Starts SmsRetriever listening, with results only logged, and registers a receiver for its
     * broadcast.
     */
    private fun registerSmsReceiver() {
        if (smsReceiver == null) {
            val client = SmsRetriever.getClient(view.asContext())
            val task = client.startSmsRetriever()
            task.addOnSuccessListener {
                logSmsRetrieved(it)
            }
            task.addOnFailureListener {
                logException(it)
            }

            smsReceiver = SmsReceiver()
            val filter = IntentFilter().apply {
                addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
                // The highest priority puts this receiver first among those with the same action.
                priority = Int.MAX_VALUE
            }
            // SEND_PERMISSION limits the senders of this broadcast to apps that hold that
            // permission.
            view.asContext().registerReceiver(
                smsReceiver,
                filter,
                SmsRetriever.SEND_PERMISSION,
                null
            )
        }
    }

    private fun unregisterSmsReceiver() {
        if (smsReceiver != null) {
            view.asContext().unregisterReceiver(smsReceiver)
            smsReceiver = null
        }
    }

    /**
     * Inner class, so it writes enteredCode and reaches the presenter's view directly.
     */
    inner class SmsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                SmsRetriever.SMS_RETRIEVED_ACTION -> {
                    val extras = intent?.extras ?: return
                    // Returns early if the extras or a Status are missing.
                    val status = extras?.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return

                    if (status.statusCode == CommonStatusCodes.SUCCESS) {
                        val smsMsg = extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as? String ?: return

                        AppLogger.logDebug(
                            SmsVerifyPresenter.TAG,
                            "SMS retrieved"
                        )
                        // For example, "Code 1234 here" matches and group 1 is "1234"; four digits
                        // not followed by whitespace do not match.
                        val matcher = SmsVerifyPresenter.smsCodePattern.matcher(smsMsg)
                        if (matcher.find() && matcher.groupCount() > 0) {
                            // The code is only stored and filled in; the user still submits it.
                            enteredCode = matcher.group(1)
                            AppLogger.logDebug(
                                SmsVerifyPresenter.TAG,
                                "received verify code"
                            )
                            view.fillVerifyCode(enteredCode)

                        } else {
                            AppLogger.logDebug(
                                SmsVerifyPresenter.TAG,
                                "received unexpected sms format"
                            )
                        }

                    } else {
                        // Non-success statuses, such as a timeout, are written to the log file
                        // rather than the debug log.
                        LogWriter.getInstance().writeLog(
                            TAG,
                            "SMS retrieved, unexpected status=$status"
                        )
                    }
                }
            }
        }
    }

    companion object {
        private val TAG = SmsVerifyPresenter::class.java.simpleName
        /**
         * Needs at least one character, then whitespace, four digits and trailing whitespace.
         */
        private val smsCodePattern = Pattern.compile(".+\\s([0-9]{4})\\s")
        /**
         * Used with find(), so it matches any four-digit run inside a longer string.
         */
        private val codePattern = Pattern.compile("[0-9]{4}")

        private fun logException(e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        private fun logSmsRetrieved(it: Void?) {
            AppLogger.logDebug(TAG, "SmsRetriever onSuccess")
        }

    }

    /**
     * Passed to the report email so support can identify the device, user and number.
     */
    data class VerificationCsInfo(val verifyCode: String, val uid: String, val did: String, val number: String)
}
