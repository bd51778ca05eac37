/*
 * Lets the user enter a phone number and request SMS verification. Clicks, text edits and activity
 * results are forwarded to NumberVerifyPresenter, which drives the screen back through the public
 * show/set methods, for example toggling the progress dialog, the request button and the hint. The
 * presenter is created in onCreate before bindViews installs the listeners, and those listeners
 * read basePresenter only when they fire. Every view is looked up with findViewById on each call
 * rather than cached.
 */
package com.pelmetro.callfilter.verification.number

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ui.BaseActivity
import com.pelmetro.callfilter.R
import verify.NumberVerifyPresenter
import verify.Region

class NumberVerifyActivity : BaseActivity<NumberVerifyPresenter>() {

    /**
     * Blocks a second delayed keyboard request while one is still pending, and is cleared once the
     * posted request runs.
     */
    private var keyboardRequested = false

    /**
     * Built lazily on the first showProgress, and because it is not cancelable, only
     * dismissProgress closes it.
     */
    private val progressDialog by lazy {
        AlertDialog.Builder(this@NumberVerifyActivity, R.style.ThemeProgressBarDialog)
            .setView(R.layout.progress_bar)
            .setCancelable(false)
            .create()
    }

    private val phoneTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // An empty field uses 14sp and any content uses 28sp, so typing the first digit
            // switches the size from 14 to 28.
            if (s.toString().isEmpty()) {
                findViewById<EditText>(R.id.et_phone_number).textSize = 14f
            } else {
                findViewById<EditText>(R.id.et_phone_number).textSize = 28f
            }
            // Every change is forwarded, including text set by showPhoneNumber, so the presenter
            // also receives numbers it pushed itself.
            basePresenter.setPhoneNumber(s.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        basePresenter = NumberVerifyPresenter(this)
        bindViews()
    }

    fun bindViews() {
        setContentView(R.layout.activity_number_verify)
        findViewById<EditText>(R.id.et_phone_number).addTextChangedListener(phoneTextWatcher)
        findViewById<Button>(R.id.btn_request).setOnClickListener { basePresenter.requestSmsVerify() }
        findViewById<EditText>(R.id.et_phone_number).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !keyboardRequested) {
                keyboardRequested = true
                // The keyboard is shown after a 100 ms delay rather than straight from the focus
                // callback.
                findViewById<EditText>(R.id.et_phone_number).postDelayed({
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(
                        findViewById<EditText>(R.id.et_phone_number),
                        InputMethodManager.SHOW_IMPLICIT
                    )
                    keyboardRequested = false
                }, 100)
            }
        }
        findViewById<TextView>(R.id.tv_report_and_skip).setOnClickListener { basePresenter.showContactDialog() }
    }

    fun showProgress() {
        progressDialog.show()
    }

    fun dismissProgress() {
        progressDialog.dismiss()
    }

    fun showTimeHint(time: String) {
        findViewById<TextView>(R.id.tv_hint).text = getString(R.string.numberverify_phone4, time)
    }

    fun showPhoneNumber(phoneNumber: String) {
        findViewById<EditText>(R.id.et_phone_number).setText(phoneNumber)
        // Places the cursor after the last character of the text that was filled in.
        findViewById<EditText>(R.id.et_phone_number).setSelection(phoneNumber.length)
    }

    fun setRequestButtonEnabled(enabled: Boolean) {
        findViewById<Button>(R.id.btn_request).isEnabled = enabled
    }

    fun setPhoneInputEnabled(enabled: Boolean) {
        findViewById<EditText>(R.id.et_phone_number).isEnabled = enabled
        if (enabled) {
            // Gaining focus here can trigger the focus listener above and so bring up the
            // keyboard.
            findViewById<EditText>(R.id.et_phone_number).requestFocus()
        } else {
            findViewById<EditText>(R.id.et_phone_number).clearFocus()
        }
    }

    fun setHintVisible(visible: Boolean) {
        // GONE removes the hint from layout entirely rather than leaving blank space.
        findViewById<TextView>(R.id.tv_hint).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setCountryCode(region: Region) {
        // For example, a region whose countryCode is 1 shows as "+1".
        findViewById<TextView>(R.id.tv_country_code).text = "+" + region.countryCode
    }

    fun setRequestButtonText(test: String) {
        findViewById<Button>(R.id.btn_request).text = test
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes to the presenter after the base class has handled it.
        basePresenter.handleActivityResult(requestCode, resultCode, data)
    }

    companion object
}
