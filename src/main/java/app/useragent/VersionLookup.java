package app.useragent;

import kotlin.KotlinVersion;

public abstract class VersionLookup {

    /**
     * Returns null when the KotlinVersion class is missing at run time.
     */
    public static String getVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
