package app.nvp;

import java.io.Serializable;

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

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
