/*
 * Builds EventUploadTask instances from four injected providers. get asks each provider for a
 * value on every call and passes the values, in constructor order, to newInstance. newInstance
 * calls the task's package-private constructor directly, and create only wraps the providers in a
 * new factory.
 */
package app.upload;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import app.eventstore.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import javax.inject.Provider;

public final class EventUploadTaskFactory implements Factory<EventUploadTask> {
    /**
     * Providers are stored, not resolved, so the real dependencies are looked up only when get
     * runs.
     */
    private final Provider<Executor> executorProvider;
    private final Provider<app.eventstore.EventStore> eventStoreProvider;
    private final Provider<WorkScheduler> uploaderProvider;
    private final Provider<SynchronizationGuard> sequencerProvider;

    public EventUploadTaskFactory(Provider<Executor> executorProvider, Provider<app.eventstore.EventStore> eventStoreProvider, Provider<WorkScheduler> uploaderProvider, Provider<SynchronizationGuard> sequencerProvider) {
        this.executorProvider = executorProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.uploaderProvider = uploaderProvider;
        this.sequencerProvider = sequencerProvider;
    }

    public static EventUploadTaskFactory create(Provider<Executor> executorProvider, Provider<app.eventstore.EventStore> eventStoreProvider, Provider<WorkScheduler> uploaderProvider, Provider<SynchronizationGuard> sequencerProvider) {
        return new EventUploadTaskFactory(executorProvider, eventStoreProvider, uploaderProvider, sequencerProvider);
    }

    /**
     * Static construction path for callers that already hold concrete instances. It can reach the
     * package-private constructor because it shares the package.
     */
    public static EventUploadTask newInstance(Executor executor, EventStore eventStore, WorkScheduler uploader, SynchronizationGuard sequencer) {
        return new EventUploadTask(executor, eventStore, uploader, sequencer);
    }

    @Override
    public EventUploadTask get() {
        // Every call asks each provider anew, so whether tasks share dependencies depends on how
        // the providers are scoped, not on this factory.
        return newInstance(executorProvider.get(), eventStoreProvider.get(), uploaderProvider.get(), sequencerProvider.get());
    }
}
