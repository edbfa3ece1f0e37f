/*
 * Stand-in for com.google.firebase.perf.metrics.Trace (firebase-perf, which no registry here
 * serves): times one named piece of work with its attributes, and logs it when it stops.
 */
package com.google.firebase.perf.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

public class Trace {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private long startNanos;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void stop() {
        Timber.tag("Trace").d("%s took %d ms %s", name, (System.nanoTime() - startNanos) / 1000000, attributes);
    }
}
