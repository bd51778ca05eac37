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
import compat.SecurityPrefs
import app.compat.ToastUtil

import app.dialog.ContactUsInputDialog

import java.text.SimpleDateFormat
import java.util.TimeZone

import app.upload.ApiEndpoint
import app.upload.SendCodeRequest

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import app.list.AppSettings

import http.HttpError

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import app.ui.BasePresenter

import app.network.ApiClient
import app.network.VerifyApi

class NumberVerifyPresenter(view: NumberVerifyActivity) : BasePresenter<NumberVerifyActivity>(view) {

    companion object {
        private const val TAG = "NumberVerifyPresenter"
        /**
         * Five minutes in milliseconds (5 * 60 * 1000 = 300000); the length of the cooldown after
         * a successful request.
         */
        private const val REQUEST_INTERVAL: Long = 5 * 60 * 1000L
        private const val TIMER_INTERVAL: Long = 1000
        private const val SMS_VERIFY_REQUEST = 1005
    }

    /**
     * Set in onNext and read in onCompleted, so a stream that completes without emitting a
     * response counts as a failed request.
     */
    private var smsRequested = false
    private var claimed = false
    private var requesting = false

    private var countDownTimer: CountDownTimer? = null

    private var verifyingNumber: String = ""
    private var phoneNumber: String = ""
    private var savedRegion = Region()
    /**
     * The user's current pick; restoreRegion keeps it over the saved region and only falls back
     * when it is empty.
     */
    private var selectedRegion = Region()

