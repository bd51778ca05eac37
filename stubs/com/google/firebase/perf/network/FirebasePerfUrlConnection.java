/*
 * Stand-in for firebase-perf's FirebasePerfUrlConnection (the library is not served here): the
 * performance SDK wraps a connection to time it; without the SDK the connection is handed back
 * as it is, so the request runs unchanged.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
