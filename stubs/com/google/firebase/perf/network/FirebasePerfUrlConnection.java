/*
 * Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (firebase-perf, which no
 * registry here serves): hands back the connection; the real one wraps it to time it.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
