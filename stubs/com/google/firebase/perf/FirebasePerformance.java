/*
 * Stand-in for com.google.firebase.perf.FirebasePerformance (firebase-perf, which no registry here
 * serves): starts named traces. The stand-in measures them and logs them; it reports to no server.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private FirebasePerformance() {
    }

    public static Trace startTrace(String traceName) {
        Trace trace = new Trace(traceName);
        trace.start();
        return trace;
    }
}
