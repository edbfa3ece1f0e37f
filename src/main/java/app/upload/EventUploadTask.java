/*
 * Asks the work scheduler to schedule an upload for every transport context in the event store.
 * flush hands the work to the executor and returns at once. On the executor's thread, the work
 * enters the guard's critical section and walks the contexts from loadAllContexts there, passing
 * each one to schedule with the integer argument 1.
 */
package app.upload;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import java.util.concurrent.Executor;

import app.eventstore.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class EventUploadTask {

    private final Executor executor;

    private final EventStore eventStore;

    private final WorkScheduler uploader;
    private final SynchronizationGuard sequencer;

    EventUploadTask(Executor executor, EventStore eventStore, WorkScheduler uploader, SynchronizationGuard sequencer) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.uploader = uploader;
        this.sequencer = sequencer;
    }

    /**
     * Returns null because the critical-section callback must return a value. An empty store
     * schedules nothing.
     */
    private Object uploadEvents() {
        java.util.Iterator<TransportContext> events = eventStore.loadAllContexts().iterator();
        while(events.hasNext()) {
            uploader.schedule(events.next(), 1);
        }
        return null;
    }

    private void scheduleUpload() {
        sequencer.runCriticalSection(() -> uploadEvents());
    }

    /**
     * Scheduling runs later on the executor, so callers cannot tell when it has finished.
     */
    public void flush() {
        executor.execute(() -> scheduleUpload());
    }
}
