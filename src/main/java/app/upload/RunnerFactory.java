package app.upload;

import android.content.Context;

import java.util.concurrent.Executor;

import client.HttpClient2;

import l2.b_2;

import scheduling.Scheduler;

import app.eventstore.EventStore;
import app.eventstore.RunnerConfig;

import sync.TaskSequencer;

import v6.a_2;

/**
 * Each get() resolves every provider again and builds a new Runner, so nothing is cached here.
 */
public final class RunnerFactory implements b_2<Runner> {
    private final a_2<android.content.Context> contextProvider;
    private final a_2<client.HttpClient2> clientProvider;
    private final a_2<app.eventstore.EventStore> storeProvider;
    private final a_2<EventUploader> uploaderProvider;
    private final a_2<Executor> executorProvider;
    private final a_2<TaskSequencer> sequencerProvider;
    /**
     * This shares a type with schedulerProvider, so swapping the two still compiles. The config
     * scheduler always comes first in every argument list.
     */
    private final a_2<scheduling.Scheduler> configSchedulerProvider;
    private final a_2<scheduling.Scheduler> schedulerProvider;
    private final a_2<app.eventstore.RunnerConfig> runnerConfigProvider;

    public RunnerFactory(a_2<android.content.Context> contextProvider, a_2<client.HttpClient2> clientProvider, a_2<app.eventstore.EventStore> storeProvider, a_2<EventUploader> uploaderProvider, a_2<java.util.concurrent.Executor> executorProvider, a_2<sync.TaskSequencer> sequencerProvider, a_2<scheduling.Scheduler> configProvider, a_2<scheduling.Scheduler> schedulerProvider1, a_2<app.eventstore.RunnerConfig> runnerConfigProvider) {
        this.contextProvider = contextProvider;
        this.clientProvider = clientProvider;
        this.storeProvider = storeProvider;
        this.uploaderProvider = uploaderProvider;
        this.executorProvider = executorProvider;
        this.sequencerProvider = sequencerProvider;
        // The parameter named configProvider is the config scheduler, not runnerConfigProvider.
        this.configSchedulerProvider = configProvider;
        this.schedulerProvider = schedulerProvider1;
        this.runnerConfigProvider = runnerConfigProvider;
    }

    /**
     * Arguments are positional: schedulerProvider becomes the config scheduler and
     * schedulerProvider2 the plain scheduler.
     */
    public static RunnerFactory create(a_2<android.content.Context> contextProvider, a_2<client.HttpClient2> clientProvider, a_2<app.eventstore.EventStore> storeProvider, a_2<EventUploader> uploaderProvider, a_2<java.util.concurrent.Executor> executorProvider, a_2<sync.TaskSequencer> sequencerProvider, a_2<scheduling.Scheduler> schedulerProvider, a_2<scheduling.Scheduler> schedulerProvider2, a_2<app.eventstore.RunnerConfig> runnerConfigProvider) {
        return new RunnerFactory(contextProvider, clientProvider, storeProvider, uploaderProvider, executorProvider, sequencerProvider, schedulerProvider, schedulerProvider2, runnerConfigProvider);
    }

    /**
     * Builds a Runner without providers, passing arguments in the same order as Runner's
     * constructor.
     */
    public static Runner createRunner(android.content.Context context, HttpClient2 client, EventStore eventStore, EventUploader uploader, Executor executor, TaskSequencer sequencer, Scheduler configScheduler, Scheduler scheduler, RunnerConfig config) {
        return new Runner(context, client, eventStore, uploader, executor, sequencer, configScheduler, scheduler, config);
    }

    @Override
    public Runner get() {
        return createRunner(contextProvider.get(), clientProvider.get(), storeProvider.get(), uploaderProvider.get(), executorProvider.get(), sequencerProvider.get(), configSchedulerProvider.get(), schedulerProvider.get(), runnerConfigProvider.get());
    }
}