    /**
     * Formatting with UTC and "m:ss" renders a duration rather than a clock time, e.g. 125000 ms
     * shows as "2:05".
     */
    private val timeFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("m:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    private val phoneUtil: o9.h_2 = o9.h_2.q()

    val regionList: MutableList<Region> by lazy { ArrayList<Region>() }

    // A verification requested less than REQUEST_INTERVAL ago is still pending
    val isWithinCooldown: Boolean
        get() = elapsedTime < REQUEST_INTERVAL

    /**
     * A missing "start_verify_time" makes this roughly the current epoch time, which is far past
     * REQUEST_INTERVAL, so there is no cooldown.
     */
    val elapsedTime: Long
        get() {
            val startTime = AppSettings.getInstance().getLong("start_verify_time").toLong()
            return System.currentTimeMillis() - startTime
        }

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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            getView().setResult(Activity.RESULT_OK)
            getView().finish()
        }
    }

    override fun stop() {
        super.stop()
        cancelCountdown()
    }

    fun setPhoneNumber(number: String) {
        phoneNumber = number
        checkPhoneNumber()
    }

    fun requestSmsVerify() {
        // Guards against double taps; every exit path below must clear this flag or later requests
        // are blocked.
        if (requesting) return

        requesting = true
        AppLogger.debug(TAG, "[requestSmsVerify] start")

        // While still in cooldown, no new code is sent and the SMS screen reopens for the earlier
        // request.
        if (isWithinCooldown) {
            AppLogger.debug(TAG, "[requestSmsVerify] skip request sms verify api")
            requesting = false
            val startVerifyIntent = Intent(getView().getViewContext(), SmsVerifyActivity::class.java)
            getView().startActivityForResult(startVerifyIntent, SMS_VERIFY_REQUEST)
            AppLogger.debug(TAG, "[requestSmsVerify] end")
            return
        }

        getView().showProgress()

        // The progress indicator is already showing here, so showToast is used because it hides it
        // again.
        if (!isNumberValid) {
            requesting = false
            showToast(R.string.sms_fail)
            return
        }

        val region = selectedRegion
        val observer = object : Subscriber<BaseResponse>() {
            override fun onCompleted() {
                AppLogger.debug(TAG, "[requestSmsVerify] onCompleted")

                // onCompleted only runs after onNext has set smsRequested and claimed for this
                // response.
                getView().run {
                    requesting = false
                    if (smsRequested) {
                        if (claimed) {
                            ToastUtil.showText(getViewContext(), "This phone number is claimed.", Toast.LENGTH_LONG)
                        } else {
                            // Only an unclaimed number resets the cooldown start and the verify
                            // count; a claimed number leaves the cooldown untouched.
                            AppSettings.getInstance().getPrefs().edit().run {
                                putLong("start_verify_time", System.currentTimeMillis()).commit()
                                putInt("verify_count", 0).commit()
                            }
                            val startVerifyIntent = Intent(getViewContext(), SmsVerifyActivity::class.java)
                            startActivityForResult(startVerifyIntent, SMS_VERIFY_REQUEST)
                        }

                    } else {
                        ToastUtil.show(getViewContext(), R.string.sms_fail2, Toast.LENGTH_LONG)
                    }
                    hideProgress()
                }
            }

            override fun onError(e: Throwable) {
                requesting = false

                var resId = R.string.sms_fail2
                if (e is HttpError) {
                    val statusCode = e.code()
                    // 400 and 403 map to the same message as a failed local validity check, and
                    // other errors get the generic one.
                    if (statusCode == 400 || statusCode == 403) {
                        resId = R.string.sms_fail
                    }
                }
                showToast(resId)
            }

            override fun onNext(baseResponse: BaseResponse?) {
                AppLogger.debug(TAG, "[requestSmsVerify] onNext")
                baseResponse?.run {
                    saveVerifyState()
                    smsRequested = true
                    // Status 251 marks the number as claimed; the saved state is still written
                    // before that.
                    if (statusCode == 251) claimed = true
                }
            }
        }

        region.run {
            // The dialing code is put straight in front of the digits, e.g. "852" + "91234567"
            // gives "85291234567".
            val number = countryCode + phoneNumber
            val country = country.toUpperCase()

            val force = DeviceSupport.shouldForceClaim()

            ApiClient.request(ApiEndpoint, VerifyApi::class.java, BaseResponse::class.java, SendCodeRequest(RequestBody.create(MediaType.parse("application/json"), JSONObject().run {
                put("region", country)
                put("number", number)
                put("force_claim", force)
                toString()
            })), null, null, observer).also {
                // Registering the subscriber lets BasePresenter handle it with the other
                // subscriptions.
                addSubscription(observer)
            }
        }

        AppLogger.debug(TAG, "[requestSmsVerify] end")
    }

    fun loadRegions() {
        // Regions without a dialing code in COUNTRY_CODES are dropped silently, so they never
        // appear in regionList.
        DeviceSupport.getNumberVerifySupportedRegions().forEach { region ->
            if (COUNTRY_CODES.containsKey(region)) {
                COUNTRY_CODES[region]?.let { regionList.add(Region(region, it)) }
            }
        }
    }

    private fun showToast(resId: Int) {
        ToastUtil.show(getView().getViewContext(), resId, Toast.LENGTH_LONG)
        getView().hideProgress()
    }

    fun showContactDialog() {
        ContactUsInputDialog(getView().getViewContext(), sContactUsSubmitListener).showDialog()
    }

    fun startCountdown() {
        // Cancelling first ensures only one timer ticks when start runs again.
        cancelCountdown()

        // Assumes the caller has checked isWithinCooldown; otherwise this comes out as zero or
        // negative.
        val timeRemaining = REQUEST_INTERVAL - elapsedTime

        countDownTimer = object : CountDownTimer(timeRemaining, TIMER_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                val time = timeFormat.format(millisUntilFinished.toLong())
                AppLogger.debug(TAG, "Count down time: $time")
                getView().showCountdown(time)
            }

            override fun onFinish() {
                AppLogger.debug(TAG, "Count down timer finish.")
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

    private fun updateButtons(enable: Boolean) {
        val resId = if (enable) R.string.numberverify_phone_button else R.string.numberverify_phone_button2
        getView().run {
            setVerifyButtonEnabled(enable)
            setVerifyButtonText(getString(resId))
            setCountdownVisible(!enable)
        }
    }

    fun checkPhoneNumber() {
        val region = if (selectedRegion.isEmpty()) null else selectedRegion
        val isValid = region?.run {
            // Only "hk" has a length rule, exactly 8 digits. Other regions need at least one digit
            // and digits only.
            phoneNumber.isNotEmpty() and TextUtils.isDigitsOnly(phoneNumber) and (country != "hk" || phoneNumber.length == 8)
        } ?: false

        AppLogger.debug(TAG, "[checkPhoneNumber] is valid: $isValid")
        getView().setNumberValid(isValid)
    }

    val isNumberValid: Boolean
        get() = phoneUtil.x(selectedRegion.countryCode.toInt()).let {
            phoneUtil.C(phoneUtil.P(phoneNumber, it))
        }

    private fun saveVerifyState() {
        val region = selectedRegion
        savedRegion = selectedRegion
        SecurityPrefs.putString("verifying_country", region.country)
        SecurityPrefs.putString("verifying_country_code", savedRegion.countryCode)
        verifyingNumber = phoneNumber
        SecurityPrefs.putString("verifying_number", verifyingNumber)
    }

    fun restoreRegion() {
        val country = SecurityPrefs.getString("verifying_country", "")
        val countryCode = SecurityPrefs.getString("verifying_country_code", "")
        savedRegion = Region(country, countryCode)

        // Priority is the current selection, then the saved region, then "hk" with "852" as the
        // fallback if the map lacks it.
        selectedRegion = selectedRegion.takeIf { !it.isEmpty() } ?: savedRegion.takeIf { !it.isEmpty() }
                ?: Region("hk", COUNTRY_CODES["hk"] ?: "852")
        getView().showRegion(selectedRegion)
    }

    fun restoreNumber() {
        verifyingNumber = SecurityPrefs.getString("verifying_number", "")
        // Priority is typed input, then the number saved at the last request, then the formatted
        // device number.
        val number = phoneNumber.takeIf { it.isNotEmpty() }
                ?: verifyingNumber.takeIf { it.isNotEmpty() } ?: CallNumberUtils.formatNumber(CallNumberUtils.getDeviceNumber())
        getView().showPhoneNumber(number)
    }

    /**
     * A submitted contact form also marks SMS verification as skipped and closes the screen with
     * RESULT_OK.
     */
    private val sContactUsSubmitListener = ContactUsInputDialog.ContactUsSubmitListener { subject, message, attachLog ->
        val onFinish = Runnable {
            AppUtils.createPassIntroFlag(getView().getViewContext())
            AppSettings.getInstance().putInt("sms_verification_skip", 1)
            getView().run {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        val bundle = Bundle()
        bundle.putString("extra_email_subject", getView().getViewContext().getString(R.string.contact_us_email_title))
        bundle.putString("extra_email_user_message", message)
        ReportHelper.sendReportEmail(getView().getViewContext(), bundle, attachLog, onFinish, Schedulers.newThread(), AndroidSchedulers.mainThread())
    }

}
