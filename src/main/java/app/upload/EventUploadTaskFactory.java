package app.upload;

import java.util.concurrent.Executor;

import l2.b_2;

import app.eventstore.EventStore;

import sync.TaskSequencer;

import v6.a_2;

/**
 * get() resolves all four providers on every call, so each call yields a separate task.
 */
public final class EventUploadTaskFactory implements b_2<EventUploadTask> {
    private final a_2<Executor> executorProvider;
    private final a_2<app.eventstore.EventStore> eventStoreProvider;
    private final a_2<EventUploader> uploaderProvider;
    private final a_2<TaskSequencer> sequencerProvider;

    public EventUploadTaskFactory(a_2<Executor> executorProvider, a_2<app.eventstore.EventStore> eventStoreProvider, a_2<EventUploader> uploaderProvider, a_2<TaskSequencer> sequencerProvider) {
        this.executorProvider = executorProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.uploaderProvider = uploaderProvider;
        this.sequencerProvider = sequencerProvider;
    }

    public static EventUploadTaskFactory create(a_2<Executor> executorProvider, a_2<app.eventstore.EventStore> eventStoreProvider, a_2<EventUploader> uploaderProvider, a_2<TaskSequencer> sequencerProvider) {
        return new EventUploadTaskFactory(executorProvider, eventStoreProvider, uploaderProvider, sequencerProvider);
    }

    /**
     * EventUploadTask's constructor is package-private, so this is the public way to build one
     * from outside app.upload.
     */
    public static EventUploadTask newInstance(Executor executor, EventStore eventStore, EventUploader uploader, TaskSequencer sequencer) {
        return new EventUploadTask(executor, eventStore, uploader, sequencer);
    }

    @Override
    public EventUploadTask get() {
        return newInstance(executorProvider.get(), eventStoreProvider.get(), uploaderProvider.get(), sequencerProvider.get());
    }
}
