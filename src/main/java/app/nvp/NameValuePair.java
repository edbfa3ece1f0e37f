/*
 * Immutable name and value that can only be built through create. error builds the two pairs for
 * an ErrorCode, and toString gives name=value for logs.
 */
package app.nvp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.errors.ErrorCode;

/**
 * One name and value reported by the card session; batches of them travel to the app in a
 * broadcast, so it is Serializable.
 */
public class NameValuePair implements Serializable {

    private final String name;
    private final String value;

    private NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static NameValuePair create(String name, String value) {
        return new NameValuePair(name, value);
    }

    /** The ERROR_CODE and ERROR_DESC pairs of a card session error. */
    public static List<NameValuePair> error(ErrorCode errorCode) {
        List<NameValuePair> pairs = new ArrayList<>();
        // The list always holds exactly these two pairs, code first. The code is decimal text, so
        // code 12 becomes "12".
        pairs.add(create("ERROR_CODE", Integer.toString(errorCode.code)));
        pairs.add(create("ERROR_DESC", errorCode.description));
        return pairs;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null name or value prints as "null", so create("A", null) gives "A=null".
        return name + "=" + value;
    }
}
