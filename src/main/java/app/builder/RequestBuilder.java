/*
 * Declares a fluent builder whose setters return the builder and may throw IOException.
 */
package app.builder;

import java.io.IOException;

public interface RequestBuilder {

    RequestBuilder withLabel(String label) throws IOException;

    RequestBuilder withEnabled(boolean enabled) throws IOException;
}
