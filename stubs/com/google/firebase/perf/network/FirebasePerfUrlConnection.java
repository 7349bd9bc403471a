// Stand-in for the performance monitoring library, which is not served here: instrument hands the
// connection back as it is, and nothing is reported.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    /**
     * Firebase Performance's instrument instead returns a wrapper that records the request.
     */
    public static Object instrument(Object connection) {
        return connection;
    }
}
