/*
 * Declares a closeable store built on Android datatransport types. It persists an EventInternal
 * under a TransportContext, loads and deletes batches, records failures, counts events and keeps a
 * long next call time for each context.
 */
package app.eventstore;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.io.Closeable;

public interface EventStore extends Closeable {

    PersistedEvent persist(TransportContext event, EventInternal payload);

    void deleteEvents(Iterable events);

    long getNextCallTime(TransportContext event);

    void recordNextCallTime(TransportContext triggerEvent, long callTime);

    void recordFailure(Iterable events);

    Iterable loadAllContexts();

    Iterable loadBatch(TransportContext triggerEvent);

    boolean hasPendingEvents(TransportContext lastEvent);

    int countEvents();
}
