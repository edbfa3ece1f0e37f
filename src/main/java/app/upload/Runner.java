/*
 * Built by RunnerFactory from an application context, the DataTransport backend registry, work
 * scheduler, executor, synchronization guard, two clocks and health-metrics store, together with
 * this package's EventStore.
 */
package app.upload;

import android.content.Context;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

import app.eventstore.EventStore;

/**
 * What RunnerFactory builds. Only its constructor is called anywhere; DataTransport's own Uploader
 * takes the same arguments but needs DataTransport's EventStore, not this package's one.
 */
public final class Runner {

    /**
     * Package-private, so only code in app.upload can build it; callers must pass the arguments in
     * this order.
     */
    Runner(Context context, BackendRegistry client, EventStore eventStore, WorkScheduler uploader, Executor executor, SynchronizationGuard sequencer, Clock configScheduler, Clock scheduler, ClientHealthMetricsStore config) {
    }
}
