package app.network

import okhttp3.RequestBody
import okhttp3.ResponseBody
import qe.r_2
import rx.Observable
import se.a_2
import se.o_2

/**
 * Each method returns Observable<r_2<ResponseBody>>, the shape ApiClient.execute expects from api.
 */
interface VerifyApi {
    @o_2("calldefender/claim/v1/verify")
    fun verifyClaim(@a_2 body: RequestBody): Observable<r_2<ResponseBody>>

    @o_2("calldefender/claim/v1/sms")
    fun sendSms(@a_2 body: RequestBody): Observable<r_2<ResponseBody>>
}
