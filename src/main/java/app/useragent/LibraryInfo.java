/*
 * Immutable name and version pair built through create. The factory and getters are
 * package-private, so only app.useragent builds or reads it.
 */
package app.useragent;

/**
 * A library name and version, as published into the container's LibraryInfo set.
 */
public final class LibraryInfo {
    private final String name;
    private final String version;

    private LibraryInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    static LibraryInfo create(String name, String version) {
        return new LibraryInfo(name, version);
    }

    String getName() {
        return name;
    }

    String getVersion() {
        return version;
    }
}
