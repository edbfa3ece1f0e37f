/*
 * Checks that the user-agent publisher joins every registered library component into one string. A
 * runtime is built with the application context, one library with a fixed version and one whose
 * version is computed from the context. The published agent is then split on spaces and compared,
 * as a set, with the expected name/version tokens.
 */
package app.useragent;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgentPublisherTest {

    @Test
    public void userAgentListsTheRegisteredLibraries() {
        Context context = ApplicationProvider.getApplicationContext();
        // Runnable::run as the executor runs whatever the runtime hands to it inline, on the test
        // thread.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(context, Context.class))
                .addComponent(UserAgentComponents.libraryComponent("a", "1"))
                .addComponent(UserAgentComponents.contextComponent("b", ctx -> "2"))
                .addComponent(UserAgentPublisher.component())
                .build();

        // The publisher is asked for by the fully qualified platforminfo interface, because the
        // unqualified UserAgentPublisher here is this package's class.
        String agent = runtime.get(com.google.firebase.platforminfo.UserAgentPublisher.class).getUserAgent();

        // The libraries come from a set, so their order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("a/1", "b/2")), new HashSet<>(Arrays.asList(agent.split(" "))));
    }
}
