// Stand-in for com.google.firebase:firebase-perf (not served by the registry at the versions
// tried). No traces are taken: the connection is handed back as it is.
package com.google.firebase.perf.network;


public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
