/*
 * Builds a debug screen for sending one of two verification API calls by hand and showing what
 * comes back. onCreate reads the API_TYPE extra and builds the screen: one labeled text field per
 * request field, a send button and a black response box. sendRequest reads the fields by name from
 * inputViews, packs them into a JSON body and passes the request and a subscriber to
 * ApiEndpoint.execute. The subscriber appends each result to the shared responseBuilder, whose
 * text the response box shows.
 */
package com.pelmetro.callfilter.debug

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.upload.ApiEndpoint
import app.upload.SendCodeRequest
import app.upload.SubmitCodeRequest
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.net.BaseResponse
import retrofit2.HttpException
import app.network.VerifyApi
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import rx.Subscriber

class DebugApiConsoleActivity : AppCompatActivity() {
    /**
     * Stays null when no API_TYPE extra is given, so updateResponseView then does nothing.
     */
    private var responseView: TextView? = null

    /**
     * Maps each field name to its input box; addInputRows fills it and sendRequest reads it, and a
     * repeated name keeps only the last box.
     */
    private val inputViews = mutableMapOf<String, EditText>()
    /**
     * Never cleared, so each send adds below the text of earlier sends and the box shows the whole
     * history.
     */
    val responseBuilder = StringBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_api_console)

        inputViews.clear()
        // -1 means no type was passed, and the screen then keeps only the XML layout, with no
        // fields, button or response box.
        val apiType = intent.getIntExtra("API_TYPE", -1)

        if (apiType != -1) {
            val baseLayout = findViewById<LinearLayout>(R.id.ll_base)

            val fieldNames = fieldNamesFor(apiType)
            addInputRows(baseLayout, *fieldNames)

            baseLayout.addView(Button(this).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = 100
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                text = "Send Request"
                setOnClickListener { sendRequest(apiType) }
            })

            baseLayout.addView(TextView(this).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = 100
                    leftMargin = 30
                }
                text = "Response"
            })

            responseView = TextView(this).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = 30
                    rightMargin = 30
                    topMargin = 50
                }
                minHeight = 700
                setPadding(50, 50, 50, 50)
                textSize = 15f
                setBackgroundColor(Color.parseColor("#000000"))
                setTextColor(Color.parseColor("#008D23"))
            }
            baseLayout.addView(responseView)
        }
    }

    /**
     * Adds one horizontal row per tag, holding a label and an input box. Both have weight 1, so
     * each takes half the row, and each box is stored in inputViews under its tag.
     */
    fun addInputRows(container: LinearLayout, vararg tags: String) {
        tags.forEach { tag ->
            container.addView(LinearLayout(this).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                orientation = LinearLayout.HORIZONTAL
                setPadding(30, 0, 30, 0)

                addView(TextView(this@DebugApiConsoleActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        weight = 1.0f
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    text = tag
                })

                addView(EditText(this@DebugApiConsoleActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        weight = 1.0f
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    hint = "input"
                    // Only the number field gets the phone keypad.
                    if (tag == "number") inputType = InputType.TYPE_CLASS_PHONE
                    inputViews[tag] = this
                })
            })
        }
    }

    /**
     * Types 0 and 1 pick their JSON fields. Any other type yields a single row labeled with an
     * empty string, and no request reads that row's box.
     */
    fun fieldNamesFor(apiType: Int): Array<String> = when (apiType) {
        VERIFY_SENDCODE -> arrayOf("region", "number", "force_claim")
        VERIFY_SUBMITCODE -> arrayOf("region", "number", "code")
        else -> arrayOf("")
    }

    fun updateResponseView() {
        responseView?.text = responseBuilder
    }

    /**
     * Builds the request for apiType from the current field values and sends it with a subscriber
     * that reports back into responseBuilder.
     */
    fun sendRequest(apiType: Int) {
        // The callbacks append to responseBuilder and refresh the view once the request ends.
        val subscriber = object : Subscriber<BaseResponse>() {
            override fun onCompleted() {
                responseBuilder.append('\n').append("completed")
                // runOnUiThread posts the view update to the UI thread, whichever thread delivers
                // the callback.
                runOnUiThread { updateResponseView() }
            }

            override fun onError(e: Throwable?) {
                // HTTP failures show the status code and the HTTP message, and any other error
                // shows only its message.
                if (e is HttpException) {
                    responseBuilder.append('\n')
                    responseBuilder.append("Status Code: ${e.code()}").append('\n')
                    responseBuilder.append("Message: ${e.message()}")
                } else {
                    responseBuilder.append('\n').append("[Error] ${e?.message}")
                }
                runOnUiThread { updateResponseView() }
            }

            // onNext only appends, and its text appears when onCompleted or onError refreshes the
            // view.
            override fun onNext(baseResponse: BaseResponse?) {
                baseResponse?.run {
                    responseBuilder.append('\n')
                    responseBuilder.append("Status Code: ${statusCode}")
                    responseBuilder.append('\n')
                    responseBuilder.append("Message: ${message}")
                } ?: responseBuilder.append('\n').append("No response")
            }
        }

        when (apiType) {
            VERIFY_SENDCODE -> {
                val region = inputViews["region"]?.text.toString()
                val number = inputViews["number"]?.text.toString()
                // toBoolean is true only for "true" in any letter case, so "yes" or an empty box
                // gives false.
                val forceClaim = inputViews["force_claim"]?.text.toString().toBoolean()

                // For region "US", number "5551234" and an empty force_claim box, the body holds
                // region "US", number "5551234" and force_claim false.
                val json = JSONObject()
                json.put("region", region)
                json.put("number", number)
                json.put("force_claim", forceClaim)

                val request = SendCodeRequest(RequestBody.create(MediaType.parse("application/json"), json.toString()))

                ApiEndpoint.execute(VerifyApi::class.java, BaseResponse::class.java, request, subscriber = subscriber)
            }
            VERIFY_SUBMITCODE -> {
                val region = inputViews["region"]?.text.toString()
                val number = inputViews["number"]?.text.toString()
                // The code is sent as a JSON string, while force_claim is sent as a boolean.
                val code = inputViews["code"]?.text.toString()

                val json = JSONObject()
                json.put("region", region)
                json.put("number", number)
                json.put("code", code)

                val request = SubmitCodeRequest(RequestBody.create(MediaType.parse("application/json"), json.toString()))

                ApiEndpoint.execute(VerifyApi::class.java, BaseResponse::class.java, request, subscriber = subscriber)
            }
            else -> responseBuilder.append("\n no result")
        }

        // This runs right after the request is issued, so it shows only text appended so far;
        // subscriber callbacks append later and refresh the view themselves when the request
        // ends.
        updateResponseView()
    }

    companion object {
        /**
         * These are matched against the API_TYPE extra in onCreate, fieldNamesFor and sendRequest.
         */
        private const val VERIFY_SENDCODE = 0
        private const val VERIFY_SUBMITCODE = 1
    }
}
