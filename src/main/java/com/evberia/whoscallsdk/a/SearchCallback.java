package com.evberia.whoscallsdk.a;

import com.evberia.whoscallsdk.object.WCSearchResult;

/**
 * The answer of WCApiManager.whoscallSearch, on the main thread: the result, or an error code
 * (-200 when the server knows nothing of the number, an HTTP status, or -1 without an answer).
 */
public interface SearchCallback {
    /**
     * WCApiManager catches and logs what either method throws.
     */
    void onResult(WCSearchResult result) throws Exception;

    void onError(int errorCode) throws Exception;
}
