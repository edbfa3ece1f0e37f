package t7;

import j7.g_2;

import s7.q0_2;
import s7.y1_2;

public abstract class d_2 extends y1_2 implements q0_2 {
    // Public entry point taking a marker argument; delegates to the private constructor
    public d_2(g_2 marker) {
        // The marker argument is never read.
        this();
    }

    private d_2() {
    }
}
