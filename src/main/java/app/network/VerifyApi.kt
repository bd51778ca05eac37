package app.network

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * Each method returns Observable<Response<ResponseBody>>, the shape ApiClient.execute expects from api.
 */
interface VerifyApi {
    @POST("calldefender/claim/v1/verify")
    fun verifyClaim(@Body body: RequestBody): Observable<Response<ResponseBody>>

    @POST("calldefender/claim/v1/sms")
    fun sendSms(@Body body: RequestBody): Observable<Response<ResponseBody>>
}
