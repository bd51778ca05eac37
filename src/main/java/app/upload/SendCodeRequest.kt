/*
 * A one-argument function object: given a VerifyApi, it calls sendSms with the stored request body
 * and returns an Observable of the raw response.
 */
package app.upload

import app.network.VerifyApi
import kotlin.jvm.internal.Lambda
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable

class SendCodeRequest(@JvmField val body: RequestBody) :
    Lambda<Observable<Response<ResponseBody>>>(1),
    Function1<VerifyApi, Observable<Response<ResponseBody>>> {
    override fun invoke(it: VerifyApi): Observable<Response<ResponseBody>> {
        return it.sendSms(body)
    }
}
