/*
 * One eagerly built singleton holding a HashSet. getLibraries returns that set itself, so callers
 * add to it directly and every caller sees the same contents.
 */
package app.useragent;

import java.util.HashSet;
import java.util.Set;

/**
 * The shared set of library versions that UserAgentPublisher appends after the container's ones.
 */
final class VersionRegistry {
    private static final VersionRegistry INSTANCE = new VersionRegistry();

    private final Set<LibraryInfo> libraries = new HashSet<>();

    static VersionRegistry getInstance() {
        return INSTANCE;
    }

    Set<LibraryInfo> getLibraries() {
        return libraries;
    }
}
