/*
 * Builds Runner objects from nine injected providers: an Android context, a backend registry, an
 * event store, a work scheduler, an executor, a synchronization guard, two clocks and a client
 * health metrics store. get resolves each provider at call time and forwards the results by
 * position to createRunner, which calls Runner's constructor. create only wraps the providers in a
 * new factory. The argument order must match Runner's constructor exactly.
 */
package app.upload;

import android.content.Context;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.time.Clock;

import app.eventstore.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import javax.inject.Provider;

public final class RunnerFactory implements Factory<Runner> {
    private final Provider<android.content.Context> contextProvider;
    private final Provider<BackendRegistry> clientProvider;
    private final Provider<app.eventstore.EventStore> storeProvider;
    private final Provider<WorkScheduler> uploaderProvider;
    private final Provider<Executor> executorProvider;
    private final Provider<SynchronizationGuard> sequencerProvider;
    /**
     * This provider feeds Runner's seventh argument and the next one feeds the eighth. Both are
     * Clock, so swapping them would still compile.
     */
    private final Provider<Clock> configSchedulerProvider;
    private final Provider<Clock> schedulerProvider;
    /**
     * Supplies Runner's ninth and last argument.
     */
    private final Provider<ClientHealthMetricsStore> runnerConfigProvider;

    /**
     * Only stores the providers, and nothing is resolved until get.
     */
    public RunnerFactory(Provider<android.content.Context> contextProvider, Provider<BackendRegistry> clientProvider, Provider<app.eventstore.EventStore> storeProvider, Provider<WorkScheduler> uploaderProvider, Provider<java.util.concurrent.Executor> executorProvider, Provider<SynchronizationGuard> sequencerProvider, Provider<Clock> configSchedulerProvider, Provider<Clock> schedulerProvider, Provider<ClientHealthMetricsStore> runnerConfigProvider) {
        this.contextProvider = contextProvider;
        this.clientProvider = clientProvider;
        this.storeProvider = storeProvider;
        this.uploaderProvider = uploaderProvider;
        this.executorProvider = executorProvider;
        this.sequencerProvider = sequencerProvider;
        this.configSchedulerProvider = configSchedulerProvider;
        this.schedulerProvider = schedulerProvider;
        this.runnerConfigProvider = runnerConfigProvider;
    }

    public static RunnerFactory create(Provider<android.content.Context> contextProvider, Provider<BackendRegistry> clientProvider, Provider<app.eventstore.EventStore> storeProvider, Provider<WorkScheduler> uploaderProvider, Provider<java.util.concurrent.Executor> executorProvider, Provider<SynchronizationGuard> sequencerProvider, Provider<Clock> configSchedulerProvider, Provider<Clock> schedulerProvider, Provider<ClientHealthMetricsStore> runnerConfigProvider) {
        return new RunnerFactory(contextProvider, clientProvider, storeProvider, uploaderProvider, executorProvider, sequencerProvider, configSchedulerProvider, schedulerProvider, runnerConfigProvider);
    }

    /**
     * Static path for callers that hold concrete instances instead of providers.
     */
    public static Runner createRunner(android.content.Context context, BackendRegistry client, EventStore eventStore, WorkScheduler uploader, Executor executor, SynchronizationGuard sequencer, Clock configScheduler, Clock scheduler, ClientHealthMetricsStore config) {
        return new Runner(context, client, eventStore, uploader, executor, sequencer, configScheduler, scheduler, config);
    }

    @Override
    public Runner get() {
        // Providers are resolved left to right in Java's argument evaluation order, so any
        // provider with side effects runs in this order on every call.
        return createRunner(contextProvider.get(), clientProvider.get(), storeProvider.get(), uploaderProvider.get(), executorProvider.get(), sequencerProvider.get(), configSchedulerProvider.get(), schedulerProvider.get(), runnerConfigProvider.get());
    }
}
