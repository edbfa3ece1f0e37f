package app.upload;

import event.EventRecord;

import java.util.concurrent.Executor;

import app.eventstore.EventStore;

import sync.TaskSequencer;

public class EventUploadTask {

    private final Executor executor;

    private final EventStore eventStore;

    private final EventUploader uploader;
    private final TaskSequencer sequencer;

    EventUploadTask(Executor executor, EventStore eventStore, EventUploader uploader, TaskSequencer sequencer) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.uploader = uploader;
        this.sequencer = sequencer;
    }

    private Object uploadEvents() {
        // The event list is read when the sequenced work runs, not when flush is called.
        java.util.Iterator<EventRecord> events = eventStore.loadAllContexts().iterator();
        while(events.hasNext()) {
            uploader.upload(events.next(), 1);
        }
        return null;
    }

    private void scheduleUpload() {
        sequencer.run(() -> uploadEvents());
    }

    /**
     * Returns immediately. The executor passes the work to the sequencer, and the uploads run
     * there.
     */
    public void flush() {
        executor.execute(() -> scheduleUpload());
    }
}
