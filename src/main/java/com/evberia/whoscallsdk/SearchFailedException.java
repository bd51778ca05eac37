package com.evberia.whoscallsdk;

/** Thrown by WCApiManager.whoscallSearchWithCache when the search server gives no answer. */
public class SearchFailedException extends Exception {
    /**
     * -1 when there is no answer or no readable JSON; otherwise the HTTP status.
     */
    public final int errorCode;

    public SearchFailedException(int errorCode) {
        super("search failed: " + errorCode);
        this.errorCode = errorCode;
    }
}
