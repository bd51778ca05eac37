/*
 * Runs a Retrofit call as an RxJava 1 pipeline. execute builds the service and defers the call so
 * that each retry issues it again. It parses the response into a BaseResponse subclass, retries
 * after a successful token refresh and falls back to a caller error handler. Work runs on the io
 * scheduler, and results arrive on the Android main thread. The retry budget is a per-instance
 * counter that execute replaces, so overlapping execute calls on one instance share it.
 */
package app.network

import app.compat.AppLogger
import auth.AccountStore
import auth.LoginConfig
import com.pelmetro.callfilter.net.BaseResponse
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicInteger

open abstract class ApiClient {
    /**
     * Counts retry attempts. shouldRetry allows a retry only while the value before incrementing
     * is below 3, which gives at most three refresh-and-retry rounds per execute.
     */
    var retryCount =  AtomicInteger(0)

    /**
     * shouldRetry emits this as the signal to resubscribe; retryWhen only needs an item to arrive
     * and ignores its value.
     */
    object NoOpAction : Function0<Unit> {
        override operator fun invoke() = doNothing()
        private fun doNothing() {}
    }

    companion object ApiCallerCompanion {

        private fun <T : Any> callApi(api: (T) -> Observable<Response<ResponseBody>>, apiEntity: T): Observable<Response<ResponseBody>> {
            return api(apiEntity)
        }

        /**
         * Tries apiParser first. If it is missing or returns null, R is created by reflection,
         * which needs a public no-argument constructor. HttpException is thrown when the response is not successful.
         */
        private fun <T, R : BaseResponse> parseResponse(apiParser: ((Response<ResponseBody>) -> R)?, apiEntity: T, responseType: Class<R>, response: Response<ResponseBody>): R {
            var parsedResponse: R? = null

            if (apiParser != null) {
                parsedResponse = apiParser(response)
            }

            if (parsedResponse == null) {
                if (response.isSuccessful) {
                    parsedResponse = responseType.newInstance()
                    parsedResponse?.parser(response)
                } else {
                    throw HttpException(response)
                }
            }

            return parsedResponse
        }

        /**
         * Falls back to Observable.error(e) when there is no handler or the handler returns null,
         * so the subscriber still gets onError.
         */
        private fun <R: Any> handleError(errorHandler: ((Throwable) -> Observable<R>)?, e: Throwable): Observable<R> {
            var observable: Observable<R>? = null
            if (errorHandler != null) {
                observable = errorHandler(e)
            }

            if (observable == null) {
                observable = Observable.error(e)
            }

            return observable
        }

        /**
         * For example, a 403 on the first call reads 0 and refreshes the token, and a 200 or 201
         * result emits NoOpAction to retry. Any other error, or a fourth failure, passes the error
         * on and ends the retries; the counter advances even for errors that are not token errors.
         */
        private fun shouldRetry(client: ApiClient, e: Throwable): Observable<Any> {
            if (client.retryCount.getAndAdd(1) < 3) {
                if (client.checkTokenExpiredAndRefresh(e)) {
                    return Observable.just(NoOpAction)
                }
            }
            return Observable.error(e)
        }

        private fun retryOnError(client: ApiClient, optErrors: Observable<out Throwable>) : Observable<Any> {
            return optErrors.flatMap { error -> shouldRetry(client, error) }
        }
    }

    fun checkTokenExpiredAndRefresh(e: Throwable): Boolean {
        if (e is HttpException) {
            // Only 402 and 403 start a refresh, and only when no refresh is already running;
            // otherwise this returns false and the caller does not retry.
            if (e.code() == 402 || e.code() == 403) {
                AppLogger.logInfo("ApiHelper", "[checkTokenExpiredAndRefresh] Refresh token")
                if (!AccountStore.isRefreshingToken()) {
                    val code: Int = AccountStore.refreshToken(LoginConfig.getRefreshToken(), (if (e.code() == 403) "403: " else "402: "))
                    if (code == 200 || code == 201) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun <T : Any, R : BaseResponse> execute(apiEntityType: Class<T>,
                                            responseType: Class<R>,
                                            api: (T) -> Observable<Response<ResponseBody>>,
                                            apiParser: ((Response<ResponseBody>) -> R)? = null,
                                            errorHandler: ((Throwable) -> Observable<R>)? = null,
                                            subscriber: Subscriber<R>) {
        retryCount = AtomicInteger(0)
        val apiEntity: T = ApiClient2.createService(apiEntityType)

        // defer makes each resubscription from retryWhen call api again instead of replaying one
        // response. The retry also covers parsing, so an HttpException thrown in parseResponse can
        // trigger a refresh.
        Observable.defer { callApi(api, apiEntity) }
                .map { resp -> parseResponse(apiParser, apiEntity, responseType, resp) }
                .let { applyRetry(it) }
                .onErrorResumeNext { e -> handleError(errorHandler, e) }
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    fun <T> applyRetry(task : Observable<T>) : Observable<T> {

        return task.retryWhen { optErrors -> retryOnError(this, optErrors) }
    }
}
