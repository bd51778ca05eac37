package com.evberia.whoscallsdk;

/** Thrown by WCApiManager.whoscallSearchWithCache when the search server gives no answer. */
public class a_2 extends Exception {
    public final int errorCode;

    public a_2(int errorCode) {
        super("search failed: " + errorCode);
        this.errorCode = errorCode;
    }
}
