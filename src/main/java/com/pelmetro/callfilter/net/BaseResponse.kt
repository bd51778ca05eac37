/*
 * Holds the HTTP status code and the "msg" string read from a Retrofit response, and subclasses
 * can override parser to read more.
 */
package com.pelmetro.callfilter.net

import java.io.IOException
import retrofit2.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

open class BaseResponse {
    var statusCode: Int = 0
    var message: String = ""

    @Throws(IOException::class)
    open fun parser(response: Response<ResponseBody>) {
        statusCode = response.code()
        try {
            // The body is read here. A body that is not a JSON object, or that lacks "msg", leaves
            // message unchanged.
            val jsonObject = JSONObject(response.body()?.string() ?: "")
            message = jsonObject.getString("msg")
        } catch (ex: JSONException) {
            // no "msg" in the body: keep the current message
        }

    }
}
