package app.useragent;

public abstract class VersionLookup {

    // Returns null when the class holding the version is not available at runtime.
    public static String getVersion() {
        try {
            // NoClassDefFoundError is an Error, not an Exception, so it is caught by name.
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
