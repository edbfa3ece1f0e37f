package app.useragent;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Default implementation for {@link com.google.firebase.platforminfo.UserAgentPublisher}.
 * The user agent is equal to a base user agent (from library names) and the
 * user agents published in {@link VersionRegistry}.
 */
public class UserAgentPublisher implements com.google.firebase.platforminfo.UserAgentPublisher {
    /**
     * Base user agent.
     */
    private final String baseAgent;
    /**
     * A version registry implementation.
     */
    private final VersionRegistry registry;

    /**
     * baseAgent is formatted once here, so later changes to the library set are not seen, while
     * the registry is read again on every getUserAgent call.
     */
    UserAgentPublisher(Set<LibraryInfo> info, VersionRegistry registry) {
        this.baseAgent = formatLibraries(info);
        this.registry = registry;
    }

    public static Component component() {
        return Component
                .builder(com.google.firebase.platforminfo.UserAgentPublisher.class)
                .add(Dependency.setOf(LibraryInfo.class))
                .factory(UserAgentPublisher::createPublisher)
                .build();
    }

    /**
     * Libraries come from the container, but the registry is the shared instance and not a
     * container dependency.
     */
    private static com.google.firebase.platforminfo.UserAgentPublisher createPublisher(ComponentContainer c) {
        Set<LibraryInfo> libraries = c.setOf(LibraryInfo.class);
        VersionRegistry registry = VersionRegistry.getInstance();
        return new UserAgentPublisher(libraries, registry);
    }

    /**
     * Format a set of libraries.
     *
     * @param info The libraries.
     * @return The formatted libraries.
     */
    private static String formatLibraries(Set<LibraryInfo> info) {
        // Entries are joined by single spaces with no trailing one, in the set's iteration order:
        // {a 1, b 2} gives "a/1 b/2". An empty set gives "".
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryInfo> iterator = info.iterator();
        while (iterator.hasNext()) {
            LibraryInfo library = iterator.next();
            sb.append(library.getName());
            sb.append('/');
            sb.append(library.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * @return The user agent.
     */
    @Override
    public String getUserAgent() {
        // An empty registry returns the base alone, so no space is added at the end.
        if (registry.getLibraries().isEmpty()) {
            return baseAgent;
        }
        return baseAgent + " " + formatLibraries(registry.getLibraries());
    }
}
