package app.upload

import app.network.VerifyApi
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import okhttp3.RequestBody
import okhttp3.ResponseBody
import qe.NetworkResponse
import rx.Observable

/**
 * Function object that submits the verification claim body through the VerifyApi it is given.
 */
class SubmitCodeRequest(@JvmField val body: RequestBody) :
    Lambda<Observable<NetworkResponse<ResponseBody>>>(1),
    Function1<VerifyApi, Observable<NetworkResponse<ResponseBody>>> {
    /**
     * Each call makes a new request observable from the same body.
     */
    override fun invoke(it: VerifyApi): Observable<NetworkResponse<ResponseBody>> {
        return it.verifyClaim(body)
    }
}
