package app.useragent;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import android.content.Context;

/**
 * Component factories for user agents.
 */
public abstract class UserAgentComponents {

    /**
     * Create a component for the given library. The name and version given
     * as parameters are used to construct the returned object.
     *
     * @param name    Library name.
     * @param version Library version.
     * @return The registered component.
     */
    public static Component<LibraryInfo> libraryComponent(String name, String version) {
        // The version is fixed when the component is created. The entry is added to the
        // LibraryInfo set that UserAgentPublisher reads.
        return Component.intoSet(LibraryInfo.create(name, version), LibraryInfo.class);
    }

    /**
     * Create a component for the given library. The name given as a parameter is used to construct the returned object.
     * The version property is extracted by the given extractor from the {@link Context}.
     *
     * @param name      Library name.
     * @param extractor Implementation of the version extractor.
     * @return The registered component.
     */
    public static Component<LibraryInfo> contextComponent(final String name, final StringExtractor extractor) {
        // The version is resolved only when the container builds this component, so a Context must
        // be available in the container.
        return Component
                .intoSetBuilder(LibraryInfo.class)
                .add(Dependency.required(Context.class))
                .factory(c -> createLibrary(name, extractor, c))
                .build();
    }

    private static LibraryInfo createLibrary(String name, StringExtractor extractor, ComponentContainer c) {
        Context ctx = c.get(Context.class);
        // The extractor gets the Context typed as Object, and whatever it returns becomes the
        // version unchanged.
        String version = extractor.extract(ctx);
        return LibraryInfo.create(name, version);
    }

    /**
     * Interface used to extract library versions.
     */
    public interface StringExtractor {
        /**
         * Extract a library version.
         *
         * @param o The object to extract the version from; a {@link Context} is passed here.
         * @return The version string.
         */
        String extract(Object o);
    }
}
