/*
 * Declares one byte-array-to-byte-array transformation that may fail with IOException.
 */
package app.messaging;

import java.io.IOException;

public interface Codec {
    byte[] transform(byte[] raw) throws IOException;
}
