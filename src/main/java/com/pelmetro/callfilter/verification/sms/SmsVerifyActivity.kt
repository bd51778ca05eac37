/*
 * Runs the screen where the user enters a four-digit SMS verification code, acting as the view for
 * SmsVerifyPresenter, which is stored in basePresenter and used by every later call. When the
 * input reaches four characters, whether typed or set through fillVerifyCode, the code is sent to
 * the presenter through submitCode. The presenter then drives the UI back through the public
 * methods: countdown text on the resend button, a touch-blocking mask, error and contact states,
 * and a success dialog that closes the screen.
 */
package com.pelmetro.callfilter.verification.sms

import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.BaseActivity
import androidx.core.content.ContextCompat
import app.compat.InputMethodHelper
import app.dialog.ToastDialog
import app.resource.ViewIds
import com.pelmetro.callfilter.R

class SmsVerifyActivity : BaseActivity<SmsVerifyPresenter>() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The presenter is created before the layout and listeners because every handler and callback
    // below goes through basePresenter.
    basePresenter = SmsVerifyPresenter(this)

    setContentView(R.layout.activity_sms_verify)

    val edtSms : EditText = findViewById(ViewIds.edt_sms)

    edtSms.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
      override fun afterTextChanged(s: Editable?) {
        // Submission happens only when the length is exactly 4, for example on typing the last
        // digit of "1234". Setting a four-character text from code also passes through here.
        if (s?.length == 4) {
          submitCode()
        }
      }
    })

    // 4자리 입력 후 완료 키를 누르면 인증번호 제출, 이후 IME 숨김
    edtSms.setOnEditorActionListener { v, actionId, event ->
      if (v.text.length == 4 && actionId == EditorInfo.IME_ACTION_DONE) {
        submitCode()
      }
      // The keyboard is toggled on every editor action, whatever the length. Returning false
      // leaves the action to the default handling as well.
      InputMethodHelper.toggleSoftKeyboard(edtSms.context, v)
      return@setOnEditorActionListener false
    }

    // 인증번호 재요청
    val btnSend : Button = findViewById(ViewIds.btn_send_verification_code)
    btnSend.setOnClickListener {
      basePresenter.requestVerifyCode()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // The status is reported after super.onDestroy(), so this also runs when the success dialog's
    // dismiss calls finish().
    basePresenter.reportStatus()
  }

  /**
   * SMS service submit with VerifyCode
   */
  fun submitCode() {
    val edtVerifyCode : EditText = findViewById(ViewIds.edt_sms)
    basePresenter.submitVerifyCode(edtVerifyCode.text.toString())
  }

  fun showCountdown(timeString: String) {
    val btnSend : Button = findViewById(ViewIds.btn_send_verification_code)
    // The button label is replaced with the given text; setResendState puts back the string
    // resource label.
    btnSend.text = timeString
  }

  fun setResendState(disabled: Boolean) {
    val btnSend : Button = findViewById(ViewIds.btn_send_verification_code)
    // Passing true disables the button; either value resets the label, which ends any countdown
    // text.
    btnSend.isEnabled = !disabled
    btnSend.setText(R.string.numberverify_sms_button1)
  }

  fun disableSendButton() {
    val btnSend : Button = findViewById(ViewIds.btn_send_verification_code)
    btnSend.isEnabled = false
  }

  fun showSentNumber(number: String) {
    val structured = "${getString(R.string.numberverify_sms2)}\n$number"
    val spannable = SpannableString(structured)

    // The colour span covers only the number at the end. For example, a 10-character prompt plus
    // "\n" and a 7-character number gives 18 characters, so the span runs from 11 to 18.
    spannable.setSpan(
        ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_blue_color)),
        structured.length - number.length,
        structured.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    val tvNumber : TextView = findViewById(ViewIds.tv_number)
    tvNumber.text = spannable
  }

  fun showSuccessDialog(isCancelable: Boolean) {
    val dialog = ToastDialog(this)
    // Dismissing the dialog in any way finishes the activity.
    dialog.setOnDismissListener { finishActivity() }
    dialog.setTitle(getString(R.string.numberverify_success))
    dialog.show()
  }

  fun showMask() {
    // FLAG_NOT_TOUCHABLE blocks all touches on the window until hideMask clears it, so every
    // showMask needs a matching hideMask or clearError.
    this.window.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

    InputMethodHelper.toggleSoftKeyboard(this, currentFocus)
    val maskLayout : RelativeLayout = findViewById(ViewIds.fl_mask)
    maskLayout.visibility = View.VISIBLE
  }

  fun hideMask() {
    this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    val maskLayout : RelativeLayout = findViewById(ViewIds.fl_mask)
    maskLayout.visibility = View.GONE
  }

  fun applyStatus(status: SmsVerifyStatus) {
    // NORMAL is the only state that hides both messages and restores the normal background. The
    // other states change only their own views, so after ERROR and then CONTACT_CS, both messages
    // stay visible.
    when (status) {
      SmsVerifyActivity.SmsVerifyStatus.NORMAL -> {
        val tvCodeError : TextView = findViewById(ViewIds.tv_code_error)
        tvCodeError.visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.tv_contact_cs).visibility = View.INVISIBLE
        findViewById<EditText>(ViewIds.edt_sms)
            .setBackgroundResource(R.drawable.edittext_normal_sms_verification)
      }

      SmsVerifyActivity.SmsVerifyStatus.ERROR -> {
        val tvCodeError : TextView = findViewById(ViewIds.tv_code_error)
        tvCodeError.visibility = View.VISIBLE
        findViewById<EditText>(ViewIds.edt_sms)
            .setBackgroundResource(R.drawable.edittext_error_sms_verification)
      }

      SmsVerifyActivity.SmsVerifyStatus.DISABLE_SMS_REQUEST -> {
        findViewById<Button>(ViewIds.btn_send_verification_code).isEnabled = false
      }

      SmsVerifyActivity.SmsVerifyStatus.CONTACT_CS -> {
        findViewById<TextView>(ViewIds.tv_contact_cs).visibility = View.VISIBLE
      }
    }
  }

  /**
   * This hides the error text and the mask but leaves the error background on the field, unlike
   * NORMAL.
   */
  fun clearError() {
    InputMethodHelper.toggleSoftKeyboard(this, currentFocus)
    hideMask()

    val tvCodeError : TextView = findViewById(ViewIds.tv_code_error)
    tvCodeError.visibility = View.INVISIBLE
  }

  fun showCodeError() {
    applyStatus(SmsVerifyStatus.ERROR)
  }

  fun fillVerifyCode(receivedCode: String) {
    findViewById<EditText>(ViewIds.edt_sms).setText(receivedCode)
  }

  fun showSuccess() {
    showSuccessDialog(true)
  }

  fun finishActivity() {
    finish()
  }

  fun setContactCsMessage(contactMessage: SpannableString) {
    val tvContactCS : TextView = findViewById(ViewIds.tv_contact_cs)
    // The click listener is set again on each call, replacing the previous one.
    tvContactCS.setOnClickListener {
      basePresenter.openContactUs()
    }

    tvContactCS.text = contactMessage
  }

  enum class SmsVerifyStatus() {
    NORMAL,
    ERROR,
    CONTACT_CS,
    DISABLE_SMS_REQUEST;
  }
}
