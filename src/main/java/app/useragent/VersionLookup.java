package app.useragent;

import runtime.RuntimeVersion;

public abstract class VersionLookup {

    /**
     * Returns null when the RuntimeVersion class is missing at run time.
     */
    public static String getVersion() {
        try {
            return RuntimeVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
