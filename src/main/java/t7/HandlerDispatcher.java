/*
 * An abstract main-thread coroutine dispatcher that also supports Delay. Its only public
 * constructor takes a marker and goes straight to the private no-argument one.
 */
package t7;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class HandlerDispatcher extends MainCoroutineDispatcher implements Delay {
    // Public entry point taking a marker argument; delegates to the private constructor
    public HandlerDispatcher(DefaultConstructorMarker marker) {
        // The marker argument is never read.
        this();
    }

    private HandlerDispatcher() {
    }
}
