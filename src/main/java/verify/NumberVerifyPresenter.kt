/*
 * Drives a phone-number verification screen. It restores the last region and number from
 * preferences and validates the input. It then sends a JSON send-code request whose result either
 * opens the SMS code screen or shows an error toast. A stored start time blocks new requests for
 * five minutes; during that time a countdown timer disables the request button and shows the
 * remaining time. requestSmsVerify and its subscriber callbacks share the requesting, smsRequested
 * and claimed flags. start restores state and picks between the countdown and an enabled button,
 * and stop cancels the timer.
 */
package verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.Toast

import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.net.BaseResponse
import com.pelmetro.callfilter.util.CallNumberUtils
import com.pelmetro.callfilter.util.ReportHelper
import com.pelmetro.callfilter.verification.number.NumberVerifyActivity
import com.pelmetro.callfilter.verification.sms.SmsVerifyActivity

import app.compat.AppUtils
import app.compat.AppLogger
import app.compat.DeviceSupport
import app.compat.PrefsUtils
import app.compat.ToastUtil

import app.dialog.ContactUsInputDialog

import java.text.SimpleDateFormat
import java.util.TimeZone

import app.upload.ApiEndpoint
import app.upload.SendCodeRequest

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

import app.list.AppSettings

import retrofit2.HttpException

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import app.ui.BasePresenter

import app.network.VerifyApi

class NumberVerifyPresenter(view: NumberVerifyActivity) : BasePresenter<NumberVerifyActivity>(view) {

    companion object {
        private const val TAG = "NumberVerifyPresenter"
        /**
         * Cooldown of 300000 ms, measured from the stored start_verify_time.
         */
        private const val REQUEST_INTERVAL: Long = 5 * 60 * 1000L
        private const val TIMER_INTERVAL: Long = 1000
        private const val SMS_VERIFY_REQUEST = 1005
    }

    /**
     * Set by onNext and read by onCompleted to choose between opening the SMS screen and a failure
     * toast.
     */
    private var smsRequested = false
    /**
     * True when a response carried status 251; onCompleted then shows the claimed message instead
     * of starting verification.
     */
    private var claimed = false
    /**
     * Re-entry guard for requestSmsVerify; each early return and both terminal callbacks clear it.
     */
    private var requesting = false

    private var countDownTimer: CountDownTimer? = null

    private var verifyingNumber: String = ""
    private var phoneNumber: String = ""
    /**
     * Region stored by the last answered request; selectedRegion is the one used for validation
     * and sending.
     */
    private var savedRegion = Region()
    private var selectedRegion = Region()

