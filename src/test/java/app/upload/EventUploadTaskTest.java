package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import app.eventstore.EventStore;

import org.junit.Test;

public class EventUploadTaskTest {

    @Test
    public void flushHandsEveryStoredContextToTheUploaderInsideTheSequencer() {
        // Two contexts for the store to return; the proxy below answers every call with this list,
        // whatever the method.
        List<TransportContext> stored = Arrays.asList(
                TransportContext.builder().setBackendName("a").build(),
                TransportContext.builder().setBackendName("b").build());
        // Only loadAllContexts is called on the store.
        EventStore store = (EventStore) Proxy.newProxyInstance(EventStore.class.getClassLoader(),
                new Class<?>[] {EventStore.class}, (proxy, method, args) -> stored);
        boolean[] inside = {false};
        List<TransportContext> scheduled = new ArrayList<>();
        WorkScheduler uploader = new WorkScheduler() {
            @Override
            public void schedule(TransportContext context, int attempt) {
                // Fails if scheduling happens outside runCriticalSection.
                assertTrue(inside[0]);
                assertEquals(1, attempt);
                scheduled.add(context);
            }

            @Override
            public void schedule(TransportContext context, int attempt, boolean force) {
                // flush must never use the three-argument overload.
                fail();
            }
        };
        SynchronizationGuard sequencer = new SynchronizationGuard() {
            @Override
            public <T> T runCriticalSection(CriticalSection<T> section) {
                inside[0] = true;
                try {
                    return section.execute();
                } finally {
                    // Cleared in finally so a failing section cannot leave the flag set for later
                    // calls.
                    inside[0] = false;
                }
            }
        };
        // Runs work on the calling thread, so flush has finished before the assertion below.
        Executor direct = Runnable::run;

        EventUploadTaskFactory.create(() -> direct, () -> store, () -> uploader, () -> sequencer).get().flush();

        // List equality checks both the contexts and their order.
        assertEquals(stored, scheduled);
    }
}
