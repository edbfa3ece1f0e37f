package t7;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class d_2 extends MainCoroutineDispatcher implements Delay {
    // Public entry point taking a marker argument; delegates to the private constructor
    public d_2(DefaultConstructorMarker marker) {
        // The marker argument is never read.
        this();
    }

    private d_2() {
    }
}