    /**
     * Formats a remaining duration such as 180000 ms as 3:00; UTC keeps a local zone offset from
     * shifting the minutes.
     */
    private val timeFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("m:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    private val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    val regionList: MutableList<Region> by lazy { ArrayList<Region>() }

    // A verification requested less than REQUEST_INTERVAL ago is still pending
    val isWithinCooldown: Boolean
        get() = elapsedTime < REQUEST_INTERVAL

    /**
     * Milliseconds since the stored start time; a request made 240000 ms ago gives 240000, still
     * under the 300000 cooldown.
     */
    val elapsedTime: Long
        get() {
            val startTime = AppSettings.getInstance().getLong("start_verify_time").toLong()
            return System.currentTimeMillis() - startTime
        }

    /**
     * Restores region and number, then resumes the countdown if the last request is under five
     * minutes old; otherwise it enables the request button.
     */
    override fun start() {
        super.start()
        loadRegions()
        restoreRegion()
        restoreNumber()

        if (isWithinCooldown) {
            startCountdown()
            updateButtons(false)
        } else {
            updateButtons(true)
        }
    }

    /**
     * Any request code that returns RESULT_OK, including the SMS screen's, passes OK back and
     * closes this screen.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            view.setResult(Activity.RESULT_OK)
            view.finish()
        }
    }

    /**
     * Cancelling the timer stops ticks from updating the view after stop.
     */
    override fun stop() {
        super.stop()
        cancelCountdown()
    }

    /**
     * Stores the typed number and re-evaluates whether the request button may be enabled.
     */
    fun setPhoneNumber(number: String) {
        phoneNumber = number
        checkPhoneNumber()
    }

    fun requestSmsVerify() {
        if (requesting) return

        requesting = true
        AppLogger.logDebug(TAG, "[requestSmsVerify] start")

        // A code was requested recently, so the SMS screen opens directly without calling the API
        // again.
        if (isWithinCooldown) {
            AppLogger.logDebug(TAG, "[requestSmsVerify] skip request sms verify api")
            requesting = false
            val startVerifyIntent = Intent(view.asContext(), SmsVerifyActivity::class.java)
            view.startActivityForResult(startVerifyIntent, SMS_VERIFY_REQUEST)
            AppLogger.logDebug(TAG, "[requestSmsVerify] end")
            return
        }

        view.showProgress()

        // Full libphonenumber validation runs here, while checkPhoneNumber only gates the button;
        // showToast also dismisses the progress shown above.
        if (!isNumberValid) {
            requesting = false
            showToast(R.string.sms_fail)
            return
        }

        // Resets the per-request flags so results of an earlier request don't carry into this one.
        smsRequested = false
        claimed = false
        val region = selectedRegion
        val observer = object : Subscriber<BaseResponse>() {
            // Runs only after a stream without error. The start time and a zero verify_count are
            // written only when a response arrived and the number was not claimed, and that write
            // starts the cooldown.
            override fun onCompleted() {
                AppLogger.logDebug(TAG, "[requestSmsVerify] onCompleted")

                view.run {
                    requesting = false
                    if (smsRequested) {
                        if (claimed) {
                            ToastUtil.showToastText(asContext(), "This phone number is claimed.", Toast.LENGTH_LONG)
                        } else {
                            AppSettings.getInstance().getPrefs().edit().run {
                                putLong("start_verify_time", System.currentTimeMillis()).commit()
                                putInt("verify_count", 0).commit()
                            }
                            val startVerifyIntent = Intent(asContext(), SmsVerifyActivity::class.java)
                            startActivityForResult(startVerifyIntent, SMS_VERIFY_REQUEST)
                        }

                    } else {
                        ToastUtil.showToast(asContext(), R.string.sms_fail2, Toast.LENGTH_LONG)
                    }
                    dismissProgress()
                }
            }

            // Status 400 or 403 maps to sms_fail and any other error to sms_fail2; onCompleted
            // does not follow an error, so the guard and the progress are cleared here.
            override fun onError(e: Throwable) {
                requesting = false

                var resId = R.string.sms_fail2
                if (e is HttpException) {
                    val statusCode = e.code()
                    if (statusCode == 400 || statusCode == 403) {
                        resId = R.string.sms_fail
                    }
                }
                showToast(resId)
            }

            // Each non-null response saves the region and number and marks the SMS as requested;
            // status 251 also marks the number claimed.
            override fun onNext(baseResponse: BaseResponse?) {
                AppLogger.logDebug(TAG, "[requestSmsVerify] onNext")
                baseResponse?.run {
                    saveVerifyState()
                    smsRequested = true
                    if (statusCode == 251) claimed = true
                }
            }
        }

        region.run {
            // The dial code is prefixed to the digits, so 852 and 12345678 give 85212345678; the
            // country is sent upper-cased.
            val number = countryCode + phoneNumber
            val country = country.uppercase()

            val force = DeviceSupport.shouldForceClaim()

            ApiEndpoint.execute(VerifyApi::class.java, BaseResponse::class.java, SendCodeRequest(RequestBody.create(MediaType.parse("application/json"), JSONObject().run {
                put("region", country)
                put("number", number)
                put("force_claim", force)
                toString()
            })), null, null, observer).also {
                addSubscription(observer)
            }
        }

        AppLogger.logDebug(TAG, "[requestSmsVerify] end")
    }

    /**
     * Adds a Region for each supported region that has an entry in COUNTRY_CODES; regions without
     * one are dropped.
     */
    fun loadRegions() {
        DeviceSupport.getNumberVerifySupportedRegions().forEach { region ->
            if (COUNTRY_CODES.containsKey(region)) {
                COUNTRY_CODES[region]?.let { regionList.add(Region(region, it)) }
            }
        }
    }

    /**
     * Failure paths use this so the progress indicator is dismissed along with the message.
     */
    private fun showToast(resId: Int) {
        ToastUtil.showToast(view.asContext(), resId, Toast.LENGTH_LONG)
        view.dismissProgress()
    }

    fun showContactDialog() {
        ContactUsInputDialog(view.asContext(), sContactUsSubmitListener).show()
    }

    /**
     * Remaining time is the cooldown minus the elapsed time, so 300000 − 120000 gives 180000 ms,
     * ticking once per second; any earlier timer is cancelled first so only one updates the view.
     */
    fun startCountdown() {
        cancelCountdown()

        val timeRemaining = REQUEST_INTERVAL - elapsedTime

        countDownTimer = object : CountDownTimer(timeRemaining, TIMER_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                val time = timeFormat.format(millisUntilFinished.toLong())
                AppLogger.logDebug(TAG, "Count down time: $time")
                view.showTimeHint(time)
            }

            // When time runs out, the button is re-enabled and the hint hidden.
            override fun onFinish() {
                AppLogger.logDebug(TAG, "Count down timer finish.")
                updateButtons(true)
            }
        }.apply {
            updateButtons(false)
            start()
        }
    }

    fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Enabled shows the normal label and hides the hint; disabled shows the alternate label and
     * the hint that carries the countdown.
     */
    private fun updateButtons(enable: Boolean) {
        val resId = if (enable) R.string.numberverify_phone_button else R.string.numberverify_phone_button2
        view.run {
            setRequestButtonEnabled(enable)
            setRequestButtonText(getString(resId))
            setHintVisible(!enable)
        }
    }

    /**
     * Gates the button only. It needs a selected region and a non-empty, all-digit number, plus
     * exactly eight digits for hk, so 1234567 under hk is rejected.
     */
    fun checkPhoneNumber() {
        val region = if (selectedRegion.isEmpty()) null else selectedRegion
        val isValid = region?.run {
            phoneNumber.isNotEmpty() and TextUtils.isDigitsOnly(phoneNumber) and (country != "hk" || phoneNumber.length == 8)
        } ?: false

        AppLogger.logDebug(TAG, "[checkPhoneNumber] is valid: $isValid")
        view.setRequestButtonEnabled(isValid)
    }

    /**
     * Maps the numeric dial code back to a region code, then parses and validates the number for
     * that region; a parse failure counts as invalid.
     */
    val isNumberValid: Boolean
        get() = try {
            phoneUtil.getRegionCodeForCountryCode(selectedRegion.countryCode.toInt()).let {
                phoneUtil.isValidNumber(phoneUtil.parse(phoneNumber, it))
            }
        } catch (e: NumberParseException) {
            false
        }

    /**
     * Stores the region and number of a sent request so restoreRegion and restoreNumber can bring
     * them back later.
     */
    private fun saveVerifyState() {
        val region = selectedRegion
        savedRegion = selectedRegion
        PrefsUtils.putString("verifying_country", region.country)
        PrefsUtils.putString("verifying_country_code", savedRegion.countryCode)
        verifyingNumber = phoneNumber
        PrefsUtils.putString("verifying_number", verifyingNumber)
    }

    /**
     * Keeps the current selection if there is one, else the saved region, else hk with its
     * COUNTRY_CODES code or 852.
     */
    fun restoreRegion() {
        val country = PrefsUtils.getString("verifying_country", "").orEmpty()
        val countryCode = PrefsUtils.getString("verifying_country_code", "").orEmpty()
        savedRegion = Region(country, countryCode)

        selectedRegion = selectedRegion.takeIf { !it.isEmpty() } ?: savedRegion.takeIf { !it.isEmpty() }
                ?: Region("hk", COUNTRY_CODES["hk"] ?: "852")
        view.setCountryCode(selectedRegion)
    }

    /**
     * Prefers the number already entered, then the saved one, then the formatted device number.
     */
    fun restoreNumber() {
        verifyingNumber = PrefsUtils.getString("verifying_number", "").orEmpty()
        val number = phoneNumber.takeIf { it.isNotEmpty() }
                ?: verifyingNumber.takeIf { it.isNotEmpty() } ?: CallNumberUtils.formatNumber(CallNumberUtils.getDeviceNumber())
        view.showPhoneNumber(number)
    }

    /**
     * Once the report email is sent, this marks the intro as passed, sets sms_verification_skip to
     * 1 and closes the screen with RESULT_OK.
     */
    private val sContactUsSubmitListener = ContactUsInputDialog.ContactUsSubmitListener { subject, message, attachLog ->
        val onFinish = Runnable {
            AppUtils.createPassIntroFlag(view.asContext())
            AppSettings.getInstance().putInt2("sms_verification_skip", 1)
            view.run {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        val bundle = Bundle()
        bundle.putString("extra_email_subject", view.asContext().getString(R.string.contact_us_email_title))
        bundle.putString("extra_email_user_message", message)
        ReportHelper.sendReportEmail(view.asContext(), bundle, attachLog, onFinish, Schedulers.newThread(), AndroidSchedulers.mainThread())
    }

}
