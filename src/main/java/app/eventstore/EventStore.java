package app.eventstore;

import app.events.EventPayload;
import app.events.EventRecord;

import java.io.Closeable;

/**
 * Closeable, so whoever opens a store must close it. The Iterable parameters and results are raw
 * types.
 */
public interface EventStore extends Closeable {

    StoredEvent persist(EventRecord event, EventPayload payload);

    void deleteEvents(Iterable events);

    long getNextCallTime(EventRecord event);

    void recordNextCallTime(EventRecord triggerEvent, long callTime);

    void recordFailure(Iterable events);

    Iterable loadAllContexts();

    Iterable loadBatch(EventRecord triggerEvent);

    boolean hasPendingEvents(EventRecord lastEvent);

    int countEvents();
}
