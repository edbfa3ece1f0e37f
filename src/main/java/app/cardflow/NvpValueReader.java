/*
 * Reads a name-value pair's value as an int.
 */
package app.cardflow;

import app.nvp.NameValuePair;

public final class NvpValueReader {

    private NvpValueReader() {
    }

    /**
     * A value that is not a decimal integer throws NumberFormatException.
     */
    public static int readInt(NameValuePair nvp) {
        // A null value also throws NumberFormatException here.
        return Integer.parseInt(nvp.getValue());
    }
}
